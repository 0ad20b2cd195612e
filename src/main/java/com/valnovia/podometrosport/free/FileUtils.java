/*
 * Static helpers for files named relative to a directory. Existence checks, deletion, renaming and
 * listing go straight to java.io.File. Reading a first line and writing text first check the
 * external storage state, and they turn an IOException into an empty string or false instead of
 * throwing.
 */
package com.valnovia.podometrosport.free;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;

abstract class FileUtils {

    static boolean deleteFile(File path, String fileName) {
        return new File(path, fileName).delete();
    }

    static boolean fileExists(File path, String fileName) {
        return new File(path, fileName).exists();
    }

    /**
     * Only the exact state "mounted" passes. Read-only storage reports "mounted_ro" and fails this
     * test.
     */
    private static boolean isMounted() {
        return ("mounted".equals(Environment.getExternalStorageState()));
    }

    private static boolean isMountedReadOnly() {
        return ("mounted_ro".equals(Environment.getExternalStorageState()));
    }

    /**
     * File.list returns null when path is not a directory or cannot be read, so callers must check
     * for null.
     */
    static String[] listFiles(File path) {
        return new File(path + File.separator).list();
    }

    /**
     * An empty string comes back for unmounted or read-only storage, for an empty file and for an
     * IOException. Callers therefore cannot tell these cases apart from a blank first line.
     */
    static String readFirstLine(File path, String fileName) {
        String text;
        if (!isMounted()) {
            return "";
        }
        try {
            File file = new File(path, fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath())));
            text = br.readLine();
            if (text == null) {
                text = "";
            }
            br.close();
            return text;
        } catch (IOException ex) {
            return "";
        }
    }

    static boolean renameFile(File path, String oldFileName, String newFileName) {
        File oldFile = new File(path, oldFileName);
        File newFile = new File(path, newFileName);
        return oldFile.renameTo(newFile);
    }

    /**
     * With append false an existing file is truncated; with append true the data is added at its
     * end. Any IOException yields false.
     */
    static boolean writeFile(File path, String fileName, String data, boolean append) {
        if (!isMounted() || isMountedReadOnly()) {
            return false;
        }
        try {
            String fullPath = path + java.io.File.separator + fileName;

            Writer fw = new FileWriter(fullPath, append);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(data);
            bw.flush();
            bw.close();
            fw.close();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
}
