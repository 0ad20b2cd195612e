package com.valnovia.podometrosport.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** ZipUtils' archive round trip and FileUtils' answers when storage is not writable. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    private final File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

    @Test
    public void zipRoundTrip() throws Exception {
        String track = ",40.0,-3.7,650,3.0,40.001,-3.7,651,2.5,-1,-1,-1,-1";
        Files.write(new File(dir, "Run").toPath(), track.getBytes());
        ZipUtils zip = new ZipUtils();
        zip.zipFile(dir, "Run");
        new File(dir, "Run").delete();
        zip.unzipFile(dir, "Run.zip");
        assertEquals(track, new String(Files.readAllBytes(new File(dir, "Run").toPath())));
    }

    @Test
    public void storageNotMountedAnswersEmpty() throws Exception {
        Files.write(new File(dir, "PrimerArranque").toPath(), "true".getBytes());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", FileUtils.readFirstLine(dir, "PrimerArranque"));
        assertFalse(FileUtils.writeFile(dir, "cache", "x", false));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(FileUtils.writeFile(dir, "cache", "x", false));
        assertFalse(new File(dir, "cache").exists());
    }
}
