/*
 * Checks the file helpers against the real external files directory that Robolectric provides.
 * ZipUtils must turn a route file into name.zip and restore it byte for byte, and its failures,
 * whether zipping a directory or unzipping a truncated archive, must come back to the caller as
 * IOException. FileUtils must answer an empty line and a false write result when storage is
 * unmounted or read-only, and must write nothing in that state.
 */
package com.valnovia.podometrosport.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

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
        // Deleting the source means the assertion can only pass if unzipFile recreated the file
        // from the archive.
        new File(dir, "Run").delete();
        zip.unzipFile(dir, "Run.zip");
        assertEquals(track, new String(Files.readAllBytes(new File(dir, "Run").toPath())));
    }

    @Test
    public void zipErrorsReachTheCaller() throws Exception {
        ZipUtils zip = new ZipUtils();
        new File(dir, "Folder").mkdirs();
        assertThrows(IOException.class, () -> zip.zipFile(dir, "Folder"));
        StringBuilder track = new StringBuilder();
        // Two thousand distinct numbers give an archive large enough that keeping only its first
        // half cuts into the compressed data itself.
        for (int i = 0; i < 2000; i++) {
            track.append(',').append(40 + i * 0.00037);
        }
        Files.write(new File(dir, "Long").toPath(), track.toString().getBytes());
        zip.zipFile(dir, "Long");
        byte[] archive = Files.readAllBytes(new File(dir, "Long.zip").toPath());
        Files.write(new File(dir, "Cut.zip").toPath(), Arrays.copyOf(archive, archive.length / 2));
        assertThrows(IOException.class, () -> zip.unzipFile(dir, "Cut.zip"));
    }

    @Test
    public void storageNotMountedAnswersEmpty() throws Exception {
        // The file exists before storage is unmounted, so the empty answer comes from the
        // storage-state check and not from a missing file.
        Files.write(new File(dir, "PrimerArranque").toPath(), "true".getBytes());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", FileUtils.readFirstLine(dir, "PrimerArranque"));
        assertFalse(FileUtils.writeFile(dir, "cache", "x", false));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(FileUtils.writeFile(dir, "cache", "x", false));
        // Neither refused write, unmounted or read-only, left a file behind.
        assertFalse(new File(dir, "cache").exists());
    }
}
