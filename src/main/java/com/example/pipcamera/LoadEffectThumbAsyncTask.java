/*
 * Scans for available effects of one type and streams each one to LoadItemCallback as soon as it
 * is found. doInBackground scans asset folders first and then the app's folder on external
 * storage, so asset items always reach onItemLoaded before device items. Each publishProgress call
 * is delivered to onItemLoaded on the main thread, and onLoadingDoneCallback follows once both
 * scans have finished. A device folder without download.txt is deleted rather than published.
 */
package com.example.pipcamera;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.jallafen.store.CustomComparator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class LoadEffectThumbAsyncTask extends AsyncTask<Void,EffectItem,Void> {

    Context context;
    LoadItemCallback loadItemCallback;
    /**
     * A folder name prefix, e.g. "mag", that chooses which effects are listed and whether png or
     * jpg thumbnails are used.
     */
    String type;
    public LoadEffectThumbAsyncTask(Context context, LoadItemCallback loadItemCallback,String type) {
        this.context=context;
        this.loadItemCallback=loadItemCallback;
        this.type=type;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        loadFromAsset();
        loadFromDevice();
        return null;
    }

    @Override
    protected void onProgressUpdate(EffectItem... values) {
        loadItemCallback.onItemLoaded(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs once, after every published item has reached the callback.
        loadItemCallback.onLoadingDoneCallback();
        super.onPostExecute(aVoid);
    }

    public void loadFromAsset(){
        AssetManager assetManager=  context.getApplicationContext().getAssets();

        String[] effect_folders;

        try {
            // An empty path lists the top level of the assets; if that fails, no asset items are
            // published.
            effect_folders = assetManager.list("");
        } catch (IOException e) {
            return;
        }
        for (String effect_folder : effect_folders) {
            // This is a prefix match, so type "mag" accepts both "mag1" and "magazine".
            if(effect_folder.startsWith(type)){
                try {
                    EffectItem effectItem=new EffectItem();
                    effectItem.isFromDevice=false;
                    String[] effect_items = assetManager.list(effect_folder);
                    // The parent path keeps the first listed entry's text up to and including its
                    // first "/". For "frame/x" inside "pip3" the result is "pip3/frame/". For an
                    // entry with no "/", indexOf gives -1, the substring is empty, and the result
                    // is "pip3/".
                    effectItem.setParentPath( effect_folder+"/"+effect_items[0].substring(0, effect_items[0].indexOf("/")+1) );
                    effectItem.setThumbPath(effectItem.getParentPath()+"thumb.jpg");
                    if(type.equals("mag")){
                        effectItem.setThumbPath(effectItem.getParentPath()+"thumb.png");
                    }
                    Log.d("LoadAsset","Effect source "+effectItem.getParentPath());
                    publishProgress(effectItem);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.d("LoadAsset","Effect"+effect_folder);
            }


        }
    }

    public void loadFromDevice(){
        String folderName=".pip";
        if(type.equals("mag")){
            folderName=".magazine";
        }
        // Resolves to <external storage>/<app_folder>/.pip, or .magazine for type "mag".
        String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getResources().getString(R.string.app_folder)+"/"+folderName;
        File file=new File(path);
        if(file.exists()){
            File[] listAllFiles=file.listFiles();
            // null when the folder cannot be listed, e.g. without storage permission
            if(listAllFiles==null){
                return;
            }
            ArrayList<File> fileArrayList=new ArrayList<>(Arrays.asList(listAllFiles));
            Collections.sort(fileArrayList,new CustomComparator());
            for(File effectFile:fileArrayList) {
                EffectItem effectItem=new EffectItem();
                effectItem.isFromDevice=true;
                String effectname=effectFile.getName();
                effectItem.effectName=effectname;
                effectItem.setParentPath(path+"/"+effectname+"/");
                // thumb.png is preferred. thumb.jpg is used whenever png is absent, without
                // checking that the jpg exists.
                File newfile= new File(effectItem.getParentPath()+"thumb.png");
                effectItem.setThumbPath(effectItem.getParentPath()+"thumb.png");
                if(!newfile.exists()){
                    effectItem.setThumbPath(effectItem.getParentPath()+"thumb.jpg");
                }
                // download.txt marks a finished download; any folder without it is removed instead
                // of shown.
                File checkFile=new File(effectItem.getParentPath()+"download.txt");
                if(checkFile.exists()){
                    publishProgress(effectItem);
                }
                else {
                    File deleteFile=new File(effectItem.getParentPath());
                    if(deleteFile.exists()){
                        deleteFile(effectItem.getParentPath());
                    }
                }

                Log.d("LoadAsset","From Device Effect item Value "+effectItem.getParentPath());
            }
        }
    }
 /**
  * Empties a directory first, because File.delete fails on a non-empty directory, and then deletes
  * the path itself.
  */
 public void deleteFile(String path){
     File newFile=new File(path);
     if(newFile.isDirectory()) {
         deleteDir(newFile);
     }
    if(newFile.exists()){
        newFile.delete();
        Log.d("Delete","Path "+path);
    }
 }
 /**
  * Deletes every descendant depth-first, so each subdirectory is empty before its own delete. The
  * directory passed in is kept for the caller to remove.
  */
 public void deleteDir(File dir){
     if (dir.isDirectory()) {
         File[] children = dir.listFiles();
         for (int i = 0; i < children.length; i++) {
             File child=children[i];
             if(child.isDirectory()){
                deleteDir(child);
             }
             if(child.exists()){
                 child.delete();
             }

         }
     }

 }

}
