package unnamed;

/** The InsetPadding listener under the name the crop screen uses. */
public final class PaddingInsets extends InsetPadding {

    public PaddingInsets(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }
}
