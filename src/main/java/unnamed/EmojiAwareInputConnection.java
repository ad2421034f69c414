/*
 * Wraps an InputConnection so that deleting text around the cursor can remove whole emoji instead
 * of single chars. While being built, it may also tag the EditorInfo extras with emoji metadata
 * for the keyboard. Both delete methods ask MultiHelper.deleteSurroundingEmoji first and fall back
 * to the wrapped connection only when that returns false.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import java.nio.ByteBuffer;

public final class EmojiAwareInputConnection extends InputConnectionWrapper {
    public final MultiHelper editorHelper;
    public final TextView textView;

    public EmojiAwareInputConnection(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        super(inputConnection, false);
        this.textView = textView;
        MultiHelper helper = new MultiHelper(24);
        this.editorHelper = helper;
        // Extras are written only when EmojiSupport is configured, its load state is 1 and an
        // EditorInfo was given. Otherwise the constructor just leaves the wrapper in place.
        if (EmojiSupport.isConfigured()) {
            EmojiSupport emojiSupport = EmojiSupport.get();
            if (emojiSupport.getLoadState() != 1) {
                return;
            }
            if (editorInfo == null) {
                return;
            }
            // A missing extras bundle is created here so the put calls below have a bundle to
            // write into.
            if (editorInfo.extras == null) {
                editorInfo.extras = new Bundle();
            }
            MetadataHolder metadataHolder = emojiSupport.metadataHolder;
            FlatTable table = (MetadataTable) metadataHolder.repo.metadata;
            // The version comes from field 4 of the metadata table. An offset of 0 means the field
            // is absent and yields version 0. Otherwise the int is read at the table position plus
            // the offset, for example position 40 and offset 8 read at 48.
            int offset = table.fieldOffset(4);
            editorInfo.extras.putInt("android.support.text.emoji.emojiCompat_metadataVersion", offset != 0 ? ((ByteBuffer) table.buffer).getInt(offset + table.position) : 0);
            editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
        }
    }

    @Override
    public final boolean deleteSurroundingText(int i, int i2) {
        Editable editableText = this.textView.getEditableText();
        // A true return from the emoji helper means it handled the deletion, so the wrapped
        // connection is not called. The last argument is false here and true in the code-point
        // variant below.
        return MultiHelper.deleteSurroundingEmoji(this, editableText, i, i2, false) || super.deleteSurroundingText(i, i2);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int i, int i2) {
        Editable editableText = this.textView.getEditableText();
        return MultiHelper.deleteSurroundingEmoji(this, editableText, i, i2, true) || super.deleteSurroundingTextInCodePoints(i, i2);
    }
}
