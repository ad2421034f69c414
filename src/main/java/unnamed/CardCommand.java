package unnamed;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.test.activity.EncryptedDeviceActivity;
import com.google.android.material.button.MaterialButton;
import com.zoiot.app.R;

import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * The pieces of the encrypted-device screen, drawn into the node UiComposer is building: content
 * lays out the whole screen (ContentLayoutLambda kind 0), header the title row with back and
 * settings, actionRow the add-fingerprint and clear-fingerprints buttons, footerButton the
 * encrypt-card (model 1) or browse-files (model 3) button. While enabled is false every button but
 * back is disabled. A click invokes the button's Function0.
 */
public class CardCommand extends CardState {

    /** The whole screen; modifier is not read. */
    public static void content(String title, boolean enabled, Function0 onBack, Function0 onSettings, Function0 onAddFingerprint, Function0 onClearFingerprints, Function0 onFooter, Object modifier, UiComposer composer, int changed) {
        new ContentLayoutLambda(title, enabled, onBack, onSettings, onAddFingerprint, onClearFingerprints, onFooter).invoke(composer, changed);
    }

    /** Back, the title, and settings in one row. */
    public static void header(String title, boolean enabled, Function0 onBack, Function0 onSettings, UiComposer composer, int changed) {
        LinearLayout row = new LinearLayout(composer.context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(composer, 4.0F), dp(composer, 8.0F), dp(composer, 4.0F), dp(composer, 8.0F));
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(headerButton(composer, R.id.btn_encrypted_back, R.string.encrypted_screen_back, true, onBack));
        TextView titleView = new TextView(composer.context);
        titleView.setId(R.id.tv_encrypted_title);
        titleView.setText(title);
        titleView.setTextSize(18.0F);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(composer.context.getColor(R.color.text_primary));
        titleView.setGravity(Gravity.CENTER);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        row.addView(titleView);
        row.addView(headerButton(composer, R.id.btn_encrypted_settings, R.string.encrypted_screen_settings, enabled, onSettings));
        composer.emit(row);
    }

    /** Add fingerprint and clear fingerprints side by side. */
    public static void actionRow(boolean enabled, Function0 onAddFingerprint, Function0 onClearFingerprints, UiComposer composer, int changed) {
        LinearLayout row = new LinearLayout(composer.context);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
        addParams.setMarginEnd(dp(composer, 6.0F));
        row.addView(button(composer, R.id.btn_encrypted_add_fingerprint, R.string.encrypted_screen_add_fingerprint, enabled, onAddFingerprint), addParams);
        LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
        clearParams.setMarginStart(dp(composer, 6.0F));
        row.addView(button(composer, R.id.btn_encrypted_clear_fingerprints, R.string.encrypted_screen_clear_fingerprints, enabled, onClearFingerprints), clearParams);
        composer.emit(row);
    }

    /**
     * Encrypt card for model 1, browse files for model 3, topSpacing dp below what is above it.
     * Bit 2 of defaults leaves topSpacing to the default, CardDimens.SPACING.
     */
    public static void footerButton(boolean enabled, float topSpacing, Function0 onClick, UiComposer composer, int changed, int defaults) {
        if ((defaults & 2) != 0) {
            topSpacing = CardDimens.SPACING;
        }
        int model = ((EncryptedDeviceActivity) composer.context).loadDeviceModel();
        MaterialButton footer = button(composer, R.id.btn_encrypted_footer,
                model == 3 ? R.string.encrypted_screen_browse_files : R.string.encrypted_screen_encrypt_card, enabled, onClick);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(composer, topSpacing);
        footer.setLayoutParams(params);
        composer.emit(footer);
    }

    /** Kotlin's TypeIntrinsics.asMutableMap: builder as the mutable map it is (dead code). */
    @SuppressWarnings("unchecked")
    public static Map<Object, Object> asMutableMap(HashMapBuilder builder) {
        return (Map<Object, Object>) (Object) builder;
    }

    /** A composable reached only from the dead AnimationInvoker; it draws nothing here. */
    public static Object render(int id, int width, int height, String label, float startX, float startY, long duration, float endX, float curve, boolean reverse, DragOption option, RenderContext context, int changed) {
        return null;
    }

    private static MaterialButton button(UiComposer composer, int id, int label, boolean enabled, Function0 onClick) {
        MaterialButton button = new MaterialButton(composer.context);
        button.setId(id);
        button.setText(label);
        button.setAllCaps(false);
        button.setEnabled(enabled);
        button.setOnClickListener(new CardClickListener(onClick));
        return button;
    }

    private static TextView headerButton(UiComposer composer, int id, int label, boolean enabled, Function0 onClick) {
        TextView button = new TextView(composer.context);
        button.setId(id);
        button.setText(label);
        button.setTextSize(16.0F);
        button.setTextColor(composer.context.getColor(R.color.brand_blue));
        button.setPadding(dp(composer, 12.0F), dp(composer, 8.0F), dp(composer, 12.0F), dp(composer, 8.0F));
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1.0F : 0.4F);
        button.setOnClickListener(new CardClickListener(onClick));
        return button;
    }

    private static int dp(UiComposer composer, float dp) {
        return Math.round(dp * composer.context.getResources().getDisplayMetrics().density);
    }
}
