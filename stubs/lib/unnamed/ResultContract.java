// Stands in for the androidx.activity.result.contract.ActivityResultContracts the app registers, chosen by kind:
// hands on to the served contracts.
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Kind 0 picks content (mime type in, Uri out), 2 asks one permission (name in, Boolean out), 3
 * starts an activity (Intent in, ActivityResult out) and 4 takes a picture (Uri in, Boolean out).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ResultContract extends ActivityResultContract<Object, Object> {
    public final ActivityResultContract delegate;

    public ResultContract(int kind) {
        switch (kind) {
            case 0:
                delegate = new ActivityResultContracts.GetContent();
                break;
            case 2:
                delegate = new ActivityResultContracts.RequestPermission();
                break;
            case 3:
                delegate = new ActivityResultContracts.StartActivityForResult();
                break;
            default:
                delegate = new ActivityResultContracts.TakePicture();
                break;
        }
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return delegate.createIntent(context, input);
    }

    @Override
    public SynchronousResult<Object> getSynchronousResult(Context context, Object input) {
        return delegate.getSynchronousResult(context, input);
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return delegate.parseResult(resultCode, intent);
    }
}
