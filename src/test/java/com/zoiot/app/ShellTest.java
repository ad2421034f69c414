/*
 * Robolectric tests that drive the app through AppHost (start, tap, waitFor, recreate, back,
 * settle) and plug, attach, unplug and answer permission for USB devices through StandInUsb, then
 * check the top activity, the screen text and the SharedPreferences the app writes. Three
 * preference files carry the state the app keeps: privacy_policy_prefs for the accepted policy,
 * device_fragment_prefs for added tools and usb_route_prefs for the saved model and the routing
 * flags. Tests seed these files before or after the start to steer the app. The resetters of the
 * USB shadows clear plugged devices and pending permission requests between tests.
 */
package com.zoiot.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.example.test.activity.AlbumActivity;
import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.activity.MainActivity;
import com.zoiot.app.device.StandInCardReader;
import com.zoiot.app.device.StandInFrameDrive;
import com.zoiot.app.device.StandInUsb;
import com.zoiot.app.device.StandInUsbDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceFragment;
import unnamed.MeFragment;

/** The app's start, its two tabs, the Device tab's tools and the USB attach, identify and route. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Preferences read through this application are the same store the app writes, so the tests
     * can both seed and inspect its state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A misspelt file or key silently reads an empty store and returns the default passed to the
     * getter.
     */
    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The app as the USB attach filter or a later start finds it: MainActivity, privacy accepted. */
    private AppHost main() {
        AppHost host = new AppHost();
        // Starting MainActivity directly skips the splash and its six-second wait before the
        // policy.
        host.start(new Intent(app, MainActivity.class));
        return host;
    }

    private MainActivity activity(AppHost host) {
        return (MainActivity) host.top();
    }

    /**
     * The default of -1 tells "never written" apart from 0, which a detach writes back.
     */
    private int savedModel() {
        return prefs("usb_route_prefs").getInt("current_device_model", -1);
    }

    @Test
    public void splashShowsThePrivacyPolicyAfterSixSecondsThenAgreeOpensTheMainScreen() {
        AppHost host = AppHost.launch();
        // Just past the six seconds after which the splash shows the policy.
        host.waitFor(6100);
        assertTrue(host.screen(), host.screen().contains("Zoiot Privacy Policy"));
        host.tap("Agree");
        assertTrue(prefs("privacy_policy_prefs").getBoolean("privacy_policy_accepted_v1", false));
        MainActivity main = activity(host);
        assertEquals(Color.WHITE, main.getWindow().getStatusBarColor());
        assertEquals(Color.WHITE, main.getWindow().getNavigationBarColor());
        View nav = host.find("bottom_nav");
        int margin = ((ViewGroup.MarginLayoutParams) nav.getLayoutParams()).bottomMargin;
        // The margin is read before the insets are dispatched, so a 48 px navigation-bar inset
        // must raise it by exactly 48, for example from 16 to 64.
        ViewCompat.dispatchApplyWindowInsets(nav, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build());
        assertEquals(margin + 48, ((ViewGroup.MarginLayoutParams) nav.getLayoutParams()).bottomMargin);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DeviceFragment);
        assertTrue(host.screen(), host.screen().contains("Add devices"));
    }

    @Test
    public void quitClosesTheAppAndAnAcceptedPolicyIsNotAskedAgain() {
        AppHost first = AppHost.launch();
        first.waitFor(6100);
        first.tap("Quit");
        // Quitting finishes every activity and leaves the flag false, so the policy would be asked
        // again; the flag is then seeded true by hand.
        assertNull(first.top());
        assertFalse(prefs("privacy_policy_prefs").getBoolean("privacy_policy_accepted_v1", false));

        prefs("privacy_policy_prefs").edit().putBoolean("privacy_policy_accepted_v1", true).commit();
        // Counting the dialogs before the second launch lets equality afterwards show that no new
        // policy dialog was shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppHost again = AppHost.launch();
        again.waitFor(6100);
        assertTrue(again.top() instanceof MainActivity);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tabsSwapIconColourAndFragmentAndTheTabSurvivesRecreation() {
        AppHost host = main();
        host.tap("nav_me");
        MainActivity main = activity(host);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MeFragment);
        // The shadow reports which drawable resource the ImageView was created from, which is how
        // the selected icon is checked.
        assertEquals(R.drawable.ic_me_selected, shadowOf(((ImageView) host.find("iv_nav_me")).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_device_unselected, shadowOf(((ImageView) host.find("iv_nav_device")).getDrawable()).getCreatedFromResId());
        assertEquals(app.getColor(R.color.nav_selected), ((TextView) host.find("tv_nav_me")).getCurrentTextColor());

        // After recreation the Me tab must still be selected and the Device label still in the
        // unselected colour.
        host.recreate();
        main = activity(host);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MeFragment);
        assertEquals(app.getColor(R.color.nav_unselected), ((TextView) host.find("tv_nav_device")).getCurrentTextColor());

        host.tap("nav_device");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DeviceFragment);
        assertEquals(R.drawable.ic_device_selected, shadowOf(((ImageView) host.find("iv_nav_device")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aToolAddedFromThePopupIsKeptAndTappingItRoutesByModel() {
        AppHost host = main();
        host.tap("btn_add");
        host.tap("Encrypted Device");
        // With the tool chosen, no view with the other tool's text is found.
        assertNull(host.screen(), host.find("Fingerprint Card Reader"));
        assertTrue(prefs("device_fragment_prefs").getBoolean("encrypted_added", false));
        // The added tool outlives recreation through device_fragment_prefs; with no device
        // attached its card shows the waiting text.
        host.recreate();
        assertTrue(host.screen(), host.screen().contains("Waiting for the device to connect…"));

        StandInCardReader drive = new StandInCardReader(1);
        // The second argument says whether permission is already held; here it is not, and no
        // attach broadcast is sent, so only the tap starts the request.
        StandInUsb.attachQuietly(drive, false);
        host.waitFor(1000);
        host.tap("Encrypted Device");
        // Returns true only if a permission request was pending for this device.
        assertTrue(StandInUsb.answerPermissionRequest(drive, true));
        host.waitFor(1000);
        assertTrue(host.screen(), host.top() instanceof EncryptedDeviceActivity);
        assertEquals(1, savedModel());
        // The MainActivity the recreation replaced leaves no scan or offline timeout behind.
        host.waitFor(8000);
        assertNull(host.screen(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pluggedDevicesAreIdentifiedAndRoutedByModel() {
        // Attached before the app starts: the system starts MainActivity with the attach intent.
        StandInCardReader drive = new StandInCardReader(1);
        // Permission held, so no dialog stands between the attach intent and the route.
        StandInUsb.attachQuietly(drive, true);
        AppHost host = new AppHost();
        // The attach intent is aimed at MainActivity, as the system's attach filter delivers it.
        host.start(StandInUsb.attachedIntent(drive).setClass(app, MainActivity.class));
        host.waitFor(1000);
        assertTrue(host.screen(), host.top() instanceof EncryptedDeviceActivity);
        assertEquals(1, savedModel());
        StandInUsb.unplug(drive);
        host.waitFor(1000);
        assertTrue(host.screen(), host.top() instanceof MainActivity);

        // Plugged in while the app runs: the broadcast, the permission dialog, then the route.
        StandInFrameDrive frame = StandInFrameDrive.typeA();
        // Plugged without permission: the app gets the broadcast and must ask, so the test waits
        // 2600 ms before answering.
        StandInUsb.plug(frame, false);
        host.waitFor(2600);
        assertTrue(StandInUsb.answerPermissionRequest(frame, true));
        host.waitFor(1000);
        assertTrue(host.screen(), host.top() instanceof AlbumActivity);
        // The type A frame drive is saved as model 2, against model 1 for the reader built with 1.
        assertEquals(2, savedModel());
        // Returning to MainActivity before unplugging, then settling, lets the detach handling
        // finish before the next attach.
        host.back();
        StandInUsb.unplug(frame);
        host.settle();

        // The system hands the running MainActivity a new attach intent.
        StandInCardReader reader = new StandInCardReader();
        StandInUsb.attachQuietly(reader, true);
        // A second start on the running MainActivity delivers the attach intent as a new intent
        // rather than a fresh launch.
        host.start(StandInUsb.attachedIntent(reader).setClass(app, MainActivity.class));
        host.waitFor(1000);
        assertTrue(host.screen(), host.top() instanceof EncryptedDeviceActivity);
        // The reader built without an argument is saved as model 3.
        assertEquals(3, savedModel());
    }

    @Test
    public void anUnknownDeviceIsIgnored() throws Exception {
        StandInFrameDrive other = StandInFrameDrive.typeA();
        // Changing the vendor id makes the device one the app does not recognise; the field must
        // be public for getField to find it.
        java.lang.reflect.Field vendor = StandInUsbDevice.class.getField("vendorId");
        vendor.setAccessible(true);
        vendor.setInt(other, 0x1234);

        AppHost host = main();
        StandInUsb.plug(other, false);
        host.waitFor(3000);
        // The unknown device reaches the app both as a broadcast and as an attach intent, and
        // neither may start an identify.
        host.start(StandInUsb.attachedIntent(other).setClass(app, MainActivity.class));
        host.waitFor(3000);
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(StandInUsb.hasPermissionRequest(other));
        assertFalse(activity(host).modelIdentifying);
        assertEquals(0, activity(host).currentDeviceModel);

        // Launched by an attach intent for it, MainActivity closes.
        AppHost launched = new AppHost();
        launched.start(StandInUsb.attachedIntent(other).setClass(app, MainActivity.class));
        assertNull(launched.top());
    }

    @Test
    public void aDetachResetsTheModelAndAPendingDeviceLeavingShowsTheOfflineToast() {
        AppHost host = main();
        StandInFrameDrive frame = StandInFrameDrive.typeA();
        StandInUsb.plug(frame, true);
        host.waitFor(2600);
        assertTrue(host.screen(), host.top() instanceof AlbumActivity);
        host.back();
        StandInUsb.unplug(frame);
        host.settle();
        // A detach zeroes the model both in memory and in prefs.
        assertEquals(0, activity(host).currentDeviceModel);
        assertEquals(0, savedModel());
        // The default true makes this check fail unless the app wrote false.
        assertFalse(prefs("usb_route_prefs").getBoolean("auto_route_consumed", true));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Unplugged while its permission dialog is still open: the attach never completed.
        StandInUsb.plug(frame, false);
        host.waitFor(2600);
        assertTrue(StandInUsb.hasPermissionRequest(frame));
        StandInUsb.unplug(frame);
        host.settle();
        assertEquals(app.getString(R.string.device_long_idle_offline_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(activity(host).permissionRequested);
    }

    @Test
    public void onlyALenientScanAsksForPermission() {
        AppHost host = main();
        host.waitFor(3000);
        StandInFrameDrive frame = StandInFrameDrive.typeA();
        StandInUsb.attachQuietly(frame, false);
        // A strict scan must not ask for permission, while a lenient one with the same device
        // attached must.
        activity(host).scanDevices(false);
        host.settle();
        assertFalse(StandInUsb.hasPermissionRequest(frame));
        activity(host).scanDevices(true);
        host.settle();
        assertTrue(StandInUsb.hasPermissionRequest(frame));
    }

    @Test
    public void aMissingDeviceIsRescannedEightTimesThenTheStateIsReset() {
        // Seeding the flag true before the start makes the app retry the scan for a device that
        // never comes.
        prefs("usb_route_prefs").edit().putBoolean("auto_route_consumed", true).commit();
        AppHost host = main();
        host.waitFor(2300);
        // At 2300 ms the retries are still running: the flag is unchanged and a retry task is
        // pending.
        assertTrue(prefs("usb_route_prefs").getBoolean("auto_route_consumed", false));
        assertTrue(activity(host).pendingRetryTask != null);
        host.waitFor(200);
        // By 2500 ms the retries have ended, the flag is reset and no task remains.
        assertFalse(prefs("usb_route_prefs").getBoolean("auto_route_consumed", true));
        assertNull(activity(host).pendingRetryTask);
    }

    @Test
    public void afterTheUserReturnedHomeNothingAsksOrRoutes() {
        AppHost host = main();
        // Set after the start, so the flag is read when the device arrives, not at launch.
        prefs("usb_route_prefs").edit().putBoolean("user_returned_home", true).commit();
        StandInFrameDrive frame = StandInFrameDrive.typeA();
        StandInUsb.plug(frame, false);
        host.waitFor(3000);
        assertFalse(StandInUsb.hasPermissionRequest(frame));

        // Identified all the same (permission held): the model is kept, the screen stays.
        StandInUsb.grantPermission(frame);
        // The identify is started by hand because no permission request was made.
        activity(host).startModelIdentify(frame.usbDevice());
        host.waitFor(1000);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(2, savedModel());
        // The route counts as consumed even though no screen was opened.
        assertTrue(prefs("usb_route_prefs").getBoolean("auto_route_consumed", false));
    }

    @Test
    public void aDeniedPermissionIdentifiesNothingAndIsNotAskedAgain() {
        AppHost host = main();
        StandInFrameDrive frame = StandInFrameDrive.typeA();
        StandInUsb.plug(frame, false);
        host.waitFor(2600);
        assertTrue(StandInUsb.answerPermissionRequest(frame, false));
        host.waitFor(1500);
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(activity(host).modelIdentifying);
        assertEquals(0, activity(host).currentDeviceModel);
        // A lenient scan after the denial must not ask for the same device again.
        activity(host).scanDevices(true);
        host.settle();
        assertFalse(StandInUsb.hasPermissionRequest(frame));
    }
}
