/*
 * A stateless static helper: getPath returns whatever FileUtils2.getPathFromUri returns for the
 * given context and uri.
 */
package media;

import android.content.Context;
import android.net.Uri;

import com.braredex.uhouzz.utils.FileUtils2;

/**
 * Uri 转本地路径，交给 FileUtils2.getPathFromUri
 */
public class FilePathHelper {

    public static String getPath(Context context, Uri uri, String mimeType) {
        return FileUtils2.getPathFromUri(context, uri);
    }
}
