/*
 * Callback that receives a string and an int together in one call.
 */
package unnamed;

public interface ValueCallback {
    void accept(String text, int value);
}
