/*
 * Fetches the store catalogue JSON for one content type, turns each category into a StoreCategory
 * of RowItems and hands them one at a time to a LoadRowItemCallback on the UI thread.
 * doInBackground only queues a Volley request, and parsing runs later in the response listener.
 * Each finished category goes through publishProgress to onProgressUpdate. An effect is marked
 * downloaded when a file or folder of its name already exists under the app folder, as checked by
 * isResourceDownloaded.
 */
package com.jallafen.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jallafen.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadRowItemAsynchTask extends AsyncTask<Void,StoreCategory,Void> {

    LoadRowItemCallback loadRowItemCallback;
    String type;
    Context context;
    /**
     * When this is set before execution, this JSON text is parsed directly and no request is made.
     */
    String jsonValue = null;
    JSONArray jsonarr;
    RequestQueue rQueue;
    /**
     * Each isResourceDownloaded call reassigns this to the last location it checked.
     */
    String path = Environment.getExternalStorageDirectory().getAbsoluteFile()+"/";
    public static int pip_thumb_width = 0, pip_thumb_height = 0;
    public static int mag_thumb_width = 0, mag_thumb_height = 0;

    public LoadRowItemAsynchTask(Context context, String type,LoadRowItemCallback loadRowItemCallback)
    {
        this.type=type;
        this.loadRowItemCallback=loadRowItemCallback;
        this.context =context;

    }

    @Override
    protected Void doInBackground(Void... params) {
       // Returns as soon as the request is queued, so the task itself finishes before any category
       // arrives; results come through the Volley listener instead.
       loadFromServer(type);
        return null;
    }

    void parseJsonData(String response) {

        try {

            JSONObject parentJsonObject = new JSONObject(response);
            // The root object must hold an array under the same key as type, for example "pip". If
            // that key is missing, JSONException ends parsing with nothing published.
            JSONArray jsonArray = parentJsonObject.getJSONArray(type);


            // A missing required key in any category or effect throws and stops this loop, but
            // categories already published stay with the callback.
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jo = (JSONObject) jsonArray.get(i);
                String categoryName = jo.getString("name");
                int noOfColumns = jo.getInt("no_of_Columns");
                String template_type = jo.getString("template_type");
                StoreCategory storeCategory = new StoreCategory(categoryName, noOfColumns, template_type);


                ArrayList<RowItem> rowItemArrayList = new ArrayList<>();

                JSONArray jsonArr = jo.getJSONArray("effect");

                for (int j = 0; j < jsonArr.length(); j++) {

                    JSONObject jo1 = (JSONObject) jsonArr.get(j);
                    String effectname = jo1.getString("name");
                    String pathUrl = jo1.getString("path");
                    JSONObject thumnb_json = jo1.getJSONObject("thumb");
                    String thumbUrl = thumnb_json.getString("thumb_url");
                    RowItem rowItem = new RowItem();
                    // filter_type and title are optional and keep the RowItem defaults when
                    // absent.
                    if(jo1.has("filter_type")){
                        rowItem.filterType = jo1.getString("filter_type");
                    }

                    if(jo1.has("title")){
                        rowItem.titleName = jo1.getString("title");
                    }
                    // Both branches copy the thumb size and the name, but only effects not yet on
                    // disk get the source path, so a downloaded item has no pathUrl set here.
                    if (isResourceDownloaded(effectname)) {

                        rowItem.setThumbHeight(thumnb_json.getInt("thumb_height"));
                        rowItem.setThumbWidth(thumnb_json.getInt("thumb_width"));
                        rowItem.setName(effectname);
                        rowItem.setDownloaded(true);
                    } else {
                        rowItem.setThumbHeight(thumnb_json.getInt("thumb_height"));
                        rowItem.setThumbWidth(thumnb_json.getInt("thumb_width"));
                        Log.d("JSON Value", "name " + effectname);
                        Log.d("JSON Value", "source " + pathUrl);
                        Log.d("JSON Value", "thumb " + thumbUrl);
                        rowItem.setName(effectname);
                        rowItem.setPathUrl(pathUrl);
                        rowItem.setType(type);
                    }
                    rowItem.setThumbUrl(thumbUrl);
                    rowItem.setType(type);
                    rowItemArrayList.add(rowItem);
                }
                storeCategory.setRowItemArrayList(rowItemArrayList);
                Log.d("LoadRow", "Row Item " + rowItemArrayList.size());
                // One call per category, so the callback sees categories appear one by one in JSON
                // order.
                publishProgress(storeCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void loadFromServer(String type) {
        if (jsonValue==null) {
            StringRequest stringRequest = new StringRequest(context.getResources().getString(R.string.json_request_url),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            rQueue.stop();
                            parseJsonData(response);


                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            rQueue.stop();
                            // Any Volley error, not only a lost connection, shows this message and
                            // publishes nothing.
                            Toast.makeText(context, "No Internet Connection!!", Toast.LENGTH_SHORT).show();
                            Log.d("Cat", "Exception" + error.getMessage());
                        }
                    });

            // A new queue is created on each call, and stopped once its answer is in.
            rQueue = Volley.newRequestQueue(context);
            rQueue.add(stringRequest);


        } else {
            parseJsonData(jsonValue);

        }

    }

    @Override
    protected void onProgressUpdate(StoreCategory... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call passes exactly one category, so only values[0] is read.
        loadRowItemCallback.onRowItemLoaded(values[0]);

    }
    boolean isResourceDownloaded(String effectName) {
        // Stickers sit directly under the app folder, and other types sit in a hidden folder per
        // type. With type "pip" and effect "heart" the check is
        // <external>/<app_folder>/.pip/heart; with "sticker" it is <external>/<app_folder>/.heart.
        if(type.equals("sticker"))
        path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"+context.getResources().getString(R.string.app_folder)+"/." +effectName;
        else
            path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"+context.getResources().getString(R.string.app_folder)+"/." + type + "/" +effectName;
        File file = new File(path);

        Log.d("JSON Value", "Disk Path " + path);
        // True for a file or a folder of that name; the fragments create such a folder once a
        // download finishes.
        return file.exists();
    }
}
