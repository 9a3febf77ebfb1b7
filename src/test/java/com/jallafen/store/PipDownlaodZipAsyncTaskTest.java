/*
 * Serves one hand-made HTTP response from a local socket and runs PipDownlaodZipAsyncTask's
 * doInBackground on the test thread, then checks the task's zipDownloaded and unzipped flags and
 * what reached external storage. One test sends a zip holding an entry whose path climbs above the
 * pack folder; the other sends a body shorter than its Content-Length. The server socket is kept
 * in a field so stop can close it after each test.
 */
package com.jallafen.store;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PipDownlaodZipAsyncTaskTest {
    ServerSocket server;

    /** Answers one request with body under the given Content-Length (a short body when longer). */
    String serve(String path, byte[] body, int length) throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reads and drops request lines up to the blank line that ends the headers.
                while (!request.readLine().isEmpty()) {
                }
                OutputStream out = socket.getOutputStream();
                // With Connection: close the client reads until the socket ends, so a
                // Content-Length above the body size leaves it short.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n").getBytes());
                out.write(body);
                out.flush();
            } catch (Exception e) {
            }
        }).start();
        // The path is appended so the request names the zip file.
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    @After
    public void stop() throws Exception {
        // Frees the port after each test.
        server.close();
    }

    static PipDownlaodZipAsyncTask download(String name, String url) {
        RowItem item = new RowItem();
        item.setName(name);
        item.setType("pip");
        item.setPathUrl(url);
        // Both callbacks ignore progress; the tests read the task's fields instead.
        PipDownlaodZipAsyncTask task = new PipDownlaodZipAsyncTask(RuntimeEnvironment.getApplication(), item, new PIPZipFileDownloadedCallback() {
            public void onZipFileDownloadedCallback(RowItem rowItem) {
            }

            public void onZipDownloadingCallback(int percentage, boolean isDownloaded) {
            }
        }, null);
        // Called directly so the download and unzip run synchronously on the test thread, with no
        // executor and no onPostExecute.
        task.doInBackground(item);
        return task;
    }

    /**
     * A path under the app folder on external storage, where packs are unpacked.
     */
    static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(com.jallafen.R.string.app_folder) + "/" + path);
    }

    @Test
    public void aZipWithAnEntryOutsideTheFolderIsNotUnpacked() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("bad/info.json"));
        zip.write("{}".getBytes());
        // Resolved against the .pip folder, bad/../../evil.txt is the app folder's evil.txt, which
        // must never be written.
        zip.putNextEntry(new ZipEntry("bad/../../evil.txt"));
        zip.write("x".getBytes());
        zip.close();
        PipDownlaodZipAsyncTask task = download("bad", serve("/bad.zip", bytes.toByteArray(), bytes.size()));
        // The download itself succeeds; only unpacking is refused.
        assertTrue(task.zipDownloaded);
        assertFalse(task.unzipped);
        assertFalse(ext("evil.txt").exists());
        // The valid entry before it is absent too, so nothing of the pack stays on disk.
        assertFalse(ext(".pip/bad/info.json").exists());
    }

    @Test
    public void aBodyShorterThanItsLengthFails() throws Exception {
        // 10 bytes sent against a declared 1000.
        PipDownlaodZipAsyncTask task = download("short", serve("/short.zip", new byte[10], 1000));
        assertFalse(task.zipDownloaded);
        assertFalse(task.unzipped);
        // No partial pack folder is left behind.
        assertFalse(ext(".pip/short").exists());
    }
}
