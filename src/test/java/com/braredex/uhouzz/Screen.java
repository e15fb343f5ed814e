/*
 * Lays the activity's decor view out at a fixed 1080 by 1920 size and walks the view tree depth
 * first, collecting the text of every visible, non-empty TextView. It prints those lines under a
 * header, draws the same view into a bitmap saved as a PNG, and returns the text for assertions.
 */
package com.braredex.uhouzz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

/** Prints the texts an Activity shows and writes a PNG of it to target/screens/NAME.png. */
public final class Screen {
    private Screen() {
    }

    public static String show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact measure specs force the tree to this size whatever the window reports, so every
        // capture has the same dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") ==\n" + texts);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE skips its whole subtree, so hidden children never add text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
