/*
 * Home screen that starts the camera, effects, PIP, collage, magazine and store screens from a
 * list header, and shows an interstitial ad right after some of those launches. Store categories
 * fill the list one at a time through onRowItemLoaded, from a background task started at the end
 * of onCreate. A download reports progress through onZipDownloadingCallback, which opens a bottom
 * dialog, and then finishes in onZipFileDownloadedCallback, which keeps the RowItem so a tap on
 * the progress bar broadcasts an apply action for its type. onActivityResult chains a gallery pick
 * into MainActivity, and a successful result from there into FinalActivity.
 */
package com.as.pip.photo;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.as.pip.photo.magazine.MagazineActivity;
import com.bumptech.glide.Glide;
import com.jallafen.AlbumLoader;
import com.jallafen.FinalActivity;
import com.jallafen.store.LoadRowItemCallback;
import com.jallafen.store.PIPZipFileDownloadedCallback;
import com.jallafen.store.PipDownlaodZipAsyncTask;
import com.jallafen.store.RowItem;
import com.jallafen.store.StoreActivity;
import com.jallafen.store.StoreCategory;
import com.example.pipcamera.MainActivity;
import com.example.pipcamera.PIPCameraActivity;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.rentavo.grid.collage.LaunchActivity;
import com.rentavo.grid.maker.CollageResultActivity;
import com.wrapper.Promo;

import java.io.File;
import java.util.ArrayList;

