// Stands in for androidx.activity.result.ActivityResultCallback under its renamed name.
package unnamed;

/** Receives the result of a launcher registered through ActivityHost. */
public interface ResultCallback {
    void onResult(Object result);
}
