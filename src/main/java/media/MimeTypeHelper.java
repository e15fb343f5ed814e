/*
 * A stateless static helper whose result can still be null when neither the ContentResolver nor
 * the extension lookup knows the type.
 */
package media;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * 取 Uri 的 MIME 类型：先问 ContentResolver，再按扩展名推断
 */
public class MimeTypeHelper {

    public static String getMimeType(Context context, Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null) {
            // The extension is taken from the full string form of the uri, because a content Uri
            // need not have a file path of its own.
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (extension != null) {
                // Lower-casing first means JPG and jpg get the same answer.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        }
        return mimeType;
    }
}
