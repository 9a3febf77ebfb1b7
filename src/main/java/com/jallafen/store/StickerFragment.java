/*
 * Shows the sticker store: a list of categories filled in as a background loader reports them, and
 * a bottom dialog that tracks one item's download. Download tasks drive the dialog through the
 * PIPZipFileDownloadedCallback methods. The first progress call shows the dialog and locks its
 * progress bar, and later calls update the bar and the percentage text. The completion call stores
 * the item and turns the bar into an Apply button that broadcasts STICKER_ACTION. context is set
 * in onAttach and is needed by both the completion path and the Apply click.
 */
package com.jallafen.store;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public class StickerFragment extends Fragment implements LoadRowItemCallback, PIPZipFileDownloadedCallback {

    StoreAdapter storeAdapter;
    ListView listView;
    ArrayList<StoreCategory> storeCategoryArrayList;
    Context context;
    ProgressBar loadingProgress;
    ProgressBar progressBar;
    RowItem rowItem;
    TextView progressText;
    Dialog download_dailog;
    RelativeLayout downloadLayout;
    private ImageView thumb_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.sticker_fragment, container, false);

        storeCategoryArrayList = new ArrayList<StoreCategory>();

        listView = (ListView) view.findViewById(R.id.list_view);
        storeAdapter = new StoreAdapter(getActivity().getApplicationContext(), storeCategoryArrayList, this);
        listView.setAdapter(storeAdapter);

        // The dialog can't be dismissed by back or an outside touch; only the close button
        // dismisses it, and the next download's first progress call shows it again.
        download_dailog = new Dialog(getActivity());
        download_dailog.setCanceledOnTouchOutside(false);
        download_dailog.setCancelable(false);
        download_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = download_dailog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;

        // The dialog is anchored to the bottom at full screen width, with a transparent window so
        // only the layout's own shapes show.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = screenWidth;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        download_dailog.setContentView(R.layout.codelibs_download_layout);
        ImageButton close_button = (ImageButton) download_dailog.findViewById(R.id.close_btn);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download_dailog.dismiss();
            }
        });
        thumb_view = (ImageView) download_dailog.findViewById(R.id.thumb_view);
        loadingProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar = (ProgressBar) download_dailog.findViewById(R.id.progressBar_download);
        progressText = (TextView) download_dailog.findViewById(R.id.progress_text);
        loadingProgress.setVisibility(View.VISIBLE);
        // The loader runs on the thread pool, and each category it loads arrives through
        // onRowItemLoaded.
        new LoadRowItemAsynchTask(getActivity().getApplicationContext(), "sticker", this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Log.d("Tag", "On create Sticker");

        downloadLayout = (RelativeLayout) download_dailog.findViewById(R.id.download_layout);

        // The bar acts as Apply only after a completed download has stored rowItem; until then it
        // is unclickable, and rowItem may be null.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rowItem != null && context != null) {
                    Intent stickerIntent = new Intent(RowItemAdapter.STICKER_ACTION);
                    stickerIntent.putExtra("name", rowItem.getName());
                    context.sendBroadcast(stickerIntent);
                }
            }
        });

        return view;
    }

    public static StickerFragment newInstance(String text) {
        return new StickerFragment();
    }

    @Override
    public void onRowItemLoaded(StoreCategory storeCategory) {
        // Categories accumulate one call at a time, and the loading spinner hides on the first
        // call.
        storeCategoryArrayList.add(storeCategory);
        loadingProgress.setVisibility(View.GONE);
        storeAdapter.setStoreCategoriesArrayList(storeCategoryArrayList);
        Log.d("OnRowItemLoaded", "rowitem " + storeCategory.getCategoryName());
        storeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onZipFileDownloadedCallback(RowItem rowItem) {
        try {
            // mkdirs creates every missing folder on this path, so download.txt ends up as a
            // directory inside the sticker's folder; failures are only printed.
            File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + context.getResources().getString(R.string.app_folder) + "/."
                    + "sticker" + "/" + rowItem.getName() + "/download.txt");
            newFile.mkdirs();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The item kept here is the one the Apply click broadcasts.
        this.rowItem = rowItem;
        progressText.setText("Apply");
        progressBar.setClickable(true);
    }

    @Override
    public void onZipDownloadingCallback(int progress, boolean checkVisibility) {
        // A true checkVisibility with a hidden dialog marks the start of a download: the dialog
        // opens, Apply is disabled, and the thumbnail comes from the static thumbUrl of the most
        // recently built PipDownlaodZipAsyncTask.
        if (checkVisibility && !download_dailog.isShowing()) {
            download_dailog.show();
            download_dailog.show();
            progressBar.setClickable(false);
            Glide.with(this).load(PipDownlaodZipAsyncTask.thumbUrl)
                    .placeholder(R.drawable.background_draw)
                    .into(thumb_view);
        }
        // For example, progress 25 sets the bar to 25 and the text to "25%", which also replaces
        // any earlier Apply text.
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity context is kept for the resource lookups and broadcasts in the callbacks
        // and the Apply click.
        this.context = context;
    }

}
