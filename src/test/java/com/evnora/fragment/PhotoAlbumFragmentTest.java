/*
 * Runs the publisher's album, ShortVideoMain2Activity, and PhotoAlbumFragment in its evaluation
 * mode against a system picker answered by hand, reusing MediaScreensTest's static helpers for
 * media uris and idling. The pick helper taps Next, which starts the picker for a result, and
 * feeds back a ClipData of uris. Picks that include a video go to ShortVideoPublishActivity;
 * pictures alone go to EditListPicActivity and on to the publisher. In evaluation mode the list
 * goes to the application-wide listener whose tag matches the fragment's, and an EventBus event
 * can turn Next off.
 */
package com.evnora.fragment;

import static com.evnora.activity.MediaScreensTest.idle;
import static com.evnora.activity.MediaScreensTest.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.evnora.activity.EditListPicActivity;
import com.evnora.activity.MediaScreensTest;
import com.evnora.activity.ShortVideoMain2Activity;
import com.evnora.activity.ShortVideoPublishActivity;
import com.evnora.data.MediaItem;
import com.evnora.event.UpdatePhotoAlbumEvent;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The publisher's album (ShortVideoMain2Activity): the system picker, then the publisher or the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAlbumFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Done before media creates any uri, so the provider's roots belong to this test's data
        // dir.
        MediaScreensTest.freshFileProvider();
    }

    /** Taps Next (it opens the picker), checks the limit asked for and answers with the uris. */
    private static void pick(Activity album, int max, Uri... uris) {
        // Tapping Next starts the system picker for a result; that request carries the limit.
        album.findViewById(R.id.tv_next).performClick();
        ShadowActivity.IntentForResult request = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(max, request.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1));
        Intent answer = new Intent();
        ClipData clip = ClipData.newRawUri(null, uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        answer.setClipData(clip);
        // The answer returns as the result of that same request, and idle lets the album act on
        // it.
        shadowOf(album).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
    }

    private static ViewGroup publishButtons(Activity publish) {
        // The publisher is read by position: its root's first child is the grid, the second the
        // button row.
        ViewGroup root = (ViewGroup) ((ViewGroup) publish.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) root.getChildAt(1);
    }

    @Test
    public void videosGoToThePublisherWhichAddsMoreAndPublishingClosesTheAlbum() throws Exception {
        Activity album = Robolectric.buildActivity(ShortVideoMain2Activity.class,
                new Intent(app, ShortVideoMain2Activity.class)).setup().get();
        // A video first and a picture second; any video sends the picks to the publisher.
        pick(album, 9, media(app, "clip.mp4"), media(app, "a.jpg"));
        Intent toPublish = shadowOf(album).getNextStartedActivity();
        List<MediaItem> picked = toPublish.getParcelableArrayListExtra("object");
        assertEquals(2, picked.size());
        assertTrue(picked.get(0).isVideo);
        // The item's path is a file path under cacheDir, not a content uri.
        assertTrue(picked.get(0).path.startsWith(app.getCacheDir().getPath()));
        // The album stays open behind the publisher; publishing closes it later.
        assertFalse(album.isFinishing());

        ShortVideoPublishActivity publish = Robolectric.buildActivity(ShortVideoPublishActivity.class, toPublish).setup().get();
        // The first button asks for more media; the album it opens returns its picks as a result.
        publishButtons(publish).getChildAt(0).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(publish).getNextStartedActivityForResult();
        Activity more = Robolectric.buildActivity(ShortVideoMain2Activity.class, toAdd.intent).setup().get();
        pick(more, 9, media(app, "more.mp4"));
        assertTrue(more.isFinishing());
        assertEquals(102, shadowOf(more).getResultCode());
        // The publisher gets that result code and intent back, adding the new item to its grid.
        shadowOf(publish).receiveResult(toAdd.intent, 102, shadowOf(more).getResultIntent());
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) publish.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Two earlier items plus the one added give 3.
        assertEquals(3, grid.getAdapter().getCount());

        publishButtons(publish).getChildAt(1).performClick();
        assertTrue(publish.isFinishing());
        // Publishing finishes the first album too, though the test never touches it here.
        assertTrue(album.isFinishing());
    }

    @Test
    public void picturesOnlyGoToTheEditorWhoseNextOpensThePublisher() throws Exception {
        Activity album = Robolectric.buildActivity(ShortVideoMain2Activity.class,
                new Intent(app, ShortVideoMain2Activity.class)).setup().get();
        // Pictures only, so the album opens the editor and finishes itself.
        pick(album, 9, media(app, "a.jpg"), media(app, "b.jpg"));
        Intent toEdit = shadowOf(album).getNextStartedActivity();
        assertEquals(EditListPicActivity.class.getName(), toEdit.getComponent().getClassName());
        // from_type is 0 from the album; the evaluation tests set 1 on the fragment.
        assertEquals(0, toEdit.getIntExtra("from_type", -1));
        assertTrue(album.isFinishing());

        EditListPicActivity edit = Robolectric.buildActivity(EditListPicActivity.class, toEdit).setup().get();
        // Next in the editor starts the publisher with both pictures and finishes.
        edit.findViewById(R.id.tv_next).performClick();
        Intent toPublish = shadowOf(edit).getNextStartedActivity();
        assertEquals(ShortVideoPublishActivity.class.getName(), toPublish.getComponent().getClassName());
        assertEquals(2, toPublish.getParcelableArrayListExtra("object").size());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void evaluationPicksUpToEvaluateMaxAndHandVideosToTheListenerWithTheTag() throws Exception {
        evaluate(3);
    }

    @Test
    public void anEvaluationOfOneTakesItFromTheSinglePicker() throws Exception {
        evaluate(1);
    }

    private void evaluate(int max) throws Exception {
        // A bare FragmentActivity hosts the fragment; the list must reach the listener tagged e1
        // and not the one tagged other.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<List<MediaItem>> got = new ArrayList<>();
        // Listeners go into the application's shared list; the one with a different tag is
        // registered first and must be skipped.
        ZZApplication.getInstance().evaluateMediaListeners.add(listener("other", got));
        ZZApplication.getInstance().evaluateMediaListeners.add(listener("e1", got));
        PhotoAlbumFragment fragment = PhotoAlbumFragment.newInstance(false, null, true);
        fragment.setFromType(1);
        fragment.setEvaluateMax(max);
        fragment.setTagIndex("e1");
        // commitNow attaches the fragment at once, so its Next button is found through the host
        // right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        pick(host, max, media(app, "clip.mp4"));
        // Exactly one list comes back, so only one listener was called.
        assertEquals(1, got.size());
        // url was overwritten with the receiving listener's tag, so e1 means the matching listener
        // got the list.
        assertEquals("e1", got.get(0).get(0).url);
        // The host finishes after handing the list on.
        assertTrue(host.isFinishing());
    }

    /** Marks what it received with its tag (in url) so the test sees which listener got the list. */
    private static ZZApplication.EvaluateMediaListener listener(String tag, List<List<MediaItem>> got) {
        return new ZZApplication.EvaluateMediaListener() {
            @Override
            public Object getTag() {
                return tag;
            }

            @Override
            public void onEvaluateMediaSelected(List<MediaItem> list) {
                // Only the first item is marked, which is enough to tell the receivers apart.
                list.get(0).url = tag;
                got.add(list);
            }
        };
    }

    @Test
    public void anItemUnselectedElsewhereTurnsNextOff() {
        Activity album = Robolectric.buildActivity(ShortVideoMain2Activity.class,
                new Intent(app, ShortVideoMain2Activity.class)).setup().get();
        // Next starts selected when the album opens.
        assertTrue(album.findViewById(R.id.tv_next).isSelected());
        // The event carries a selected item whose path the album never showed.
        UpdatePhotoAlbumEvent event = new UpdatePhotoAlbumEvent();
        event.mediaItem = new MediaItem();
        event.mediaItem.path = "/gone.jpg";
        event.mediaItem.isSelected = true;
        EventBus.getDefault().post(event);
        // No idle runs between post and this check, so Next must already be off when post returns.
        assertFalse(album.findViewById(R.id.tv_next).isSelected());
    }
}
