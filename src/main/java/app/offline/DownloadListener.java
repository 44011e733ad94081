/*
 * Callbacks that report a package download's progress, failure and success, each keyed by bid and
 * URL.
 */
package app.offline;

public interface DownloadListener {
    void onProgress(String bid, String url, int progress, long total);

    void onError(String bid, String url, int error, String detailMsg);

    void onSuccess(String bid, String url);
}
