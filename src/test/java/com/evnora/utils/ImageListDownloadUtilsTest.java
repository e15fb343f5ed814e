/*
 * Checks that ImageListDownloadUtils fetches each media entry of an article from a loopback HTTP
 * server, writes it under AppStorageConfig.rootPath in the downlaod folder, and answers MediaItems
 * in the order of the input list. serve() starts a server on a free port that answers each request
 * path from the files map, or 404 when the path is absent, and grants the storage write
 * permission; stop() shuts it down after each test. download() starts a run and keeps idling the
 * main looper until one of the two callbacks has answered. The tests then compare paths, flags and
 * saved bytes against the same map the server sent from.
 */
package com.evnora.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.braredex.uhouzz.appupdate.AppStorageConfig;
import com.evnora.data.GetArticleDetailBean;
import com.evnora.data.MediaItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An article's media list downloaded from a local server: every file saved, answered in input order. */
@RunWith(RobolectricTestRunner.class)
public class ImageListDownloadUtilsTest {
    /**
     * Request path to body bytes; the server answers from it and the first test compares each
     * saved file against it, so both sides see the same bytes.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        files.put("/img/a.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        files.put("/video/b.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 9, 9, 9});
        files.put("/img/c.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 7, (byte) 0xFF, (byte) 0xD9});
        // Port 0 lets the system pick a free port, which is read back for base; a backlog of 0
        // asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer that no body follows, which is what a 404 for an
            // unknown path needs.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Closing here also ends the 404 exchanges, where no body stream was opened.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        // The second test denies this permission again to reach the error answer, so each test
        // starts with it granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        // A zero delay stops at once, so the next test's serve() binds a fresh server.
        server.stop(0);
    }

    /**
     * Builds one entry; videoUrl is passed as null, empty or a real URL to show how each case is
     * answered, and duration only matters for the video entry.
     */
    private GetArticleDetailBean.Media media(String imageUrl, String videoUrl, long duration) {
        GetArticleDetailBean.Media media = new GetArticleDetailBean.Media();
        media.image_url = imageUrl;
        media.url = videoUrl;
        media.duration = duration;
        return media;
    }

    /** Starts the download and waits (up to 5 s) for its first answer: the items, "error", or null when none came. */
    private Object download(ImageListDownloadUtils utils, ArrayList<GetArticleDetailBean.Media> list) throws InterruptedException {
        List<Object> answer = new ArrayList<>();
        utils.startImageListDownload(list, new ImageListDownloadUtils.ALLDownloadCall() {
            @Override
            public void onAllSuccess(List<MediaItem> mediaImageList) {
                answer.add(mediaImageList);
            }

            @Override
            public void onError() {
                answer.add("error");
            }
        });
        // Each pass sleeps 10 ms and then runs whatever is queued on Robolectric's main looper, so
        // a callback posted there reaches the answer list; 500 passes make the 5 s limit.
        for (int i = 0; i < 500 && answer.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the first answer counts; on a timeout the caller's cast gives null and its later
        // size() call throws.
        return answer.isEmpty() ? null : answer.get(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyItemIsSavedAndAnsweredInInputOrder() throws Exception {
        ArrayList<GetArticleDetailBean.Media> list = new ArrayList<>();
        list.add(media(base + "/img/a.jpg", null, 0));
        // The poster path is not in files, so it would get a 404, yet the test expects success: a
        // video entry is answered by its video file, with isVideo and the duration of 15.
        list.add(media(base + "/img/poster.jpg", base + "/video/b.mp4", 15));
        // An empty video URL is treated like a missing one, so this entry comes back as an image.
        list.add(media(base + "/img/c.jpg", "", 0));

        ImageListDownloadUtils utils = new ImageListDownloadUtils();
        List<MediaItem> items = (List<MediaItem>) download(utils, list);

        // The folder every saved file lands in, named exactly as the downloader uses it.
        String dir = AppStorageConfig.rootPath + "/downlaod/";
        assertEquals(3, items.size());
        assertEquals(dir + "a.jpg", items.get(0).path);
        assertFalse(items.get(0).isVideo);
        assertEquals(dir + "b.mp4", items.get(1).path);
        assertTrue(items.get(1).isVideo);
        assertEquals(15, items.get(1).duration);
        assertEquals(dir + "c.jpg", items.get(2).path);
        assertFalse(items.get(2).isVideo);
        for (String name : new String[]{"/img/a.jpg", "/video/b.mp4", "/img/c.jpg"}) {
            // Each file is saved under the last segment of its URL path, for example /video/b.mp4
            // becomes b.mp4.
            File saved = new File(dir, name.substring(name.lastIndexOf('/') + 1));
            assertArrayEquals(files.get(name), Files.readAllBytes(saved.toPath()));
        }

        // The same downloader given a shorter list answers that list alone.
        list.remove(0);
        // After a.jpg was removed, index 1 holds c.jpg, so this leaves only the video entry.
        list.remove(1);
        items = (List<MediaItem>) download(utils, list);
        assertEquals(1, items.size());
        assertEquals(dir + "b.mp4", items.get(0).path);
    }

    @Test
    public void aMissingFileOrNoStorageRightAnswersAnError() throws Exception {
        ArrayList<GetArticleDetailBean.Media> list = new ArrayList<>();
        list.add(media(base + "/img/a.jpg", null, 0));
        list.add(media(base + "/img/gone.jpg", null, 0));

        // The 404 for gone.jpg turns the whole answer into "error" even though a.jpg can be
        // served.
        assertEquals("error", download(new ImageListDownloadUtils(), list));
        assertTrue(new File(AppStorageConfig.rootPath + "/downlaod/a.jpg").exists());
        // No file is left behind for the entry whose download failed.
        assertFalse(new File(AppStorageConfig.rootPath + "/downlaod/gone.jpg").exists());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.remove(1);
        // The list now holds only a.jpg, which the server does serve, so this error can only come
        // from the denied write permission.
        assertEquals("error", download(new ImageListDownloadUtils(), list));
    }
}
