// Stands in for androidx.fragment.app.Fragment under its renamed name: hands on to the served Fragment.
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the tab pages: a Fragment whose pages build their view from the inflater and container
 * alone.
 */
public class BaseFragment extends Fragment {

    /** Builds the page's view; null leaves the page empty. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    /** True while the page is attached to its activity. */
    public final boolean isReady() {
        return isAdded() && getContext() != null;
    }
}
