package unnamed;

/**
 * One tool on the Device tab. The title also identifies the tool; icon and active state change as
 * devices come and go.
 */
public final class ToolItem {
    public final String title;
    public int iconRes;
    public boolean active;

    public ToolItem(String title, int iconRes, boolean active) {
        this.title = title;
        this.iconRes = iconRes;
        this.active = active;
    }
}
