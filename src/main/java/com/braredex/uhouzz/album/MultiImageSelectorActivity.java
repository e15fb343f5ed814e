package com.braredex.uhouzz.album;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks pictures through the system picker and returns their paths: RESULT_OK with the
 * ArrayList&lt;String&gt; "select_result" (copies in the cache, at most max_select_count of them,
 * in pick order). select_count_mode 1 picks several, 0 one. Backing out gives RESULT_CANCELED.
 */
public class MultiImageSelectorActivity extends AppCompatActivity {

    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_MULTI = 1;

    private int maxCount;

    private final ActivityResultLauncher<String> pickMany = registerForActivityResult(
            new ActivityResultContracts.GetMultipleContents(), this::onPicked);
    private final ActivityResultLauncher<String> pickOne = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> onPicked(uri == null
                    ? Collections.<Uri>emptyList() : Collections.singletonList(uri)));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        if (savedInstanceState == null) {
            if (getIntent().getIntExtra("select_count_mode", MODE_MULTI) == MODE_MULTI) {
                pickMany.launch("image/*");
            } else {
                pickOne.launch("image/*");
            }
        }
    }

    private void onPicked(List<Uri> uris) {
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            if (paths.size() >= maxCount) {
                break;
            }
            String path = copyToCache(uri, paths.size());
            if (path != null) {
                paths.add(path);
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        }
        finish();
    }

    /**
     * The picked content copied to a cache file, so the caller gets a plain path; null when it
     * can't be read.
     */
    private String copyToCache(Uri uri, int index) {
        File file = new File(getCacheDir(), "select_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
