package com.as.pip.photo;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pipcamera.util.CameraHelper;
import com.jallafen.FinalActivity;
import com.jallafen.ViewPagerActivity;
import com.jallafen.filter.FilterHelper;
import com.jallafen.filter.GPUImageBeautyFilter;
import com.jallafen.filter.GPUImageFilterTools;
import com.jallafen.filter.InstaFilter;
import com.jallafen.filter.LoadThumbAsync;
import com.jallafen.filter.ThumbAdapter;
import com.jallafen.filter.ThumbCallback;
import com.jallafen.filter.ThumbClass;
import com.jallafen.store.CategoryInfo;
import com.jallafen.store.StoreActivity;
import com.rentavo.grid.collage.ColorAdapter;
import com.rentavo.grid.collage.HorizontalAdapter;
import com.rentavo.grid.maker.LoadImage;
import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.JsonSerializer;
import com.vincentbrison.openlibraries.android.dualcache.SizeOf;

import io.codetail.animation.ViewAnimationUtils;
import io.codetail.widget.RevealFrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.FilterGPUImage;
import jp.co.cyberagent.android.gpuimage.FilterRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.LoadBitmapCallback;
import jp.co.cyberagent.android.gpuimage.video.RecordDone;

public class CameraActivity extends Activity implements LoadCategroiesCallback, ThumbCallback, LoadBitmapCallback, RecordDone {
    /**
     * Number of frames a grid capture needs. takeGridPicture copies it from MergeImageAdapter,
     * initializeGridTimerTask counts down from it, and the grid is composed only when
     * bitmapArray.size() equals it. It is static, so all instances of this activity share it.
     */
    public static int shots = 0;
    public static int CUST_FILTER_NUM = 13;
    CheckBox recordButton, flash;
    LinearLayout clickVideo;
    /**
     * Static switch between the live camera and editing a picked image. onActivityResult sets it
     * and onBackPressed clears it; while it holds, switchFilterTo filters customView's image
     * instead of the preview and onResume redraws customView's background.
     */
    public static boolean isGallery = false;
    ImageButton galleryButton;
    private CameraLoader mCamera;
    /**
     * When non-null it is drawn at the origin over each finished photo in onBitmapLoaded and
     * saveImage, and the gallery done button hands it to FinalActivity as it is.
     */
    static Bitmap stickerBitmap;
    /**
     * Image picked in onActivityResult; when several entries come back it ends as the last one.
     */
    static Uri uri;
    LinearLayout editFilter, editcrop, editSticker, editLayout, editText;
    ImageButton setting, filter_Collapse, sticker_collapse;
    RelativeLayout flashLayout;
    RelativeLayout pagerLayout, filterLayout, cameraOption, cameraLayout, videoOptions, addTextLayout;
    FilterGPUImage filterGPUImage;
    public GLSurfaceView view;
    LinearLayout filterEditor;
    GPUImage mGPUImage;
    GPUImageFilterGroup mFiltersGroup;
    RelativeLayout cameraButtonLayout;
    private TextView timerText;
    TextView videoTimerText, timeclick, dynamicButton, videoTextView, takePhoto, doneText;
    LinearLayout baseLayout, category, settingOptions, dynamiclayout;
    SurfaceView surfaceView;
    ImageView close, grid, cameraSwitch, timerSecond, addSticker;
    ImageButton capture_btn, filter_button;
    TextView customTextView;
    Animation animFadeIn, zoomInOut, zoomOut;
    SeekBar filterSeekbar, blurseekbar, xoffset, yoffset;
    /**
     * True only after a filter from the fl.filters range is chosen, the one range that shows
     * filterSeekbar.
     */
    private boolean haveSeekbar = false;
    /**
     * Rebuilt for each live filter in switchFilterTo; filterSeekbar's listener feeds it the
     * progress, and it stays null until the first filter is set.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    /**
     * Flips on each press of the capture button. It is true while a countdown or grid run is
     * pending, so the next press cancels it, and timer() ignores taps while it is true.
     * onBitmapLoaded sets it back to false after a single photo.
     */
    private boolean play = false;
    /**
     * Delay mode cycled by timer(): 0 captures at once, while 1, 2 and 3 make captureImage and
     * takeGridPicture wait 3, 5 and 10 seconds.
     */
    public int counter = 0;
    /**
     * Countdown shown in timerText; initializeTimerTask sets it to the delay plus one because each
     * tick decrements before displaying.
     */
    int counting = 0;
    int fontColor;
    CameraCustomView customView;
    private GPUImageFilter mFilter;
    private int counterTimeClick;
    CheckBox dynamicImageView;
    ProgressBar progressBar, videoProgressBar;
    GridView gv;
    private CameraHelper mCameraHelper;
    GPUImageFilterTools.FilterList fl;
    public ArrayList<String> folderNameList, filterTypeList;
    RecyclerView fontRecycler, filterRecyclerView, colorRecycler, stickerRecyclerView;
    public ArrayList<ThumbClass> thumbClassArrayList;
    ThumbClass thumbClass;
    ThumbAdapter thumbAdapter;
    private Bitmap thumbPreviewBitmap;
    /**
     * Replaced in onCreate by a tenth of the memory reported available before the cache is built,
     * so the initial 10 MiB is not what the cache receives.
     */
    private int RAM_MAX_SIZE = 1024 * 1024 * 10;
    /**
     * Disk budget of the DualCache, 50 MiB.
     */
    private int DISK_MAX_SIZE = 1024 * 1024 * 50;
    private String CACHE_ID = "Filter_Bitmap";
    private DualCache<Bitmap, byte[]> diskCache;
    /**
     * Index into the combined filter thumbnail list. Below 19 it picks a FilterHelper filter or,
     * at 1, the beauty group; 19 to 31 pick a lookup table from filter_ID; 32 to
     * LoadThumbAsync.size + 31 pick a downloaded filter; anything higher indexes fl.filters. It
     * survives onPause so onResume and switchCamera can apply it again.
     */
    private int filterPosition = 0;
    private static final String CACHE_FILE_PREFIX = "dualcache";
    InstaFilter instaFilter;
    GPUImageBeautyFilter mBeaytyFilter;
    List<GPUImageFilter> filterList;
    ViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    ArrayList<CategoryInfo> categoryInfoArrayList;
    StickerAdapter stickerAdapter;
    int screenHeight, screenWidth;
    MergeImageAdapter mergeImageAdapter;
    MyCountDownTimer myCountDownTimer;
    CountDownTimer timer;
    Animator animator;
    RevealFrameLayout revealFrameLayout;
    /**
     * Created with the activity, so its posts run on the main thread; the capture timers and the
     * recording clock use it to reach the views.
     */
    final Handler handler = new Handler();
    /**
     * startTime is stamped when recording starts, and runnable recomputes millisecondTime from it
     * on each pass.
     */
    long millisecondTime, startTime;
    int seconds, minutes, hours, milliseconds;
    TimerTask timerTask;
    /**
     * Set by the grid button. While true the capture button takes grid pictures, and a finished
     * delay countdown starts the grid loop instead of a single shot.
     */
    boolean isGrid = false;
    private TimerTask gridTimerTask;
    /**
     * Guards the grid loop: initializeGridTimerTask flips it on at the start, each tick does work
     * only while it holds, and cancelling or finishing clears it.
     */
    private boolean isPlaying = false;
    /**
     * Nine preview drawables for MergeImageAdapter; createGridPicture handles layout positions 0
     * to 8.
     */
    public int mergeImages[] = {R.drawable.merge1, R.drawable.merge2, R.drawable.merge3, R.drawable.merge4, R.drawable.merge5, R.drawable.merge6, R.drawable.merge7, R.drawable.merge8, R.drawable.merge9};
    /**
     * Shots left in the current grid run, counted down by the grid timer task.
     */
    int value = 0;
    /**
     * Milliseconds between grid frames, and also the length of each progress ring run; the time
     * button sets 2000, 3000 or 4000.
     */
    private long gridMergeTime = 3000;
    /**
     * Frames collected by onBitmapLoaded in grid mode; emptied at the start of each grid run and
     * read by index in createGridPicture.
     */
    ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
    /**
     * Layout chosen in MergeImageAdapter, copied in takeGridPicture and switched on in
     * createGridPicture.
     */
    int gridViewPosition=0;

