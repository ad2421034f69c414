// Stands in for Material 3's surface/background colour of the screen: the app's page colour resource.
package unnamed;

import com.zoiot.app.R;

/**
 * Background colours, given as colour resource ids.
 */
public final class SurfaceStyles {
    public static final Object DEFAULT = R.color.page_background;
}
