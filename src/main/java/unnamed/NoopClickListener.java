package unnamed;

import android.view.View;

/**
 * The EDAP "create" cell: a tap does nothing.
 */
public final class NoopClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
    }
}
