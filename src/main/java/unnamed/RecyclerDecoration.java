/*
 * Routes RecyclerView's draw-over pass into one abstract draw(canvas, parent) call, so subclasses
 * paint above the items without handling State.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerDecoration extends RecyclerView.ItemDecoration {
    public abstract void draw(Canvas canvas, RecyclerView parent);

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        draw(canvas, parent);
    }
}
