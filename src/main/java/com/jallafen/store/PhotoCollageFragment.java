/*
 * Lists photo collage categories from the store and runs a bottom download dialog for the chosen
 * item. onCreateView wires the list to a shared category list, prepares the dialog and starts
 * LoadRowItemAsynchTask with type "photo_collage". Categories arrive in onRowItemLoaded, while
 * onZipDownloadingCallback and onZipFileDownloadedCallback move the dialog from a percentage bar
 * to an Apply button. A tap on Apply broadcasts RowItemAdapter.Collage_ACTION with the item name
 * through the context kept from onAttach.
 */
package com.jallafen.store;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallafen.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoCollageFragment extends Fragment implements LoadRowItemCallback,PIPZipFileDownloadedCallback {

    StoreAdapter storeAdapter;
    ArrayList<StoreCategory> storeCategoryArrayList;
    ListView listView;
    ProgressBar progressBar,loadingProgress;
    Dialog download_dailog;
    TextView progressText;

    private ImageView thumb_view;
    /**
     * The item from the latest finished download; null until then, so Apply does nothing.
     */
    RowItem rowItem;
    RelativeLayout applyButton,downloadLayout;
    /**
     * Assigned in onAttach and checked for null by the Apply click.
     */
    Context context;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view=inflater.inflate(R.layout.collage_fragment,container,false);
        storeCategoryArrayList=new ArrayList<>();

        listView=(ListView)view.findViewById(R.id.list_view);

        // The adapter and this fragment share storeCategoryArrayList, so new categories appear
        // after notifyDataSetChanged.
        storeAdapter=new StoreAdapter(getActivity().getApplicationContext(),storeCategoryArrayList,this);
        listView.setAdapter(storeAdapter);
        download_dailog = new Dialog(getActivity());
        download_dailog.setCanceledOnTouchOutside(false);
        // Back presses and outside taps cannot close the dialog; only close_btn dismisses it.
        download_dailog.setCancelable(false);
        loadingProgress = (ProgressBar) view.findViewById(R.id.progressBar);

        download_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = download_dailog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        wlp.gravity = Gravity.BOTTOM;
        // Spans the screen width at the bottom over a transparent background.
        wlp.width = screenWidth;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        download_dailog.setContentView(R.layout.codelibs_download_layout);
        ImageButton close_button = (ImageButton)download_dailog.findViewById(R.id.close_btn );
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download_dailog.dismiss();
            }
        });

        thumb_view = (ImageView)download_dailog.findViewById(R.id.thumb_view);
        progressBar = (ProgressBar)download_dailog.findViewById(R.id.progressBar_download);
        progressText = (TextView)download_dailog.findViewById(R.id.progress_text);
        downloadLayout = (RelativeLayout)download_dailog.findViewById(R.id.download_layout);
        // Visible until the first category is delivered; a failed request leaves it showing.
        loadingProgress.setVisibility(View.VISIBLE);

        // The thread pool executor lets this task start even while other AsyncTasks are running.
        new LoadRowItemAsynchTask(getActivity().getApplicationContext(),"photo_collage",this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Log.d("Tag","On create Filter");
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowItem != null) {

                    if (context != null) {
                        Intent intent = new Intent(RowItemAdapter.Collage_ACTION);
                        intent.putExtra("name", rowItem.getName());
                        context.sendBroadcast(intent);
                    }
                }
            }
        });
        return view;
    }
    public static PhotoCollageFragment newInstance(String text) {
        return new PhotoCollageFragment();
    }

    @Override
    public void onRowItemLoaded(StoreCategory storeCategory) {
        // One category per call, appended in the order the JSON gives them.
        storeCategoryArrayList.add(storeCategory);
         storeAdapter.setStoreCategoriesArrayList(storeCategoryArrayList);
        loadingProgress.setVisibility(View.GONE);
        Log.d("OnRowItemLoaded","rowitem "+storeCategory.getCategoryName());

         storeAdapter.notifyDataSetChanged();
    }
    @Override
    public void onZipFileDownloadedCallback(RowItem rowItem) {
        try {
            // mkdirs builds every folder on this path, ending in one named download.txt, so
            // <app_folder>/.photo_collage/<name> now exists for isResourceDownloaded to find.
            File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder)+"/."+"photo_collage"+ "/" + rowItem.getName() + "/" + "download.txt");

            newFile.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.rowItem = rowItem;
        progressText.setText("Apply");
        // Only after this can a tap on the bar send the collage broadcast.
        progressBar.setClickable(true);
    }

    @Override
    public void onZipDownloadingCallback(int percentage, boolean isDownloaded) {
        // A call with isDownloaded true opens the dialog if it is closed, disables Apply and loads
        // the thumbnail from PipDownlaodZipAsyncTask's static URL; other calls just update
        // progress.
        if (isDownloaded && !download_dailog.isShowing()) {
            download_dailog.show();
            progressBar.setClickable(false);
            Glide.with(this).load(PipDownlaodZipAsyncTask.thumbUrl).placeholder(R.drawable.background_draw).into(thumb_view);
        }

        progressBar.setProgress(percentage);
        // With 10 the bar shows 10 and the text "10%", until the finished download swaps in
        // "Apply".
        progressText.setText(percentage + "%");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
