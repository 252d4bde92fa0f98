/*
 * Tests the td.mobile extension under Robolectric, calling its functions by name through a fresh
 * Host for each test. The tests cover compass events between start and stop, creating external
 * directories and the cases where that is refused, and zipping with and without the root folder
 * and unzipping back. They also cover refusing zip entries that leave the target, text-to-speech
 * queueing with its status events, and the red/blue swap of bitmap data. Files are written under a
 * JUnit TemporaryFolder, and events are read from Host's list as "code level" strings.
 */
package com.valreria.td.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import com.adobe.fre.FREBitmapData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class TDExtensionTest {
    /**
     * The folder is deleted after each test, so zip outputs and unzip targets do not carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host air;

    @Before
    public void load() {
        air = new Host(new TDExtension());
    }

    @After
    public void unload() {
        air.dispose();
    }

    @Test
    public void compassSendsHeadingsBetweenStartAndStop() throws Exception {
        SensorManager sensors = (SensorManager) air.activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // Registering a TYPE_ORIENTATION sensor gives compass_start one to listen to.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadow.addSensor(orientation);

        air.call("compass_start");
        // The 1 and 2 after the heading never appear in the event, which carries only the first
        // value.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{123.5f, 1f, 2f}).build());
        assertEquals(Collections.singletonList("compass_value 123.5"), air.events);

        air.call("compass_stop");
        // compass_stop unregisters the listener, so no further events can arrive.
        assertTrue(shadow.getListeners().isEmpty());
    }

    @Test
    public void directoriesAreMadeAndTheirPathsReturned() throws Exception {
        String files = air.call("file_createExternalFilesDir", "img/a").getAsString();
        // The argument is a path relative to the app's external files dir, and missing subfolders
        // are made.
        assertEquals(air.activity.getExternalFilesDir(null).getPath() + "/img/a", files);
        assertTrue(new File(files).isDirectory());
        // a second call finds the directory there already
        assertEquals(files, air.call("file_createExternalFilesDir", "img/a").getAsString());

        String cache = air.call("file_createExternalCacheDir", "c/d").getAsString();
        assertEquals(air.activity.getExternalCacheDir().getPath() + "/c/d", cache);
        assertTrue(new File(cache).isDirectory());

        // With no argument the function returns null instead of a path.
        assertNull(air.call("file_createExternalCacheDir"));
    }

    @Test
    public void directoryIsRefusedWhereAFileStandsOrWithoutExternalStorage() throws Exception {
        // A file where the directory should go makes creation fail, and the call returns null.
        new File(air.activity.getExternalCacheDir(), "taken").createNewFile();
        assertNull(air.call("file_createExternalCacheDir", "taken"));

        // With storage in an unknown state the call also returns null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertNull(air.call("file_createExternalFilesDir", "img"));
    }

    @Test
    public void folderZipsWithAndWithoutItsRootAndUnzipsBack() throws Exception {
        File src = tmp.newFolder("src");
        // b.txt sits two levels down, so the archive needs entries for the nested folders.
        new File(src, "sub/deep").mkdirs();
        Files.write(new File(src, "a.txt").toPath(), "one".getBytes());
        Files.write(new File(src, "sub/deep/b.txt").toPath(), "two".getBytes());

        File withRoot = new File(tmp.getRoot(), "out/with.zip");
        // A third argument of true prefixes each entry with the source folder's name. The missing
        // out/ parent of the archive is created too, or this call could not return true.
        assertTrue(air.call("zip_zip", src.getPath(), withRoot.getPath(), true).getAsBool());
        // containsAll is used instead of equality, so extra folder entries such as src/ or
        // src/sub/deep/ are allowed.
        assertTrue(entries(withRoot).containsAll(Arrays.asList("src/a.txt", "src/sub/", "src/sub/deep/b.txt")));

        File noRoot = new File(tmp.getRoot(), "without.zip");
        assertTrue(air.call("zip_zip", src.getPath(), noRoot.getPath(), false).getAsBool());
        // With false, entries start at the folder's contents.
        assertTrue(entries(noRoot).containsAll(Arrays.asList("a.txt", "sub/", "sub/deep/b.txt")));

        File dest = new File(tmp.getRoot(), "unzipped");
        // Unzipping the rooted archive recreates the src folder inside dest.
        assertTrue(air.call("zip_unzip", withRoot.getPath(), dest.getPath()).getAsBool());
        assertArrayEquals("two".getBytes(), Files.readAllBytes(new File(dest, "src/sub/deep/b.txt").toPath()));
        assertArrayEquals("one".getBytes(), Files.readAllBytes(new File(dest, "src/a.txt").toPath()));
    }

    @Test
    public void zipRefusesWhatIsNotAFolderOrTooFewArguments() throws Exception {
        File file = tmp.newFile("plain.txt");
        // A plain file as the source gives false.
        assertFalse(air.call("zip_zip", file.getPath(), tmp.getRoot() + "/x.zip", true).getAsBool());
        // /dev/full fails each write as a full disk does: here the last, of the central directory at close
        assertFalse(air.call("zip_zip", tmp.getRoot().getPath(), "/dev/full", true).getAsBool());
        // Two arguments instead of three give false, while no arguments at all give null.
        assertFalse(air.call("zip_zip", tmp.getRoot().getPath(), tmp.getRoot() + "/x.zip").getAsBool());
        assertNull(air.call("zip_zip"));
        // A missing archive gives false.
        assertFalse(air.call("zip_unzip", tmp.getRoot() + "/missing.zip", tmp.getRoot() + "/o").getAsBool());
    }

    @Test
    public void unzipsAnAppAsset() throws Exception {
        File dest = new File(tmp.getRoot(), "asset");
        // The app:/ path names a file packaged with the app. Its entries sit under pack/, which is
        // recreated inside dest.
        assertTrue(air.call("zip_unzip", "app:/pack.zip", dest.getPath()).getAsBool());
        assertArrayEquals("nested\n".getBytes(), Files.readAllBytes(new File(dest, "pack/sub/b.txt").toPath()));
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheTarget() throws Exception {
        File zip = tmp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // This entry name climbs one level out of the target.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write("x".getBytes());
        }
        File dest = new File(tmp.getRoot(), "target");
        // The whole unzip returns false, and nothing is written beside the target.
        assertFalse(air.call("zip_unzip", zip.getPath(), dest.getPath()).getAsBool());
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());

        // a sibling folder whose name starts like the target is outside it too
        zip = tmp.newFile("sibling.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // "target2" begins with "target", so a check on the path string's prefix alone would
            // let this through. The call must still refuse it.
            out.putNextEntry(new ZipEntry("../target2/x.txt"));
            out.write("x".getBytes());
        }
        assertFalse(air.call("zip_unzip", zip.getPath(), dest.getPath()).getAsBool());
    }

    @Test
    public void speechPostsInitAndEndOfEachUtterance() throws Exception {
        // spk_speak returns an utterance id as text, counting from 1, even though the engine has
        // not initialized yet.
        assertEquals("1", air.call("spk_speak", "hello").getAsString());
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Finishing init with SUCCESS posts speakInit:Success and plays the text queued before it.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // the text asked for before the engine was ready plays once it is
        assertEquals("hello", engine.getLastSpokenText());

        assertEquals("2", air.call("spk_speak", "again").getAsString());
        // Finishing utterance 2 posts speakEnd with that id.
        engine.getUtteranceProgressListener().onDone("2");
        // There are exactly two events, since nothing signalled the end of utterance 1.
        assertEquals(Arrays.asList("spk_post speakInit:Success", "spk_post speakEnd:2"), air.events);

        // Empty text returns an empty id, and a missing argument returns null.
        assertEquals("", air.call("spk_speak", "").getAsString());
        assertNull(air.call("spk_speak"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapDataComesWithRedAndBlueSwapped() throws Exception {
        FREBitmapData data = new FREBitmapData(1, 1);
        data.acquire();
        // one half-transparent pixel, its bytes premultiplied: red from AIR's side is blue here
        data.getBits().put(new byte[]{(byte) 0x80, 0, 0, (byte) 0x80});
        data.release();
        ByteBuffer pixel = ByteBuffer.allocate(4);
        FREObjectUtils.toBitmap(data).copyPixelsToBuffer(pixel);
        // In the Bitmap's R, G, B, A order the 0x80 put at index 0 now shows at index 2, with
        // alpha unchanged at index 3.
        assertArrayEquals(new byte[]{0, 0, (byte) 0x80, (byte) 0x80}, pixel.array());
    }

    private static java.util.List<String> entries(File zip) throws Exception {
        // Lists every entry name, folder entries included with their trailing slash.
        try (ZipFile file = new ZipFile(zip)) {
            return Collections.list(file.entries()).stream().map(ZipEntry::getName).collect(java.util.stream.Collectors.toList());
        }
    }
}