    /**
     * Builds the whole screen once. Order matters: window flags before setContentView, the font
     * asset list before HorizontalAdapter uses it, the placeholder thumbnail and fl before
     * setThumbclassListValue, and checkCamera before CameraLoader first reads onlyOneCamera. The
     * intent extras read near the end decide what onResume shows first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal and fullscreen must be requested before setContentView, or the window
        // feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Slide transitions exist only from Lollipop on, so older devices enter without an
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setDuration(500);
            getWindow().setEnterTransition(slide);
        }
        setContentView(R.layout.activity_camera);
        // Fills list with the names of the font assets, which the font picker adapter below uses;
        // on an IOException list stays null.
        listAssetFiles("fonts");
        screenDensity = getResources().getDisplayMetrics().density;
        videoOptions = (RelativeLayout) findViewById(R.id.videoOptions);
        // Offscreen GPUImage used in gallery mode to filter customView's bitmap without the
        // camera.
        filterGPUImage = new FilterGPUImage(this);
        filter_Collapse = (ImageButton) findViewById(R.id.filter_collapse_btn);
        sticker_collapse = (ImageButton) findViewById(R.id.sticker_collapse_btn);
        filter_Collapse.setOnClickListener(onClickListen);
        sticker_collapse.setOnClickListener(onClickListen);
        galleryButton = (ImageButton) findViewById(R.id.gallery_done);
        galleryButton.setOnClickListener(onClickListen);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        ImageView storeButton = (ImageView) findViewById(R.id.store_button);
        storeButton.setOnClickListener(onClickListen);
        cameraButtonLayout = (RelativeLayout) findViewById(R.id.cameraButtonLayout);
        cameraOption = (RelativeLayout) findViewById(R.id.camera_options);
        dynamicButton = (TextView) findViewById(R.id.dynamic_button);
        dynamicButton.setOnClickListener(onClickListen);
        dynamicButton.setOnClickListener(onClickListen);
        dynamiclayout = (LinearLayout) findViewById(R.id.dynamicLayout);
        videoProgressBar = (ProgressBar) findViewById(R.id.dynamic_progress_bar);
        dynamicImageView = (CheckBox) findViewById(R.id.dynamic_record);
        // Hold-to-record: pressing starts recording and a 30 second countdown that fills
        // videoProgressBar every 100 ms, and releasing cancels the countdown and stops. Returning
        // true claims the gesture, which is what lets ACTION_UP reach this listener.
        dynamicImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        timer = new CountDownTimer(30000, 100) {
                            public void onTick(long millisUntilFinished) {
                                // Elapsed milliseconds divided by 300, so 15 s of holding gives
                                // 50. onFinish sets 100 once the full 30 s run ends.
                                float prog = (30000 - millisUntilFinished) / 300f;
                                videoProgressBar.setProgress((int) prog);

                            }

                            public void onFinish() {
                                videoProgressBar.setProgress(100);
                                stopVideo();
                            }
                        }.start();
                        // Keeps to one recording per press; the flag is cleared on release.
                        if (!isDynamicVideoStart) {
                            startVideo();
                            isDynamicVideoStart = true;
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        // Releasing before the 30 s end cancels the countdown, so its onFinish
                        // does not run and stop the recording a second time.
                        timer.cancel();
                        stopVideo();
                        isDynamicVideoStart = false;
                        break;
                }
                return true;
            }
        });
        folderNameList = new ArrayList<>();
        filterTypeList = new ArrayList<>();
        revealFrameLayout = (RevealFrameLayout) findViewById(R.id.revealframe);
        settingOptions = (LinearLayout) findViewById(R.id.settingOptions);
        setting = (ImageButton) findViewById(R.id.setting);
        setting.setOnClickListener(onClickListen);
        videoTimerText = (TextView) findViewById(R.id.timer_text);
        videoTimerLayout = (RelativeLayout) findViewById(R.id.video_timerLayout);
        customView = (CameraCustomView) findViewById(R.id.cameracustomview);
        videoTextView = (TextView) findViewById(R.id.videotextview);
        videoTextView.setOnClickListener(onClickListen);
        takePhoto = (TextView) findViewById(R.id.takephoto);
        takePhoto.setOnClickListener(onClickListen);
        // Placeholder thumbnail; it must exist before setThumbclassListValue fills the list with
        // it.
        thumbPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
        categoryInfoArrayList = new ArrayList<>();
        timerText = (TextView) findViewById(R.id.timertext);
        timerSecond = (ImageView) findViewById(R.id.timer);
        timerSecond.setOnClickListener(onClickListen);
        // The sticker strip and the sticker pager share categoryInfoArrayList, which
        // onCategoryLoaded fills and onResume clears.
        stickerAdapter = new StickerAdapter(CameraActivity.this, categoryInfoArrayList);
        thumbClassArrayList = new ArrayList<>();
        stickerRecyclerView = (RecyclerView) findViewById(R.id.sticker_recycler_view);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        stickerRecyclerView.setAdapter(stickerAdapter);
        stickerRecyclerView.setLayoutManager(layoutManager);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPagerAdapter = new ViewPagerAdapter(CameraActivity.this, categoryInfoArrayList);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(viewpagerScrollListener);
        pagerLayout = (RelativeLayout) findViewById(R.id.pagerLayout);
        cameraSwitch = (ImageView) findViewById(R.id.switchcamera);
        cameraSwitch.setOnClickListener(onClickListen);
        // Sets onlyOneCamera and the switch button's visibility before CameraLoader reads the flag
        // in onResume.
        checkCamera(cameraSwitch);
        // GPUImage draws the filtered preview into a SurfaceView made here and placed at index 0
        // of cameraLayout, behind the overlay children. Captured frames come back through
        // onBitmapLoaded because this activity is registered as the load callback.
        mGPUImage = new GPUImage(this);
        surfaceView = new SurfaceView(this);
        mGPUImage.setGLSurfaceView(surfaceView);
        mGPUImage.setOnLoadBitmapCallback(this);
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();
        cameraLayout = (RelativeLayout) findViewById(R.id.cameraview);
        cameraLayout.setDrawingCacheEnabled(true);
        cameraLayout.buildDrawingCache(true);
        cameraLayout.addView(surfaceView, 0);
        baseLayout = (LinearLayout) findViewById(R.id.baselayout);
        addSticker = (ImageView) findViewById(R.id.picsticker);
        addSticker.setOnClickListener(onClickListen);
        // The layout must give addSticker an AnimationDrawable background, or this cast throws;
        // its frames start running right away.
        AnimationDrawable frameAnimation = (AnimationDrawable) addSticker.getBackground();
        frameAnimation.setCallback(addSticker);
        frameAnimation.setVisible(true, true);
        frameAnimation.start();

        filter_button = (ImageButton) findViewById(R.id.picfilter);
        filter_button.setOnClickListener(onClickListen);
        filterLayout = (RelativeLayout) findViewById(R.id.filterlayout);
        filterSeekbar = (SeekBar) findViewById(R.id.seekBar);
        capture_btn = (ImageButton) findViewById(R.id.capture_button);
        capture_btn.setOnClickListener(onClickListen);
        clickVideo = (LinearLayout) findViewById(R.id.clickVideo);
        clickVideo.setOnClickListener(onClickListen);
        recordButton = (CheckBox) findViewById(R.id.record_btn);
        recordButton.setChecked(false);
        flashLayout = (RelativeLayout) findViewById(R.id.flashLayout);
        flashLayout.setOnClickListener(onClickListen);
        flash = (CheckBox) findViewById(R.id.flash);
        // Only the returned list is used here and the chosen listener does nothing; its filters
        // form the last range of filterPosition and size the thumbnail list.
        fl = GPUImageFilterTools.showDialog(this, new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
            @Override
            public void onGpuImageFilterChosenListener(GPUImageFilter filter) {
            }
        });
        setThumbclassListValue();
        // Sizes RAM cache entries as width times height times 4, so a 100 by 100 thumbnail counts
        // 40,000 bytes against RAM_MAX_SIZE.
        SizeOf<Bitmap> size = new SizeOf<Bitmap>() {
            @Override
            public int sizeOf(Bitmap data) {
                return data.getHeight() * data.getWidth() * 4; // 4 bytes per pixel
            }
        };
        CacheSerializer<byte[]> jsonSerializer = new JsonSerializer<>(byte[].class);
        // The RAM budget is a tenth of availMem: with 2,000,000,000 bytes available it is
        // 200,000,000.
        ActivityManager.MemoryInfo memoryInfo = getAvailableMemory();
        long requiredRAM = memoryInfo.availMem * 10 / 100;
        RAM_MAX_SIZE = (int) requiredRAM;
        // Cache keyed by convertToString's output, version 1, holding bitmap references in RAM and
        // JSON-serialised bytes on disk; onResume hands it to LoadThumbAsync.
        diskCache = new Builder<Bitmap, byte[]>(CACHE_ID, 1)
                .enableLog()
                .useReferenceInRam(RAM_MAX_SIZE, size)
                .useSerializerInDisk(DISK_MAX_SIZE, true, jsonSerializer, this)
                .build();
        // Adapter for the filter strip; it shares thumbClassArrayList, so changes to that list
        // below are followed by notifyDataSetChanged.
        thumbAdapter = new ThumbAdapter(CameraActivity.this, thumbClassArrayList, fl, this);
        filterRecyclerView = (RecyclerView) findViewById(R.id.filter_recycler_view);
        filterRecyclerView.setAdapter(thumbAdapter);
        filterRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The beauty filter is the only entry; filterPosition 1 wraps this list in a
        // GPUImageFilterGroup.
        mBeaytyFilter = new GPUImageBeautyFilter();
        filterList = new LinkedList<>();
        filterList.add(mBeaytyFilter);
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(onClickListen);
        timeclick = (TextView) findViewById(R.id.timeClick);
        timeclick.setOnClickListener(onClickListen);
        category = (LinearLayout) findViewById(R.id.layout_root);
        gv = (GridView) findViewById(R.id.timer_gridview);
        grid = (ImageView) findViewById(R.id.grid);
        grid.setOnClickListener(onClickListen);
        // The grid picker adapter; takeGridPicture reads its shots and selected fields.
        mergeImageAdapter = new MergeImageAdapter(this, mergeImages, cameraLayout, category, grid);
        gv.setAdapter(mergeImageAdapter);
        progressBar = (ProgressBar) findViewById(R.id.circle_progress_bar);
        // Screen size is read again from the default display, and mtransBitmap, the canvas for
        // grid collages, is made that size.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        mtransBitmap = Bitmap.createBitmap(screenWidth, screenHeight,Bitmap.Config.ARGB_8888) ;
        findViewById(R.id.clickswitch).setOnClickListener(onClickListen);
        findViewById(R.id.picfromgallery).setOnClickListener(onClickListen);
        // filterType with name loads a downloaded filter in onResume, name alone opens the sticker
        // pager and turns to that category as it loads, title names the thumbnail onFinished
        // selects, and showFilter opens the filter panel once.
        filterType = getIntent().getStringExtra("filterType");
        name = getIntent().getStringExtra("name");
        title = getIntent().getStringExtra("title");
        showFilter = getIntent().getBooleanExtra("showFilter", false);
        // Photo mode starts active, so its label gets the highlight colour that the three mode
        // buttons move between labels.
        takePhoto.setTextColor(Color.parseColor("#ff4c4c"));
        filterSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The adjuster is null until switchFilterTo has set a live filter, so moves before
                // that do nothing.
                if (mFilterAdjuster != null) {
                    mFilterAdjuster.adjust(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Video recording and hold-to-record are hidden before KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            videoTextView.setVisibility(View.INVISIBLE);
            dynamicButton.setVisibility(View.INVISIBLE);
        }
        editLayout = (LinearLayout) findViewById(R.id.editLayout);
        findViewById(R.id.edit_adjust).setOnClickListener(onClickListen);
        editSticker = (LinearLayout) findViewById(R.id.edit_sticker);
        editFilter = (LinearLayout) findViewById(R.id.edit_filter);
        editcrop = (LinearLayout) findViewById(R.id.edit_crop);
        editText = (LinearLayout) findViewById(R.id.edit_text);
        editText.setOnClickListener(onClickListen);
        editcrop.setOnClickListener(onClickListen);
        editSticker.setOnClickListener(onClickListen);
        editFilter.setOnClickListener(onClickListen);
        customTextView = (TextView) findViewById(R.id.customTextview);
        colorRecycler = (RecyclerView) findViewById(R.id.color_recycler);
        fontRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);
        colorList = getResources().getStringArray(R.array.color_list);

        // The font picker uses the asset names from listAssetFiles and the colour picker the
        // color_list resource; both are given customTextView to style.
        HorizontalAdapter adapter = new HorizontalAdapter(list, this, customTextView);
        ColorAdapter colorAdapter = new ColorAdapter(colorList, this, customTextView, false);
        colorRecycler.setAdapter(colorAdapter);
        fontRecycler.setAdapter(adapter);
        addTextLayout = (RelativeLayout) findViewById(R.id.editTextlayout);
        editaddText = (EditText) findViewById(R.id.editTextView);
        int width = getResources().getDisplayMetrics().widthPixels;
        SeekBar shadowColor = (SeekBar) findViewById(R.id.shadowSeek);
        // Gradient for the shadow colour bar, running from x 0 to 4/5 of the screen width minus 80
        // px, so at 1080 px wide it ends at 784. Its eight stops line up with the seven bands
        // computed in the listener.
        LinearGradient gradient = new LinearGradient(0.f, 0.f, width * 4 / 5.f - 80, 0.0f, new int[]{0xFF000000, 0xFF0000FF, 0xFF00FF00, 0xFF00FFFF, 0xFFFF0000, 0xFFFF00FF, 0xFFFFFF00, 0xFFFFFFFF}, null, Shader.TileMode.CLAMP);
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(gradient);
        // Initial text size; fontSeek below starts at the same value.
        customTextView.setTextSize(fontSize);
        shadowColor.setProgressDrawable(shape);
        shadowColor.setProgress(0);
        shadowColor.setMax(1791);
        // Maps the seek position (0..1791) onto the gradient colours above
        shadowColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int red, green, blue;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seven bands of 256 each. Progress 300 falls in 256..511 and gives green = 44,
                // blue = 212, red = 0. The fromUser check means the setProgress(0) above leaves
                // shadowColorValue at its default.
                if (fromUser) {
                    if (progress < 256) {
                        blue = progress;
                        red = 0;
                        green = 0;
                    } else if (progress < 512) {
                        green = progress % 256;
                        blue = 256 - progress % 256;
                        red = 0;
                    } else if (progress < 768) {
                        green = 255;
                        blue = progress % 256;
                        red = 0;
                    } else if (progress < 1024) {
                        green = 256 - progress % 256;
                        blue = 256 - progress % 256;
                        red = progress % 256;
                    } else if (progress < 1280) {
                        green = 0;
                        blue = progress % 256;
                        red = 255;
                    } else if (progress < 1536) {
                        green = progress % 256;
                        blue = 256 - progress % 256;
                        red = 255;
                    } else if (progress < 1792) {
                        green = 255;
                        blue = progress % 256;
                        red = 255;
                    }

                    // Opaque colour from the band, stored as the shadow colour and applied with
                    // the current blur and offsets.
                    fontColor = Color.argb(255, red, green, blue);
                    shadowColorValue = fontColor;
                    customTextView.setShadowLayer(blur, shadowX, shadowY, shadowColorValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });
        blurseekbar = (SeekBar) findViewById(R.id.blurseek);
        // Set before the listener is attached, so no callback runs and blur keeps its default of
        // 10. Later moves divide by four, so progress 40 also gives 10 and 7 gives 1.
        blurseekbar.setProgress(blur);
        blurseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                blur = progress / 4;
                customTextView.setShadowLayer(blur, shadowX, shadowY, shadowColorValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        xoffset = (SeekBar) findViewById(R.id.xoffsetseek);
        xoffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                // Each offset bar writes its own axis in pixels and reapplies the whole shadow
                // with the other stored values.
                shadowX = progress;
                customTextView.setShadowLayer(blur, shadowX, shadowY, shadowColorValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        yoffset = (SeekBar) findViewById(R.id.yoffsetseek);
        yoffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                shadowY = progress;
                customTextView.setShadowLayer(blur, shadowX, shadowY, shadowColorValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        doneText = (TextView) findViewById(R.id.done_text);
        doneText.setOnClickListener(onClickListen);
        findViewById(R.id.edit_done).setOnClickListener(onClickListen);
        SeekBar fontSeek = (SeekBar) findViewById(R.id.font_size);
        // Set before the listener is attached, so no callback runs; the size was already applied
        // by setTextSize above.
        fontSeek.setProgress(fontSize);
        fontSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // setTextSize(float) takes scaled pixels, so progress 70 means 70 sp.
                customTextView.setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        customTextView.setTextColor(textColor);
        editaddText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit copies the whole text into customTextView, the view that edit_done
                // later snapshots into a sticker.
                customTextView.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Font asset names from listAssetFiles, null until it succeeds.
     */
    String list[];

