package unnamed;

/**
 * One row of cast_record: the picture sent to the frame drive as a Base64 JPEG, and when. selected
 * is the list's selection mark and is not stored.
 */
public final class CastRecord {
    public long id;
    public String previewData;
    public long createdAt;
    public boolean selected;

    public CastRecord(long id, String previewData, long createdAt) {
        this.id = id;
        this.previewData = previewData;
        this.createdAt = createdAt;
    }
}
