/*
 * Reports download progress as an int, the finished File, or an inherited failure.
 */
package callbacks;

import java.io.File;

public interface DownloadCallback extends FailureCallback {
    void onProgress(int progress);

    void onSuccess(File file);
}
