/*
 * Gathers photo categories from three sources in a background task and hands each one, as a
 * CategoryInfo, to a LoadCategroiesCallback on the UI thread through publishProgress. Built-in
 * drawables come first, then PNGs already saved under the external '.categories_thumb' folder,
 * then a server list. New server entries are published and downloaded by nested tasks into that
 * folder and its 'layout_thumb' subfolder. Those saved files feed the device pass of the next run,
 * and the static server reply is reused by later instances once it is non-null.
 */
package com.as.pip.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.jallafen.store.CategoryInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadCategoriesAysnc extends AsyncTask<Void, CategoryInfo, Void> {

	String categoriesFolderPath;
	Bitmap categoryThumb;
	Context context;
	LoadCategroiesCallback categroiesCallback;
	/**
	 * Subfolder of categoriesFolderPath holding one thumbnail per category, under the same file
	 * name as the category PNG.
	 */
	private final String CATE_THUMB_FOLDER_NAME = "layout_thumb";
	/**
	 * Static, so the first non-null server reply is shared by every later instance in the process
	 * and the request is not repeated; a null reply stays null, so the next run asks again.
	 */
	static String jsonval_category = null;
	JSONArray jsonarr;
	public LoadCategoriesAysnc(LoadCategroiesCallback categroiesCallback,
			Context context) {
		super();
		this.context = context;
		this.categroiesCallback = categroiesCallback;
		// Resolves to <external storage>/<app_folder>/.categories_thumb; the folder is created
		// here so the device pass has a place to read from and the downloads a place to write to.
		categoriesFolderPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ context.getResources().getString(R.string.app_folder)
				+ "/" + ".categories_thumb";
		File file = new File(categoriesFolderPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The order of these calls is the order callbacks arrive in: asset categories, then saved
		// ones, then new server ones. The device pass runs before the server pass so a category
		// already on disk appears as local and is not fetched again.
		Log.d("Cat", "Do In Background");
		loadFromAsset();
		loadFromDevice();
		loadFromServer();
		return null;
	}

	@Override
	protected void onProgressUpdate(CategoryInfo... progress) {
		// Runs on the UI thread; each publishProgress call in this class passes exactly one
		// CategoryInfo, so only the first element is forwarded.
		super.onProgressUpdate(progress);
		categroiesCallback.onCategoryLoaded(progress[0]);
	}

	// Load from Device
	public void loadFromDevice() {
		File categoriesFile = new File(categoriesFolderPath);
		if (categoriesFile.exists()) {
			File files[] = categoriesFile.listFiles();
			for (File eachFile : files) {
				CategoryInfo categoryInfo;
				// The part from the first dot on must be exactly '.png': 'beach.png' passes with
				// the name 'beach', while 'beach.old.png' and the dotless 'layout_thumb' subfolder
				// are skipped.
				String fileName = eachFile.getName();
				// As Long as all categories are '.png'
				if (fileName.contains(".")
						&& fileName.substring(fileName.indexOf("."),
								fileName.length()).equals(".png")) {
					categoryInfo = new CategoryInfo();
					categoryInfo.setThumb(null);
					categoryInfo.setName(fileName.substring(0,
							fileName.indexOf(".")));
					categoryInfo.setUrl(eachFile.getAbsolutePath());
					categoryInfo.fromServer = false;
					File thumPath = new File(categoriesFolderPath + "/"
							+ CATE_THUMB_FOLDER_NAME + "/" + eachFile.getName());
					// A category is listed only if its thumbnail exists in layout_thumb; otherwise
					// the PNG is deleted, so isAlreadyDownloaded reports it missing and the next
					// server pass downloads both files again.
					if (thumPath.exists()) {
						categoryInfo.setThumburl(thumPath.getAbsolutePath());
						publishProgress(categoryInfo);
					} else {
						eachFile.delete();
					}
					Log.d("Cat",
							" Load Device Name "
									+ fileName.substring(0,
											fileName.indexOf("."))
									+ " path "
									+ eachFile.getAbsolutePath()
									+ "Thumb Path " + thumPath.getAbsolutePath());
				}
			}
		} else {
			Log.d("Cat", " File is not Exits ");
		}
	}

	// Load from Assets
	public void loadFromAsset() {
		// Each name must match a drawable resource, whose decoded bitmap becomes the thumbnail;
		// the URL stays null and fromAssets is set for these categories.
		String categoryNames[] = { "emoji", "mix" };
		if (categoryNames != null) {
			CategoryInfo categoryInfo;
			for (int i = 0; i < categoryNames.length; i++) {
				int imageResId = context.getResources().getIdentifier(
						categoryNames[i],
						"drawable", context.getPackageName());
				categoryThumb = BitmapFactory.decodeResource(
						context.getResources(), imageResId);
				categoryInfo = new CategoryInfo();
				categoryInfo.setThumb(categoryThumb);
				categoryInfo.setName(categoryNames[i]);
				categoryInfo.setUrl(null);
				categoryInfo.fromAssets = true;
				publishProgress(categoryInfo);
				Log.d("Cat", "Load Asset " + categoryNames[i]);
			}
		}
	}

	// Load from Server
	public void loadFromServer() {
		// Getting from server
		if (jsonval_category == null)
			jsonval_category = RequestToServer.requestServer(
					context.getApplicationContext(), context.getResources()
							.getString(R.string.category_thumb_url)
							+ "?category_type=category");
		Log.d("Cat", "jsonValue " + jsonval_category);
		if (jsonval_category != null) {
			try {
				// Expects an object with a 'category' array whose entries each carry 'source',
				// 'thumb' and 'server_name'. A missing key throws JSONException, which ends the
				// loop and skips the remaining entries.
				JSONObject object = new JSONObject(jsonval_category);
				jsonarr = object.getJSONArray("category");

				for (int j = 0; j < jsonarr.length(); j++) {
					JSONObject jo = (JSONObject) jsonarr.get(j);
					String source = jo.getString("source");
					String thumburl = jo.getString("thumb");
					String server_name = jo.getString("server_name");
					CategoryInfo categoryInfo = new CategoryInfo();

					categoryInfo.setName(server_name);
					categoryInfo.setUrl(source);
					categoryInfo.fromServer = true;
					categoryInfo.setThumburl(thumburl);
					categoryInfo.setServerName(server_name);
					Log.d("Cat", "Name " + server_name + " source " + source
							+ " thumb " + thumburl + " server_name "
							+ server_name);

					// Only categories whose '<server_name>.png' is not yet in the folder are
					// published and fetched. The full image goes into categoriesFolderPath and the
					// thumbnail into layout_thumb, both under the same file name, which is what
					// loadFromDevice looks for.
					if (isAlreadyDownloaded(categoriesFolderPath, server_name
							+ ".png") == false) {
						publishProgress(categoryInfo);
						new DownloadAsyncTask(categoriesFolderPath, server_name,
								source).execute();
						new DownloadAsyncTask(categoriesFolderPath + "/"
								+ CATE_THUMB_FOLDER_NAME, server_name, thumburl)
								.execute();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Downloads one URL to '<localPath>/<name>.png' in its own background task; the boolean from
	 * downloadResources is not passed on anywhere.
	 */
	class DownloadAsyncTask extends AsyncTask<Void, Void, Void> {

		String localPath;
		String name;
		String url;

		DownloadAsyncTask(String localPath, String name, String url) {
			this.localPath = localPath;
			this.name = name + ".png";
			this.url = url;
		}

		@Override
		protected Void doInBackground(Void... params) {
			downloadResources(localPath, name, url);
			return null;
		}

		/**
		 * Streams the response body into the file in 1 KB chunks and returns true only when the
		 * byte count equals the Content-Length. When the server sends no length, getContentLength
		 * gives -1 and the result is false even after a full copy.
		 */
		Boolean downloadResources(String localPath, String name, String murl) {
			File written = null;
			try {
				int downloadedSize = 0;
				int totalSize = 0;
				Log.d("DownloadResourcesAsync", "url " + murl);
				URL url = new URL(murl);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				// Start the Connection
				urlConnection.connect();
				File folder = new File(localPath);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				File file = new File(folder, name);
				// Rejects names whose canonical path leaves the folder; for example, a server_name
				// of '../x' resolves to the parent folder, so nothing is written and false is
				// returned.
				if (!file.getCanonicalPath().startsWith(
						folder.getCanonicalPath() + File.separator)) {
					urlConnection.disconnect();
					return false;
				}
				written = file;
				if (file.createNewFile()) {
					file.createNewFile();
				}
				FileOutputStream fileOutput = new FileOutputStream(file);
				InputStream inputStream = urlConnection.getInputStream();
				totalSize = urlConnection.getContentLength();
				downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0; // used to store a temporary size of the
										// buffer

				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					Log.i("Progress:", "downloadedSize:" + downloadedSize
							+ "totalSize:" + totalSize);
				}
				// close the output stream when complete //
				fileOutput.close();
				inputStream.close();
				urlConnection.disconnect();
				if (downloadedSize == totalSize)
					return true;

			} catch (final MalformedURLException e) {
				e.printStackTrace();

			} catch (final IOException e) {
				e.printStackTrace();
				// a partial or empty file would pass for a finished download on the next run
				if (written != null)
					written.delete();
			}
			return false;
		}

	}

	/**
	 * Checks only that the file exists, not its size or whether its download finished.
	 */
	public boolean isAlreadyDownloaded(String path, String name) {
		File file = new File((path + "/" + name));
		if (file.exists())
			return true;
		else
			return false;
	}

}