    /**
     * Lists the files under an asset folder into list; a failure is printed and leaves list
     * unchanged.
     */
    private void listAssetFiles(String path) {
        try {
            list = getAssets().list(path);
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Shows the switch button only with two or more cameras. With exactly one camera it sets
     * onlyOneCamera so CameraLoader opens id 0, hiding the button as GONE when that camera faces
     * front and as INVISIBLE, keeping its space, when it faces back. With no camera nothing
     * changes.
     */
    void checkCamera(ImageView switch_cam) {
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount > 0) {
            if (cameraCount > 1) {
                switch_cam.setVisibility(View.VISIBLE);
            } else {
                switch_cam.setVisibility(View.INVISIBLE);

                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(0, info);

                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    onlyOneCamera = true;
                    switch_cam.setVisibility(View.GONE);

                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    onlyOneCamera = true;
                    switch_cam.setVisibility(View.INVISIBLE);

                }


            }
        }
    }

    /**
     * Looks up a bitmap after the same key normalisation that storing uses. A null identifier
     * gives the sample drawable instead, and a missing cache or a miss gives null.
     */
    private Bitmap getBitmapFromCache(String identifier) {
        Bitmap shownBitmap = null;
        if (identifier == null)
            shownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
        else {
            identifier = convertToString(identifier);
            if (diskCache != null) {
                shownBitmap = diskCache.get(identifier);
            }
        }
        return shownBitmap;
    }

    /**
     * Makes a cache key: '.', '/' and ':' become '_' and letters are lower-cased, so
     * "Filters/Warm.jpg" gives "filters_warm_jpg". Keys longer than 64 characters are cut to their
     * first 62, while a key of exactly 64 is kept.
     */
    public String convertToString(String s) {
        String identifier = s.replace(".", "_").replace("/", "_").replace(":", "_");
        identifier = identifier.toLowerCase();
        if (identifier.length() > 64) {
            identifier = identifier.substring(0, 62);
        }
        return identifier;
    }

    /**
     * Stores only on a miss, so the first bitmap put for a key stays. A null identifier gets the
     * sample drawable back from the lookup, so nothing is stored for it.
     */
    private void addBitmapToCache(String identifier, Bitmap bitmap) {
        Bitmap cachedBitmap = getBitmapFromCache(identifier);
        if (cachedBitmap == null) {
            String modifiedIdentifer = convertToString(identifier);
            diskCache.put(modifiedIdentifer, bitmap);
        }
    }

    /**
     * Called per downloaded filter. The two lists are parallel and readFromLocal uses one index
     * into both, so they must grow together.
     */
    @Override
    public void addFilterInformation(String folderName, String filterType) {
        folderNameList.add(folderName);
        filterTypeList.add(filterType);
    }

