/*
 * Receives the result of an image preload: the file on success, otherwise fail().
 */
package callback;

import java.io.File;

/**
 * 图片预加载结果
 */
public interface ImageLoadCallback {

    void onSuccess(File file);

    void fail();
}
