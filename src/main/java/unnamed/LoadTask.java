/*
 * Reloads the cast record list in two passes of the same class: kind 3 calls
 * CommonUtils.loadCastRecords and hands the list to a new kind-4 task through runOnUiThread; any
 * other kind replaces the adapter's items with records, carrying selection marks over by id, then
 * refreshes the list, the empty state and, when allowSelectEntry is set, the selection UI.
 */
package unnamed;

import com.example.test.activity.CastRecordActivity;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Kind 3 reads the cast records on the activity's executor and shows them on the UI thread (kind
 * 4). Marks survive a reload while selecting.
 */
public final class LoadTask implements Runnable {
    public final int kind;
    public final CastRecordActivity activity;
    public final ArrayList records;

    public LoadTask(int kind, CastRecordActivity activity) {
        this(kind, activity, null);
    }

    public LoadTask(int kind, CastRecordActivity activity, ArrayList records) {
        this.kind = kind;
        this.activity = activity;
        this.records = records;
    }

    @Override
    public final void run() {
        CastRecordActivity activity = this.activity;
        switch (kind) {
            case 3:
                activity.runOnUiThread(new LoadTask(4, activity, CommonUtils.loadCastRecords(activity)));
                return;
            default: {
                CastRecordAdapter adapter = activity.recordAdapter;
                // The ids are gathered before items is cleared below, or the marks would be lost.
                // Old ids 5 (marked) and 7 give new 5 marked and new 9 unmarked.
                HashSet<Long> selectedIds = new HashSet<>();
                for (Object item : adapter.items) {
                    if (((CastRecord) item).selected) {
                        selectedIds.add(((CastRecord) item).id);
                    }
                }
                for (Object item : records) {
                    ((CastRecord) item).selected = selectedIds.contains(((CastRecord) item).id);
                }
                adapter.items.clear();
                adapter.items.addAll(records);
                adapter.notifyDataSetChanged();
                activity.updateEmptyState();
                if (adapter.allowSelectEntry) {
                    activity.updateSelectionUi();
                }
                return;
            }
        }
    }
}
