/*
 * Reads an effect folder's info.json in the background, from device storage or from the app
 * assets, and fills the given EffectItem with frame coordinates, mask and source paths and text
 * layers. The filled item goes back to LoadItemCallback.onDetailLoaded on the main thread. Only
 * the first item passed to execute is loaded. If the file cannot be opened or parsed, the item is
 * still delivered, keeping whatever fields were set before the failure.
 */
package com.example.pipcamera;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;

import com.example.pipcamera.mag.TextBitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadEffectDetailsAysncTask extends AsyncTask<EffectItem,Void,EffectItem> {

    Context context;
    LoadItemCallback loadItemCallback;
    public LoadEffectDetailsAysncTask(Context context,LoadItemCallback loadItemCallback) {
              this.context=context;
              this.loadItemCallback=loadItemCallback;
    }
    @Override
    protected EffectItem doInBackground(EffectItem... effectItems) {

          return loadCoordinateFile(effectItems[0]);
    }

    /**
     * Does the loading work and can also be called directly. It returns the same instance it was
     * given, changed in place.
     */
    public EffectItem loadCoordinateFile(EffectItem effectItem){
        InputStream is=null;
        // The parent path must end with a separator, so "pip3/frame/" becomes
        // "pip3/frame/info.json". Mask, source and font paths below are built the same way.
        effectItem.setCoordinatePath(effectItem.getParentPath()+"info.json");
     if(effectItem.isFromDevice){
         try {
             is=new FileInputStream(new File(effectItem.getCoordinatePath()));
         } catch (FileNotFoundException e) {
             e.printStackTrace();
             Log.d("LoadAsset","Exception  "+e.getMessage());
         }
     }
     else {
         // For assets the coordinate path is relative to the asset root, not a file system path.
         AssetManager am = context.getApplicationContext().getAssets();
         try {
             is = am.open(effectItem.getCoordinatePath());
         } catch (IOException e) {
             e.printStackTrace();
             Log.d("LoadAsset","Exception  "+e.getMessage());
         }
     }
     Log.d("Path","Path  "+effectItem.getCoordinatePath()+" Parent Path "+effectItem.getParentPath());
     // info.json could not be opened; nothing more to load
     if(is==null){
         return effectItem;
     }
        try {
            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONObject obj = new JSONObject(json);
            // Only an entry with a "coordinate" object gets a frame rectangle and a mask. Without
            // one, the mask flag and bounds are left as they were.
            if(obj.has("coordinate")) {
                JSONObject coordinateJson = obj.getJSONObject("coordinate");
                effectItem.left = coordinateJson.getInt("left");
                effectItem.right = coordinateJson.getInt("right");
                effectItem.top = coordinateJson.getInt("top");
                effectItem.bottom = coordinateJson.getInt("bottom");
                effectItem.setMaskPath(effectItem.parentPath + "mask.png");
                effectItem.setHasMask(true);
            }
            // source.png is assigned whether or not coordinates were present.
            effectItem.setSourcePath(effectItem.parentPath+ "source.png");
            if(obj.has("text")){
                // Old layers are cleared so that loading the same item again does not duplicate
                // its text.
                if(effectItem.getTextArrayList()!=null){
                    effectItem.getTextArrayList().clear();
                }
                JSONArray textJson=obj.getJSONArray("text");
              // Each entry needs all seven keys. A missing key throws JSONException, which ends
              // the loop, but layers added before it stay on the item.
              for(int i=0;i<textJson.length();i++){
                  TextBitmap textBitmap=new TextBitmap(context);
                  JSONObject jsonObject= (JSONObject) textJson.get(i);
                    textBitmap.setLeft(jsonObject.getInt("left"));
                    textBitmap.setRight(jsonObject.getInt("right"));
                    textBitmap.setTop(jsonObject.getInt("top"));
                    textBitmap.setBottom(jsonObject.getInt("bottom"));
                    textBitmap.setTextColor(jsonObject.getString("textcolor"));
                    textBitmap.setText(jsonObject.getString("string"));
                    textBitmap.setTextSize(jsonObject.getInt("textsize"));
                  Typeface typeface=null;
                  // Device folders may ship font.ttf or font.otf, and ttf wins when both exist.
                  // Assets only look for font.ttf. Without a font file the layer keeps the
                  // default typeface (null).
                  try {
                  if(effectItem.isFromDevice){
                    if(new File(effectItem.getParentPath()+"font.ttf").exists()){
                    typeface= Typeface.createFromFile(effectItem.getParentPath()+"font.ttf");
                    }
                    else {
                      typeface= Typeface.createFromFile(effectItem.getParentPath()+"font.otf");
                  }
                  } else {
                      typeface= Typeface.createFromAsset(context.getAssets(),effectItem.getParentPath()+"font.ttf");
                  }
                  } catch (RuntimeException e) {
                      // the font file is missing
                  }
                    textBitmap.setTypeface(typeface);
                  Log.d("LoadDetail","String"+textBitmap.getText());
                  effectItem.addText(textBitmap);
              }
            }
        } catch (IOException e) {
            Log.d("LoadAsset","Exception  "+e.getMessage());
     }
     catch (JSONException e) {
         e.printStackTrace();
         Log.d("LoadAsset","Exception  "+e.getMessage());
     }
        return effectItem;
    }

    @Override
    protected void onPostExecute(EffectItem effectItem) {
        // The callback runs on the main thread, so it may touch views.
        loadItemCallback.onDetailLoaded(effectItem);
        super.onPostExecute(effectItem);
    }
}
