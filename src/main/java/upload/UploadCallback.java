/*
 * Listener for one media upload. onProgress reports progress against total for the item at index,
 * onSuccess receives the result bean, and fail carries no reason.
 */
package upload;

import com.braredex.uhouzz.model.bean.EvaluateFileBean;

/**
 * 单个媒体上传的进度与结果（主线程回调）
 */
public interface UploadCallback {

    /**
     * @param isVideo 视频本体的进度为 true，其余部分（图片、文件、视频封面）为 false
     */
    void onProgress(boolean isVideo, int index, long progress, long total);

    void onSuccess(EvaluateFileBean result);

    void fail();
}
