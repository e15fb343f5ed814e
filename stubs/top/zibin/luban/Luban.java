// Small working replacement for the Luban image compressor (top.zibin.luban), called members only:
// with(ctx).load(File).ignoreBy(kb).setTargetDir(dir).filter(p).setCompressListener(l).launch().
// Decodes with a power-of-two sample size (Luban's rule), turns the picture upright by its EXIF
// orientation and writes a JPEG (quality 60) into the target dir, off the main thread; the listener
// is called on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Every file becomes its own task on one worker thread shared by all instances, so files run one
 * at a time in launch order; compress reads the builder fields only when a task runs.
 */
public class Luban {
    private static final Executor WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final List<File> files = new ArrayList<>();
    private int ignoreKb = 100;
    private String targetDir;
    private CompressionPredicate predicate;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        files.add(file);
        return this;
    }

    /** Files of at most this many KB are passed through as they are. */
    public Luban ignoreBy(int kb) {
        ignoreKb = kb;
        return this;
    }

    public Luban setTargetDir(String dir) {
        targetDir = dir;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        if (files.isEmpty()) {
            post(() -> listener.onError(new NullPointerException("image file cannot be null")));
            return;
        }
        for (File file : files) {
            WORKER.execute(() -> {
                post(() -> listener.onStart());
                try {
                    File out = compress(file);
                    post(() -> listener.onSuccess(out));
                } catch (Exception e) {
                    post(() -> listener.onError(e));
                }
            });
        }
        files.clear();
    }

    private void post(Runnable r) {
        if (listener != null) {
            MAIN.post(r);
        }
    }

    private File compress(File src) throws IOException {
        String path = src.getAbsolutePath();
        if (predicate != null && !predicate.apply(path)) {
            return src;
        }
        // A missing file is an error here, whereas Luban's own size check, when ignoreBy is above
        // 0, treats a missing file as not needing compression and hands it back unchanged.
        if (!src.exists()) {
            throw new IOException("no such file: " + path);
        }
        if (ignoreKb > 0 && src.length() <= ((long) ignoreKb << 10)) {
            return src;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + path);
        }
        int degrees = 0;
        if ("image/jpeg".equals(opts.outMimeType)) {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        }
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban_disk_cache");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        // The name always ends in .jpg, whereas Luban takes the suffix from the decoded MIME type,
        // so a PNG source there gets a .png name holding JPEG data.
        File out = new File(dir, System.currentTimeMillis() + (int) (Math.random() * 1000) + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os)) {
                throw new IOException("cannot encode " + path);
            }
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    /** Luban's sampling rule: by the long side and the ratio of the sides. */
    private static int sampleSize(int w, int h) {
        w = w % 2 == 1 ? w + 1 : w;
        h = h % 2 == 1 ? h + 1 : h;
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        float scale = (float) shortSide / longSide;
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1664) {
                return 1;
            } else if (longSide < 4990) {
                return 2;
            } else if (longSide < 10240) {
                return 4;
            }
            return Math.max(1, longSide / 1280);
        } else if (scale <= 0.5625 && scale > 0.5) {
            return Math.max(1, longSide / 1280);
        }
        return (int) Math.ceil(longSide / (1280.0 / scale));
    }
}
