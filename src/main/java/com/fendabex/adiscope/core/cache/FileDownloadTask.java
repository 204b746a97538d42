/*
 * Base AsyncTask that reads the whole response body at url into a byte array off the main thread,
 * returning null on any failure; subclasses consume the bytes in onPostExecute.
 */
package com.fendabex.adiscope.core.cache;

import android.os.AsyncTask;

import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.util.DesignUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class FileDownloadTask extends AsyncTask<Void, String, byte[]> {
    /**
     * Public so subclasses can use it as the cache key after the download.
     */
    public String url;

    public FileDownloadTask(String url) {
        this.url = url;
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        InputStream is = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            is = conn.getInputStream();
            byte[] data = DesignUtil.inputStreamToByteArray(is);
            is.close();

            return data;
        } catch (Throwable e) {
            Logger2.c("FileDownloadTask error. url : " + url + ", error : " + e);
        } finally {
            // Closes the stream when the read failed before the explicit close above.
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }
}
