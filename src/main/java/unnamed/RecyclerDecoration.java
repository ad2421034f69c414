package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Subclasses draw their decoration onto canvas for the given parent RecyclerView.
 */
public abstract class RecyclerDecoration {
    public abstract void draw(Canvas canvas, RecyclerView parent);
}
