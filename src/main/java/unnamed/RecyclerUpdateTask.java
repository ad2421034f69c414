package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class RecyclerUpdateTask implements Runnable {
    public final int type;
    public final RecyclerView view;

    public RecyclerUpdateTask(RecyclerView view, int type) {
        this.type = type;
        this.view = view;
    }

    @Override
    public final void run() {
        int type = this.type;
        RecyclerView view = this.view;
        switch (type) {
            case 0:
                // Does nothing unless v is true and no layout is already requested.
                if (view.v && !view.isLayoutRequested()) {
                    if (!view.t) {
                        view.requestLayout();
                    } else if (view.y) {
                        view.x = true;
                    } else {
                        view.j();
                    }
                }
                return;
            default:
                ItemAnimator itemAnimator = view.M;
                if (itemAnimator != null) {
                    // Assumes the animator is a DefaultItemAnimator. Any other ItemAnimator throws
                    // ClassCastException here.
                    DefaultItemAnimator defaultItemAnimator = (DefaultItemAnimator) itemAnimator;
                    long removeDuration = defaultItemAnimator.removeDuration;
                    ArrayList pendingRemovals = defaultItemAnimator.pendingRemovals;
                    // Emptiness is sampled before any list is cleared, because the delays below
                    // depend on which kinds were pending.
                    boolean removalsEmpty = pendingRemovals.isEmpty();
                    ArrayList pendingMoves = defaultItemAnimator.pendingMoves;
                    boolean movesEmpty = pendingMoves.isEmpty();
                    ArrayList pendingChanges = defaultItemAnimator.pendingChanges;
                    boolean changesEmpty = pendingChanges.isEmpty();
                    ArrayList pendingAdditions = defaultItemAnimator.pendingAdditions;
                    boolean additionsEmpty = pendingAdditions.isEmpty();
                    if (!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                        int size = pendingRemovals.size();
                        int index = 0;
                        while (index < size) {
                            Object item = pendingRemovals.get(index);
                            index++;
                            ViewHolder viewHolder = (ViewHolder) item;
                            View itemView = viewHolder.itemView;
                            ViewPropertyAnimator animate = itemView.animate();
                            defaultItemAnimator.removeAnimations.add(viewHolder);
                            // Each removal fades to alpha 0 over removeDuration and stays tracked
                            // in removeAnimations while it runs.
                            animate.setDuration(removeDuration).alpha(0.0f).setListener(new AnimatorListener(defaultItemAnimator, viewHolder, animate, itemView)).start();
                        }
                        pendingRemovals.clear();
                        // Moves and changes wait for the removals to finish
                        if (!movesEmpty) {
                            // The batch is copied before pendingMoves is cleared, so moves queued
                            // later never join this batch.
                            ArrayList moves = new ArrayList();
                            moves.addAll(pendingMoves);
                            defaultItemAnimator.movesList.add(moves);
                            pendingMoves.clear();
                            AnimationRunnable moveRunnable = new AnimationRunnable(defaultItemAnimator, moves, 0);
                            // Posted on the first move's view and delayed by removeDuration only
                            // when removals ran in this pass.
                            if (!removalsEmpty) {
                                Object moveView = ((MoveInfo) moves.get(0)).holder.itemView;
                                WeakHashMap viewMap = ViewHelper.viewMap;
                                ((View) moveView).postOnAnimationDelayed(moveRunnable, removeDuration);
                            } else {
                                moveRunnable.run();
                            }
                        }
                        if (!changesEmpty) {
                            ArrayList changes = new ArrayList();
                            changes.addAll(pendingChanges);
                            defaultItemAnimator.changesList.add(changes);
                            pendingChanges.clear();
                            AnimationRunnable changeRunnable = new AnimationRunnable(defaultItemAnimator, changes, 1);
                            if (!removalsEmpty) {
                                Object changeView = ((ChangeInfo) changes.get(0)).holder.itemView;
                                WeakHashMap viewMap = ViewHelper.viewMap;
                                ((View) changeView).postOnAnimationDelayed(changeRunnable, removeDuration);
                            } else {
                                changeRunnable.run();
                            }
                        }
                        if (!additionsEmpty) {
                            ArrayList additions = new ArrayList();
                            additions.addAll(pendingAdditions);
                            defaultItemAnimator.additionsList.add(additions);
                            pendingAdditions.clear();
                            AnimationRunnable additionRunnable = new AnimationRunnable(defaultItemAnimator, additions, 2);
                            // Additions start at once only when nothing else was pending.
                            if (removalsEmpty && movesEmpty && changesEmpty) {
                                additionRunnable.run();
                            } else {
                                // Additions start after removals plus the longer of moves and changes
                                long removeDelay = removalsEmpty ? 0L : removeDuration;
                                // Example: removeDuration 120, moveDuration 250 and no changes
                                // give 120 + max(250, 0) = 370 ms.
                                long totalDelay = Math.max(movesEmpty ? 0L : defaultItemAnimator.moveDuration, changesEmpty ? 0L : defaultItemAnimator.changeDuration) + removeDelay;
                                Object additionView = ((ViewHolder) additions.get(0)).itemView;
                                WeakHashMap viewMap = ViewHelper.viewMap;
                                ((View) additionView).postOnAnimationDelayed(additionRunnable, totalDelay);
                            }
                        }
                    }
                }
                // Cleared on every path of this branch, even with no animator or nothing pending.
                view.m0 = false;
                return;
        }
    }
}
