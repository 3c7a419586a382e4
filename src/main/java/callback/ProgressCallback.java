package callback;

/** Progress and failure reports of a running job. */
public interface ProgressCallback {
    void onProgress(int value);

    void onFailure(int code);
}
