package unnamed;

import com.example.test.activity.CastRecordActivity;
import com.zoiot.app.R;

/**
 * Item taps of two lists; the constructor picks the kind. Kind 0 (Device tab) routes by the tapped
 * tool's title: frame drive to model 2, encrypted device to 1, fingerprint card reader to 3. Kind 1
 * (cast records) toggles the record while selecting, otherwise opens its preview on the activity's
 * executor.
 */
public final class ToolItemClickListener {
    public final int kind;
    public final Object owner;

    public ToolItemClickListener(DeviceFragment fragment) {
        this.kind = 0;
        this.owner = fragment;
    }

    public ToolItemClickListener(CastRecordActivity activity) {
        this.kind = 1;
        this.owner = activity;
    }

    /** Called with the adapter position of the tapped item. */
    public final void onItemClick(int position) {
        switch (this.kind) {
            case 0: {
                DeviceFragment fragment = (DeviceFragment) this.owner;
                String title = fragment.tools.get(position).title;
                if (fragment.getString(R.string.tool_frame_drive_sync).equals(title)) {
                    fragment.routeByModel(2);
                } else if (fragment.getString(R.string.tool_encrypted_device).equals(title)) {
                    fragment.routeByModel(1);
                } else if (fragment.getString(R.string.tool_fingerprint_card_reader).equals(title)) {
                    fragment.routeByModel(3);
                }
                return;
            }
            default: {
                CastRecordActivity activity = (CastRecordActivity) this.owner;
                CastRecord record = (CastRecord) activity.recordAdapter.items.get(position);
                // While selecting, a tap only flips the record's mark and updates the counts.
                if (activity.recordAdapter.allowSelectEntry) {
                    record.selected = !record.selected;
                    activity.recordAdapter.notifyItemChanged(position);
                    activity.updateSelectionUi();
                    return;
                }
                activity.executor.execute(new BackgroundTask(3, activity, record));
                return;
            }
        }
    }
}
