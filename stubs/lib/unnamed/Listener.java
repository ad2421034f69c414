// Stand-in for Compose ui's Rect(left, top, right, bottom), built only by the dead ViewBounds (also the type of ScanState's unread listener field).
package unnamed;

public final class Listener {
    public Listener(float left, float top, float right, float bottom) {
    }
}
