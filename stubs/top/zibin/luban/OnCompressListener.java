// Small working replacement for the Luban image compressor (top.zibin.luban): result callbacks, on the main thread.
package top.zibin.luban;

import java.io.File;

/**
 * Each loaded file gets onStart, then onSuccess or onError.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
