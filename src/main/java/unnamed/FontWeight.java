/*
 * Holds a font weight from 1 to 1000, ordered and compared by that integer alone. A static block
 * builds the nine standard weights from 100 to 900, keeps four of them as constants and hands the
 * full array to Range.registerValues. equals, hashCode and compareTo each use only weight, so two
 * instances with the same number are interchangeable.
 */
package unnamed;

public final class FontWeight implements Comparable {
    public static final FontWeight SEMI_BOLD;
    public static final FontWeight NORMAL;
    public static final FontWeight MEDIUM;
    public static final FontWeight BOLD;
    public final int weight;

    static {
        // The array is filled in ascending order, with index i holding weight (i+1)*100; for
        // example, index 3 is 400 and index 8 is 900.
        FontWeight[] all = new FontWeight[9];
        all[0] = new FontWeight(100);
        all[1] = new FontWeight(200);
        all[2] = new FontWeight(300);
        FontWeight normal = new FontWeight(400);
        FontWeight medium = new FontWeight(500);
        SEMI_BOLD = new FontWeight(600);
        FontWeight bold = new FontWeight(700);
        FontWeight extraBold = new FontWeight(800);
        FontWeight black = new FontWeight(900);
        NORMAL = normal;
        MEDIUM = medium;
        BOLD = bold;
        all[3] = NORMAL;
        all[4] = MEDIUM;
        all[5] = SEMI_BOLD;
        all[6] = BOLD;
        all[7] = extraBold;
        all[8] = black;
        Range.registerValues(all);
    }

    public FontWeight(int weight) {
        this.weight = weight;
        // Both bounds are inclusive: 1000 passes because it is below 1001, while 0 and 1001 reach
        // Checks.require. The field is already assigned before this check.
        if ((1 <= weight && weight < 1001 ? 1 : 0) == 0) {
            Checks.require("Font weight can be in range [1, 1000]. Current value: " + weight);
        }
    }

    @Override
    public final int compareTo(Object o) {
        FontWeight other = (FontWeight) o;
        // The ordering follows weight, so NORMAL (400) sorts before BOLD (700).
        return Range.compareInts(weight, other.weight);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FontWeight)) {
            return false;
        }
        int otherWeight = ((FontWeight) o).weight;
        return this.weight == otherWeight;
    }

    @Override
    public final int hashCode() {
        return weight;
    }

    @Override
    public final String toString() {
        return LogFormat.appendIntChar(new StringBuilder("FontWeight(weight="), weight, ')');
    }
}
