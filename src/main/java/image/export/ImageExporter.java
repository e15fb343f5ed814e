/*
 * Contract for encoding an image from an in-memory byte array or a file path into an OutputStream.
 * Options cover target size, quality, rotation, EXIF and format. Each implementation also reports
 * a numeric type and a name.
 */
package image.export;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public interface ImageExporter {
    void exportBytes(@NotNull Context context, @NotNull byte[] data, @NotNull OutputStream outputStream, int width, int height, int quality, int rotation, boolean keepExif, int format) throws IOException;

    void exportFile(@NotNull Context context, @NotNull String path, @NotNull OutputStream outputStream, int width, int height, int quality, int rotation, boolean keepExif, int format, int sampleSize) throws IOException;

    int getType();

    @NotNull
    String getTypeName();
}
