/*
 * Interface for decoding Bitmaps of chosen rectangles at a sample size, after init with a Context
 * and a Uri.
 */
package image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface RegionDecoder {
    Bitmap decodeRegion(Rect rect, int sampleSize);

    Point init(Context context, Uri uri) throws Exception;

    boolean isReady();

    void recycle();
}
