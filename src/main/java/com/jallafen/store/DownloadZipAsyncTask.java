/*
 * Runs a category download on an AsyncTask worker. doInBackground drives one or two
 * PipDownlaodZipAsyncTask jobs in turn on the same thread, scales each job's 0..100 progress into
 * its share of the overall bar, and clears the category folder when any step fails. The setters
 * for the extra callback and the store row must be called before execute, because onPreExecute and
 * the background work read what they set.
 */
package com.jallafen.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.jallafen.R;

import java.io.File;

/**
 * Downloads a sticker category: its thumb zip (when downloadThumb is set) and its source zip, each
 * with a top folder thumb/ or source/, unpacked into <external>/<app_folder>/.<name lower-cased>/.
 * Each zip goes through PipDownlaodZipAsyncTask's download and unzip steps. Progress goes to the
 * progress bar and the store callback; on success the callbacks are told and the store row is
 * marked downloaded.
 */
public class DownloadZipAsyncTask extends AsyncTask<CategoryInfo, Integer, Boolean> {
    Context context;
    CategoryInfo categoryInfo;
    ProgressBar progressBar;
    boolean downloadThumb;
    ZipFileDownloadedCallback zipFileDownloadedCallback;
    PIPZipFileDownloadedCallback pipZipFileDownloadedCallback;
    RowItemAdapter rowItemAdapter;
    RowItem rowItem;
    /**
     * Url of the thumbnail shown in the download dialog: the category's thumburl, unless
     * setRowItemAdapter replaces it with the row's.
     */
    String thumbUrl;
    /**
     * The latest zip job. It is never null after the download steps, because the first downloadZip
     * call always runs.
     */
    PipDownlaodZipAsyncTask zipTask;

    public DownloadZipAsyncTask(Context context, CategoryInfo categoryInfo, ProgressBar progressBar, boolean downloadThumb, ZipFileDownloadedCallback zipFileDownloadedCallback) {
        this.context = context;
        this.categoryInfo = categoryInfo;
        this.progressBar = progressBar;
        this.downloadThumb = downloadThumb;
        this.zipFileDownloadedCallback = zipFileDownloadedCallback;
        thumbUrl = categoryInfo.getThumburl();
    }

    public void setPipZipFileDownloadedCallback(PIPZipFileDownloadedCallback pipZipFileDownloadedCallback) {
        this.pipZipFileDownloadedCallback = pipZipFileDownloadedCallback;
    }

    public void setRowItemAdapter(RowItemAdapter rowItemAdapter, RowItem rowItem) {
        this.rowItemAdapter = rowItemAdapter;
        this.rowItem = rowItem;
        thumbUrl = rowItem.getThumbUrl();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The store's download dialog shows PipDownlaodZipAsyncTask.thumbUrl.
        PipDownlaodZipAsyncTask.thumbUrl = thumbUrl;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
        if (pipZipFileDownloadedCallback != null)
            pipZipFileDownloadedCallback.onZipDownloadingCallback(0, true);
    }

    @Override
    protected Boolean doInBackground(CategoryInfo... params) {
        String folder = params[0].getName().toLowerCase();
        // && short-circuits, so a failed thumb zip skips the source zip. With the thumb the bar is
        // split into 0..50 and 50..100; without it the source zip takes 0..100.
        boolean done = (!downloadThumb || downloadZip(folder, "thumb", params[0].getStickers_thumb_zip_url(), 0, 50))
                && downloadZip(folder, "source", params[0].getStickers_zip_url(), downloadThumb ? 50 : 0, downloadThumb ? 50 : 100);
        if (!done) {
            // Runs on either failure, so the folder of a category that did not fully arrive is
            // cleared even when its thumb zip had already unpacked.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + context.getResources().getString(R.string.app_folder) + "/." + folder);
            zipTask.deleteDir(dir);
            dir.delete();
        }
        return done;
    }

    /**
     * Downloads one zip as <name>.zip into .<folder>/ and unpacks it there; its progress (0 to
     * 100) is reported as from to from + span.
     */
    boolean downloadZip(String folder, String name, String url, final int from, final int span) {
        RowItem zipItem = new RowItem();
        zipItem.setName(name);
        zipItem.setType(folder);
        zipItem.setPathUrl(url);
        zipItem.setThumbUrl(thumbUrl);
        // The inner callback maps the job's percentage into this task's range: from 50, span 50
        // and 40% give 50 + 40 * 50 / 100 = 70. Its finished callback is left empty because
        // completion is read from unzipped instead.
        zipTask = new PipDownlaodZipAsyncTask(context, zipItem, new PIPZipFileDownloadedCallback() {
            @Override
            public void onZipFileDownloadedCallback(RowItem rowItem) {
            }

            @Override
            public void onZipDownloadingCallback(int percentage, boolean isDownloaded) {
                onProgressUpdate(from + percentage * span / 100);
            }
        }, null);
        // Called directly rather than executed, so the job runs synchronously on this worker and
        // unzipped is final when it returns.
        zipTask.doInBackground(zipItem);
        return zipTask.unzipped;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressBar != null)
            progressBar.setProgress(values[0]);
        if (pipZipFileDownloadedCallback != null)
            pipZipFileDownloadedCallback.onZipDownloadingCallback(values[0], true);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        super.onPostExecute(done);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        // On failure the bar is hidden, but no callback fires and the row stays not downloaded.
        if (!done)
            return;
        if (zipFileDownloadedCallback != null)
            zipFileDownloadedCallback.onZipFileDownloadedCallback(categoryInfo);
        if (rowItem != null) {
            // Marking the row and notifying its adapter lets the cell switch to Apply;
            // JazzyPagerAdapter rebuilds its pages from that notification.
            rowItem.setDownloaded(true);
            if (rowItemAdapter != null)
                rowItemAdapter.notifyDataSetChanged();
            if (pipZipFileDownloadedCallback != null)
                pipZipFileDownloadedCallback.onZipFileDownloadedCallback(rowItem);
        }
    }
}
