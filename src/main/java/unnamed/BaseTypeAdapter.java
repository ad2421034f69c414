/*
 * Abstract base that passes null to its superclass and shares one static MultiHelper.
 */
package unnamed;

public abstract class BaseTypeAdapter extends AbstractAdapter {

    public static final MultiHelper typeAdapter = new MultiHelper(17);

    protected BaseTypeAdapter() {
        super(null);
    }

}
