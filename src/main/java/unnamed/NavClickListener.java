package unnamed;

import android.view.View;

import com.example.test.activity.MainActivity;
import com.zoiot.app.R;

/** Taps on the bottom tabs: kind 0 selects the Device tab, kind 1 the Me tab, both animated. */
public final class NavClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public NavClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                activity.selectTab(R.id.nav_device, true);
                return;
            default:
                activity.selectTab(R.id.nav_me, true);
        }
    }
}
