/*
 * Downloads one store item's zip over HTTP into a hidden folder named after the item's type, under
 * the app folder on external storage, then extracts it there and removes the archive. The
 * AsyncTask phases share path parts built from context, currentType and rowItem. onPreExecute and
 * onProgressUpdate report percentages to the callback on the UI thread, and doInBackground runs
 * the download and then the unzip. onPostExecute or onCancelled then reads the unzipped flag: it
 * either marks the item downloaded and notifies the adapter and callback, or deletes the item's
 * folder. The static thumbUrl holds the thumbnail of the most recently constructed task, so the
 * callback can show it.
 */
package com.jallafen.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.jallafen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class PipDownlaodZipAsyncTask extends AsyncTask<RowItem, Integer, RowItem> {
    String path;

    /**
     * These flags are set on the worker thread and read afterwards; unzipped is the only one
     * onPostExecute and onCancelled use to decide the outcome.
     */
    boolean isDownloaded = false, zipDownloaded = false, unzipped = false;
    Context context;
    RowItem rowItem;
    /**
     * This is static, so each new task overwrites it; StickerFragment loads it as the dialog
     * thumbnail when the dialog first shows.
     */
    public static String thumbUrl = null;
    String currentType;
    PIPZipFileDownloadedCallback zipFileDownloadedCallback;
    RowItemAdapter rowItemAdapter;

    public PipDownlaodZipAsyncTask(Context context, RowItem rowItem, PIPZipFileDownloadedCallback fileDownloadedCallback, RowItemAdapter rowItemAdapter) {
        this.context = context;
        currentType = rowItem.getType();
        this.rowItem = rowItem;
        thumbUrl = rowItem.getThumbUrl();
        this.zipFileDownloadedCallback = fileDownloadedCallback;
        this.rowItemAdapter = rowItemAdapter;
        isDownloaded = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A progress of 0 with the visibility check lets the callback show its download view
        // before any bytes arrive.
        zipFileDownloadedCallback.onZipDownloadingCallback(0, true);
    }

    @Override
    protected RowItem doInBackground(RowItem... params) {
        // The URL comes from the executed parameter, while the saved file name comes from the
        // constructor's rowItem, so both must be the same item, as the adapter passes them.
        zipDownloaded = downloadResources(params[0].getPathUrl(), true);
        if (zipDownloaded) {
            // This must match the name downloadResources writes: for type "Pip" and name "frame1"
            // it is <app_folder>/.pip/frame1.zip.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + context.getResources().getString(R.string.app_folder) + "/." + currentType.toLowerCase() + "/" + rowItem.getName() + ".zip";
            unzipped = unzipFile(path);
        }
        // The parameter item is returned even on failure; onPostExecute decides by the unzipped
        // flag, not by this value.
        return params[0];
    }

    private boolean unzipFile(String path) {
        boolean success = false;
        try {
            File src = new File(path);
            ZipFile zipFile = new ZipFile(src);
            String dest = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + context.getResources().getString(R.string.app_folder) + "/." + currentType.toLowerCase();
            Log.d("Cat", "Destination Path" + dest);
            // Every entry is checked before anything is written, so a rejected archive extracts
            // nothing, and its ZipException lands in the catch below.
            checkEntriesInside(zipFile, new File(dest));
            zipFile.extractAll(dest);
            // The archive is removed only after a full extraction; success stays false if any
            // earlier step throws.
            src.delete();
            success = true;
        } catch (ZipException e) {
            deleteFile();
            e.printStackTrace();
        } catch (Exception e) {
            deleteFile();
        }
        return success;
    }

    private void checkEntriesInside(ZipFile zipFile, File destDir) throws ZipException, IOException {
        // Canonical paths resolve ".." segments, so the comparison is on real locations; the
        // trailing separator in destRoot keeps a sibling such as /x/.pip2 from passing as inside
        // /x/.pip.
        String destPath = destDir.getCanonicalPath();
        String destRoot = destPath + File.separator;
        List fileHeaders = zipFile.getFileHeaders();
        if (fileHeaders == null) {
            return;
        }
        for (Object header : fileHeaders) {
            String name = ((FileHeader) header).getFileName();
            String entryPath = new File(destDir, name).getCanonicalPath();
            // An entry may resolve to the destination itself or lie below it; anything else, such
            // as "../a.png", aborts the whole extraction.
            if (!entryPath.equals(destPath) && !entryPath.startsWith(destRoot)) {
                throw new ZipException("Entry outside destination folder: " + name);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // After a full extraction the item's files are kept, even if the task was cancelled.
        if (!unzipped) {
            deleteFile();
        }
        Log.d("TAG", "onCancelled");
    }

    @Override
    protected void onPostExecute(RowItem rowItem) {
        super.onPostExecute(rowItem);
        // On any failure, including a rejected archive, the item's folder is cleared and the
        // callback is not told.
        if (unzipped) {
            this.rowItem.setDownloaded(true);
            if (rowItemAdapter != null)
                rowItemAdapter.notifyDataSetChanged();
            this.zipFileDownloadedCallback.onZipFileDownloadedCallback(this.rowItem);
        } else {
            deleteFile();
        }
    }

    /**
     * Returns true only when the bytes read equal the Content-Length header. Any other count,
     * including an unknown length of -1, returns false and leaves cleanup to onPostExecute, while
     * URL or IO errors delete and return false here.
     */
    Boolean downloadResources(String zipUrl, boolean isThumb) {
        try {
            URL url = new URL(zipUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // no request body: output turned on makes the GET a POST
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            File SDCardRoot = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),
                    context.getResources().getString(R.string.app_folder) + "/." + currentType.toLowerCase());
            // mkdirs creates the hidden type folder, and any missing parents, on the first
            // download of that type.
            if (!SDCardRoot.exists()) {
                SDCardRoot.mkdirs();
            }
            String filename;
            filename = rowItem.getName() + ".zip";
            File file = new File(SDCardRoot, filename);
            if (file.createNewFile()) {
                file.createNewFile();
            }
            // FileOutputStream truncates any earlier file of the same name, so a retry starts from
            // zero bytes.
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            int totalSize = urlConnection.getContentLength();
            int downloadedSize = 0;
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                // This is the percentage of the header length: 512 of 2048 bytes gives 25. Each
                // read of up to 1024 bytes publishes one update.
                int progress = (downloadedSize * 100) / totalSize;
                publishProgress(progress);
            }
            fileOutput.close();
            if (downloadedSize == totalSize) {
                isDownloaded = true;
                return true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            deleteFile();
            Log.d("Cat", "Exception" + e.getMessage());
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            deleteFile();
            Log.d("Cat", "Exception" + e.getMessage());
            return false;
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        zipFileDownloadedCallback.onZipDownloadingCallback(values[0], true);
    }

    /**
     * This targets the item's name without the .zip suffix: a directory there is emptied
     * recursively and then removed, and a plain file is removed directly.
     */
    public void deleteFile() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + context.getResources().getString(R.string.app_folder) + "/." + currentType.toLowerCase() + "/" + rowItem.getName();
        File newFile = new File(path);
        if (newFile.isDirectory()) {
            deleteDir(newFile);
        }
        if (newFile.exists()) {
            newFile.delete();
            Log.d("Delete", "Path " + path);
        }
    }

    /**
     * Deletion is depth-first: each subfolder is emptied before its own delete, because
     * File.delete fails on a non-empty directory. dir itself is left for the caller to remove.
     */
    public void deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
                File child = children[i];
                if (child.isDirectory()) {
                    deleteDir(child);
                }
                if (child.exists()) {
                    child.delete();
                    Log.d("Delete", "Path " + path);
                }
            }
        }
    }

}
