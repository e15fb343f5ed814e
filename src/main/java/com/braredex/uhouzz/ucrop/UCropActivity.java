// Small working replacement for uCrop's crop screen (see UCrop): shows the picture and, on confirm, writes
// its centred part of the asked aspect ratio, scaled down to the max result size, as a JPEG into the
// output Uri; answers RESULT_OK with the output Uri, or UCrop.RESULT_ERROR with the error.
package com.braredex.uhouzz.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the input once in onCreate, shows it with a confirm button and crops only on confirm;
 * leaving by back returns the default RESULT_CANCELED with no data.
 */
public class UCropActivity extends Activity {
    /**
     * Decoded and possibly downsampled input, so crop sizes count its pixels rather than the
     * file's.
     */
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any decode failure, including a missing input Uri, ends the screen at once with
        // RESULT_ERROR.
        try {
            picture = decode(getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        } catch (Exception e) {
            fail(e);
            return;
        }
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(picture);
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> crop());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void crop() {
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float rx = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ry = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxW = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxH = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        int w = picture.getWidth();
        int h = picture.getHeight();
        int cw = w;
        int ch = h;
        // Trims the wider side to reach rx:ry: a 4000x3000 picture at 1:1 gives cw = 3000, a
        // 3000x3000 crop; a zero or missing ratio keeps the whole picture.
        if (rx > 0 && ry > 0) {
            float ratio = rx / ry;
            if ((float) w / h > ratio) {
                // Math.max keeps the size at least one pixel, which createBitmap needs.
                cw = Math.max(1, Math.round(h * ratio));
            } else {
                ch = Math.max(1, Math.round(w / ratio));
            }
        }
        float scale = 1f;
        // Only shrinks, because scale is capped at 1: a 3000x3000 crop with max 1080x1080 gives
        // 0.36, while a 500x500 crop stays as it is.
        if (maxW > 0 && maxH > 0) {
            scale = Math.min(1f, Math.min((float) maxW / cw, (float) maxH / ch));
        }
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        // The offsets centre the crop, e.g. (4000 - 3000) / 2 = 500; the matrix scales while
        // copying, and true filters the pixels.
        Bitmap out = Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, cw, ch, m, true);
        // Stream closing is automatic; a false from compress, or a null output Uri, ends up in
        // fail().
        try (OutputStream os = open(output)) {
            if (!out.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                throw new IOException("cannot encode the cropped picture");
            }
        } catch (Exception e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    /**
     * The first pass reads only the dimensions. The sample then doubles while the longer side
     * divided by twice the sample is still at least the limit. E.g. 6000 with limit 1080: 3000 and
     * 1500 pass but 750 does not, so sample = 4.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream is = read(uri)) {
            BitmapFactory.decodeStream(is, null, opts);
        }
        int limit = Math.max(getIntent().getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), getIntent().getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        limit = limit > 0 ? limit : 2048;
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= limit) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap;
        // A fresh stream is needed because the bounds pass consumed the first one.
        try (InputStream is = read(uri)) {
            bitmap = BitmapFactory.decodeStream(is, null, opts);
        }
        // decodeStream returns null for data it cannot decode.
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        return bitmap;
    }

    /**
     * file Uris are opened by path, and all other Uris go through the ContentResolver.
     */
    private InputStream read(Uri uri) throws FileNotFoundException {
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContentResolver().openInputStream(uri);
    }

    private OutputStream open(Uri uri) throws FileNotFoundException {
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? new FileOutputStream(uri.getPath())
                : getContentResolver().openOutputStream(uri);
    }

    /**
     * UCrop.getError reads the throwable back from this extra.
     */
    private void fail(Throwable t) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, t));
        finish();
    }
}
