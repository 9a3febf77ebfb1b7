/*
 * Builds one pager page per category, each with a title, a sticker grid and a download area, and
 * fetches missing sticker packs on request. Asset categories list their files from the asset
 * folder; local categories list thumbnail files under external storage and show the download area
 * only when none exist; server categories always show it. The apply button starts a zip download
 * with this adapter as callback, and onZipFileDownloadedCallback reaches the page again through
 * the view stored in the category's object field to give its grid a fresh list. File lists are
 * written back into the shared CategoryInfo entries, which the grid adapters then read.
 */
package com.as.pip.photo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallafen.store.CategoryInfo;
import com.jallafen.store.DownloadZipAsyncTask;
import com.jallafen.store.ZipFileDownloadedCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter implements ZipFileDownloadedCallback {
    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Only the most recently created grid adapter is kept here; each page's GridView holds its
     * own.
     */
    StickerItemAdapter stickerItemAdapter;
    ArrayList<CategoryInfo> categoryInfoArrayList;
    ArrayList<ViewHolder> holderArrayList;
    public ViewPagerAdapter(Context context, ArrayList<CategoryInfo> categoryInfoArrayList) {
        this.categoryInfoArrayList=categoryInfoArrayList;
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categoryInfoArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Log.d("Cat","categoryInfoArrayList "+categoryInfoArrayList.size() );
        // Works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.itemgridlayout, container, false);
        final ViewHolder holder=new ViewHolder(itemView);
        // Underscores become spaces and the first letter is upper-cased, so "love_pack" becomes
        // "Love pack"; an empty name would make substring throw.
        String name=categoryInfoArrayList.get(position).getName().replace("_"," ");
        name=(name.substring(0,1).toUpperCase())+(name.substring(1));
        holder.title.setText(name);
        holder.progressBar.setTag(position);

        // Stays empty unless the asset listing succeeds, and feeds only the log line below.
        String[] fileList={};
        if(categoryInfoArrayList.get(position).fromAssets) {
            try {
                // Asset packs need no download, so the download area is hidden before listing.
                holder.downloadLayout.setVisibility(View.GONE);
                fileList = mContext.getResources().getAssets().list(categoryInfoArrayList.get(position).getName());
                categoryInfoArrayList.get(position).setFileList(fileList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(categoryInfoArrayList.get(position).fromServer){
            // Server categories show the download area and a remote preview without listing any
            // files; the grid then uses whatever file list the entry already holds.
            holder.downloadLayout.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(categoryInfoArrayList.get(position).getThumburl()).into(holder.imageView);
            Log.d("Cat","Path Thumb"+categoryInfoArrayList.get(position).getThumburl() );

        }
        else{
            String[] fileListLocal = listThumbFiles(categoryInfoArrayList.get(position).getName());
            categoryInfoArrayList.get(position).setFileList(fileListLocal);
            // An empty thumb folder means the pack is not on the device yet, so the download area
            // is shown with a preview loaded from the local thumb path.
            if(categoryInfoArrayList.get(position).getFileList().length==0){
                holder.downloadLayout.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(new File(categoryInfoArrayList.get(position).getThumburl())).into(holder.imageView);
            }else{
                holder.downloadLayout.setVisibility(View.GONE);
            }

        }

        holder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both zip URLs are rebuilt on each tap from string resources and the category
                // name, ending in /source.zip and /thumb.zip.
                categoryInfoArrayList.get(position).setStickers_zip_url(mContext.getResources().getString(R.string.sticker_source_url)+"/"+categoryInfoArrayList.get(position).getName()+"/source.zip");
                categoryInfoArrayList.get(position).setStickers_thumb_zip_url(mContext.getResources().getString(R.string.sticker_thumb_url)+"/"+categoryInfoArrayList.get(position).getName()+"/thumb.zip");
                Log.d("Cat","Thumb Url "+categoryInfoArrayList.get(position).getStickers_thumb_zip_url()+" Sticker Url "+ categoryInfoArrayList.get(position).getStickers_zip_url());
                if(isNetworkAvailable()) {
                    // The download area is hidden as soon as the task starts; without a connection
                    // only a toast appears and nothing else changes.
                    holder.downloadLayout.setVisibility(View.GONE);
                    // Passing this adapter lets the task report back through
                    // onZipFileDownloadedCallback.
                    DownloadZipAsyncTask d = new DownloadZipAsyncTask(mContext, categoryInfoArrayList.get(position),holder.progressBar, true, ViewPagerAdapter.this);
                    d.execute(new CategoryInfo[]{categoryInfoArrayList.get(position)});
                }else{
                    Toast.makeText(mContext,"No Internet Connnection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        Log.d("Cat", "load asset file Size " + fileList.length + " path ");

        // Reads the entry's fileList field, so the grid shows whatever list the branches above
        // stored on it.
        stickerItemAdapter = new StickerItemAdapter(mContext, categoryInfoArrayList.get(position).fileList,categoryInfoArrayList.get(position).getName(),categoryInfoArrayList.get(position).fromAssets);
        holder.gridView.setAdapter(stickerItemAdapter);
        container.addView(itemView);

        // Kept so onZipFileDownloadedCallback can find this page's GridView later.
        categoryInfoArrayList.get(position).object=itemView;

        return itemView;
    }
    private static class ViewHolder {
        GridView gridView;
        ImageView imageView;
        ImageButton applyButton;
        TextView title;
        ProgressBar progressBar;
        LinearLayout downloadLayout;
        public ViewHolder(View view) {
            gridView = (GridView) view.findViewById(R.id.gridView);
            imageView = (ImageView) view.findViewById(R.id.downloadimage);
            title = (TextView) view.findViewById(R.id.categoryName);
            downloadLayout = (LinearLayout) view.findViewById(R.id.downloadlayout);
            applyButton=(ImageButton) view.findViewById(R.id.apply);
            progressBar=(ProgressBar) view.findViewById(R.id.progress);
               }
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page root from itemgridlayout must be a RelativeLayout, or this cast throws.
        container.removeView((RelativeLayout) object);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onZipFileDownloadedCallback(CategoryInfo categoryInfo) {
        String[] fileList = listThumbFiles(categoryInfo.getName());
        // indexOf finds the entry by equals, so the category must still be in the list, or get(-1)
        // throws.
        categoryInfoArrayList.get(categoryInfoArrayList.indexOf(categoryInfo)).setFileList(fileList);

        // Uses the page view that instantiateItem saved in the category's object field.
        GridView gridView=(GridView) ((View)categoryInfo.object).findViewById(R.id.gridView);

        stickerItemAdapter = new StickerItemAdapter(mContext,fileList,categoryInfo.getName(),categoryInfo.fromAssets );
        gridView.setAdapter(stickerItemAdapter);
        Log.d("Cat", " callback Name " + categoryInfo.getName());
    }
    public String[] listThumbFiles(String  name){
        // For name "Love" the path is the external storage root, then the app folder string, then
        // .love/thumb/; the leading dot marks the folder hidden by file-system convention.
        String sticker_thumb_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getResources().getString(R.string.app_folder) + "/."+name.toLowerCase()+"/thumb/";

        Log.d("Cat", " SetFile Path " + sticker_thumb_path);
        File dir = new File(sticker_thumb_path);
        String[] fileList = {};


        // Returns an empty array when the folder is missing or listFiles returns null; otherwise
        // every entry's absolute path, directories included, in listFiles order.
        if (dir.exists()){
            File[] allFiles = dir.listFiles();

            if (allFiles != null) {
                fileList = new String[allFiles.length];
                int count=0;
                for (File file : allFiles) {
                    fileList[count]=file.getAbsolutePath();
                    Log.d("Cat", " File Name " + file.getAbsolutePath());
                    count++;
                }
            }
        }
        return fileList;
    }
}
