/*
 * Keeps one process-wide ProfileDiagnostics whose two callbacks only write debug lines under the
 * ProfileInstaller tag and store nothing.
 */
package installer;

import android.util.Log;

import profile.ProfileDiagnostics;

/** The profile installer's shared diagnostics, which log what they get. */
public class ProfileInstallerSupport {
    public static final ProfileDiagnostics diagnostics = new ProfileDiagnostics() {
        @Override
        public void logDiagnostic() {
            Log.d("ProfileInstaller", "diagnostic");
        }

        @Override
        public void setResult(int code, Object data) {
            // A null data logs the code alone; for example, code 3 with null gives "result 3".
            Log.d("ProfileInstaller", "result " + code + (data != null ? ": " + data : ""));
        }
    };
}
