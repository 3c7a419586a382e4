package profile;

/** Receives the profile installer's diagnostics and its result. */
public interface ProfileDiagnostics {
    void logDiagnostic();

    void setResult(int code, Object data);
}
