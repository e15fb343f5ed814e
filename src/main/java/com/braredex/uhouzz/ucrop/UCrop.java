// Small working replacement for the uCrop image-cropping library, repackaged here under the app's name
// (not served), called members only: of(src, dst).withAspectRatio(x, y).withMaxResultSize(w, h)
// .withOptions(options).start(activity) opens UCropActivity for result REQUEST_CROP; the result is read with
// getOutput(data) (RESULT_OK) or getError(data) (RESULT_ERROR).
package com.braredex.uhouzz.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Builder that collects crop settings in one Bundle, which start() hands to UCropActivity as
 * Intent extras; each with-call overwrites earlier values stored under the same keys.
 */
public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    /**
     * Every extra key shares this prefix, so the keys cannot clash with other extras on the
     * Intent.
     */
    private static final String EXTRA_PREFIX = "com.braredex.uhouzz.ucrop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";
    public static final String EXTRA_ASPECT_RATIO_X = EXTRA_PREFIX + ".AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = EXTRA_PREFIX + ".AspectRatioY";
    public static final String EXTRA_MAX_SIZE_X = EXTRA_PREFIX + ".MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = EXTRA_PREFIX + ".MaxSizeY";
    public static final String EXTRA_HIDE_BOTTOM_CONTROLS = EXTRA_PREFIX + ".HideBottomControls";

    private final Bundle cropOptions = new Bundle();

    /**
     * Private: instances come only from of(), which always stores both Uris.
     */
    private UCrop(Uri source, Uri destination) {
        cropOptions.putParcelable(EXTRA_INPUT_URI, source);
        cropOptions.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        cropOptions.putFloat(EXTRA_ASPECT_RATIO_X, x);
        cropOptions.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** The result is scaled down (keeping the ratio) to fit inside width x height. */
    public UCrop withMaxResultSize(int width, int height) {
        cropOptions.putInt(EXTRA_MAX_SIZE_X, width);
        cropOptions.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    /**
     * putAll copies the option values at this moment, so later changes to that Options object are
     * not seen.
     */
    public UCrop withOptions(Options options) {
        cropOptions.putAll(options.optionBundle);
        return this;
    }

    /**
     * The crop screen reads every setting from these extras, and this object is not consulted
     * after the call.
     */
    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(cropOptions), REQUEST_CROP);
    }

    /**
     * Returns null when the Intent holds no output extra, such as an error result.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * The error travels as a Serializable extra; on a successful result this returns null.
     */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * Optional settings that withOptions merges into the crop Bundle.
     */
    public static class Options {
        private final Bundle optionBundle = new Bundle();

        /** true: the crop screen shows no controls below the picture (only its confirm button). */
        public void setHideBottomControls(boolean hide) {
            optionBundle.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide);
        }
    }
}
