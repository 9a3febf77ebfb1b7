/*
 * Shows the picture-in-picture part of the store as a category list, and drives a bottom dialog
 * that tracks one download at a time. onCreateView sets up the list, the dialog and the load task
 * for type "pip". The task then feeds categories to onRowItemLoaded, and the download callbacks
 * update the same dialog. Once a download ends, the progress bar acts as an Apply button that
 * broadcasts RowItemAdapter.PIP_ACTION with the item name through the context saved in onAttach.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallafen.R;

import java.io.File;
import java.util.ArrayList;

public class PIPFragment extends Fragment implements LoadRowItemCallback, PIPZipFileDownloadedCallback {
    /**
     * Saved in onAttach; the Apply click checks it for null first.
     */
    Context context;
    StoreAdapter storeAdapter;
    ArrayList<StoreCategory> storeCategoryArrayList;
    ListView listView;
    ProgressBar progressBar, loadingProgress;
    Dialog download_dailog;
    TextView progressText;

    private ImageView thumb_view;
    /**
     * Filled only by onZipFileDownloadedCallback; until then the Apply click is ignored.
     */
    RowItem rowItem;
    RelativeLayout applyButton, downloadLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.pip_fragment, container, false);
        storeCategoryArrayList = new ArrayList<>();

        listView = (ListView) view.findViewById(R.id.list_view);
        loadingProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        // This list object is the adapter's data, so later additions show once
        // notifyDataSetChanged runs.
        storeAdapter = new StoreAdapter(getActivity().getApplicationContext(), storeCategoryArrayList, this);
        listView.setAdapter(storeAdapter);
        download_dailog = new Dialog(getActivity());
        download_dailog.setCanceledOnTouchOutside(false);
        // The dialog ignores back presses and outside taps; the close button is its only way to
        // close.
        download_dailog.setCancelable(false);

        download_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = download_dailog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        wlp.gravity = Gravity.BOTTOM;
        // The window spans the whole screen width at the bottom, and its transparent background
        // leaves only the layout visible.
        wlp.width = screenWidth;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        download_dailog.setContentView(R.layout.codelibs_download_layout);
        ImageButton close_button = (ImageButton) download_dailog.findViewById(R.id.close_btn);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download_dailog.dismiss();
            }
        });

        thumb_view = (ImageView) download_dailog.findViewById(R.id.thumb_view);
        progressBar = (ProgressBar) download_dailog.findViewById(R.id.progressBar_download);
        progressText = (TextView) download_dailog.findViewById(R.id.progress_text);
        // Hidden again by the first onRowItemLoaded call; it stays visible if loading fails.
        loadingProgress.setVisibility(View.VISIBLE);
        downloadLayout = (RelativeLayout) download_dailog.findViewById(R.id.download_layout);
        // Runs on the shared thread pool instead of the default serial AsyncTask queue, so it does
        // not wait behind other tasks.
        new LoadRowItemAsynchTask(getActivity().getApplicationContext(), "pip", this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Log.d("Tag", "On create PIP");

        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowItem != null) {

                    if (context != null) {
                        Intent intent = new Intent(RowItemAdapter.PIP_ACTION);
                        intent.putExtra("name", rowItem.getName());
                        context.sendBroadcast(intent);
                    }
                }
            }
        });

        return view;
    }

    public static PIPFragment newInstance(String text) {
        return new PIPFragment();
    }

    @Override
    public void onRowItemLoaded(StoreCategory storeCategory) {
        // Categories are appended one per call in the order the task parsed them; the adapter
        // already holds this list.
        storeCategoryArrayList.add(storeCategory);

        storeAdapter.setStoreCategoriesArrayList(storeCategoryArrayList);
        loadingProgress.setVisibility(View.GONE);

        Log.d("OnRowItemLoaded", "rowitem " + storeCategory.getCategoryName() + " size " + storeCategory.getRowItemArrayList().size());

        storeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onZipFileDownloadedCallback(RowItem rowItem) {
        try {
            // Creating every folder on this path, ending in a folder named download.txt, also
            // creates <app_folder>/.pip/<name>, which isResourceDownloaded later finds.
            File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder) + "/."+"pip"+"/" + rowItem.getName() + "/" + "download.txt");

            newFile.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.rowItem = rowItem;
        progressText.setText("Apply");
        // The bar becomes tappable only now, and its text reads "Apply" instead of a percentage.
        progressBar.setClickable(true);
    }

    @Override
    public void onZipDownloadingCallback(int percentage, boolean isDownloaded) {
        // The dialog opens on a call with isDownloaded true while it is closed. The thumbnail URL
        // is read from PipDownlaodZipAsyncTask's static field and cached by Glide on disk in both
        // original and resized form.
        if (isDownloaded && !download_dailog.isShowing()) {
            download_dailog.show();
            // Blocks Apply taps until onZipFileDownloadedCallback re-enables them.
            progressBar.setClickable(false);
            Glide.with(this).load(PipDownlaodZipAsyncTask.thumbUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.background_draw).into(thumb_view);
        }

        progressBar.setProgress(percentage);
        // A value of 75, for example, fills the bar to 75 and shows "75%".
        progressText.setText(percentage + "%");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
