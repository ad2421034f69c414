package unnamed;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchFocusForwarder implements View.OnFocusChangeListener {
    public final SearchView searchView;

    public SearchFocusForwarder(SearchView searchView) {
        this.searchView = searchView;
    }

    /**
     * Passes the change to the search view's focus listener, if set, and reports the search view as
     * the source instead of the inner view.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        SearchView searchView2 = this.searchView;
        View.OnFocusChangeListener onFocusChangeListener = searchView2.getOnFocusChangeListener();
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(searchView2, hasFocus);
        }
    }
}
