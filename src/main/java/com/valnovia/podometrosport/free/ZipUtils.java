package com.valnovia.podometrosport.free;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class ZipUtils {

    /**
     * Writes fileName.zip beside the file, holding one entry also named fileName.zip; an existing
     * archive of that name is replaced. A read or write error is thrown after the streams close.
     */
    void zipFile(File path, final String fileName) throws IOException {
        int length;
        String zName = fileName + ".zip";
        File zipFile = new File(path, fileName + ".zip");
        FileOutputStream fos = new FileOutputStream(zipFile);
        File f = new File(path, fileName);
        BufferedInputStream is;
        try {
            is = new BufferedInputStream(Files.newInputStream(f.toPath()));
        } catch (IOException ex) {
            fos.close();
            throw ex;
        }
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fos));
        try {
            byte[] buffer = new byte[2048];
            // The whole file is held in memory before the entry is written.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((length = is.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }

            byte[] fileData = baos.toByteArray();

            out.putNextEntry(new ZipEntry(zName));
            out.write(fileData);
            out.closeEntry();
        } catch (IOException ex) {
            out.close();
            fos.close();
            is.close();
            throw ex;
        }
        out.close();
        fos.close();
        is.close();
    }

    /**
     * All entries are written back to back into one output file; entry names are used only for
     * logging. A read or write error is thrown after the streams close.
     */
    void unzipFile(File path, String zipFileName) throws IOException {

        byte[] buffer = new byte[2048];

        InputStream f = Files.newInputStream(new File(path, zipFileName).toPath());

        ZipInputStream zis = new ZipInputStream(f);

        // Output file name is the archive name without its ".zip" extension
        String outFilename = zipFileName.substring(0, zipFileName.length() - 4);
        // The substring above throws StringIndexOutOfBoundsException for names shorter than four
        // characters.
        File outFile = new File(path, outFilename);

        // Opening this truncates any existing file of that name before any entry is read.
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(outFile);
        } catch (IOException ex) {
            zis.close();
            throw ex;
        }

        try {
            ZipEntry zentry;
            while ((zentry = zis.getNextEntry()) != null) {
                Log.d("ZIP", "Unzipping " + zentry.getName());
                int length;
                while ((length = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
            }
        } catch (IOException ex) {
            fos.close();
            zis.close();
            throw ex;
        }

        fos.close();
        zis.close();
    }
}