    /**
     * Clearing isFilterAlreadySet lets the next onResume apply the filter named in this intent.
     * showFilter is read here and in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        filterType = intent.getStringExtra("filterType");
        name = intent.getStringExtra("name");
        title = intent.getStringExtra("title");
        isFilterAlreadySet = false;
        showFilter = intent.getBooleanExtra("showFilter", false);
    }

    /**
     * Reloads what onPause dropped and restores state: the gallery background is refreshed, both
     * lists are emptied and their async loaders restart, a filter or sticker category named by the
     * intent is opened, the camera is reopened, and the filter at filterPosition is set again
     * unless isFilterAlreadySet holds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Back from the Adjust screen in gallery mode, its result in FilterRenderer.mBitmap
        // becomes customView's background; the view is redrawn even when there is no result.
        if (customView != null) {
            if (isGallery) {
                if (FilterRenderer.mBitmap != null) {
                    customView.setBackgroundBitmap(FilterRenderer.mBitmap);
                }
                customView.invalidate();
            }
        }
        // One-shot: cleared after use so the next resume keeps the layout the user left.
        if (showFilter) {
            baseLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.VISIBLE);
            showFilter = false;
        }
        // Both lists are emptied before the loaders start, so onCategoryLoaded and onThumbLoaded
        // rebuild them from scratch, and the adapters are told now so they stop showing removed
        // items. THREAD_POOL_EXECUTOR lets the two loaders run at the same time rather than one
        // after the other.
        Bitmap sampleThumb = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
        categoryInfoArrayList.clear();
        thumbClassArrayList.clear();
        stickerAdapter.notifyDataSetChanged();
        thumbAdapter.notifyDataSetChanged();
        new LoadCategoriesAysnc(CameraActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new LoadThumbAsync(CameraActivity.this, this, sampleThumb, diskCache).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // A filter named in the intent is applied straight to mGPUImage from <name>/source.jpg
        // under the app's .filter folder; valueOf throws if filterType, upper-cased, names no
        // FilterType constant. Setting isFilterAlreadySet skips the filterPosition reapply below
        // and makes onFinished select the thumbnail named by title.
        if (filterType != null && !isFilterAlreadySet) {
            String finalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder) + "/" + ".filter" + "/" + name;
            String fPath = finalPath + "/source.jpg";
            Bitmap filterbitmap = BitmapFactory.decodeFile(fPath);
            mGPUImage.setFilter(GPUImageFilterTools.createCustomTypeFilter(this, GPUImageFilterTools.FilterType.valueOf(filterType.toUpperCase()), filterbitmap));
            baseLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.VISIBLE);
            isFilterAlreadySet = true;
        } else if (name != null) {
            pagerLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.GONE);
            baseLayout.setVisibility(View.GONE);
        }
        // The camera is reopened before the filter is applied again below.
        mCamera.onResume();
        // Same decoding of filterPosition as setFilter. It is skipped when the intent branch above
        // set the flag and after the Adjust button, so no thumbnail filter is set on that resume.
        if (!isFilterAlreadySet) {
            if (filterPosition < 19) {
                if (filterPosition == 1) {
                    mFiltersGroup = new GPUImageFilterGroup(filterList);
                    switchFilterTo(mFiltersGroup);
                } else {
                    int pos = filterPosition;
                    if (filterPosition != 0) {
                        pos = filterPosition - 1;
                    }
                    instaFilter = FilterHelper.getFilter(CameraActivity.this, pos);
                    switchFilterTo(instaFilter);
                }
                filterSeekbar.setVisibility(View.INVISIBLE);
                haveSeekbar = false;
            } else if (18 < filterPosition && filterPosition <= 31) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), filter_ID[filterPosition - 19]);
                switchFilterTo(GPUImageFilterTools.createCustomTypeFilter(this, GPUImageFilterTools.FilterType.valueOf("LOOKUP_AMATORKA"), bitmap));
                filterSeekbar.setVisibility(View.INVISIBLE);
            } else if (31 < filterPosition && filterPosition <= LoadThumbAsync.size + 31) {
                readFromLocal(filterPosition - 32);
                filterSeekbar.setVisibility(View.INVISIBLE);
            } else {
                switchFilterTo(GPUImageFilterTools.createFilterForType(this, fl.filters.get(filterPosition - (LoadThumbAsync.size + 31 + 1))));
                haveSeekbar = true;
                filterSeekbar.setVisibility(View.VISIBLE);
            }
        }
        // The hold-to-record bar starts empty on each resume.
        videoProgressBar.setProgress(0);
    }

    /**
     * In camera mode the filter goes to the live preview with a fresh adjuster at 40. In gallery
     * mode it is applied offscreen to customView.orgbitmap and the result becomes customView's
     * background. Both paths clear isFilterAlreadySet, so a later resume reapplies filterPosition.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (!isGallery) {
            isFilterAlreadySet = false;
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
            // setProgress calls the listener only when the value changes, so the explicit
            // adjust(40) covers a bar that was already at 40.
            filterSeekbar.setProgress(40);
            mFilterAdjuster.adjust(40);
        } else {
            filterGPUImage.setImage(customView.orgbitmap);
            filterGPUImage.setFilter(filter);
            customView.updateBackgroundBitmap(filterGPUImage.getBitmapWithFilterApplied());
        }
        isFilterAlreadySet = false;

    }

    /**
     * Back closes the first visible layer in this order: sticker pager, filter panel, text panel,
     * then gallery mode, which reopens the camera. Only when none of these is open does the
     * activity finish, and its camera views are hidden.
     */
    @Override
    public void onBackPressed() {
        if (pagerLayout.getVisibility() == View.VISIBLE) {
            pagerLayout.setVisibility(View.GONE);
            baseLayout.setVisibility(View.VISIBLE);
        } else if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
            baseLayout.setVisibility(View.VISIBLE);
        } else if (addTextLayout.getVisibility() == View.VISIBLE) {
            addTextLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        } else if (isGallery) {
            isGallery = false;
            galleryOptionSetup(true);
        } else {
            super.onBackPressed();
            cameraLayout.setVisibility(View.GONE);
            surfaceView.setVisibility(View.GONE);
        }
    }

    /**
     * Records position and applies it. Position 0 gives FilterHelper filter 0, 1 the beauty group,
     * 2 to 18 FilterHelper filter position - 1, 19 to 31 filter_ID[position - 19] as a lookup
     * filter, then downloaded filters at position - 32 and fl.filters at position -
     * (LoadThumbAsync.size + 32). With 5 downloaded filters, 36 is downloaded filter 4 and 37 is
     * fl.filters[0]; the seekbar shows only for that last range.
     */
    public void setFilter(final int position) {

        this.filterPosition = position;
        if (position < 19) {
            if (position == 1) {
                mFiltersGroup = new GPUImageFilterGroup(filterList);
                switchFilterTo(mFiltersGroup);
            } else {
                int pos;
                if (position != 0) {
                    pos = position - 1;
                } else {
                    pos = position;
                }
                instaFilter = FilterHelper.getFilter(CameraActivity.this, pos);
                switchFilterTo(instaFilter);
            }
            filterSeekbar.setVisibility(View.INVISIBLE);
            haveSeekbar = false;
        } else if (18 < position && position <= 31) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), filter_ID[position - 19]);
            switchFilterTo(GPUImageFilterTools.createCustomTypeFilter(this, GPUImageFilterTools.FilterType.valueOf("LOOKUP_AMATORKA"), bitmap));
            filterSeekbar.setVisibility(View.INVISIBLE);
        } else if (31 < position && position <= LoadThumbAsync.size + 31) {
            readFromLocal(position - 32);
            Log.d("SetFilter", "Device " + position + " actual " + (position - 32));
            filterSeekbar.setVisibility(View.INVISIBLE);
        } else {
            switchFilterTo(GPUImageFilterTools.createFilterForType(this, fl.filters.get(position - (LoadThumbAsync.size + 31 + 1))));
            haveSeekbar = true;
            filterSeekbar.setVisibility(View.VISIBLE);
        }
    }

    public void clearThumbList() {
        if (thumbClassArrayList != null) {
            thumbClassArrayList.clear();
        }

    }

    /**
     * Runs when the thumbnail loader finishes; size is not used. After an intent filter it selects
     * the first thumbnail whose name matches title, ignoring case, and stores that index in
     * filterPosition so later reapplies use it. The strip then scrolls to any selection other than
     * 0.
     */
    @Override
    public void onFinished(int size) {
        if (isFilterAlreadySet) {
            if (title == null) {
                title = "normal";
            }
            for (ThumbClass thumbClass : thumbClassArrayList) {
                if (thumbClass.getName() != null && thumbClass.getName().equalsIgnoreCase(title)) {
                    thumbAdapter.selectedPosition = thumbClassArrayList.indexOf(thumbClass);
                    filterPosition = thumbAdapter.selectedPosition;
                    thumbAdapter.notifyDataSetChanged();
                    break;
                }
            }
            thumbAdapter.notifyDataSetChanged();
        }
        if (thumbAdapter.selectedPosition != 0)
            filterRecyclerView.smoothScrollToPosition(thumbAdapter.selectedPosition);
    }

    /**
     * position indexes the parallel folderNameList and filterTypeList. The lookup image is
     * <folder>/source.jpg under the app's .filter folder, decodeFile gives null if it cannot be
     * read, and valueOf throws if the stored type names no FilterType constant.
     */
    public void readFromLocal(int position) {
        String folderName = folderNameList.get(position);
        String finalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder) + "/" + ".filter" + "/" + folderName;
        String fPath = finalPath + "/source.jpg";
        Bitmap filterbitmap = BitmapFactory.decodeFile(fPath);
        switchFilterTo(GPUImageFilterTools.createCustomTypeFilter(this, GPUImageFilterTools.FilterType.valueOf(filterTypeList.get(position).toUpperCase()), filterbitmap));
    }

    /**
     * Releases the camera while the activity is hidden; onResume opens it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mCamera.onPause();
    }

    /**
     * Each tap advances counter 0, 1, 2, 3, 0, so four taps from off give 3 s, 5 s, 10 s and off
     * again. Taps are ignored while a capture is pending. counting here only prepares the display;
     * initializeTimerTask sets it again when the countdown starts.
     */
    public void timer() {
        if (!play) {

            counter = (counter + 1) % 4;
            switch (counter) {
                case 0:
                    counting = 0;
                    timerText.setText("");
                    timerSecond.setBackgroundResource(R.drawable.timer_drawable);
                    break;
                case 1:
                    counting = 3 + 1;
                    zoomOut = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.zoom_out);
                    timerText.startAnimation(zoomOut);
                    timerText.setText("3");
                    timerSecond.setBackgroundResource(R.drawable.second_3);
                    break;
                case 2:
                    counting = 5 + 1;
                    zoomOut = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.zoom_out);
                    timerText.startAnimation(zoomOut);
                    timerText.setText("5");
                    timerSecond.setBackgroundResource(R.drawable.seconds_5);
                    break;
                case 3:
                    counting = 10 + 1;
                    zoomOut = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.zoom_out);
                    timerText.startAnimation(zoomOut);
                    timerText.setText("10");
                    timerSecond.setBackgroundResource(R.drawable.second_10);
                    break;
            }

        }

    }

    /**
     * Each press flips play. With no delay the frame is requested at once and arrives in
     * onBitmapLoaded. With a delay, the first press starts a countdown that ticks once a second
     * from now, and the second press cancels it and clears the label.
     */
    public void captureImage() {
        play = !play;
        Log.d("takegridImage", "counter value" + counter);
        Log.d("takegridImage", "play value " + play + " " + isPlaying);
        switch (counter) {
            case 0:
                mGPUImage.setBoolean(true);
                mGPUImage.getBitmap();
                break;
            case 1:

                if (play) {

                    Timer timer = new Timer();
                    initializeTimerTask(3);
                    timer.schedule(timerTask, 0, 1 * 1000);
                } else {
                    timerText.setText("");
                    if (timerTask != null) {
                        timerTask.cancel();
                    }

                    isPlaying = false;
                }
                break;
            case 2:
                if (play) {
                    Timer timer = new Timer();
                    initializeTimerTask(5);
                    timer.schedule(timerTask, 0, 1 * 1000);
                } else {
                    timerText.setText("");
                    if (timerTask != null) {
                        timerTask.cancel();
                    }


                }
                break;
            case 3:

                if (play) {
                    Timer timer = new Timer();
                    initializeTimerTask(10);
                    timer.schedule(timerTask, 0, 1 * 1000);
                } else {
                    timerText.setText("");
                    if (timerTask != null) {
                        timerTask.cancel();
                    }
                }
                break;
        }
    }

    /**
     * counting starts at val + 1 and each tick decrements before showing it. The task is scheduled
     * with no delay, so for val 3 it shows 3 at once, then 2 and 1 a second apart, and on the
     * fourth tick, three seconds in, counting is 0 and the capture or grid loop starts. The task
     * then cancels itself and clears timerTask, so a later cancel finds nothing.
     */
    public void initializeTimerTask(final int val) {
        counting = val + 1;
        Log.d("initializeTimerTask", "counting" + counting);
        timerTask = new TimerTask() {
            public void run() {

                // A TimerTask runs on the Timer's own thread; handler.post moves the tick to the
                // main thread, where the views may be updated.
                handler.post(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timerText.setText("" + --counting);
                                if (counting == 0) {
                                    timerText.setText("");
                                    // In grid mode a finished delay starts the grid loop with the
                                    // current shots and interval instead of taking one frame.
                                    if (!isGrid) {
                                        mGPUImage.setBoolean(true);
                                        mGPUImage.getBitmap();
                                    }
                                    else{
                                        Timer timer = new Timer();
                                        initializeGridTimerTask(shots);
                                        timer.schedule(gridTimerTask, 0, gridMergeTime);
                                    }
                                    timerTask.cancel();
                                    timerTask = null;
                                }
                            }
                        });
                    }
                });
            }
        };
    }


    /**
     * Decodes a picked image at screen size with its EXIF rotation applied. A bounds-only decode
     * reads the original size for the log, LoadImage does the sampled decode, and the orientation
     * comes from the file path getImagePath resolves. If EXIF reading throws, the unrotated bitmap
     * is returned.
     */
    Bitmap getPhoto(Uri selectedImage) {
        InputStream input = null;
        try {
            input = getContentResolver().openInputStream(selectedImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        float aspectRatio = (float) originalWidth / ((float) originalHeight * 1.0f);
        Log.d("test", "File image without load " + originalWidth + " / " + originalHeight + "=" + aspectRatio);
        Bitmap b = LoadImage.decodeSampledBitmapFromResource(CameraActivity.this, selectedImage, screenWidth, screenHeight);
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        Bitmap m = b;
        try {
            m = modifyOrientation(b, getImagePath(selectedImage));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Resolves a document URI to a file path. It takes the first column of the URI's row, keeps
     * the part after the last ':' as a media id ("image:42" gives "42"), and reads DATA for that
     * id. Any failure (a file URI has no row) returns the URI's path instead.
     */
    public String getImagePath(Uri uri) {
        String path = null;
        try {
            Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            String document_id = cursor.getString(0);
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();
            cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
        } catch (Exception e) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Reads TAG_ORIENTATION, defaulting to normal, and rotates for 90, 180 and 270; any other
     * value, flips included, returns the bitmap unchanged. The constructor throws IOException when
     * the path cannot be read.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String image_absolute_path) throws IOException {
        ExifInterface ei = new ExifInterface(image_absolute_path);
        if (ei != null) {
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotate(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotate(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotate(bitmap, 270);
                    break;
            }
        }
        return bitmap;
    }

    /**
     * Returns a new bitmap; for 90 and 270 degrees width and height swap, so 4000 by 3000 becomes
     * 3000 by 4000. Passing true smooths the resampling.
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Handles the gallery pick. The result carries parallel arrays: idValue true means the string
     * at that index is a URI, false means it is a file path. The loop keeps only the last entry in
     * uri. The image is then shown in customView and the screen switches to gallery editing, which
     * releases the camera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_PICK:
                    uri = null;
                    String list[] = data.getStringArrayExtra("data");
                    boolean idList[] = data.getBooleanArrayExtra("idValue");
                    for (int i = 0; i < list.length; i++) {
                        if (idList[i]) {
                            uri = Uri.parse(list[i]);
                        } else {
                            File f = new File(list[i]);
                            uri = Uri.fromFile(f);
                        }
                    }
                    isGallery = true;
                    // a new pick drops the last Adjust result, which onResume would show instead
                    FilterRenderer.mBitmap = null;
                    if (customView != null) {
                        customView.setBackgroundBitmap(getPhoto(uri));
                    }
                    galleryOptionSetup(false);
                    break;
            }
        }
    }

    /**
     * Picks the supported preview size nearest below maxWidth. The order of the list is not
     * assumed; its first two entries decide it. For a descending list the first width not above
     * maxWidth is taken; for an ascending list, the last width below it. For 1920, 1280, 720, 640
     * with maxWidth 1080, the first loop stops at 720. For 640, 720, 1280, 1920, the second loop
     * stops at 1280 and steps back to 720. A single size takes the second loop and is chosen.
     */
    private Camera.Size getBestSize(int maxWidth, Camera.Parameters camParas) {
        Camera.Size size = null;
        // setUpCamera passes screenWidth, so there this leaves maxWidth as it is.
        if (screenWidth <= maxWidth) {
            maxWidth = screenWidth;
        }
        List<Camera.Size> listSize = camParas.getSupportedPreviewSizes();
        for (Camera.Size sz : listSize) {
            Log.d("Size", "Width " + sz.width + "Height " + sz.height);
        }
        // With an empty list size stays null.
        if (listSize.size() > 0) {
            int i = 0;
            if (listSize.size() > 1 && (listSize.get(0).width > listSize.get(1).width || listSize.get(0).height > listSize.get(1).height)) {
                for (i = 0; i < listSize.size() && (listSize.get(i).width > maxWidth); i++) {
                }
            } else {
                for (i = 0; i < listSize.size() && (listSize.get(i).width < maxWidth); i++) {
                }
                if (i > 0) {
                    i--;
                }
            }
            Log.d("Size", "Width Selected " + listSize.get(i).width + " ScreenWidth " + screenWidth + " Height " + listSize.get(i).height + " ScreenHeight " + screenHeight);
            size = listSize.get(i);
        }
        return size;
    }

    /**
     * Adds a sticker to customView. From assets only the name before its first '.' is passed, so
     * "heart.png" gives "heart", and the name must contain a '.'. Otherwise the thumbnail's file
     * name is looked up in the category's source folder: catName "Love" with "/any/dir/heart.png"
     * gives <app folder>/.love/source/heart.png on external storage.
     */
    void getSticker(String catName, String name, boolean fromAssets) {
        if (fromAssets) {
            customView.addSticker(name.substring(0, name.indexOf(".")), fromAssets);
        } else {
            File thumbfile = new File(name);
            String stickerName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder) + "/." + catName.toLowerCase() + "/source/" + thumbfile.getName();
            Log.d("Tag", "Camera activity sticker name is  " + stickerName);
            customView.addSticker(stickerName, fromAssets);
        }
    }

    /**
     * Categories arrive one at a time; each is appended and both adapters refresh, and the
     * category named in the intent becomes the pager's page as soon as it lands at the last index.
     */
    @Override
    public void onCategoryLoaded(CategoryInfo categoryInfo) {
        categoryInfoArrayList.add(categoryInfo);
        Log.d("TAG", "name " + categoryInfo.getName() + " name " + name);
        viewPagerAdapter.notifyDataSetChanged();
        stickerAdapter.notifyDataSetChanged();
        if (name != null && categoryInfo.getName().equalsIgnoreCase(name)) {
            viewPager.setCurrentItem(categoryInfoArrayList.size() - 1);
        }
    }

    public void setCurrentViewPagerItem(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Null bitmaps are ignored. A pos past the end appends, so after onResume's clear the
     * thumbnails rebuild in arrival order: with two items, pos 5 lands at index 2. A pos inside
     * the list replaces that thumb and, when a name is given, its name.
     */
    @Override
    public void onThumbLoaded(Bitmap bitmap, int pos, String name) {
        if (bitmap != null) {
            if (pos > thumbClassArrayList.size() - 1) {
                ThumbClass thumbClass = new ThumbClass();
                thumbClass.setThumb(bitmap);
                if (name != null)
                    thumbClass.setName(name);
                thumbClassArrayList.add(thumbClass);
            } else {
                if (name != null)
                    thumbClassArrayList.get(pos).setName(name);
                thumbClassArrayList.get(pos).setThumb(bitmap);
            }
            thumbAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills fl.filters.size() + 19 placeholder thumbnails, 59 for 40 filters; the switch button
     * wraps at the same count.
     */
    public void setThumbclassListValue() {
        for (int i = 0; i < fl.filters.size() + 18 + 1; i++) {
            thumbClass = new ThumbClass();
            thumbClass.setThumb(thumbPreviewBitmap);
            thumbClassArrayList.add(thumbClass);
        }
    }

    /**
     * Snapshot of system memory; onCreate takes a tenth of its availMem as the RAM cache budget.
     */
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    @Override
    public void recordingDone() {
    }

    /**
     * Owns the open Camera. onResume and switchCamera re-add the preview surface at index 0 before
     * opening, and releaseCamera stops the preview and releases the device so the next open can
     * succeed. mCurrentCameraId starts at 1 and is forced to 0 when only one camera exists.
     */
    private class CameraLoader {

        private int mCurrentCameraId = 1;
        private Camera mCameraInstance;

        public void onResume() {
            // Removing and re-adding the SurfaceView recreates its surface, and the renderer's
            // texture id is reset to -1 before setUpCamera attaches the camera again.
            cameraLayout.removeView(surfaceView);
            cameraLayout.addView(surfaceView, 0);
            if (mGPUImage != null)
                mGPUImage.mRenderer.mGLTextureId = -1;
            if (onlyOneCamera) {
                mCurrentCameraId = 0;
            }
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {

            Log.d("onPause", "release");
            releaseCamera();
        }

        /**
         * Closes the current camera, moves to the next id modulo the camera count (with two, 1
         * becomes 0 and 0 becomes 1), drops the last frame and opens the new one. The current
         * filterPosition is then applied again, decoded as in setFilter.
         */
        public void switchCamera() {

            Log.d("switchCamera", "switchCamera " + String.valueOf(mFilter));
            releaseCamera();
            cameraLayout.removeView(surfaceView);

            cameraLayout.addView(surfaceView, 0);
            int cameraCount = mCameraHelper.getNumberOfCameras();
            if (cameraCount > 0) {
                mCurrentCameraId = (mCurrentCameraId + 1) % cameraCount;
                surfaceView.requestLayout();
                mGPUImage.deleteImage();
                setUpCamera(mCurrentCameraId);
            }
            if (filterPosition < 19) {
                if (filterPosition == 1) {
                    mFiltersGroup = new GPUImageFilterGroup(filterList);
                    switchFilterTo(mFiltersGroup);
                } else {
                    int pos;
                    if (filterPosition != 0) {
                        pos = filterPosition - 1;
                    } else {
                        pos = filterPosition;
                    }
                    instaFilter = FilterHelper.getFilter(CameraActivity.this, pos);
                    switchFilterTo(instaFilter);
                }
                filterSeekbar.setVisibility(View.INVISIBLE);
                haveSeekbar = false;
            } else if (18 < filterPosition && filterPosition <= 31) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), filter_ID[filterPosition - 19]);
                switchFilterTo(GPUImageFilterTools.createCustomTypeFilter(CameraActivity.this, GPUImageFilterTools.FilterType.valueOf("LOOKUP_AMATORKA"), bitmap));
                filterSeekbar.setVisibility(View.INVISIBLE);
            } else if (31 < filterPosition && filterPosition <= LoadThumbAsync.size + 31) {
                readFromLocal(filterPosition - 32);
                Log.d("SetFilter", "Device " + filterPosition + " actual " + (filterPosition - 32));
                filterSeekbar.setVisibility(View.INVISIBLE);
            } else {
                switchFilterTo(GPUImageFilterTools.createFilterForType(CameraActivity.this, fl.filters.get(filterPosition - (LoadThumbAsync.size + 31 + 1))));
                haveSeekbar = true;
                filterSeekbar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * True when FLASH_MODE_ON is supported; as a side effect it shows flashLayout and a toast.
         * A null mode list counts as no flash.
         */
        private boolean hasFlash(Camera.Parameters params) {
            boolean result = false;
            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes == null) return result;
            for (String flashMode : flashModes) {
                if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                    Toast.makeText(CameraActivity.this, "FLASH_MODE_ON", Toast.LENGTH_LONG).show();
                    flashLayout.setVisibility(View.VISIBLE);
                    result = true;
                    break;
                }
            }
            return result;
        }

        /**
         * Opens camera id and configures it before handing it to GPUImage; a failed open leaves
         * everything unchanged. Preview size comes from getBestSize, continuous-video focus is
         * used when offered, the torch follows the flash checkbox when flash is supported, and the
         * front camera is mirrored horizontally. The flash button takes effect by re-running this
         * through onPause and onResume.
         */
        public void setUpCamera(final int id) {
            Log.d("ActivityCamera", "setUpCamera " + id);
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance != null) {
                Camera.Parameters parameters = mCameraInstance.getParameters();
                Camera.Size pictuerSize = getBestSize(screenWidth, parameters);
                parameters.setPreviewSize(pictuerSize.width, pictuerSize.height);
                List<String> FocusModes = parameters.getSupportedFocusModes();
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                if (hasFlash(parameters))
                {
                    if(flash.isChecked()){
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    }
                    else
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    flashLayout.setVisibility(View.INVISIBLE);
                }
                mCameraInstance.setParameters(parameters);
                int orientation = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, mCurrentCameraId);
                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);

            }
        }

        /**
         * Any exception from opening is printed and yields null, which setUpCamera checks.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * The preview is stopped and its callback cleared before release, and the instance is
         * nulled, so a second call does nothing.
         */
        private void releaseCamera() {
            Log.d("ActivityCamera", "releaseCamera " + mCameraInstance);
            if (mCameraInstance != null) {
                surfaceView.getHolder().removeCallback(view);
                mCameraInstance.stopPreview();
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }

        }
    }

    void releaseMuxer() {
        mGPUImage.stopVideo(CameraActivity.this);
    }

    /**
     * Dimensions above MAX_WIDTH are capped with the surface's aspect ratio kept: a 1400 by 1600
     * surface has ratio 0.875, giving 720 by 822, which the rounding below makes 720 by 816. width
     * and height are static fields.
     */
    public void startVideo() {
        mGPUImage.finalStop = false;
        aspectRatio = (float) surfaceView.getWidth() / (float) surfaceView.getHeight();
        width = surfaceView.getWidth();
        height = surfaceView.getHeight();
        if (width > MAX_WIDTH) {
            width = MAX_WIDTH;
            height = (int) (width / aspectRatio);
        }
        // Encoder needs dimensions that are multiples of 16
        mGPUImage.startVideo(width - (width % 16), height - (height % 16));

    }

    /**
     * Both recording controls end here: the recording is stopped and FinalActivity is opened.
     */
    public void stopVideo() {
        releaseMuxer();
        Intent intent = new Intent(CameraActivity.this, FinalActivity.class);
        startActivity(intent);
    }

    /**
     * false enters gallery editing: the capture, video and preview controls hide, the edit bar
     * shows and the camera is released. true returns to the camera: the photo controls and preview
     * come back and the camera is reopened.
     */
    public void galleryOptionSetup(boolean isCamara) {
        if (!isCamara) {
            videoOptions.setVisibility(View.GONE);
            capture_btn.setVisibility(View.GONE);
            clickVideo.setVisibility(View.GONE);
            dynamiclayout.setVisibility(View.GONE);
            cameraOption.setVisibility(View.GONE);
            surfaceView.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            mCamera.onPause();
        } else {
            videoOptions.setVisibility(View.VISIBLE);
            capture_btn.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            cameraOption.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            customView.invalidate();
            mCamera.onResume();
        }
    }

    public void setFilterEditorVisibility() {
        filterEditor.setVisibility(View.GONE);
    }

    /**
     * Style of the text being composed; the shadow bars update these and reapply them together
     * through setShadowLayer.
     */
    EditText editaddText;
    String[] colorList;
    String text;
    int blur = 10;
    float shadowX = 5, shadowY = 5;
    int shadowColorValue = Color.BLACK;
    int textColor = Color.BLACK;
    int fontSize = 70;

    /**
     * One listener for the screen's buttons, dispatched on view id.
     */
    View.OnClickListener onClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Toggles the grid picker and grid mode together, so the capture button follows
                // what the picker shows.
                case R.id.grid:

                    if (category.isShown()) {
                        category.setVisibility(View.GONE);
                        isGrid = false;
                    } else {
                        category.setVisibility(View.VISIBLE);
                        mergeImageAdapter.notifyDataSetChanged();
                        isGrid = true;
                    }
                    break;
                case R.id.timeClick:
                    // Cycles counterTimeClick through 0 to 3; 0, 1 and 2 set the label and the
                    // grid interval to 2, 3 and 4 seconds. gridMergeTime also sets the progress
                    // ring length in the grid loop.
                    counterTimeClick = (counterTimeClick + 1) % 4;
                    switch (counterTimeClick) {
                        case 0:
                            timeclick.setText("2s");
                            gridMergeTime=2000;
                            break;
                        case 1:
                            timeclick.setText("3s");
                            gridMergeTime=3000;
                            break;
                        case 2:
                            timeclick.setText("4s");
                            gridMergeTime=4000;
                            break;

                    }

                    break;
                case R.id.close:
                    category.setVisibility(View.GONE);
                    break;
                // Reveals the settings from the panel's bottom-right corner with a radius reaching
                // the far corner: right 400 and bottom 300 with a 400 by 300 panel give dx 400, dy
                // 300 and radius 500. Hiding is immediate.
                case R.id.setting:
                    if (settingOptions.getVisibility() == View.GONE) {
                        int cx = settingOptions.getRight();
                        int cy = settingOptions.getBottom();
                        int dx = Math.max(cx, settingOptions.getWidth());
                        int dy = Math.max(cy, settingOptions.getHeight());
                        float finalRadius = (float) Math.hypot(dx, dy);
                        animator =
                                ViewAnimationUtils.createCircularReveal(settingOptions, cx, cy, 0, finalRadius);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.setDuration(700);
                        animator.start();
                        settingOptions.setVisibility(View.VISIBLE);
                    } else {
                        settingOptions.setVisibility(View.GONE);
                    }

                    break;
                case R.id.timer:
                    timer();
                    break;
                // Grid mode uses takeGridPicture, which runs its own countdown and loop; otherwise
                // captureImage takes one photo.
                case R.id.capture_button:
                    Log.d("Tag", "capture Button " + isGrid);
                    if (isGrid) {
                        takeGridPicture();
                    } else {
                        captureImage();

                    }
                    break;
                // Steps to the next filter. Below fl.filters.size() + 19 it is applied; past that
                // filterPosition returns to 0 and setFilter is not called. The adapter's selection
                // is set to filterPosition either way.
                case R.id.clickswitch:
                    filterPosition = filterPosition + 1;
                    if (filterPosition < fl.filters.size() + 19) {
                        setFilter(filterPosition);
                    } else {
                        filterPosition = 0;
                    }
                    thumbAdapter.selectedPosition = filterPosition;
                    thumbAdapter.notifyDataSetChanged();
                    Log.d("Tag", "onClickListener");
                    break;
                // The flash setting is read in setUpCamera, so the loader is paused and resumed to
                // reopen the camera with the new state.
                case R.id.flashLayout:
                    flash.setChecked(!flash.isChecked());
                    mCamera.onPause();
                    mCamera.onResume();
                    if(flash.isChecked())
                    {
                        Toast.makeText(CameraActivity.this, "Flash On", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(CameraActivity.this, "Flash Off", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Exports the current sticker layer as the finished image through FinalActivity's
                // static savedBmp, after customView.removeButtons(), as the photo paths also do.
                case R.id.gallery_done:
                    customView.removeButtons();
                    FinalActivity.savedBmp = stickerBitmap;
                    Intent intent = new Intent(CameraActivity.this, FinalActivity.class);
                    intent.putExtra("isImage", true);
                    startActivity(intent);
                    break;
                // Toggles recording. Starting stamps startTime and posts the clock runnable;
                // stopping ends the recording, zeroes the clock fields and text and removes the
                // runnable.
                case R.id.clickVideo:
                    recordButton.setChecked(!recordButton.isChecked());
                    if (recordButton.isChecked()) {
                        Toast.makeText(CameraActivity.this, "Recording Started", Toast.LENGTH_LONG).show();
                        startVideo();
                        startTime = SystemClock.uptimeMillis();
                        handler.postDelayed(runnable, 0);
                        videoTimerLayout.setVisibility(View.VISIBLE);

                    } else {
                        Toast.makeText(CameraActivity.this, "Recording Stop", Toast.LENGTH_LONG).show();
                        stopVideo();
                        minutes = 0;
                        seconds = 0;
                        hours = 0;
                        milliseconds = 0;
                        videoTimerText.setText("00:00:00");
                        handler.removeCallbacks(runnable);
                    }
                    break;
                // REORDER_TO_FRONT brings an existing store activity forward instead of stacking a
                // new one; the store opens on its filter tab.
                case R.id.store_button:
                    Intent storeIntent = new Intent(CameraActivity.this, StoreActivity.class);
                    storeIntent.putExtra(StoreActivity.CURRENT_TAB, "filter");
                    storeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityIfNeeded(storeIntent, 0);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                    break;
                // The filter panel and the base bar swap visibility; the sticker buttons do the
                // same with the sticker pager.
                case R.id.picfilter:
                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        filterLayout.setVisibility(View.GONE);
                        baseLayout.setVisibility(View.VISIBLE);
                    } else {
                        filterLayout.setVisibility(View.VISIBLE);
                        baseLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.sticker_collapse_btn:
                    pagerLayout.setVisibility(View.GONE);
                    baseLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.filter_collapse_btn:
                    filterLayout.setVisibility(View.GONE);
                    baseLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.picsticker:
                    if (pagerLayout.getVisibility() == View.VISIBLE) {
                        pagerLayout.setVisibility(View.GONE);
                        baseLayout.setVisibility(View.VISIBLE);
                    } else {
                        pagerLayout.setVisibility(View.VISIBLE);
                        baseLayout.setVisibility(View.GONE);
                    }
                    break;
                // The pick returns through onActivityResult with request code ACTION_PICK.
                case R.id.picfromgallery:
                    Intent gallleryIntent = new Intent(CameraActivity.this, ViewPagerActivity.class);
                    startActivityForResult(gallleryIntent, ACTION_PICK);
                    break;
                case R.id.switchcamera:
                    mCamera.switchCamera();
                    break;
                case R.id.edit_sticker:
                    if (pagerLayout.getVisibility() == View.VISIBLE) {
                        pagerLayout.setVisibility(View.GONE);
                        baseLayout.setVisibility(View.VISIBLE);
                    } else {
                        pagerLayout.setVisibility(View.VISIBLE);
                        baseLayout.setVisibility(View.GONE);
                    }
                    break;
                // galleryOptionSetup(false) hides filterLayout first, so the check below finds it
                // GONE and the panel is opened.
                case R.id.edit_filter:
                    galleryOptionSetup(false);
                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        filterLayout.setVisibility(View.GONE);
                        baseLayout.setVisibility(View.VISIBLE);
                    } else {
                        filterLayout.setVisibility(View.VISIBLE);
                        baseLayout.setVisibility(View.GONE);
                    }
                    break;
                // Opens the text panel; edit_done turns the text into a sticker.
                case R.id.edit_text:
                    galleryOptionSetup(false);
                    filterLayout.setVisibility(View.GONE);
                    addTextLayout.setVisibility(View.VISIBLE);
                    break;

                // Raising the flag stops the next onResume from reapplying filterPosition, and in
                // gallery mode onResume shows the Adjust result from FilterRenderer.mBitmap.
                case R.id.edit_adjust:
                    isFilterAlreadySet = true;
                    Intent filterIntent = new Intent(CameraActivity.this, FilterActivity.class);
                    startActivity(filterIntent);
                    break;

                // Empty text is ignored. The view is drawn into its drawing cache and copied with
                // createBitmap before the cache is disabled, since disabling it destroys the
                // cached bitmap.
                case R.id.edit_done:
                    if (customTextView.getText().length() > 0) {
                        addTextLayout.setVisibility(View.GONE);
                        customTextView.setDrawingCacheEnabled(true);
                        customTextView.buildDrawingCache();
                        customView.addTextSticker(Bitmap.createBitmap(customTextView.getDrawingCache()));
                        customTextView.setDrawingCacheEnabled(false);
                    }

                    break;
                // The three mode labels switch what the bottom bar offers and move the highlight
                // colour to the active label. Photo mode shows the capture button, the sticker
                // view and the camera options.
                case R.id.takephoto:
                    clickVideo.setVisibility(View.GONE);
                    capture_btn.setVisibility(View.VISIBLE);
                    customView.setVisibility(View.VISIBLE);
                    addSticker.setVisibility(View.VISIBLE);
                    videoTimerLayout.setVisibility(View.GONE);
                    takePhoto.setTextColor(Color.parseColor("#ff4c4c"));
                    videoTextView.setTextColor(Color.parseColor("#ffffff"));
                    dynamiclayout.setVisibility(View.GONE);
                    dynamicButton.setTextColor(Color.parseColor("#ffffff"));
                    cameraOption.setVisibility(View.VISIBLE);
                    break;
                // Hold-to-record mode: only the dynamic layout with its press-and-hold button
                // remains, and the camera options hide.
                case R.id.dynamic_button:
                    clickVideo.setVisibility(View.GONE);
                    capture_btn.setVisibility(View.GONE);
                    customView.setVisibility(View.GONE);
                    addSticker.setVisibility(View.INVISIBLE);
                    videoTimerLayout.setVisibility(View.GONE);
                    videoTextView.setTextColor(Color.parseColor("#ffffff"));
                    takePhoto.setTextColor(Color.parseColor("#ffffff"));
                    dynamiclayout.setVisibility(View.VISIBLE);
                    dynamicButton.setTextColor(Color.parseColor("#ff4c4c"));
                    cameraOption.setVisibility(View.GONE);
                    break;
                // Toggle video mode: the record button and its clock show, while the stickers and
                // the photo capture button hide.
                case R.id.videotextview:
                    clickVideo.setVisibility(View.VISIBLE);
                    capture_btn.setVisibility(View.GONE);
                    customView.setVisibility(View.GONE);
                    addSticker.setVisibility(View.INVISIBLE);
                    videoTimerLayout.setVisibility(View.VISIBLE);
                    videoTextView.setTextColor(Color.parseColor("#ff4c4c"));
                    takePhoto.setTextColor(Color.parseColor("#ffffff"));
                    dynamiclayout.setVisibility(View.GONE);
                    dynamicButton.setTextColor(Color.parseColor("#ffffff"));
                    cameraOption.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };
    float screenDensity = 1;
    /**
     * Static, written by startVideo and passed to the encoder there.
     */
    static int width;
    static int height;
    boolean onlyOneCamera = false;
    /**
     * Set when a filter came from the intent or the Adjust button was used; it makes onResume skip
     * reapplying filterPosition and makes onFinished select a thumbnail by title. switchFilterTo
     * and onNewIntent clear it.
     */
    boolean isFilterAlreadySet = false;
    /**
     * Request code for the gallery pick; onActivityResult acts on no other.
     */
    final int ACTION_PICK = 10;
    /**
     * Recording clock: elapsed time since startTime split into hh:mm:ss, so 3,725,000 ms gives
     * 01:02:05. It reposts itself with no delay until the record toggle removes it.
     */
    public Runnable runnable = new Runnable() {

        public void run() {

            millisecondTime = SystemClock.uptimeMillis() - startTime;

            seconds = (int) (millisecondTime / 1000);
            minutes = seconds / 60;
            hours = minutes / 60;
            minutes = minutes % 60;
            seconds = seconds % 60;
            videoTimerText.setText("" + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            handler.postDelayed(this, 0);
        }

    };

    /**
     * Thirteen lookup-table images for filterPosition 19 to 31, read at index position - 19.
     */
    int[] filter_ID = {R.drawable.look_up1, R.drawable.look_up2, R.drawable.look_up3, R.drawable.look_up4, R.drawable.look_up5, R.drawable.look_up6, R.drawable.look_up7, R.drawable.look_up8, R.drawable.look_up9, R.drawable.look_up10, R.drawable.look_up11, R.drawable.look_up12, R.drawable.look_up13};
    /**
     * Width cap for recorded video, in pixels.
     */
    final int MAX_WIDTH = 720;
    float aspectRatio = 1.0f;
    boolean isDynamicVideoStart = false;


    RelativeLayout videoTimerLayout;
    /**
     * Thumbnail name selected after an intent filter; onFinished falls back to the same value when
     * title is null.
     */
    String title = "normal";
    String filterType = null, name;
    boolean showFilter = false;
    Bitmap mtransBitmap ;

    /**
     * Keeps the sticker strip scrolled to the pager's page and tells the adapter which page is
     * current.
     */
    ViewPager.OnPageChangeListener viewpagerScrollListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            stickerRecyclerView.scrollToPosition(position);
            stickerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageSelected(int position) {
            stickerAdapter.currentPostion = position;
            categoryInfoArrayList.get(position);


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Draws the frames in bitmapArray onto mtransBitmap in the layout chosen by gridViewPosition
     * and passes the result to saveImage. Each frame is placed with canvas.scale(s, s, px, py),
     * which maps a point x to px + s * (x - px), between save and restore so scales do not
     * compound. Positions 0 to 8 read 2, 2, 3, 2, 2, 4, 6, 6 and 6 frames, so bitmapArray must
     * hold that many.
     */
    public void createGridPicture() {

        switch (gridViewPosition) {
            // Two columns: s = screenWidth / (2 * frame width) makes each frame half the screen
            // wide. On a 1080 by 1920 screen with 720-wide frames s is 0.75 and the pivot is (0,
            // 768), so the first frame spans x 0 to 540 with its top at 768 - 0.75 * 768 = 192;
            // the second, drawn at x 540 with pivot x 540, spans 540 to 1080.
            case 0:
                Log.e("Activi", "screen width and height   " + screenWidth + " " + screenHeight);
                Canvas bgcanvas = new Canvas(mtransBitmap);
                bgcanvas.save();
                Bitmap a = bitmapArray.get(0);
                float aspectratio = (float) a.getHeight() / a.getWidth();
                Log.e("Activi", "bitmap width and height   " + a.getWidth() + " " + a.getHeight());
                bgcanvas.scale(screenWidth / (2f * a.getWidth()), screenWidth / (2f * a.getWidth()), 0, screenHeight / (2.5f));
                bgcanvas.drawBitmap(bitmapArray.get(0), 0, 0, null);
                bgcanvas.restore();
                bgcanvas.save();
                Bitmap b = bitmapArray.get(1);
                bgcanvas.scale(screenWidth / (2f * b.getWidth()), screenWidth / (2f * b.getWidth()), (screenWidth * 1f / (2f)), screenHeight / (2.5f));
                bgcanvas.drawBitmap(bitmapArray.get(1), screenWidth / (2), 0, null);
                bgcanvas.restore();
                saveImage(mtransBitmap);


                break;
            // Draws the same two-column layout as position 0.
            case 1:
                Log.e("Activi", "screen width and height   " + screenWidth + " " + screenHeight);
                Canvas bgcanvas1 = new Canvas(mtransBitmap);
                bgcanvas1.save();
                Bitmap a1 = bitmapArray.get(0);
                Log.e("Activi", "bitmap width and height   " + a1.getWidth() + " " + a1.getHeight());
                bgcanvas1.scale(screenWidth / (2f * a1.getWidth()), screenWidth / (2f * a1.getWidth()), 0, screenHeight / (2.5f));
                bgcanvas1.drawBitmap(bitmapArray.get(0), 0, 0, null);
                bgcanvas1.restore();
                bgcanvas1.save();
                Bitmap b1 = bitmapArray.get(1);
                bgcanvas1.scale(screenWidth / (2f * b1.getWidth()), screenWidth / (2f * b1.getWidth()), (screenWidth * 1f / (2f)), screenHeight / (2.5f));
                bgcanvas1.drawBitmap(bitmapArray.get(1), screenWidth / (2), 0, null);
                bgcanvas1.restore();
                saveImage(mtransBitmap);
                break;
            // Three columns, each a third of the screen wide, pivoted at half the screen height
            // and drawn at x 0, one third and two thirds of the width.
            case 2:
                Log.e("Activi", "screen width and height   " + screenWidth + " " + screenHeight);
                Canvas bgcanvas2 = new Canvas(mtransBitmap);
                bgcanvas2.save();
                Bitmap b2 = bitmapArray.get(0);
                Log.e("Activi", "bitmap width and height   " + b2.getWidth() + " " + b2.getHeight());
                Log.e("Activi", "sx " + (screenWidth / (3f * b2.getWidth())) + " sy " + (screenWidth / (3f * b2.getWidth())) + " px " + 0 + " py " + (screenHeight / (2)));
                bgcanvas2.scale(screenWidth / (3f * b2.getWidth()), screenWidth / (3f * b2.getWidth()), 0, screenHeight / (2f));
                bgcanvas2.drawBitmap(bitmapArray.get(0), 0, 0, null);
                bgcanvas2.restore();
                bgcanvas2.save();
                Bitmap b3 = bitmapArray.get(1);
                bgcanvas2.scale(screenWidth / (3f * b3.getWidth()), screenWidth / (3f * b3.getWidth()), (screenWidth * 1f / (3f)), screenHeight / (2f));
                bgcanvas2.drawBitmap(bitmapArray.get(1), screenWidth / (3), 0, null);
                bgcanvas2.restore();
                bgcanvas2.save();
                Bitmap b2_1 = bitmapArray.get(2);
                bgcanvas2.scale(screenWidth / (3f * b3.getWidth()), screenWidth / (3f * b2_1.getWidth()), (screenWidth * 2f / (3f)), screenHeight / (2f));
                bgcanvas2.drawBitmap(bitmapArray.get(2), screenWidth * 2 / (3), 0, null);
                bgcanvas2.restore();
                saveImage(mtransBitmap);
                break;
            // Two frames at full width, scaled by screenWidth / frame width, stacked one above the
            // other.
            case 3:
                Log.e("Activi", "screen width and height   " + screenWidth + " " + screenHeight);
                Canvas bgcanvas3 = new Canvas(mtransBitmap);
                bgcanvas3.save();
                Bitmap b3_1 = bitmapArray.get(0);
                Log.e("Activi", "bitmap width and height   " + b3_1.getWidth() + " " + b3_1.getHeight());
                Log.e("Activi", "sx " + (screenWidth / (1f * b3_1.getWidth())) + " sy " + (screenWidth / (1f * b3_1.getWidth())));
                bgcanvas3.scale(screenWidth / (1f * b3_1.getWidth()), screenWidth / (1f * b3_1.getWidth()), 0, screenHeight / 8);
                bgcanvas3.drawBitmap(bitmapArray.get(0), 0, screenHeight / (4), null);
                bgcanvas3.restore();
                bgcanvas3.save();
                Bitmap b4 = bitmapArray.get(1);
                bgcanvas3.scale(screenWidth / (1f * b3_1.getWidth()), screenWidth / (1f * b3_1.getWidth()), (0), screenHeight * 3f / (4f));
                bgcanvas3.drawBitmap(bitmapArray.get(1), 0, screenHeight / (2), null);
                bgcanvas3.restore();
                saveImage(mtransBitmap);
                break;
            // Two frames at three quarters of the width, one above the other; with pivot and draw
            // x both at width / 8 the left edge stays there, so each frame spans width / 8 to 7 *
            // width / 8 and is centred.
            case 4:
                Log.e("Activi", "screen width and height   " + screenWidth + " " + screenHeight);
                Canvas bgcanvas4 = new Canvas(mtransBitmap);
                bgcanvas4.save();
                Bitmap b4_1 = bitmapArray.get(0);
                bgcanvas4.scale(screenWidth * 3f / (4f * b4_1.getWidth()), screenWidth * 3f / (4f * b4_1.getWidth()), screenWidth / (8f), screenHeight * 1f / (4f));
                bgcanvas4.drawBitmap(bitmapArray.get(0), screenWidth / (8), 0, null);
                bgcanvas4.restore();
                bgcanvas4.save();
                Bitmap b4_2 = bitmapArray.get(1);
                bgcanvas4.scale(screenWidth * 3f / (4f * b4_2.getWidth()), screenWidth * 3f / (4f * b4_2.getWidth()), screenWidth / (8f), screenHeight * 1f / (2f));
                bgcanvas4.drawBitmap(bitmapArray.get(1), screenWidth / (8), screenHeight / (2), null);
                bgcanvas4.restore();
                saveImage(mtransBitmap);
                break;
            // Two by two: half-width frames, the top row drawn at height / 8 with pivot height / 4
            // and the bottom row at height / 2.
            case 5:
                Log.e("Activi", "screen width and height   " + screenWidth + " " + screenHeight);
                Canvas bgcanvas5 = new Canvas(mtransBitmap);
                bgcanvas5.save();
                Bitmap a5 = bitmapArray.get(0);
                Log.e("Activi", "bitmap width and height   " + a5.getWidth() + " " + a5.getHeight());
                Log.e("Activi", "sx " + (screenWidth / (1f * a5.getWidth())) + " sy " + (screenWidth / (1f * a5.getWidth())));
                bgcanvas5.scale(screenWidth / (2f * a5.getWidth()), screenWidth / (2f * a5.getWidth()), 0, screenHeight / 4);
                bgcanvas5.drawBitmap(bitmapArray.get(0), 0, screenHeight / 8, null);
                bgcanvas5.restore();
                bgcanvas5.save();
                Bitmap b5 = bitmapArray.get(1);
                bgcanvas5.scale(screenWidth / (2f * b5.getWidth()), screenWidth / (2f * b5.getWidth()), (screenWidth * 1f / (2f)), screenHeight / (4));
                bgcanvas5.drawBitmap(bitmapArray.get(1), screenWidth / (2), screenHeight / (8), null);
                bgcanvas5.restore();
                bgcanvas5.save();
                Bitmap c5 = bitmapArray.get(2);
                Log.e("Activi", "bitmap width and height   " + a5.getWidth() + " " + a5.getHeight());
                Log.e("Activi", "sx " + (screenWidth / (1f * c5.getWidth())) + " sy " + (screenWidth / (1f * c5.getWidth())));
                bgcanvas5.scale(screenWidth / (2f * c5.getWidth()), screenWidth / (2f * c5.getWidth()), (0), screenHeight * 1f / (2f));
                bgcanvas5.drawBitmap(bitmapArray.get(2), 0, screenHeight / (2), null);
                bgcanvas5.restore();
                bgcanvas5.save();
                Bitmap d5 = bitmapArray.get(3);
                bgcanvas5.scale(screenWidth / (2f * d5.getWidth()), screenWidth / (2f * d5.getWidth()), (screenWidth * 1f / (2f)), screenHeight * 1f / (2f));
                bgcanvas5.drawBitmap(bitmapArray.get(3), screenWidth / 2, screenHeight / (2), null);
                bgcanvas5.restore();
                saveImage(mtransBitmap);
                break;
            // Two rows of three third-width frames, frames 0 to 2 above and 3 to 5 below.
            case 6:
                Log.e("Activi", "screen width and height   " + screenWidth + " " + screenHeight);
                Canvas bgcanvas6 = new Canvas(mtransBitmap);
                bgcanvas6.save();
                Bitmap a6 = bitmapArray.get(0);
                bgcanvas6.scale(screenWidth / (3f * a6.getWidth()), screenWidth / (3f * a6.getWidth()), (0), screenHeight / (4));
                bgcanvas6.drawBitmap(bitmapArray.get(0), 0, 0, null);
                bgcanvas6.restore();
                bgcanvas6.save();
                Bitmap b6 = bitmapArray.get(1);
                bgcanvas6.scale(screenWidth / (3f * b6.getWidth()), screenWidth / (3f * b6.getWidth()), (screenWidth * 1f / (3f)), screenHeight / (4));
                bgcanvas6.drawBitmap(bitmapArray.get(1), screenWidth / (3), 0, null);
                bgcanvas6.restore();
                bgcanvas6.save();
                Bitmap c6 = bitmapArray.get(2);
                Log.e("Activi", "bitmap width and height   " + a6.getWidth() + " " + a6.getHeight());
                Log.e("Activi", "sx " + (screenWidth / (1f * c6.getWidth())) + " sy " + (screenWidth / (1f * c6.getWidth())));
                bgcanvas6.scale(screenWidth / (3f * c6.getWidth()), screenWidth / (3f * c6.getWidth()), (screenWidth * 2f / (3f)), screenHeight * 1f / (4f));
                bgcanvas6.drawBitmap(bitmapArray.get(2), screenWidth * 2f / (3f), 0, null);
                bgcanvas6.restore();
                bgcanvas6.save();
                Bitmap d6 = bitmapArray.get(3);
                bgcanvas6.scale(screenWidth / (3f * d6.getWidth()), screenWidth / (3f * d6.getWidth()), (0), screenHeight * 1f / (2f));
                bgcanvas6.drawBitmap(bitmapArray.get(3), 0, screenHeight / (2), null);
                bgcanvas6.restore();
                bgcanvas6.save();
                Bitmap e6 = bitmapArray.get(4);
                bgcanvas6.scale(screenWidth / (3f * e6.getWidth()), screenWidth / (3f * e6.getWidth()), (screenWidth * 1f / (3f)), screenHeight * 1f / (2f));
                bgcanvas6.drawBitmap(bitmapArray.get(4), screenWidth / (3), screenHeight / (2), null);
                bgcanvas6.restore();
                bgcanvas6.save();
                Bitmap f6 = bitmapArray.get(5);
                bgcanvas6.scale(screenWidth / (3f * f6.getWidth()), screenWidth / (3f * f6.getWidth()), (screenWidth * 2f / (3f)), screenHeight * 1f / (2f));
                bgcanvas6.drawBitmap(bitmapArray.get(5), screenWidth * 2f / (3f), screenHeight / (2), null);
                bgcanvas6.restore();
                saveImage(mtransBitmap);

                break;
            // Three rows of two. The scale here divides by frame height, so each frame's height
            // becomes 3/8 of the screen width; rows sit at height / 8, two thirds of the width and
            // the full width.
            case 7:
                Log.e("Activi", "screen width and height   " + screenWidth + " " + screenHeight);
                Canvas bgcanvas7 = new Canvas(mtransBitmap);
                bgcanvas7.save();
                Bitmap a7 = bitmapArray.get(0);
                bgcanvas7.scale(screenWidth * 3f / (8f * a7.getWidth()), screenWidth * 3f / (8f * a7.getWidth()), (screenWidth / (8)), screenHeight / (4));
                bgcanvas7.drawBitmap(bitmapArray.get(0), screenWidth / (8), screenHeight / (8), null);
                bgcanvas7.restore();
                bgcanvas7.save();
                Bitmap b7 = bitmapArray.get(1);
                bgcanvas7.scale(screenWidth * 3f / (8f * b7.getHeight()), screenWidth * 3f / (8f * b7.getHeight()), (screenWidth * 1f / (2f)), screenHeight / (4));
                bgcanvas7.drawBitmap(bitmapArray.get(1), screenWidth * 1f / (2f), screenHeight / (8), null);
                bgcanvas7.restore();
                bgcanvas7.save();
                Bitmap c7 = bitmapArray.get(2);
                Log.e("Activi", "bitmap width and height   " + a7.getWidth() + " " + a7.getHeight());
                Log.e("Activi", "sx " + (screenWidth / (1f * c7.getWidth())) + " sy " + (screenWidth / (1f * c7.getWidth())));
                bgcanvas7.scale(screenWidth * 3f / (8f * c7.getHeight()), screenWidth * 3f / (8f * c7.getHeight()), (screenWidth / (8)), screenWidth * 2f / (3f));
                bgcanvas7.drawBitmap(bitmapArray.get(2), screenWidth / (8), screenWidth * 2f / (3f), null);
                bgcanvas7.restore();
                bgcanvas7.save();
                Bitmap d7 = bitmapArray.get(3);
                bgcanvas7.scale(screenWidth * 3f / (8f * d7.getHeight()), screenWidth * 3f / (8f * d7.getHeight()), (screenWidth * 1f / (2f)), screenWidth * 2f / (3f));
                bgcanvas7.drawBitmap(bitmapArray.get(3), (screenWidth * 1f / (2f)), screenWidth * 2f / (3f), null);
                bgcanvas7.restore();
                bgcanvas7.save();
                Bitmap e7 = bitmapArray.get(4);
                bgcanvas7.scale(screenWidth * 3f / (8f * e7.getHeight()), screenWidth * 3f / (8f * e7.getHeight()), (screenWidth * 1f / (8f)), screenWidth);
                bgcanvas7.drawBitmap(bitmapArray.get(4), screenWidth * 1f / (8f), screenWidth, null);
                bgcanvas7.restore();
                bgcanvas7.save();
                Bitmap f7 = bitmapArray.get(5);
                bgcanvas7.scale(screenWidth * 3f / (8f * f7.getHeight()), screenWidth * 3f / (8f * f7.getHeight()), (screenWidth * 1f / (2f)), screenWidth);
                bgcanvas7.drawBitmap(bitmapArray.get(5), screenWidth * 1f / (2f), screenWidth, null);
                bgcanvas7.restore();
                saveImage(mtransBitmap);
                break;
            // Three rows of three third-width frames; the third row draws frames 3 to 5 again, so
            // six frames fill nine cells.
            case 8:
                Log.e("Activi", "screen width and height   " + screenWidth + " " + screenHeight);
                Canvas bgcanvas8 = new Canvas(mtransBitmap);
                bgcanvas8.save();
                Bitmap a8 = bitmapArray.get(0);
                bgcanvas8.scale(screenWidth / (3f * a8.getWidth()), screenWidth / (3f * a8.getWidth()), (0), screenHeight / (4));
                bgcanvas8.drawBitmap(bitmapArray.get(0), 0, screenHeight / (8), null);
                bgcanvas8.restore();
                bgcanvas8.save();
                Bitmap b8 = bitmapArray.get(1);
                bgcanvas8.scale(screenWidth / (3f * b8.getWidth()), screenWidth / (3f * b8.getWidth()), (screenWidth * 1f / (3f)), screenHeight / (4));
                bgcanvas8.drawBitmap(bitmapArray.get(1), screenWidth * 1f / (3f), screenHeight / (8), null);
                bgcanvas8.restore();
                bgcanvas8.save();
                Bitmap c8 = bitmapArray.get(2);
                Log.e("Activi", "bitmap width and height   " + a8.getWidth() + " " + a8.getHeight());
                Log.e("Activi", "sx " + (screenWidth / (1f * c8.getWidth())) + " sy " + (screenWidth / (1f * c8.getWidth())));
                bgcanvas8.scale(screenWidth / (3f * c8.getWidth()), screenWidth / (3f * c8.getWidth()), (screenWidth * 2f / (3f)), screenHeight / (4));
                bgcanvas8.drawBitmap(bitmapArray.get(2), screenWidth * 2f / (3f), screenHeight / (8), null);
                bgcanvas8.restore();
                bgcanvas8.save();
                Bitmap d8 = bitmapArray.get(3);
                bgcanvas8.scale(screenWidth / (3f * d8.getWidth()), screenWidth / (3f * d8.getWidth()), (0), screenWidth * 2f / (3f));
                bgcanvas8.drawBitmap(bitmapArray.get(3), 0, screenWidth * 2f / (3f), null);
                bgcanvas8.restore();
                bgcanvas8.save();
                Bitmap e8 = bitmapArray.get(4);
                bgcanvas8.scale(screenWidth / (3f * e8.getWidth()), screenWidth / (3f * e8.getWidth()), (screenWidth * 1f / (3f)), screenWidth * 2f / (3f));
                bgcanvas8.drawBitmap(bitmapArray.get(4), screenWidth * 1f / (3f), screenWidth * 2f / (3f), null);
                bgcanvas8.restore();
                bgcanvas8.save();
                Bitmap f8 = bitmapArray.get(5);
                bgcanvas8.scale(screenWidth / (3f * f8.getWidth()), screenWidth / (3f * f8.getWidth()), (screenWidth * 2f / (3f)), screenWidth * 2f / (3f));
                bgcanvas8.drawBitmap(bitmapArray.get(5), screenWidth * 2f / (3f), screenWidth * 2f / (3f), null);
                bgcanvas8.restore();

                bgcanvas8.save();
                Bitmap g8 = bitmapArray.get(3);
                bgcanvas8.scale(screenWidth / (3f * g8.getWidth()), screenWidth / (3f * g8.getWidth()), (0), screenWidth);
                bgcanvas8.drawBitmap(bitmapArray.get(3), 0, screenWidth, null);
                bgcanvas8.restore();
                bgcanvas8.save();
                Bitmap h8 = bitmapArray.get(4);
                bgcanvas8.scale(screenWidth / (3f * h8.getWidth()), screenWidth / (3f * h8.getWidth()), (screenWidth * 1f / (3f)), screenWidth);
                bgcanvas8.drawBitmap(bitmapArray.get(4), screenWidth * 1f / (3f), screenWidth, null);
                bgcanvas8.restore();
                bgcanvas8.save();
                Bitmap i8 = bitmapArray.get(5);
                bgcanvas8.scale(screenWidth / (3f * i8.getWidth()), screenWidth / (3f * i8.getWidth()), (screenWidth * 2f / (3f)), screenWidth);
                bgcanvas8.drawBitmap(bitmapArray.get(5), screenWidth * 2f / (3f), screenWidth, null);
                bgcanvas8.restore();
                saveImage(mtransBitmap);

                break;
        }

    }

    /**
     * Copies the composite into a new bitmap, draws stickerBitmap over it at the origin when
     * present, and hands it to FinalActivity through the static savedBmp rather than the intent.
     */
    public void saveImage(Bitmap saveBitmap) {
        Bitmap transBitmap = Bitmap.createBitmap(saveBitmap.getWidth(), saveBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bgcanvas = new Canvas(transBitmap);
        bgcanvas.drawBitmap(saveBitmap, 0, 0, null);
        if (customView != null) {
            customView.removeButtons();
        }
        if (stickerBitmap != null)
            bgcanvas.drawBitmap(stickerBitmap, 0, 0, null);
        FinalActivity.savedBmp = transBitmap;
        Intent intent = new Intent(CameraActivity.this, FinalActivity.class);
        intent.putExtra("isImage", true);
        startActivity(intent);
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        // In grid mode frames only accumulate; composing waits until initializeGridTimerTask sees
        // as many frames as shots.
        if(isGrid) {
            bitmapArray.add(bitmap);
        }
        else{
        // the photo is taken: the next press takes the next one
        play = false;
        // Canvas needs a mutable bitmap and createBitmap with a size and config gives one; the
        // frame is copied in before the sticker layer goes on top.
        Bitmap transBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bgcanvas = new Canvas(transBitmap);
        bgcanvas.drawBitmap(bitmap, 0, 0, null);

        if (customView != null) {
            customView.removeButtons();

        }
        if (stickerBitmap != null)
            bgcanvas.drawBitmap(stickerBitmap, 0, 0, null);
        FinalActivity.savedBmp = transBitmap;
        Intent intent = new Intent(CameraActivity.this, FinalActivity.class);
        intent.putExtra("isImage", true);
        startActivity(intent);
    }
    }

    /**
     * Drives the progress ring through one grid interval with 30 ms ticks.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            Log.d("MyCountDownTimer", "finish");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Share of the interval left, computed in long arithmetic before the conversion: with
            // gridMergeTime 3000 and 1499 ms left, 149,900 / 3000 gives 49, so the ring runs from
            // 100 down towards 0.
            double value=(100 * millisUntilFinished) / gridMergeTime;
            Log.d("MyCountDownTimer", "onTick"+value+" "+millisUntilFinished);

            progressBar.setProgress((int) Math.ceil(value));
        }
    }

    /**
     * Reads the shot count and layout from the grid picker, then flips play as captureImage does.
     * With a delay mode the first press runs the usual countdown, whose end starts the grid loop
     * because isGrid holds; with no delay the grid loop starts at once. A press that turns play
     * false cancels whatever is running.
     */
    public void takeGridPicture() {

        MergeImageAdapter adapter = (MergeImageAdapter) gv.getAdapter();
        shots = adapter.shots;
        gridViewPosition = adapter.selected;
        Log.e("ActivityCamera", "selected "+shots);
        Log.e("ActivityCamera", "gridTimer "+gridMergeTime);
        Log.d("takegridImage", "play " + play);
        play = !play;
        if (counter == 1) {
            Log.d("takegridImage", "counter value" + counter);
            Log.d("takegridImage", "play value " + play + " " + isPlaying);
            if (play) {
                Timer timer = new Timer();
                initializeTimerTask(3);
                timer.schedule(timerTask, 0, 1 * 1000);


            } else {
                timerText.setText("");
                if (timerTask != null) {
                    timerTask.cancel();
                }
                isPlaying = false;

            }
        } else if (counter == 2) {
            if (play) {
                Timer timer = new Timer();
                initializeTimerTask(5);
                timer.schedule(timerTask, 0, 1 * 1000);

            } else {
                timerText.setText("");
                if (timerTask != null) {
                    timerTask.cancel();
                }
                isPlaying = false;
            }
        } else if (counter == 3) {
            if (play) {
                Timer timer = new Timer();
                initializeTimerTask(10);
                timer.schedule(timerTask, 0, 1 * 1000);
            } else {
                timerText.setText("");
                if (timerTask != null) {
                    timerTask.cancel();
                }
                isPlaying = false;
            }
        } else {
            Log.d("takegridImage", "else case " + play);
            if (play) {
                Timer timer = new Timer();
                initializeGridTimerTask(shots);
                timer.schedule(gridTimerTask, 0, gridMergeTime);
            } else {
                timerText.setText("");
                progressBar.setVisibility(View.GONE);
                if (gridTimerTask != null) {
                    gridTimerTask.cancel();
                }
                isPlaying = false;
            }


        }
    }


    /**
     * Grid capture loop. value starts at shots. On each tick, while isPlaying holds, it shows
     * value, restarts the progress ring, requests a frame and decrements. When value reaches -1,
     * the grid is composed only if bitmapArray then holds as many frames as shots; the task is
     * cancelled either way.
     */
    public void initializeGridTimerTask(int val) {
        value = val;
        Log.d("initializeGridTimerTask", "isPlaying" + isPlaying);
        // Starts from false after any cancel or finish, so the flip turns the loop on; bitmapArray
        // is emptied so only this run's frames are counted.
        isPlaying = !isPlaying;
        bitmapArray.clear();

        gridTimerTask = new TimerTask() {
            public void run() {

                // Same thread hop as initializeTimerTask: the Timer thread posts to the main
                // thread before views are touched or a frame is requested.
                handler.post(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (isPlaying) {
                                    timerText.setText("" + value);
                                    Log.e("initializeGridTimerTask", "value " + value);
                                    progressBar.setVisibility(View.VISIBLE);
                                    myCountDownTimer = new MyCountDownTimer(gridMergeTime, 30);
                                    myCountDownTimer.start();
                                    mGPUImage.setBoolean(true);
                                    mGPUImage.getBitmap();
                                    // With shots 4, ticks show 4, 3, 2, 1 and 0, each requesting a
                                    // frame, and the check below runs after the fifth request,
                                    // when value reaches -1.
                                    value--;

                                    Log.e("initializeGridTimerTask", "Arraysize" + bitmapArray.size());
                                    if (value == -1) {

                                        progressBar.setVisibility(View.GONE);
                                        timerText.setText("");
                                        // Frames arrive through onBitmapLoaded, so the count holds
                                        // only those delivered by the time of this tick.
                                        if (bitmapArray.size() == shots) {
                                            play = false;
                                            isPlaying = false;
                                            createGridPicture();
                                        }
                                        Log.e("initializeGridTimerTask", "cancel gridTimerTask");
                                        gridTimerTask.cancel();
                                        gridTimerTask = null;

                                    }

                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    myCountDownTimer.cancel();
                                    timerText.setText("");
                                    Log.e("initializeGridTimerTask", "else cancel gridTimerTask");
                                    if (gridTimerTask != null) {
                                        gridTimerTask.cancel();
                                        gridTimerTask = null;
                                    }
                                    isPlaying = false;
                                }


                            }
                        });

                    }
                });

            }


        };


    }
}
