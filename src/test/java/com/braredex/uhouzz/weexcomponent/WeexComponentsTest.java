/*
 * Opens the home page from a freshly started app and builds each component by its registered tag
 * name on that page's Weex instance and root, passing props as a map the way a page's attributes
 * arrive. Each test then checks the host view the component made: the gif image loads its src from
 * a local ImageHost, the video takes its url, cover, fit and orientation and reports start and
 * pause events, the link text turns every occurrence of a phrase into a clickable span, and the
 * lottie view hosts a Flutter fragment whose cached engine lasts until destroy.
 */
package com.braredex.uhouzz.weexcomponent;

import static com.braredex.uhouzz.weexbase.ImageHost.waitFor;
import static com.braredex.uhouzz.weexbase.PageSide.component;
import static com.braredex.uhouzz.weexbase.PageSide.follow;
import static com.braredex.uhouzz.weexbase.PageSide.idle;
import static com.braredex.uhouzz.weexbase.PageSide.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.views.SpanRichTextView;
import com.braredex.uhouzz.views.VideoView;
import com.braredex.uhouzz.weexbase.ImageHost;
import com.braredex.uhouzz.weexbase.PageSide;
import com.braredex.uhouzz.weexbase.WXPageActivity;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import cn.jzvd.Jzvd;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The four components the app registers for pages, used as a page's tags use them. */
@RunWith(RobolectricTestRunner.class)
public class WeexComponentsTest {
    /**
     * Set anew before every test by openPage; every component is created against this page's Weex
     * instance.
     */
    private WXPageActivity page;
    private ViewGroup root;

    @Before
    public void openPage() {
        MainActivity main = startApp();
        WXPageActivity.openPage(main, "home", null);
        // follow picks up the WXPageActivity that openPage started from MainActivity, and the root
        // can only be read after that.
        page = follow(main, WXPageActivity.class);
        root = PageSide.weexRoot(page);
    }

    @Test
    public void gifImageShowsItsSrc() throws Exception {
        try (ImageHost host = new ImageHost()) {
            // The src has no scheme, yet the request recorded below shows it still reaches the
            // host.
            WeexImageViewGif gif = component("gifImage", page.wxInstance, root, Map.of("src", "//" + host.address() + "/wave.gif"));
            // Loading runs in the background, so the test waits for the drawable to become a
            // GifDrawable instead of checking at once.
            waitFor(() -> gif.getHostView().getDrawable() instanceof GifDrawable);
            // The host records the path of each request, so the first one must be exactly the
            // given file.
            assertEquals("/wave.gif", host.requests.get(0));
        }
    }

    @Test
    public void videoTakesItsPropsAutoPlaysAndPausesWhenThePageAsks() throws Exception {
        // Robolectric's media player can only prepare a data source that has MediaInfo registered
        // for it; this one lasts 60000 ms with no preparation delay and reports rendering start 50
        // ms in.
        ShadowMediaPlayer.MediaInfo tour = new ShadowMediaPlayer.MediaInfo(60_000, 0);
        tour.scheduleInfoAtOffset(50, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://v.example/tour.mp4"), tour);
        try (ImageHost host = new ImageHost()) {
            String cover = "http://" + host.address() + "/cover.png";
            // autoPlay makes the component start preparing at once, which is why the state is
            // PREPARING before any surface exists.
            WeexJzvdStd video = component("jzvdVideo", page.wxInstance, root, Map.of(
                    "video_url", "https://v.example/tour.mp4", "placeholder_url", cover,
                    "coverFit", true, "fullScreenVertical", true, "autoPlay", true));
            VideoView player = video.getHostView();
            assertEquals("https://v.example/tour.mp4", player.jzDataSource.getCurrentUrl());
            assertEquals(Jzvd.STATE_PREPARING, player.state);
            assertEquals(ImageView.ScaleType.CENTER_CROP, player.posterImageView.getScaleType());
            // fullScreenVertical is seen on Jzvd's class-level FULLSCREEN_ORIENTATION, not on this
            // player.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Jzvd.FULLSCREEN_ORIENTATION);
            waitFor(() -> player.posterImageView.getDrawable() != null);
            assertEquals("/cover.png", host.requests.get(0));

            // The view system hands the player its surface (nothing draws here); Robolectric's media player then plays.
            player.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
            // Each round moves the main looper on by 100 ms and sleeps 20 ms of real time so the
            // player's background work can post back; after 100 rounds the loop stops and the
            // assertions below fail rather than hang.
            for (int i = 0; i < 100 && player.state != Jzvd.STATE_PLAYING; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // firedEvents keeps events in order, so start must come first.
            assertEquals("start", video.firedEvents.get(0).getKey());
            // Pausing through the component, as the page asks, must change the player state and
            // fire a second event.
            video.pause();
            assertEquals(Jzvd.STATE_PAUSE, player.state);
            assertEquals("pause", video.firedEvents.get(1).getKey());
            // Released so no player from this test is left active for later tests.
            Jzvd.releaseAllVideos();
        }
    }

    @Test
    public void linkTextMakesEachLinkClickableAndReportsTheClick() throws Exception {
        // linkText is a JSON array of phrases with extra data; originalStyle holds the full text
        // in which the phrases are found.
        WeexLinkText link = component("linkText", page.wxInstance, root, Map.of(
                "linkText", "[{\"content\":\"Terms\",\"extra\":{\"url\":\"https://www.example.com/terms\"}}]",
                "originalStyle", "{\"content\":\"Read the Terms before the Terms change\"}"));
        SpanRichTextView text = link.getHostView();
        assertEquals("Read the Terms before the Terms change", text.getText().toString());
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The phrase occurs twice in the text, so two spans show that every occurrence becomes a
        // link, not just the first.
        assertEquals(2, spans.length);

        // Clicking the second occurrence still reports the phrase and the url from its extra, so
        // each span carries the link's data.
        spans[1].onClick(text);
        assertEquals("linkClick", link.firedEvents.get(0).getKey());
        assertEquals("Terms", link.firedEvents.get(0).getValue().get("content"));
        assertEquals("https://www.example.com/terms", link.firedEvents.get(0).getValue().get("url"));
    }

    @Test
    public void lottieViewRunsAFlutterFragmentOnItsOwnEngineUntilDestroyed() throws Exception {
        WeexLottieView lottie = component("lottieView", page.wxInstance, root, Map.of("name", "wave", "loop", "false"));
        FrameLayout box = lottie.getHostView();
        // The fragment is added through the fragment manager, so the looper must run before it can
        // be found.
        idle();
        // The tag is built from the host box's view id, so each lottie view has its own fragment.
        FlutterFragment fragment = (FlutterFragment) page.getSupportFragmentManager().findFragmentByTag("lottie_" + box.getId());
        assertTrue(fragment.isAdded());
        assertSame(box, fragment.getView().getParent());
        // The fragment is bound to a cached engine by id; that id is read from its arguments to
        // check the cache.
        String engineId = fragment.requireArguments().getString("cached_engine_id");
        assertNotNull(FlutterEngineCache.getInstance().get(engineId));

        // destroy must remove the engine from the cache as well as the fragment.
        lottie.destroy();
        assertNull(FlutterEngineCache.getInstance().get(engineId));
    }
}
