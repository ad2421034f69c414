/*
 * Shows a portrait splash screen that plays a bundled video behind a cover image, then either
 * opens MainActivity or asks the user to accept a privacy policy. The video's prepared, completion
 * and error callbacks and a six-second timer all lead to showPrivacyPolicy, where flags let only
 * the first call that passes its checks do anything. Preparation fades the cover out once, and the
 * size listener scales the view so the video fills it. Acceptance is stored in shared preferences,
 * so on later launches the dialog is skipped and the activity forwards straight to MainActivity.
 */
package com.example.test.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.zoiot.app.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;


public class SplashActivity extends FragmentActivity {

    public static final int NOT_SET = 0;
    /** The same value under the name other classes read. */
    public static final int DEFAULT_FLAG = NOT_SET;

    /**
     * Posts run on the main thread, and onDestroy clears every pending post, including the
     * six-second timeout.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first fadeOutCover call, so repeated prepared events don't restart the animation.
     */
    public boolean coverFadingOut = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // 启动页固定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setBackgroundDrawableResource(R.drawable.splash_background);
        super.onCreate(savedInstanceState);

        // 展示启动页 UI
        setContentView(R.layout.activity_splash);

        ImageView cover = findViewById(R.id.splash_cover);
        VideoView videoView = findViewById(R.id.video_view);

        // 防止长期停留在启动页
        mainHandler.postDelayed(() -> showPrivacyPolicy(), 6_000L);

        // Runs once the video is ready; the cover fade is posted, so it runs on the main looper
        // after this callback returns.
        videoView.setOnPreparedListener(mp -> {
            mainHandler.post(() -> fadeOutCover(cover));

            mp.setOnVideoSizeChangedListener((player, width, height) -> {
                int videoWidth = player.getVideoWidth();
                int videoHeight = player.getVideoHeight();
                int viewWidth = videoView.getWidth();
                int viewHeight = videoView.getHeight();
                // Sizes can be zero before layout or before the video's dimensions are known, and
                // skipping avoids a division by zero.
                if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return;

                // Taking the larger ratio scales the view until the video covers it in both
                // directions and crops the overflow: a 1920x1080 video in a 1080x1920 view gives
                // max(0.5625, 1.778) = 1.778.
                float scale = Math.max(viewWidth / (float) videoWidth, viewHeight / (float) videoHeight);
                videoView.setScaleX(scale);
                videoView.setScaleY(scale);
            });

            mp.start();
        });

        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and the user moves on to the policy step.
        videoView.setOnErrorListener((mp, what, extra) -> {
            showPrivacyPolicy();
            return true;
        });


        videoView.setOnCompletionListener(mp -> showPrivacyPolicy());

        // The video is addressed by its resource id as a raw resource of this package.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_video_1));
        videoView.start();

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // 释放资源
        mainHandler.removeCallbacksAndMessages(null);
        // The privacy dialog's window goes with the activity.
        if (privacyDialog != null) privacyDialog.dismiss();
    }

    /**
     * Set once the dialog is built, so later timer, completion or error calls do nothing.
     */
    public boolean privacyDialogShown = false;
    /**
     * Guards against launching MainActivity twice, whether the launch comes from the stored
     * acceptance or from the agree button.
     */
    public boolean navigatedToMain = false;
    /**
     * Kept so onDestroy can dismiss it.
     */
    public Dialog privacyDialog;

    public final void showPrivacyPolicy() {
        // Called from up to three places (timer, completion, error), and these flags turn each
        // later call into a no-op.
        if (navigatedToMain || privacyDialogShown) return;

        SharedPreferences prefs = getSharedPreferences("privacy_policy_prefs", MODE_PRIVATE);
        // The default false means a first launch shows the dialog. Once the key is set, the
        // activity forwards straight to MainActivity and sets the flag first, so no later trigger
        // launches it again.
        boolean accepted = prefs.getBoolean("privacy_policy_accepted_v1", false);
        if (accepted) {
            navigatedToMain = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // A Dialog needs the activity's live window, so a finishing or destroyed activity gets no
        // dialog.
        if (isFinishing() || isDestroyed()) return;

        privacyDialogShown = true;

        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_privacy_policy, null, false);

        ScrollView scrollBody = dialogView.findViewById(R.id.scroll_privacy_body);
        TextView bodyView = dialogView.findViewById(R.id.tv_privacy_body);
        TextView agreeButton = dialogView.findViewById(R.id.btn_privacy_agree);
        TextView quitButton = dialogView.findViewById(R.id.btn_privacy_quit);

        String bodyText;
        try {
            // Reads the raw resource in 4096-byte chunks into memory and decodes it as UTF-8, and
            // both streams close automatically.
            try (InputStream in = getResources().openRawResource(R.raw.privacy_policy_body);
                 ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buf = new byte[4096];
                int read;
                while ((read = in.read(buf)) != -1) {
                    out.write(buf, 0, read);
                }
                bodyText = out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            bodyText = getString(R.string.privacy_policy_body);
        }
        bodyView.setText(bodyText);

        Dialog dialog = new Dialog(this);
        privacyDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        // Neither back nor outside taps close the dialog, so the only ways out are the two
        // buttons.
        dialog.setCancelable(false);

        agreeButton.setOnClickListener(v -> {
            // apply writes to disk asynchronously, but the in-memory preferences update at once,
            // so a later check in this process sees the acceptance.
            getSharedPreferences("privacy_policy_prefs", MODE_PRIVATE)
                    .edit()
                    .putBoolean("privacy_policy_accepted_v1", true)
                    .apply();

            // Repeated taps find the flag already set and return before a second MainActivity
            // launch.
            if (navigatedToMain) return;
            navigatedToMain = true;

            dialog.dismiss();
            if (isFinishing() || isDestroyed()) return;

            startActivity(new Intent(this, MainActivity.class));
            finish();
        });

        quitButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (isFinishing() || isDestroyed()) return;
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity.
            finishAffinity();
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout visible, without the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The scroll is posted to the view, so it runs after the dialog's content has been laid
        // out.
        dialog.setOnShowListener(d -> {
            // 初始滚动到顶部
            scrollBody.post(() -> scrollBody.scrollTo(0, 0));
        });

        dialog.show();
    }


    /**
     * Fades the cover to transparent over 120 ms, and the end action pins alpha at 0 so the cover
     * stays hidden once the animation ends.
     */
    public final void fadeOutCover(ImageView cover) {
        if (coverFadingOut) return;
        coverFadingOut = true;

        cover.animate()
                .alpha(0f)
                .setDuration(120L)
                .withEndAction(() -> cover.setAlpha(0f))
                .start();
    }

}
