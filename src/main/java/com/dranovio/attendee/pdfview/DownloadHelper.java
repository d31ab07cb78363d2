package com.dranovio.attendee.pdfview;

import android.util.Log;

import com.dranovio.attendee.AttendeeApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into the app's cache folder, on the calling thread.
 */
public class DownloadHelper {

    private static final String TAG = "DownloadHelper";
    private final String url;

    public DownloadHelper(String url) {
        this.url = url;
    }

    /**
     * Downloads the document into a new temporary PDF file. Returns its path, or "" when the
     * download failed.
     */
    public String startDownload() {
        try {
            File file = File.createTempFile("download", ".pdf", AttendeeApp.getContext().getCacheDir());
            if (download(file)) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot create a file for " + url, e);
        }
        return "";
    }

    /**
     * Downloads into the cache file of that name, replacing it. Returns its path, or "" when the
     * download failed (an earlier copy is then kept).
     */
    public String startDownloadForPath(String fileName) {
        File file = new File(AttendeeApp.getContext().getCacheDir(), fileName);
        File part = new File(file.getPath() + ".part");
        if (download(part) && part.renameTo(file)) {
            return file.getAbsolutePath();
        }
        return "";
    }

    private boolean download(File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, url + " answered " + connection.getResponseCode());
                file.delete();
                return false;
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download of " + url + " failed", e);
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
