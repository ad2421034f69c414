// Stand-in for okhttp/Compose/profileinstaller/preference internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public interface CallbackHandler {
    CharSequence provideSummary(androidx.preference.Preference preference);

    void logDiagnostic();

    void reportResult(int code, Object data);
}
