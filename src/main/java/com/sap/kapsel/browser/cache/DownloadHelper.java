package com.sap.kapsel.browser.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the cachebuster files of the launchpad server over HTTP(S).
 */
class DownloadHelper {

    private static DownloadHelper _helper;

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    static synchronized DownloadHelper getInstance() {
        if (_helper == null) {
            _helper = new DownloadHelper();
        }
        return _helper;
    }

    /**
     * GETs the url into dest. dest appears only once the whole file has arrived, since the cache takes an
     * existing file for a cached one.
     *
     * @return the connection, for its response headers
     * @throws IOException if the server cannot be reached or answers with an error
     */
    HttpURLConnection downloadFile(String url, File dest) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // The body is written next to dest and renamed at the end, so dest never holds a partial
        // download.
        File part = new File(dest.getPath() + ".part");
        // Throws for an error status before any file is created.
        InputStream in = con.getInputStream();
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // renameTo reports failure by returning false; the partial file is removed and the failure
        // becomes an IOException.
        if (!part.renameTo(dest)) {
            part.delete();
            throw new IOException("Cannot write " + dest);
        }
        // Left connected so the caller can still read its headers.
        return con;
    }

    /**
     * POSTs body (UTF-8 text) to the url.
     *
     * @return the response body
     * @throws IOException if the server cannot be reached or answers with an error
     */
    String postData(String url, String body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = con.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try {
                copy(in, response);
            } finally {
                in.close();
            }
            return response.toString("UTF-8");
        } finally {
            // Disconnects even when writing or reading fails.
            con.disconnect();
        }
    }

    /**
     * Copies to the end of the stream; closing both streams is the caller's job.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