public class OptionPickerActivity extends Activity implements
        LoadRowItemCallback, PIPZipFileDownloadedCallback {

    ImageView menuButton, thumb_view; 
    RelativeLayout splashCameraImage, effectImage, collageImage, pipCameraImage;
    RelativeLayout cameraButton;
    TextView progressText;
    ProgressBar progressBar;

    RelativeLayout adContainer1, adContainer2;
    ListView listView;
    ListViewAdapter listViewAdapter;

    ArrayList<StoreCategory> storeCategoryArrayList;

    /**
     * Most recently finished download, set by onZipFileDownloadedCallback; while it is null, taps
     * on the progress bar do nothing.
     */
    RowItem rowItem;
    /**
     * Built once in onCreate and reused for every download; closing it only dismisses it, so its
     * views and rowItem survive.
     */
    Dialog download_dailog;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Request codes for onActivityResult; the three values must stay distinct for its switch to
     * tell results apart.
     */
    final int PIP_CAMERA = 10, COLLAGE = 12;
    final int GALLERY_PICK = 11;
    private String[] mMenuTitles;

    /**
     * Created in onCreate; the click handler still checks it for null before using any ad it
     * holds.
     */
    Promo promo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window feature requests must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);
        // Slide transitions exist only from API 21; this exit slide plays when the collage screen
        // is started with scene transition options.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Slide slide = new Slide();
            slide.setDuration(500);
            getWindow().setExitTransition(slide);
        }
        AlbumLoader.getInstance(this).load();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.option_picker);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because listView attaches it later as a header, so its buttons
        // are looked up through headerView, not through the activity's findViewById.
        View headerView = inflater.inflate(R.layout.header_layout, null, false);
        adContainer1 = (RelativeLayout) headerView.findViewById(R.id.adContainer1);
        LayoutInflater listviewInf = LayoutInflater.from(this);
        View view = listviewInf.inflate(R.layout.listview_header, null, false);
        mMenuTitles = getResources().getStringArray(R.array.menu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.draw_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Header is added before setAdapter, as older Android versions require; it then occupies
        // position 0 of the drawer list.
        mDrawerList.addHeaderView(view);
        CustomView customView = new CustomView(this, mMenuTitles);
        mDrawerList.setAdapter(customView);

        // The later setOnClickListener on the same menu view replaces this listener, so the button
        // ends up using the open/close toggle in onClickListen.
        findViewById(R.id.menu).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDrawerLayout.openDrawer(mDrawerList);
                    }
                });

        ListView lv = (ListView) findViewById(R.id.left_drawer);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 is the drawer header, so position 1 is the first menu title; tapping
                // it just closes the drawer, and other rows do nothing here.
                if (position == 1) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
            }
        });

        menuButton = (ImageView) findViewById(R.id.menu);
        menuButton.setOnClickListener(onClickListen);
        cameraButton = (RelativeLayout) findViewById(R.id.camera);
        cameraButton.setOnClickListener(onClickListen);
        effectImage = (RelativeLayout) headerView.findViewById(R.id.effects);
        effectImage.setOnClickListener(onClickListen);
        collageImage = (RelativeLayout) headerView.findViewById(R.id.collage);
        collageImage.setOnClickListener(onClickListen);
        pipCameraImage = (RelativeLayout) headerView.findViewById(R.id.pip);
        pipCameraImage.setOnClickListener(onClickListen);
        headerView.findViewById(R.id.blur).setOnClickListener(onClickListen);
        headerView.findViewById(R.id.magazine).setOnClickListener(onClickListen);
        headerView.findViewById(R.id.library).setOnClickListener(onClickListen);

        adContainer2=(RelativeLayout)findViewById(R.id.adContainer2);
        listView = (ListView) findViewById(R.id.list_view);
        // Added before setAdapter for the same reason as the drawer header; the action buttons and
        // the first ad slot scroll with the list.
        listView.addHeaderView(headerView);

        // Starts empty and is shared with the adapter, so onRowItemLoaded can append to it and
        // notify.
        storeCategoryArrayList = new ArrayList<StoreCategory>();
        listViewAdapter = new ListViewAdapter(this, storeCategoryArrayList,
                this);
        listView.setAdapter(listViewAdapter);

        // The layout animation plays when the list first lays out its rows.
        LayoutAnimationController controller = AnimationUtils
                .loadLayoutAnimation(this, R.anim.layout_anim);
        listView.setLayoutAnimation(controller);

        download_dailog = new Dialog(this);
        download_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        download_dailog.setContentView(R.layout.codelibs_download_layout);

        Window window = download_dailog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Full pixel width with bottom gravity makes the dialog a strip across the bottom of the
        // screen.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        wlp.gravity = Gravity.BOTTOM;
        wlp.width = screenWidth;

        // Transparent window background, so only the inflated layout is visible and not the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(wlp);

        thumb_view = (ImageView) download_dailog
                .findViewById(R.id.thumb_view);

        ImageButton close_button = (ImageButton) download_dailog
                .findViewById(R.id.close_btn);

        // Shares onClickListen, where the close_btn case dismisses the dialog.
        close_button.setOnClickListener(onClickListen);

        progressBar = (ProgressBar) download_dailog
                .findViewById(R.id.progressBar_download);
        // The progress bar doubles as the Apply button; it becomes clickable only once
        // onZipFileDownloadedCallback has stored a rowItem.
        progressBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rowItem != null) {
                    // The type string picks the broadcast action; a filter also sends filterType
                    // and title, the other types send only the name, and an unrecognised type
                    // sends nothing.
                    if (rowItem.getType().equals("filter")) {
                        Intent pipIntent = new Intent("com.jallafen.store.filter");
                        pipIntent.putExtra("filterType", rowItem.filterType);
                        pipIntent.putExtra("name", rowItem.getName());
                        pipIntent.putExtra("title", rowItem.titleName);
                        sendBroadcast(pipIntent);
                    } else if (rowItem.getType().equals("sticker")) {
                        Intent pipIntent = new Intent("com.jallafen.store.sticker");
                        pipIntent.putExtra("name", rowItem.getName());
                        sendBroadcast(pipIntent);
                    } else if (rowItem.getType().equals("pip")) {
                        Intent pipIntent = new Intent("com.jallafen.store.pipaction");
                        pipIntent.putExtra("name", rowItem.getName());
                        sendBroadcast(pipIntent);
                    }
                    else if (rowItem.getType().equals("magazine")) {
                        Intent pipIntent = new Intent("com.jallafen.store.magazine");
                        pipIntent.putExtra("name", rowItem.getName());
                        sendBroadcast(pipIntent);
                    }
                    else if (rowItem.getType().equals("photo_collage")) {
                        Intent pipIntent = new Intent("com.jallafen.store.photo_collage");
                        pipIntent.putExtra("name", rowItem.getName());
                        sendBroadcast(pipIntent);
                    }
                }
            }
        });

        progressText = (TextView) download_dailog
                .findViewById(R.id.progress_text);

        // The thread pool executor runs this task in parallel rather than queuing it behind other
        // AsyncTasks on the default serial executor.
        new LoadListItemAsynchTask(this, this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);


        promo=new Promo(this);
        promo.loadMoreapp();
        // When native ads arrive, two are taken in turn: the first fills the header slot and the
        // second becomes a list footer.
        promo.loadFBAdManager(6, new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                if (adContainer1 != null)
                    adContainer1.removeAllViews();
                adContainer1.addView(promo.getFBNativeView(promo.adsManager.nextNativeAd(), R.layout.fb_natvead_large));
                listView.addFooterView((promo.getFBNativeView(promo.adsManager.nextNativeAd(), R.layout.fb_natvead_large)));

            }

            @Override
            public void onAdError(AdError adError) {
                // If native ads fail, a 300 by 250 AdMob banner fills the header slot instead.
                if (adContainer1 != null)
                    adContainer1.removeAllViews();
                PublisherAdView pubView = promo.loadAdmobBanner(300, 250, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                adContainer1.addView(pubView);
            }
        });

        // Both interstitials are preloaded here so the first button tap can already find one
        // ready.
        promo.loadAdmobInterstitial();
        promo.loadFBInterstitialAd();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, is ignored for every request code.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case PIP_CAMERA:
                    Intent in = new Intent(OptionPickerActivity.this,
                            FinalActivity.class);
                    in.putExtra("isImage", true);
                    startActivity(in);
                    break;
                case GALLERY_PICK:
                    // A null data intent skips the pick quietly instead of failing on the extras.
                    if (data != null) {
                        String[] imagesPath = data.getStringArrayExtra("data");
                        boolean[] idValue = data
                                .getBooleanArrayExtra("idValue");

                        Uri uri;
                        if (idValue[0]) {
                            uri = Uri.parse(imagesPath[0]);
                        } else {
                            uri = Uri.fromFile(new File(imagesPath[0]));
                        }
                        Intent intent = new Intent(OptionPickerActivity.this,
                                MainActivity.class);
                        if (uri != null) {
                            intent.putExtra("imageUri", uri.toString());
                        }
                        // Started with PIP_CAMERA, so an OK result from MainActivity comes back
                        // into the PIP_CAMERA case and opens FinalActivity.
                        startActivityForResult(intent, PIP_CAMERA);
                    }
                    break;
                case COLLAGE:
                    // The collage bitmap is handed over through static fields, and FinalActivity
                    // opens only when the collage screen left one behind.
                    if (CollageResultActivity.resultImage != null) {
                        FinalActivity.savedBmp = CollageResultActivity.resultImage;
                        Intent intent = new Intent(OptionPickerActivity.this,
                                FinalActivity.class);
                        intent.putExtra("isImage", true);
                        startActivity(intent);
                    }
                    Log.d("Tag", "OnActivityResult collage");
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onRowItemLoaded(StoreCategory storeCategory) {
        // Categories are appended in arrival order, and each notify refreshes the list under the
        // header.
        storeCategoryArrayList.add(storeCategory);
        Log.d("Tag", "onRowItemLoaded");
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onZipFileDownloadedCallback(RowItem rowItem) {
        // Stored before the bar becomes clickable, so the apply broadcast always reads this
        // download's type and name.
        this.rowItem = rowItem;
        try {
            // Path is <external storage>/<app_folder>/.<type>/<name>/download.txt. mkdirs creates
            // every segment as a directory, including download.txt.
            File file = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/"
                    + getResources().getString(R.string.app_folder)
                    + "/." + rowItem.getType() + "/" + rowItem.getName() + "/download.txt");
            file.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From here the dialog changes from a progress display into an Apply button for the
        // finished item.
        progressText.setText("Apply");
        progressBar.setClickable(true);
    }

    @Override
    public void onZipDownloadingCallback(int percent, boolean isVisible) {
        // Setup runs only on the first visible update of a download, while the dialog is not yet
        // showing; later updates only move the bar.
        if (isVisible) {
            if (!download_dailog.isShowing()) {
                download_dailog.show();
                // the last download's Apply waits until this one completes
                progressBar.setClickable(false);
                Glide.with(this).load(PipDownlaodZipAsyncTask.thumbUrl).placeholder(R.drawable.background_draw).into(thumb_view);
            }
        }
        // The percentage is applied on every call, even when isVisible is false; for example, 42
        // sets the bar to 42 on the default 0 to 100 scale and the text to "42%".
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    View.OnClickListener onClickListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each header button starts its screen first, and an interstitial, if one is loaded,
            // shows over it afterwards.
            switch (v.getId()) {
                case R.id.pip:
                    Intent pipIntent = new Intent(OptionPickerActivity.this,
                            PIPCameraActivity.class);
                    startActivity(pipIntent);
                    // AdMob is tried before Facebook here; whichever is shown is reloaded at once
                    // so the next tap has one ready.
                    if (promo != null && promo.interstitial != null && promo.interstitial.isLoaded()) {
                        promo.interstitial.show();
                        promo.loadAdmobInterstitial();
                    } else if (promo != null && promo.fbInterstitialAd != null && promo.fbInterstitialAd.isAdLoaded()) {
                        promo.fbInterstitialAd.show();
                        promo.loadFBInterstitialAd();
                    }
                    break;
                case R.id.camera:
                    Intent intent = new Intent(OptionPickerActivity.this,
                            CameraActivity.class);
                    startActivity(intent);
                        if (promo != null && promo.interstitial != null && promo.interstitial.isLoaded()) {
                        promo.interstitial.show();
                        promo.loadAdmobInterstitial();
                    } else if (promo != null && promo.fbInterstitialAd != null && promo.fbInterstitialAd.isAdLoaded()) {
                        promo.fbInterstitialAd.show();
                        promo.loadFBInterstitialAd();
                    }
                    break;
                case R.id.effects:
                    Intent effectIntent = new Intent(OptionPickerActivity.this,
                            CameraActivity.class);
                    effectIntent.putExtra("showFilter", true);
                    startActivity(effectIntent);
                        if (promo != null && promo.interstitial != null && promo.interstitial.isLoaded()) {
                        promo.interstitial.show();
                        promo.loadAdmobInterstitial();
                    } else if (promo != null && promo.fbInterstitialAd != null && promo.fbInterstitialAd.isAdLoaded()) {
                        promo.fbInterstitialAd.show();
                        promo.loadFBInterstitialAd();
                    }
                    break;
                // The store opens with no interstitial.
                case R.id.library:
                    Intent storeIntent = new Intent(OptionPickerActivity.this,
                            StoreActivity.class);
                    startActivity(storeIntent);
                    break;
                case R.id.magazine:
                    Intent magIntent = new Intent(OptionPickerActivity.this,
                            MagazineActivity.class);
                    startActivity(magIntent);
                    // Magazine and collage try the Facebook interstitial before the AdMob one, the
                    // reverse of the camera buttons.
                    if (promo != null && promo.fbInterstitialAd != null && promo.fbInterstitialAd.isAdLoaded()) {
                        promo.fbInterstitialAd.show();
                        promo.loadFBInterstitialAd();
                    } else if (promo != null && promo.interstitial != null && promo.interstitial.isLoaded()) {
                        promo.interstitial.show();
                        promo.loadAdmobInterstitial();
                    }
                    break;
                case R.id.blur:
                        // Blur starts no screen; it shows the more-apps ad if loaded, otherwise
                        // the Facebook interstitial, otherwise the AdMob one.
                        if (promo != null && promo.moreapp != null && promo.moreapp.isAdLoaded()) {
                            promo.moreapp.show();
                        } else if (promo != null && promo.fbInterstitialAd != null && promo.fbInterstitialAd.isAdLoaded()) {
                        promo.fbInterstitialAd.show();
                        promo.loadFBInterstitialAd();
                    } else if (promo != null && promo.interstitial != null && promo.interstitial.isLoaded()) {
                            promo.interstitial.show();
                            promo.loadAdmobInterstitial();
                        }
                    break;
                case R.id.collage:
                    Intent gridintent = new Intent(OptionPickerActivity.this, LaunchActivity.class);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The scene transition options make this launch play the Slide exit
                        // transition set in onCreate.
                        startActivity(gridintent, ActivityOptions.makeSceneTransitionAnimation(OptionPickerActivity.this).toBundle());
                    } else {
                        startActivity(gridintent);
                    }
                        if (promo != null && promo.fbInterstitialAd != null && promo.fbInterstitialAd.isAdLoaded()) {
                        promo.fbInterstitialAd.show();
                        promo.loadFBInterstitialAd();
                        } else if (promo != null && promo.interstitial != null && promo.interstitial.isLoaded()) {
                            promo.interstitial.show();
                            promo.loadAdmobInterstitial();
                    }
                    break;
                case R.id.menu:
                    // Toggles the drawer, so a second tap on the menu button closes it again.
                    if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
                        mDrawerLayout.openDrawer(mDrawerList);
                    } else {
                        mDrawerLayout.closeDrawer(mDrawerList);
                    }
                    break;

                case R.id.close_btn:
                    // Dismissing keeps the dialog and rowItem, so the next download reuses the
                    // same views.
                    download_dailog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };
}
