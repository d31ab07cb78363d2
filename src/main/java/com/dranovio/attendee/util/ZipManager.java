/*
 * Reads a gzip file from the app's private files folder and inflates it into a sibling file there,
 * eight kilobytes at a time.
 */
package com.dranovio.attendee.util;

import com.dranovio.attendee.AttendeeApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks gzip files of the app's files folder.
 */
public class ZipManager {

    private ZipManager() {
    }

    /**
     * Writes the content of "name.gz" to "name" beside it, replacing that file.
     */
    public static void unzip(String gzFileName) throws IOException {
        File dir = AttendeeApp.getContext().getFilesDir();
        // Drops the last three characters without checking them, so "data.json.gz" becomes
        // "data.json".
        File target = new File(dir, gzFileName.substring(0, gzFileName.length() - ".gz".length()));
        InputStream in = new GZIPInputStream(AttendeeApp.getContext().openFileInput(gzFileName));
        // The nested finally blocks close the output before the input, and each stream is closed
        // even when the copy throws.
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
