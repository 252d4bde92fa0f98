/*
 * Robolectric tests that drive the video player extension through a Host by numeric video id:
 * Create, SetPosition, SetSize, SetVideoURI, Start, Pause, Resume and Dispose. Each Create adds a
 * Video view to the activity's content area, holding one TextureVideo or SurfaceVideo child.
 * Playback is checked on two sides: ShadowMediaPlayer states, collected from a static create
 * listener, and ShadowVideoView states. Status events arrive in air.events as strings prefixed
 * with "v" and the id. Time moves only when the main looper is idled, so every check on
 * preparation, completion or errors follows an idleMainLooper call. fitTypesPlaceTheVideo builds
 * Video views directly and checks where each fit type places the child.
 */
package m2.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;
import m2.videoplayer.view.SurfaceVideo;
import m2.videoplayer.view.TextureVideo;
import m2.videoplayer.view.Video;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private Host air;
    /**
     * Filled in creation order by the listener set in load; in the first test, index 0 is video
     * 1's player, as Pause 1 and Resume 1 show by changing its state.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void load() {
        air = new Host(new Extension());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void unload() {
        // The listener is static, so it is cleared here; otherwise a later test would keep adding
        // to this finished test's list.
        ShadowMediaPlayer.setCreateListener(null);
        air.dispose();
    }

    private ViewGroup content() {
        return air.activity.findViewById(android.R.id.content);
    }

    private Video video(int index) {
        return (Video) content().getChildAt(index);
    }

    @Test
    public void videosPlayReportAndGoAway() throws Exception {
        // The cache location the asset "clip.mp4" is copied to; the media info below must be
        // registered under this path for the copied file to prepare.
        File cached = new File(air.activity.getCacheDir(), "clip.mp4");
        // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay, and the 5000
        // reappears in video 1's "ready" event.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(air.activity, Uri.parse(cached.toString())),
                new ShadowMediaPlayer.MediaInfo(5000, 0));

        air.call("Create", 1, Video.FIT_NONE, 0.5);
        air.call("Create", 2, Video.FIT_FIT, 1.0);
        assertEquals(2, content().getChildCount());
        // Here video 1 gets a TextureVideo child and video 2 a SurfaceVideo; each Video holds its
        // player view at child index 0.
        TextureVideo texture = (TextureVideo) video(0).getChildAt(0);
        SurfaceVideo surface = (SurfaceVideo) video(1).getChildAt(0);

        air.call("SetPosition", 1, 10, 20);
        air.call("SetSize", 1, 320, 240);
        assertEquals(10f, video(0).getX(), 0);
        assertEquals(20f, video(0).getY(), 0);
        assertEquals(320, video(0).getLayoutParams().width);
        assertEquals(240, video(0).getLayoutParams().height);

        // an asset is copied to the cache and played from there; a path is played as it is
        air.call("SetVideoURI", 1, "clip.mp4");
        air.call("SetVideoURI", 2, "/sdcard/movie.mp4");
        assertTrue(cached.isFile());
        assertEquals("/sdcard/movie.mp4", shadowOf(surface).getVideoURIString());

        air.call("Start", 1);
        air.call("Start", 2);
        // Runs the queued preparation and start work that the Start calls posted.
        ShadowLooper.idleMainLooper();
        ShadowMediaPlayer player = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(ShadowVideoView.START, shadowOf(surface).getCurrentVideoState());

        air.call("Pause", 1);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        air.call("Resume", 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // Advancing 6 seconds passes the 5000 ms duration, so video 1 completes.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        // The error is fired by hand on the SurfaceVideo's listener, with what 1 and extra -1004,
        // which then shows up as "v2 err:1:-1004".
        shadowOf(surface).getOnErrorListener().onError(null, 1, -1004);
        // Events keep their order: v1 is ready first, then completes, then v2's error arrives.
        assertEquals(Arrays.asList("v1 ready:0:0:5000", "v1 completed", "v2 err:1:-1004"), air.events);

        air.call("Dispose", 1);
        // Disposing video 1 removes its Video from the content view, moves video 2's Video to
        // index 0 and ends its player.
        assertEquals(1, content().getChildCount());
        assertSame(surface, video(0).getChildAt(0));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());

        // a disposed video is forgotten: its id does nothing any more
        air.call("Start", 1);
        air.call("Dispose", 2);
        assertEquals(0, content().getChildCount());
        // Disposing video 2 stops its view and leaves the content view empty.
        assertEquals(ShadowVideoView.STOP, shadowOf(surface).getCurrentVideoState());
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        // No new event arrives, even after more time: neither the Start on the forgotten id 1 nor
        // the disposed video 2 reports anything.
        assertEquals(3, air.events.size());
    }

    @Test
    public void aMissingVideoReportsAnError() throws Exception {
        air.call("Create", 3, Video.FIT_STRECH, 1.0);
        air.call("SetVideoURI", 3, "/sdcard/none.mp4");
        // The error only arrives once the looper runs, and only its prefix is checked, since the
        // what and extra codes come from the shadow.
        ShadowLooper.idleMainLooper();
        assertEquals(1, air.events.size());
        assertTrue(air.events.get(0).startsWith("v3 err:"));
    }

    @Test
    public void assetCopyKeepsTheAssetsBytes() throws Exception {
        air.call("Create", 4, Video.FIT_CENTER, 1.0);
        air.call("SetVideoURI", 4, "clip.mp4");
        File cached = new File(air.activity.getCacheDir(), "clip.mp4");
        byte[] asset = new byte[64];
        // At most 64 bytes are read, so this comparison holds only while the test asset fits in 64
        // bytes; a longer asset would leave the cached file longer than the buffer.
        int length = air.activity.getAssets().open("clip.mp4").read(asset);
        assertArrayEquals(Arrays.copyOf(asset, length), Files.readAllBytes(cached.toPath()));

        SurfaceVideo surface = (SurfaceVideo) video(0).getChildAt(0);
        // After copying, the view plays the absolute path in the cache, not the asset name.
        assertEquals(cached.toString(), shadowOf(surface).getVideoURIString());
        // an asset in a subfolder is copied into the same subfolder of the cache
        air.call("SetVideoURI", 4, "videos/clip.mp4");
        assertArrayEquals(Arrays.copyOf(asset, length),
                Files.readAllBytes(new File(air.activity.getCacheDir(), "videos/clip.mp4").toPath()));
        air.call("SetVideoURI", 4, "file:///sdcard/a.mp4");
        assertEquals("file:///sdcard/a.mp4", shadowOf(surface).getVideoURIString());
        // an asset that is not there still names its place in the cache
        air.call("SetVideoURI", 4, "missing.mp4");
        assertEquals(new File(air.activity.getCacheDir(), "missing.mp4").toString(), shadowOf(surface).getVideoURIString());
    }

    /** A 160x90 video laid out in a 400x300 area with each fit type. */
    @Test
    public void fitTypesPlaceTheVideo() throws Exception {
        // Rows are {left, top, right, bottom}, indexed by fit type. STRECH scales by 300/90 to
        // about 533.3 wide, so (400−533.3)/2 ≈ −66.7 and (400+533.3)/2 ≈ 466.7 become −66 and 466.
        // FIT scales by 400/160 to 225 high, so 37.5 and 262.5 become 37 and 262. CENTER gives
        // (400−160)/2 = 120 and (300−90)/2 = 105.
        int[][] expected = {
                {0, 0, 160, 90},       // NONE: its own size at the corner
                {-66, 0, 466, 300},    // STRECH: fills the area, cropped at the sides
                {0, 37, 400, 262},     // FIT: whole, letterboxed
                {120, 105, 280, 195},  // CENTER: its own size, centred
                {0, 0, 400, 300},      // FILL: the area
        };
        // Only size and duration are overridden, so onPrepared can be fed a known 160x90 size
        // without any real playback.
        MediaPlayer prepared = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 160;
            }

            @Override
            public int getVideoHeight() {
                return 90;
            }

            @Override
            public int getDuration() {
                return 1000;
            }
        };
        for (int fit = Video.FIT_NONE; fit <= Video.FIT_FILL; fit++) {
            // The loop value is passed as both of the first two constructor arguments.
            Video video = new Video(fit, fit, 1f, air.activity);
            video.layout(0, 0, 400, 300);
            // before the video's size is known it fills the area
            assertBounds(new int[]{0, 0, 400, 300}, video.getChildAt(0));

            video.onPrepared(prepared);
            // Measuring and laying out again at exactly 400x300 makes the Video place its child
            // with the video size now known.
            video.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            video.layout(0, 0, 400, 300);
            assertBounds(expected[fit], video.getChildAt(0));
        }
    }

    /**
     * Comparing all four edges as one array makes a failure show the whole rectangle at once.
     */
    private static void assertBounds(int[] expected, View view) {
        assertArrayEquals(expected, new int[]{view.getLeft(), view.getTop(), view.getRight(), view.getBottom()});
    }
}
