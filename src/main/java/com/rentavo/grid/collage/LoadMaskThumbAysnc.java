/*
 * Background loader that turns template folders into MaskItem entries for the picker.
 * doInBackground scans the asset folder named by type, then a hidden folder on external storage,
 * and calls publishProgress once per item. AsyncTask delivers each item on the UI thread, where
 * onProgressUpdate passes it with the type to the callback. Each item records its folder and the
 * layout.xml and thumb.png paths inside it. Device items are flagged so readers decode them from
 * files rather than assets.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.jallafen.store.CustomComparator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Publishes asset templates first, then device templates. Each item is delivered to the callback
 * on the UI thread, and the done callback follows the last one.
 */
public class LoadMaskThumbAysnc extends AsyncTask<Void, MaskItem, Void> {
    /**
     * Static, so it is shared by all instances; holds the entry count of the last asset folder
     * listed.
     */
    static int length = 0;

    Context context;
    LoadItemCallback loadItemCallback;
    String type;

    public LoadMaskThumbAysnc(Context context, LoadItemCallback loadItemCallback, String type) {

        this.context = context;
        this.loadItemCallback = loadItemCallback;
        this.type = type;

    }

    @Override
    protected Void doInBackground(Void... voids) {
        loadFromAsset();
        loadFromDevice();
        return null;
    }

    @Override
    protected void onProgressUpdate(MaskItem... values) {
        // publishProgress is always called with a single item, so only the first value is read.
        loadItemCallback.onItemLoaded(values[0],type);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs after every published item has been handed over, so done fires once, at the end.
        loadItemCallback.onLoadingDoneCallback();
    }


  public void loadFromAsset() {
        context.getApplicationContext().getAssets();
        String[] files_thumbs = null;
        try {
            String path = type;
            files_thumbs = context.getAssets().list(path);
            length = files_thumbs.length;
            } catch (IOException e1) {
            return;
        }
        // Iterating over all files in asset folder and searching for item
        for (String filename : files_thumbs) {
            // Only entries whose names begin with the type are used. With type "shape", an entry
            // "shape2" gives layout path "shape/shape2/layout.xml", while an entry "thumbs" is
            // skipped.
            if (filename.startsWith(type)) {

                try {
                    MaskItem customShape = new MaskItem();
                    customShape.setLayout(type + "/" + filename + "/layout.xml");
                    customShape.setThumbPath(type + "/" + filename + "/thumb.png");

                    customShape.setParentPath(type + "/" + filename);
                     publishProgress(customShape);
                    Log.d("LoadAsset"  , "Effect" +customShape.getLayoutFilePath()+ " path " + filename );

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    public void loadFromDevice() {
        String folderName=".photo_collage";
        // Mask.setName reads device mask PNGs from this same folder, so both must agree on this
        // path.
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder) + "/"  + folderName;

        File dir = new File(externalPath);
        if (dir.exists()) {
            File[] maskPath = dir.listFiles();
            // null when the folder cannot be listed, e.g. without storage permission
            if (maskPath == null)
                return;
            // Every entry, file or folder, is treated as a template folder. A plain file has no
            // download.txt beneath it, so it is deleted below.
            ArrayList<File> folders = new ArrayList<>(Arrays.asList(maskPath));
            // The sort fixes the order in which device items are published.
            Collections.sort(folders, new CustomComparator());

            for (File path : folders) {
                MaskItem customShape = new MaskItem();
                customShape.setLayout(path.getPath() + "/layout.xml");
                customShape.setThumbPath(path.getPath() + "/thumb.png");
                customShape.setParentPath(path.getPath());
                customShape.setFromDevice(true);

                // Only folders with a download marker are complete; others are removed
                File fileDownloadMarker = new File(path.getPath() + "/download.txt");
                if (fileDownloadMarker.exists()) {
                    publishProgress(customShape);
                } else {
                    deleteFile(path.getPath());
                }

            }
        }
    }

    /**
     * Clears a directory's contents first, because File.delete fails on a non-empty directory,
     * then removes the path itself. Delete results are not checked, so a failed removal leaves
     * files in place without notice.
     */
    public void deleteFile(String fileName) {
        // Deleting all file from folder
        File file = new File(fileName);
        if (file.isDirectory()) {

            deleteDir(file);
        }
        if (file.exists()) {
            file.delete();
            Log.d("Delete", "Path " + fileName);
        }

    }

    /**
     * Depth-first: each subdirectory is emptied before its own delete, while dir itself is left
     * for the caller to remove.
     */
    public void deleteDir(File dir) {
        // Recursive deletion - mini utility
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        deleteDir(file);
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }


}
