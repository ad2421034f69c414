/*
 * Plays the Android system and the user around the app in Robolectric tests. The stack of activity
 * controllers is the task, with the newest activity on top. launchIntent either pushes a new
 * activity or reuses one already in the task, and sends intents for components outside the app to
 * a list instead. follow picks up activities the app started or finished, and settle and waitFor
 * call it while they run the main looper. User actions (tap, type, back, answer,
 * answerPermissions) each end with settle. screen, roots and find read what is visible, taking the
 * top window first.
 */
package com.zoiot.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host the app runs in under Robolectric: it launches activities the way the system would
 * (the task's back stack, singleTask and CLEAR_TOP reuse, finishing, results to the caller), and
 * works the screen the way a user's hands do (tap, type, back) and reads what it shows.
 */
public final class AppHost {
    /**
     * The task's back stack: peek and push work on the front, so the first element is the top
     * activity.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Intents for components outside the app, in the order they were started. answer takes the
     * last one, and answerPermissions removes the permission intents.
     */
    private final List<Intent> outside = new ArrayList<>();
    /**
     * The number of shown toasts that screen has already printed, so that each toast is reported
     * only once.
     */
    private int toastsSeen;
    /**
     * Outside starts that screen has not reported yet; screen clears this list after printing it.
     */
    private final List<String> startedOutside = new ArrayList<>();
    /**
     * The permission request answered last; a request that is the same object is not answered
     * twice.
     */
    private Object answeredPermissions;

    /** Starts the app from the launcher. */
    public static AppHost launch() {
        // A new process: the statics the test sandbox keeps from an earlier test start empty.
        com.example.test.data.CastDatabase.INSTANCE = null;
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // A phone has a files app: the main selector of APP_FILES resolves to it.
        android.content.pm.ResolveInfo files = new android.content.pm.ResolveInfo();
        // This is a minimal ResolveInfo: the package manager needs activityInfo with its package
        // and applicationInfo to resolve the selector to it.
        files.activityInfo = new android.content.pm.ActivityInfo();
        files.activityInfo.packageName = "com.android.documentsui";
        files.activityInfo.name = "com.android.documentsui.files.FilesActivity";
        files.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        files.activityInfo.applicationInfo.packageName = files.activityInfo.packageName;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_FILES), files);
        AppHost host = new AppHost();
        // The task starts from the app's launcher intent, as a tap on its icon would.
        host.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        return host;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity on top of the task, or null when the task is empty. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Intents started for activities outside the app (file managers, camera, pickers), oldest first. */
    public List<Intent> outside() {
        // The live list is returned rather than a copy, so removals made by answer and
        // answerPermissions show in what callers hold.
        return outside;
    }

    /** Starts an intent as the system would (also for an exported activity started from outside). */
    public void start(Intent intent) {
        launchIntent(intent);
        settle();
    }

    /** Lets time pass: runs the main looper's due tasks and gives background work the time. */
    public void waitFor(long millis) {
        // Time moves in 50 ms steps, so the total is rounded up to the next multiple of 50:
        // waitFor(120) runs steps at 0, 50 and 100, which is 150 ms of looper time.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A short real sleep lets background threads, which the looper clock does not drive,
            // make progress.
            pause(5);
            follow();
        }
        settle();
    }

    /** Runs what is due now, until the app is still: the main looper idle and no new activity. */
    public void settle() {
        // This runs at most 40 rounds, with real sleeps of 5 ms in the first 10 and 20 ms after
        // that, about 650 ms in the worst case. It ends silently when the app never goes still.
        for (int round = 0; round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = follow();
            pause(round < 10 ? 5 : 20);
            // It returns no earlier than round 4, so at least five rounds run even when nothing
            // changes.
            if (!changed && shadowOf(Looper.getMainLooper()).isIdle() && round > 3) {
                return;
            }
        }
    }

    /** Taps the view with that id name, else the visible view showing that text; a disabled one does nothing. */
    public void tap(String target) {
        View view = find(target);
        if (view == null) {
            throw new AssertionError("nothing to tap: " + target + "\n" + screen());
        }
        View clickable = view;
        // The walk climbs from the target to its nearest clickable ancestor, as a click on a label
        // inside a button reaches the button.
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        // When no ancestor is clickable, a hit test at the label's centre finds what a finger
        // would press.
        View pressed = clickable.isClickable() ? clickable : under(view.getRootView(), view);
        // A disabled view gets no click, but the app still settles.
        if (pressed.isEnabled()) {
            pressed.performClick();
        }
        settle();
    }

    /** What a finger on the label's centre presses: the topmost clickable view under it, else the label. */
    private static View under(View root, View label) {
        // The one array is reused for every view's window position.
        int[] at = new int[2];
        label.getLocationInWindow(at);
        int x = at[0] + label.getWidth() / 2;
        int y = at[1] + label.getHeight() / 2;
        View found = label;
        List<View> views = new ArrayList<>();
        views.add(root);
        // This is a breadth-first walk that grows the list as it goes; a later match replaces an
        // earlier one, so the last clickable view in that order that holds the point wins.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
            view.getLocationInWindow(at);
            // The hit test uses half-open ranges, so a point on a view's right or bottom edge
            // falls outside it.
            if (view.isShown() && view.isClickable() && x >= at[0] && x < at[0] + view.getWidth()
                    && y >= at[1] && y < at[1] + view.getHeight()) {
                found = view;
            }
        }
        return found;
    }

    /** Types into the view with that id name, else the focused or first visible text field. */
    public void type(String target, String text) {
        View view = target == null ? null : find(target);
        // A target that names no text field falls back to a search over every visible window.
        if (!(view instanceof EditText)) {
            view = null;
            for (View root : roots()) {
                View focused = root.findFocus();
                // A focused field wins within a window, else the first visible one; since later
                // windows replace earlier ones, the topmost window with a field is used.
                EditText field = focused instanceof EditText ? (EditText) focused : first(root, EditText.class);
                if (field != null) {
                    view = field;
                }
            }
        }
        if (view == null) {
            throw new AssertionError("no text field\n" + screen());
        }
        ((EditText) view).setText(text);
        settle();
    }

    /** The system recreates the top activity (a configuration change): state saved and restored. */
    public void recreate() {
        stack.peek().recreate();
        settle();
    }

    /** Presses the system back key. */
    public void back() {
        List<View> roots = roots();
        View topRoot = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        Activity activity = top();
        // When a dialog or popup window lies above the activity's own window, the key down and up
        // go to that window, so that it can close itself.
        if (activity != null && topRoot != null && topRoot != activity.getWindow().getDecorView()) {
            topRoot.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            topRoot.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else if (activity != null) {
            activity.onBackPressed();
        }
        settle();
    }

    /** Answers the newest outside intent (a picker, the camera) with this result; the camera first writes its photo. */
    public void answer(int resultCode, Intent data) {
        // The newest outside request is the one answered; this throws when the list is empty.
        Intent request = outside.remove(outside.size() - 1);
        // A camera intent answered with RESULT_OK first gets a green picture at its EXTRA_OUTPUT
        // uri, as a real camera app would write it.
        if (resultCode == Activity.RESULT_OK && android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            writePicture(request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), Color.GREEN);
        }
        shadowOf(top()).receiveResult(request, resultCode, data);
        settle();
    }

    /** Writes a 400x300 JPEG there: the left half in that colour, the right half white. */
    public static void writePicture(android.net.Uri uri, int left) {
        int[] pixels = new int[400 * 300];
        for (int i = 0; i < pixels.length; i++) {
            // The array runs row by row, 400 pixels wide, so i % 400 is the column: i = 401 is
            // column 1, which takes the left colour.
            pixels[i] = i % 400 < 200 ? left : Color.WHITE;
        }
        try (java.io.OutputStream out = app().getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The user answers the system's runtime permission dialog the top activity opened. */
    public void answerPermissions(boolean granted) {
        Activity activity = top();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The shadow keeps returning the last request, so a request object that was already
        // answered counts as no request.
        if (request == null || request == answeredPermissions) {
            throw new AssertionError("no permission request\n" + screen());
        }
        answeredPermissions = request;
        // The permission dialog was started as an outside intent, and answering it removes it from
        // that list.
        outside.removeIf(intent -> "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        // The new array is all zeros, which is PERMISSION_GRANTED, so only the denied case has to
        // fill it.
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** The view with that id name, else the visible view showing that text, top window first. */
    public View find(String target) {
        // getIdentifier returns 0 for a name with no id, and then only the text search runs.
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        List<View> roots = roots();
        // Windows are searched from the topmost down, so a dialog's view is found before one on
        // the screen beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = id != 0 ? roots.get(i).findViewById(id) : null;
            if (view == null) {
                view = withText(roots.get(i), target);
            }
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** What the screen shows now: the activity, each window's visible texts, and new toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        out.append("activity: ").append(activity == null ? "(none: the app is closed)" : activity.getClass().getSimpleName());
        for (View root : roots()) {
            // Any window that is not the top activity's decor view is listed as a dialog, and
            // every window is a dialog when no activity is left.
            boolean dialog = activity == null || root != activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            out.append('\n').append(dialog ? "  dialog:" : "  screen:");
            for (String text : texts) {
                out.append("\n    ").append(text);
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // toastsSeen advances as toasts are printed, so a toast appears in only one call's output.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.append("\n  toast: ").append(textOf(toasts.get(toastsSeen)));
        }
        for (String started : startedOutside) {
            out.append("\n  started outside: ").append(started);
        }
        // Clearing here makes each call report only the outside starts since the previous call.
        startedOutside.clear();
        return out.toString();
    }

    /** Saves what the screen shows as a PNG: the activity's window with its dialogs drawn on top. */
    public void screenshot(File file) throws Exception {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            return;
        }
        View base = roots.get(0);
        // The bottom window sets the picture's size; the floor of 1 keeps a window not yet laid
        // out from asking for an empty bitmap.
        int width = Math.max(1, base.getWidth());
        int height = Math.max(1, base.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int save = canvas.save();
            android.view.ViewGroup.LayoutParams params = root.getLayoutParams();
            // A window with TOP gravity is drawn at its own x and y.
            if (root != base && params instanceof android.view.WindowManager.LayoutParams
                    && (((android.view.WindowManager.LayoutParams) params).gravity & android.view.Gravity.TOP) != 0) {
                // A popup (drop-down) is placed where the window manager puts it.
                canvas.translate(((android.view.WindowManager.LayoutParams) params).x, ((android.view.WindowManager.LayoutParams) params).y);
            } else {
                // Other windows are centred horizontally, and dialogs vertically as well, while
                // the base window stays at the top: for a base 1080 wide and a dialog 800 wide the
                // shift is 140.
                canvas.translate((width - root.getWidth()) / 2f, root == base ? 0 : (height - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            // Restoring the saved state stops one window's translation from adding to the next
            // window's.
            canvas.restoreToCount(save);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** The visible windows, bottom first: those of activities covered by the top one are hidden. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity top = top();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            android.content.Context owner = view.getContext();
            // Wrappers are unwrapped until an Activity appears, to learn which activity owns the
            // window.
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            // An activity's window is hidden unless that activity is the top one. Any other window
            // is hidden only if it is the decor view of a stacked activity that is not on top.
            boolean covered = owner instanceof Activity ? owner != top : stack.stream()
                    .anyMatch(c -> c.get() != top && c.get().getWindow().peekDecorView() == view);
            if (view.isShown() && !covered) {
                roots.add(view);
            }
        }
        return roots;
    }

    private static String textOf(Toast toast) {
        View view = toast.getView();
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // A toast without a TextView view has its text read from the shadow's field.
        return String.valueOf((Object) ReflectionHelpers.getField(shadowOf(toast), "text"));
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // An empty text field shows its hint in parentheses, so that blank fields can still be
            // told apart.
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null) {
                text = "(" + textView.getHint() + ")";
            }
            if (text.length() > 0) {
                // Brackets mark a text that is clickable and enabled, which is how the tests wait
                // for a button such as "[Add fingerprint]" to become usable. Newlines become
                // spaces so each text takes one line.
                texts.add((view.isClickable() && view.isEnabled() ? "[" + text + "]" : text.toString()).replace('\n', ' '));
            }
        } else if (view.getContentDescription() != null && view.isClickable()) {
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Only the whole text matches, not part of it; the search is depth-first and returns the
        // first match.
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // A hidden view of the type is passed over, but its children are still searched.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Takes up activities that were started or finished; true when the task changed. */
    private boolean follow() {
        boolean changed = false;
        Intent next;
        // Every activity the app started since the last call is launched first, before finished
        // ones are handled.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            launchIntent(next);
            changed = true;
        }
        Iterator<ActivityController<? extends Activity>> it = stack.iterator();
        while (it.hasNext()) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                // This is read before the removal, because afterwards peek would return the
                // activity below it.
                boolean wasTop = controller == stack.peek();
                Activity finished = controller.get();
                it.remove();
                if (wasTop) {
                    // Only the top activity was resumed, so only it needs a pause before stop and
                    // destroy.
                    controller.pause();
                }
                controller.stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    Activity caller = stack.peek().get();
                    Intent request = finished.getIntent();
                    // The finished activity's own intent is taken as the request, and the caller
                    // now on top receives its result code and data.
                    try {
                        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // it was not started for a result
                    }
                    // The activity that is uncovered again goes through restart and resume, as it
                    // would when the one above it closes.
                    stack.peek().restart().resume();
                }
                changed = true;
                // The scan starts over from the top after each removal.
                it = stack.iterator();
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void launchIntent(Intent intent) {
        Class<? extends Activity> type;
        try {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            // A missing component, a class name that is not found, or another package's component
            // all go to the outside list instead of being launched.
            if (name == null || intent.getComponent().getPackageName() != null
                    && !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                throw new ClassNotFoundException(String.valueOf(name));
            }
            type = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            outside.add(intent);
            startedOutside.add(intent.toString());
            return;
        }
        // A CLEAR_TOP intent and any MainActivity reuse an instance already in the task instead of
        // stacking a new one.
        boolean reuse = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || type.getSimpleName().equals("MainActivity");
        if (reuse) {
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get().getClass() == type) {
                    boolean covered = stack.peek() != controller;
                    // Every activity above the reused one is finished and destroyed here; since it
                    // is already off the stack, follow never handles it.
                    while (stack.peek() != controller) {
                        ActivityController<? extends Activity> above = stack.pop();
                        above.get().finish();
                        above.pause().stop().destroy();
                    }
                    // A covered activity was stopped, so it restarts before resuming; one that was
                    // on top only pauses around the new intent.
                    if (covered) {
                        controller.newIntent(intent).restart().resume();
                    } else {
                        controller.pause().newIntent(intent).resume();
                    }
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        // setup runs the new activity through create, start and resume, and only then is the
        // activity below it stopped.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.push(controller);
        controller.setup();
        // Only the nearest activity below that is not finishing is stopped, since the ones further
        // down were stopped when they were covered.
        for (ActivityController<? extends Activity> below : stack) {
            if (below != controller && !below.get().isFinishing()) {
                below.stop();
                break;
            }
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
