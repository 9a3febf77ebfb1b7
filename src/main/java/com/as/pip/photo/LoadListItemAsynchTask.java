/*
 * Builds the store's category rows from a JSON list fetched with Volley and hands each category,
 * as a StoreCategory of RowItems, to a LoadRowItemCallback through publishProgress. doInBackground
 * only queues the request; parsing runs when Volley delivers the response. Each effect is marked
 * downloaded, or given its source URL, depending on whether its file already sits under the app
 * folder. Thumbnail sizes for magazine, photo_collage and pip effects are also written into static
 * fields of LoadRowItemAsynchTask.
 */
package com.as.pip.photo;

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
import com.jallafen.store.LoadRowItemAsynchTask;
import com.jallafen.store.LoadRowItemCallback;
import com.jallafen.store.RowItem;
import com.jallafen.store.StoreCategory;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadListItemAsynchTask extends AsyncTask<Void, StoreCategory, Void> {
	/**
	 * Parsed directly when non-null; when null, the JSON is requested from the server instead.
	 */
	String jsonValue = null;
	JSONArray jsonarr;
	Context context;
	String path = Environment.getExternalStorageDirectory().getAbsoluteFile()
			+ "/";
	LoadRowItemCallback loadRowItemCallback;
	/**
	 * Set for each effect while parsing; isResourceDownloaded reads it to build the path, so it
	 * must be assigned before that check.
	 */
	String type;

	public LoadListItemAsynchTask(Context context,
			LoadRowItemCallback loadRowItemCallback) {
		super();
		this.loadRowItemCallback = loadRowItemCallback;
		this.context = context;

	}

	@Override
	protected Void doInBackground(Void... voids) {
		// Returns as soon as the request is queued when jsonValue is null, so the task can finish
		// before any category is published.
		loadFromServer(type);
		return null;
	}

	/**
	 * Expects {"items":[...]} where each item has 'template_type', 'category' and an 'effect'
	 * array. Each effect needs 'name', 'type', 'path' and a 'thumb' object with 'thumb_url',
	 * 'thumb_height' and 'thumb_width'; 'filter_type' and 'title' are optional. A JSONException
	 * ends parsing, and categories already published stay in place.
	 */
	void parseJsonData(String jsonString){
		StoreCategory storeCategory;
		try {
			JSONObject object = new JSONObject(jsonString);
			Log.d("Tag", "JSONValue " + jsonString);
			JSONArray jsonArray = object.getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject categoryJson = jsonArray.getJSONObject(i);
				storeCategory = new StoreCategory(null, 0,
						categoryJson.getString("template_type"));
				storeCategory.setCategoryName(categoryJson.getString("category"));
				ArrayList<RowItem> items = new ArrayList<RowItem>();
				JSONArray effectArray = categoryJson.getJSONArray("effect");
				for (int j = 0; j < effectArray.length(); j++) {
					RowItem rowItem;
					JSONObject effectJson = (JSONObject) effectArray.get(j);
					String name = effectJson.getString("name");
					type = effectJson.getString("type");
					String source = effectJson.getString("path");
					JSONObject thumbJson = effectJson.getJSONObject("thumb");
					String thumb = thumbJson.getString("thumb_url");
					rowItem = new RowItem();
					if (effectJson.has("filter_type"))
						rowItem.filterType = effectJson.getString("filter_type");
					if (effectJson.has("title"))
						rowItem.titleName = effectJson.getString("title");
					// An effect found on disk gets no path URL; one not found gets the 'path'
					// value as the URL to download it from.
					if (isResourceDownloaded(name) == true) {
						rowItem.setThumbHeight(thumbJson.getInt("thumb_height"));
						rowItem.setThumbWidth(thumbJson.getInt("thumb_width"));
						rowItem.setName(name);
						rowItem.setDownloaded(true);
					} else {
						rowItem.setThumbHeight(thumbJson.getInt("thumb_height"));
						rowItem.setThumbWidth(thumbJson.getInt("thumb_width"));

						Log.d("JSON Value", "name " + name);
						Log.d("JSON Value", "source " + source);
						Log.d("JSON Value", "thumb " + thumb);
						rowItem.setName(name);
						rowItem.setPathUrl(source);
						rowItem.setType(type);
					}

					rowItem.setThumbUrl(thumb);
					rowItem.setType(type);
					items.add(rowItem);
					// magazine and photo_collage share the mag_thumb fields and pip uses the pip
					// ones, so the last effect of those types to be parsed sets the sizes; other
					// types leave them unchanged.
					if (type.equals("magazine") == true) {

						LoadRowItemAsynchTask.mag_thumb_width = rowItem
								.getThumbWidth();
						LoadRowItemAsynchTask.mag_thumb_height = rowItem
								.getThumbHeight();
					} else if (type.equals("photo_collage") == true) {

						LoadRowItemAsynchTask.mag_thumb_width = rowItem
								.getThumbWidth();
						LoadRowItemAsynchTask.mag_thumb_height = rowItem
								.getThumbHeight();
					} else if (type.equals("pip") == true) {

						LoadRowItemAsynchTask.pip_thumb_width = rowItem
								.getThumbWidth();
						LoadRowItemAsynchTask.pip_thumb_height = rowItem
								.getThumbHeight();
					}
				}
				storeCategory.setRowItemArrayList(items);
				// Each category is published only after all of its effects are parsed.
				publishProgress(storeCategory);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void loadFromServer(String type) {
		// Volley calls the listener later. On error, only a toast and a log line appear and
		// nothing is published.
		if (jsonValue == null) {
			StringRequest mStringRequest = new StringRequest(context
					.getResources().getString(R.string.option_screen_json),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							parseJsonData(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(context, "Some error occurred!!",
									Toast.LENGTH_SHORT).show();
							Log.d("Cat", "Exception" + error.getMessage());
						}

					});
			RequestQueue mRequestQueue = Volley.newRequestQueue(context);
			mRequestQueue.add(mStringRequest);
		}else{
			parseJsonData(jsonValue);
		}
	}

	@Override
	protected void onProgressUpdate(StoreCategory... values) {
		super.onProgressUpdate(values);
		loadRowItemCallback.onRowItemLoaded(values[0]);
	}

	// Method for checking resource is already downloaded
	boolean isResourceDownloaded(String nameString) {
		String resourcePath = null;
		// Stickers sit directly in the app folder with a dot before the name, and other types sit
		// in a dot-prefixed folder named after the type. Type 'pip' with name 'a.png' gives
		// <external storage>/<app_folder>/.pip/a.png, while sticker 'b.png' gives
		// <app_folder>/.b.png.
		if (type.equals("sticker")) {
			resourcePath = Environment.getExternalStorageDirectory()
					.getAbsoluteFile()
					+ "/"
					+ context.getResources().getString(R.string.app_folder)
					+ "/"
					+ "."
					+ nameString;

		} else {
			resourcePath = Environment.getExternalStorageDirectory()
					.getAbsoluteFile()
					+ "/"
					+ context.getResources().getString(R.string.app_folder)
					+ "/."
					+ type
					+ "/" + nameString;
		}
		File file = new File(resourcePath);
		// Also overwrites the path field with the last path checked.
		path = resourcePath;
		Log.d("JSON Value", "Disk Path " + path);
		if (file.exists()) {
			return true;
		}
		return false;
	}

}
