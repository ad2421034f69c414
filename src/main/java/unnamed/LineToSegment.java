/*
 * Immutable path segment for a straight line to (endX, endY), passing 3 to PathSegment. Value
 * equality and hashing use both coordinates.
 */
package unnamed;

public final class LineToSegment extends PathSegment {
    public final float endX;
    public final float endY;

    public LineToSegment(float endX, float endY) {
        super(3);
        this.endX = endX;
        this.endY = endY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LineToSegment)) {
            return false;
        }
        LineToSegment lineToSegment = (LineToSegment) obj;
        // Float.compare is used instead of ==, so two NaN coordinates count as equal while 0.0f
        // and -0.0f do not.
        return Float.compare(this.endX, lineToSegment.endX) == 0 && Float.compare(this.endY, lineToSegment.endY) == 0;
    }

    @Override
    public final int hashCode() {
        // Computed as 31 * hash(endX) + hash(endY). This agrees with equals, since equal
        // coordinates give equal Float hashes.
        return Float.hashCode(this.endY) + (Float.hashCode(this.endX) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("LineTo(x=");
        builder.append(this.endX);
        builder.append(", y=");
        // Produces text such as "LineTo(x=1.0, y=2.0)", with LogFormat appending endY and the
        // closing parenthesis.
        return LogFormat.appendClosing(builder, this.endY, ')');
    }
}
