/*
 * Renders a preview of one source bitmap through every available filter on a background thread and
 * hands each result to a ThumbCallback. loadThumb walks four groups in a fixed order, each taking
 * consecutive positions: 19 built-in filters at 0–18, 13 lookup-table filters at 19–31, filters
 * read from folders on external storage from 32, then the filter list's GPUImage types after
 * those. Each render goes through the one shared FilterGPUImage, is stored in the disk cache under
 * "filter" plus its position, and is published so onProgressUpdate can forward it on the main
 * thread. getCacheBitmap replays stored thumbnails by position instead of rendering them.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.jallafen.R;
import com.jallafen.store.CustomComparator;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.FilterGPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadThumbAsync extends AsyncTask<Void, Holder, Void> {

    Context context;
    ThumbCallback callback;
    GPUImageFilterTools.FilterList filterList;
    Bitmap tempthumb;
    Bitmap thumb;
    WeakReference<Bitmap> bitmapWeakReference;
    FilterGPUImage mGPUImage;
    boolean isrunning = true;
    String filterType;
    /**
     * Holds rendered thumbnails keyed by convertToString of "filter" plus the position, so
     * getCacheBitmap can find them by position alone.
     */
    private DualCache<Bitmap, byte[]> diskCache;
    /**
     * Number of entries in the device filter folder; static so ThumbAdapter can tell which
     * positions are device filters. The constructor resets it to 0 and only loadFromDevice sets
     * it, so a fresh instance counts no device filters until that has run.
     */
    public static int size = 0;
    /**
     * Running position shared with loadFromDevice, which sets it to 31 and increments it before
     * each use so device filters start at 32.
     */
    int position;
    String filterName;
    /**
     * Lookup-table images for the second group; index i is published at position i + 19.
     */
    int[] filter_ID = {R.drawable.look_up1, R.drawable.look_up2, R.drawable.look_up3, R.drawable.look_up4, R.drawable.look_up5,
            R.drawable.look_up6, R.drawable.look_up7, R.drawable.look_up8, R.drawable.look_up9, R.drawable.look_up10,
            R.drawable.look_up11, R.drawable.look_up12, R.drawable.look_up13};

    /**
     * Labels for positions 0–31: the built-in loop reads index i and the lookup loop reads i + 19,
     * so the array must hold 19 + filter_ID.length entries.
     */
    String[] name = {"Normal", "Beautify", "Amaro", "Rise", "Hudson", "XproII", "Serria", "Lomofi", "EarlyBird",
            "Sutro", "Toaster", "Brannan", "Inkwell", "Walden", "Hefe", "Valencia", "NasheVille", "1977",
            "LordKelvin", "Filter 1", "Filter 2", "Filter 3", "Filter 4", "Filter 5", "Filter 6", "Filter 7", "Filter 8",
            "Filter 9", "Filter 10", "Filter 11", "Filter 12", "Filter 13"};

    @Override
    protected void onPreExecute() {
        if (isCancelled()) {

        }
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        isrunning = false;
        super.onCancelled();
    }

    public LoadThumbAsync(Context context, ThumbCallback callback, Bitmap thumbs, DualCache<Bitmap, byte[]> diskCache) {
        this.callback = callback;
        this.thumb = thumbs;
        bitmapWeakReference = new WeakReference<Bitmap>(thumb);
        mGPUImage = new FilterGPUImage(context);
        this.context = context;
        this.diskCache = diskCache;
        // Only the returned FilterList is used, by the GPUImage loop and by getCacheBitmap's
        // count; the listener passed here does nothing.
        filterList = GPUImageFilterTools.showDialog(context, new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
            @Override
            public void onGpuImageFilterChosenListener(GPUImageFilter filter) {

            }
        });
        // Resets the shared device count so the positions and the adapter's ranges start from no
        // device filters.
        size = 0;

    }

    @Override
    protected Void doInBackground(Void... bitmaps) {
        Log.d("Tag", "Load Thumb is called");
        loadThumb();
        return null;
    }

    /**
     * Runs the four render groups in order; the order matters because the GPUImage positions
     * depend on size, which loadFromDevice sets.
     */
    public void loadThumb() {

        int filterTypeInstaInt;

        Holder holderTemp;
        for (int i = 0; i < 19; i++) {
            holderTemp = new Holder();
            // When the weak reference has been cleared, it is rebuilt from the strong thumb field.
            if (bitmapWeakReference.get() != null) {
                holderTemp.thumb = bitmapWeakReference.get();
            } else {
                bitmapWeakReference = new WeakReference<Bitmap>(thumb);
                holderTemp.thumb = bitmapWeakReference.get();
            }
            // Position 1 is the beauty filter; the rest map to FilterHelper types with a shift: i
            // = 0 uses type 0, i = 2 uses type 1 and i = 18 uses type 17.
            if (i != 1) {
                if (i == 0) {
                    filterTypeInstaInt = 0;
                } else {
                    filterTypeInstaInt = i - 1;
                }
                InstaFilter instaFilter = FilterHelper.getFilter(context, filterTypeInstaInt);
                mGPUImage.setImage(holderTemp.thumb);
                mGPUImage.setFilter(instaFilter);
            } else {
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageBeautyFilter());
                GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
                mGPUImage.setImage(holderTemp.thumb);
                mGPUImage.setFilter(filterGroup);
            }
            mGPUImage.requestRender();
            // holderTemp.thumb is replaced by the rendered result; the next pass takes the source
            // again from the weak reference.
            holderTemp.thumb = mGPUImage.getBitmapWithFilterApplied();
            position = i;
            holderTemp.position = i;
            holderTemp.name = name[i];
            // Keys here run from "filter0" to "filter18"; a key already in the cache keeps its old
            // bitmap.
            addBitmapToCache("filter" + position, holderTemp.thumb);
            publishProgress(holderTemp);
            Log.d("LoadThumb", "Insta " + position);

        }
        Log.d("Thumb", "Insta " + position);

        for (int i = 0; i < filter_ID.length; i++) {
            Holder holder = new Holder();
            if (bitmapWeakReference.get() != null) {
                holder.thumb = bitmapWeakReference.get();
            } else {
                holder.thumb = thumb;
            }

            mGPUImage.setImage(holder.thumb);
            // Every bundled lookup uses the same FilterType; only the decoded drawable differs.
            filterType = "LOOKUP_AMATORKA";
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), filter_ID[i]);
            mGPUImage.setFilter(GPUImageFilterTools.createCustomTypeFilter(context,
                    GPUImageFilterTools.FilterType.valueOf(filterType.toUpperCase()),
                    bitmap));
            mGPUImage.requestRender();
            holder.thumb = mGPUImage.getBitmapWithFilterApplied();
            Log.d("Tag", "IndexFilter 18" + i);
            // i = 0 becomes position 19 and i = 12 becomes position 31, the last entry of name.
            position = i + 19;
            holder.position = position;
            addBitmapToCache("filter" + position, holder.thumb);
            holder.name = name[position];
            Log.d("LoadThumb", "Custom " + position);
            publishProgress(holder);
        }
        Log.d("Thumb", "Custom " + position + " " + filter_ID.length);

        // Must run before the GPUImage loop, whose positions start after size.
        loadFromDevice();
        Log.d("Thumb", "Device " + position);
        for (int i = 0; i < filterList.filters.size(); i++) {
            Holder holder = new Holder();
            if (bitmapWeakReference.get() != null) {
                holder.thumb = bitmapWeakReference.get();
            } else {
                holder.thumb = thumb;
            }

            mGPUImage.setImage(holder.thumb);
            mGPUImage.setFilter(GPUImageFilterTools.createFilterForType(context, filterList.filters.get(i)));
            mGPUImage.requestRender();
            holder.thumb = mGPUImage.getBitmapWithFilterApplied();

            // GPUImage filters come after the built-in and device filters
            position = size + 32 + i;
            holder.position = position;
            holder.name = filterList.filters.get(i).name();
            addBitmapToCache("filter" + position, holder.thumb);
            filterName = null;
            Log.d("LoadThumb", "GPUImage " + position);
            publishProgress(holder);
        }
    }

    /**
     * Treats each entry in the .filter folder under the app folder on external storage as one
     * filter: its source.jpg is the lookup image and its info.json gives the name and filter type.
     */
    public void loadFromDevice() {
        File mainFile;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder) + "/.filter";
        mainFile = new File(path);
        position = 31;
        // If the folder is absent nothing is published here and size stays 0.
        if (mainFile.exists()) {
            File files[] = mainFile.listFiles();
            // null when the path is a file or cannot be listed: no device filters then
            if (files == null)
                files = new File[0];
            ArrayList<File> arrayList = new ArrayList<>(Arrays.asList(files));
            // Sorting fixes which position each folder receives, and so which cache key its
            // thumbnail is stored under.
            Collections.sort(arrayList, new CustomComparator());

            for (File f : arrayList) {

                Holder holder = new Holder();
                holder.thumb = thumb;

                String name = f.getName();
                String pathSource = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder) + "/.filter/" + name + "/" + "source.jpg";
                Bitmap bitmap = BitmapFactory.decodeFile(pathSource);
                // readJson writes filterName and filterType as fields; whatever it cannot read
                // keeps the previous folder's value, or for the first folder a null name and the
                // LOOKUP_AMATORKA type set by the lookup loop.
                readJson(path + "/" + name + "/info.json");
                mGPUImage.setImage(holder.thumb);
                // valueOf needs filter_type to match a FilterType constant after upper-casing,
                // e.g. "lookup_amatorka"; any other text throws IllegalArgumentException, which is
                // not caught here.
                mGPUImage.setFilter(GPUImageFilterTools.createCustomTypeFilter(context,
                        GPUImageFilterTools.FilterType.valueOf(filterType.toUpperCase()),
                        bitmap));
                mGPUImage.requestRender();
                holder.thumb = mGPUImage.getBitmapWithFilterApplied();
                position++;
                holder.position = position;
                holder.name = filterName;
                addBitmapToCache("filter" + position, holder.thumb);
                // Passes the folder name, not the name from info.json, together with the type.
                callback.addFilterInformation(f.getName(), filterType);
                Log.d("LoadThumb", "Device " + position);
                publishProgress(holder);
            }
            // Counted from the listing, so every entry, plain files included, adds one to size,
            // matching the one position each gets in the loop.
            size = files.length;
        }
    }

    /**
     * Reads the whole file into one buffer sized by available(), decodes it as UTF-8 and sets
     * filterName from "name" and filterType from "filter_type"; a missing file returns early and
     * read or parse errors are only logged.
     */
    public void readJson(String Path) {
        InputStream is = null;
        try {
            is = new FileInputStream(new File(Path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("LoadAsset", "Exception  " + e.getMessage());
        }
        if (is == null) {
            return;
        }
        try {
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONObject info = new JSONObject(json);
            filterName = info.getString("name");
            filterType = info.getString("filter_type");

        } catch (IOException ex) {
            Log.d("LoadAsset", "Exception  " + ex.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("LoadAsset", "Exception  " + e.getMessage());
        }
    }

    @Override
    protected void onProgressUpdate(Holder... values) {
        super.onProgressUpdate(values);
        // Runs on the main thread and forwards only the first holder, which matches the single
        // holder each publishProgress call passes.
        callback.onThumbLoaded(values[0].thumb, values[0].position, values[0].name);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs once, after every published thumbnail has reached the callback.
        callback.onFinished(size);
    }

    /**
     * A null key yields the bundled sample drawable instead of a lookup; otherwise the key is
     * normalized and null comes back when there is no cache or no entry.
     */
    private Bitmap getBitmapFromCache(String key) {
        Bitmap bitmap = null;
        if (key == null) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.sample);
        } else {
            String key_in_string = convertToString(key);
            if (diskCache != null) {
                bitmap = diskCache.get(key_in_string);
            }
            return bitmap;
        }
    }

    /**
     * Normalizes a cache key: '.', '/' and ':' become '_', then everything is lower-cased, so
     * "Filter.A/b" becomes "filter_a_b". Keys over 64 characters are cut to 62, while keys of 63
     * or 64 are kept whole.
     */
    public String convertToString(String url_in_string) {
        String key = url_in_string;
        key = key.replace(".", "_");
        key = key.replace("/", "_");
        key = key.replace(":", "_");
        key = key.toLowerCase();
        if (key.length() > 64) {
            key = key.substring(0, 62);
        }
        return key;
    }

    /**
     * Writes only when no entry exists for the key, so an earlier thumbnail stored under the same
     * position is never replaced.
     */
    private void addBitmapToCache(String url_in_string, Bitmap bitmap) {
        Bitmap cacheBitmap = getBitmapFromCache(url_in_string);
        if (cacheBitmap == null) {
            String key = convertToString(url_in_string);
            diskCache.put(key, bitmap);
        }
    }

    /**
     * Publishes every cached thumbnail for the insta, lookup, device and GPUImage counts: 19 + 13
     * + size + filter list size. Any missing key clears the thumb list and makes the method return
     * true. Cached holders carry no name.
     */
    public boolean getCacheBitmap() {
        boolean loadThumb = false;
        for (int i = 0; i < FilterHelper.FILTER_NUM + 1 + filter_ID.length + size + filterList.filters.size(); i++) {
            Bitmap bitmap = getBitmapFromCache("filter" + i);
            Holder holder = new Holder();
            if (bitmap != null) {
                holder.thumb = bitmap;
                holder.position = i;
                publishProgress(holder);

            } else {
                loadThumb = true;
                // clearThumbList is called once per missing key, and the loop keeps publishing
                // later cached entries after a clear.
                callback.clearThumbList();
            }
        }
        return loadThumb;
    }

}
