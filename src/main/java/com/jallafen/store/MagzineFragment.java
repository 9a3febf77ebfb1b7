/*
 * Shows the magazine part of the store as a list of categories and runs the download dialog for
 * its items. onCreateView builds the list and a full-width dialog docked at the bottom, then
 * starts LoadRowItemAsynchTask with type "magazine", whose categories arrive one by one in
 * onRowItemLoaded. Progress comes through onZipDownloadingCallback, which opens the dialog, and
 * onZipFileDownloadedCallback, which turns the progress bar into an Apply button. Tapping that
 * button broadcasts RowItemAdapter.Magazine_ACTION with the item name, using the context stored in
 * onAttach.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallafen.R;

import java.io.File;
import java.util.ArrayList;

public class MagzineFragment extends Fragment implements LoadRowItemCallback, PIPZipFileDownloadedCallback {
    /**
     * Set in onAttach; the Apply click checks it for null before sending.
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
     * The last item whose download finished; the Apply click sends its name.
     */
    RowItem rowItem;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.sticker_fragment, container, false);
        storeCategoryArrayList = new ArrayList<>();

        listView = (ListView) view.findViewById(R.id.list_view);
        // The adapter shares this list, so categories added later show after notifyDataSetChanged.
        storeAdapter = new StoreAdapter(getActivity().getApplicationContext(), storeCategoryArrayList,this);
        listView.setAdapter(storeAdapter);
        download_dailog = new Dialog(getActivity());
        // Neither outside touches nor the back key close the dialog; only the close button
        // dismisses it.
        download_dailog.setCanceledOnTouchOutside(false);
        download_dailog.setCancelable(false);

        download_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = download_dailog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        wlp.gravity = Gravity.BOTTOM;
        // Full screen width along the bottom, over a transparent window background, so only the
        // layout's own shape shows.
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

        loadingProgress = (ProgressBar) view.findViewById(R.id.progressBar);

        progressBar = (ProgressBar) download_dailog.findViewById(R.id.progressBar_download);
        progressText = (TextView) download_dailog.findViewById(R.id.progress_text);
        // The spinner stays visible until the first category reaches onRowItemLoaded.
        loadingProgress.setVisibility(View.VISIBLE);
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // waiting in the serial queue.
        new LoadRowItemAsynchTask(getActivity().getApplicationContext(), "magazine",this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Log.d("Tag", "On create Sticker");

        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a finished download has set rowItem.
                if (rowItem != null) {

                    if (context != null) {
                        Intent intent = new Intent(RowItemAdapter.Magazine_ACTION);
                        intent.putExtra("name", rowItem.getName());
                        context.sendBroadcast(intent);
                    }
                }
            }
        });

        return view;
    }

    public static MagzineFragment newInstance(String text) {
        return new MagzineFragment();
    }

    @Override
    public void onRowItemLoaded(StoreCategory storeCategory) {
        // Each call adds one category, so the list grows in the order the JSON lists them.
        storeCategoryArrayList.add(storeCategory);

        loadingProgress.setVisibility(View.GONE);

        storeAdapter.setStoreCategoriesArrayList(storeCategoryArrayList);
        Log.d("OnRowItemLoaded","rowitem "+storeCategory.getCategoryName());

        storeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onZipFileDownloadedCallback(RowItem rowItem) {
        try {
            // mkdirs makes every folder on this path, the last one named download.txt, so the
            // effect folder that isResourceDownloaded checks exists afterwards.
            File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder) + "/."+"magazine"+"/" + rowItem.getName() + "/" + "download.txt");

            newFile.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.rowItem = rowItem;
        progressText.setText("Apply");
        progressBar.setClickable(true);
    }

    @Override
    public void onZipDownloadingCallback(int percentage, boolean isDownloaded) {
        // While the dialog is closed, a call with isDownloaded true opens it, locks the bar and
        // loads the thumbnail from the URL PipDownlaodZipAsyncTask keeps in a static field. Calls
        // made while it is open only move the bar.
        if (isDownloaded && !download_dailog.isShowing()) {
            download_dailog.show();
            progressBar.setClickable(false);
            Glide.with(this).load(PipDownlaodZipAsyncTask.thumbUrl).placeholder(R.drawable.background_draw).into(thumb_view);
        }

        progressBar.setProgress(percentage);
        // For example, 42 sets the bar to 42 and the text to "42%"; a finished download later
        // replaces the text with "Apply".
        progressText.setText(percentage + "%");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
