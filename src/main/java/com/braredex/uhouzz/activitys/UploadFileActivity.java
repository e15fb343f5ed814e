package com.braredex.uhouzz.activitys;

import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.evnora.data.MediaItem;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.utils.FileUtils2;
import com.braredex.uhouzz.views.UploadImageVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks files for an upload grid (UpImageVideoAdapter's "file" choice): the system document picker,
 * several at once when multiple_choice. The picked files go, as file MediaItems, to the
 * UploadImageVideo whose tag matches the "tagIndex" extra, which uploads them; then the screen
 * closes. Backing out of the picker just closes it.
 */
public class UploadFileActivity extends AppCompatActivity {

    private String tagIndex;

    private final ActivityResultLauncher<String[]> pickMany = registerForActivityResult(
            new ActivityResultContracts.OpenMultipleDocuments(), this::onPicked);
    private final ActivityResultLauncher<String[]> pickOne = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), uri -> onPicked(uri == null
                    ? Collections.<Uri>emptyList() : Collections.singletonList(uri)));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagIndex = String.valueOf(getIntent().getStringExtra("tagIndex"));
        if (savedInstanceState == null) {
            String[] types = {"*/*"};
            if (getIntent().getBooleanExtra("multiple_choice", false)) {
                pickMany.launch(types);
            } else {
                pickOne.launch(types);
            }
        }
    }

    private void onPicked(List<Uri> uris) {
        List<MediaItem> list = new ArrayList<>();
        for (Uri uri : uris) {
            MediaItem item = new MediaItem();
            item.uri = uri;
            item.path = FileUtils2.getPathFromUri(this, uri);
            item.isFile = true;
            item.isSelected = true;
            list.add(item);
        }
        if (!list.isEmpty()) {
            for (UploadImageVideo view : ZZApplication.getInstance().uploadImageVideos) {
                if (tagIndex.equals(String.valueOf(view.getTag()))) {
                    view.refresh(list);
                    break;
                }
            }
        }
        finish();
    }
}
