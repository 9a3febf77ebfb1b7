/*
 * Runs a square camera preview through GLGPUImage and overlays a picture-in-picture effect on it.
 * Each effect is a source picture, an alpha mask and a frame geometry. Effect thumbnails are
 * loaded asynchronously into a horizontal RecyclerView through onItemLoaded, and a chosen effect's
 * details come back through onDetailLoaded, which renders it with drawEffect. The inner
 * CameraLoader opens and releases the camera around onResume and onPause, and records the
 * orientation and mirroring that drawEffect reuses. A tap on the capture button takes a frame at
 * once or after a 3, 5 or 10 second countdown. The captured frame arrives in onBitmapLoaded and is
 * handed to FinalActivity.
 */
package com.example.pipcamera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallafen.FinalActivity;
import com.jallafen.RowItemApplyCallback;
import com.jallafen.ViewPagerActivity;
import com.jallafen.store.LoadRowItemAsynchTask;
import com.jallafen.store.RowItem;
import com.jallafen.store.StoreActivity;
import com.example.pipcamera.util.CameraHelper;
import com.jallafen.filter.GPUImageFilterTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GLGPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFastPseudoGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.LoadBitmapCallback;
import jp.co.cyberagent.android.gpuimage.util.Effect;
import jp.co.cyberagent.android.gpuimage.video.RecordDone;

public class PIPCameraActivity extends Activity implements LoadBitmapCallback, LoadItemCallback, RowItemApplyCallback, RecordDone {

    GLSurfaceView glSurfaceView;
    private GLGPUImage mGPUImage;
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private CameraHelper mCameraHelper;
    private CameraLoader mCamera;
    /**
     * Display rotation of the current camera, set in setUpCamera and passed to every frame Effect
     * built in drawEffect.
     */
    int effectOrientation = 0;
    /**
     * True while a front-facing camera is open; set in setUpCamera and read by drawEffect so the
     * overlay mirrors with the preview.
     */
    private boolean flipHorizontal = false;
    final int GALLERY_PICK = 11, STORE_PICK = 15;
    Animation zoomOut, zoomInOut, animFadeIn;
    /**
     * Static reference to the current instance, assigned in onCreate.
     */
    static Activity activity;
    /**
     * Screen width in pixels; also used as the preview height so the preview is square, and as the
     * target width for choosing a preview size.
     */
    int width;
    float aspectRatio;
    ImageView timerSecond;
    long startTime;
    long millisecondTime;
    private TimerTask timerTask;
    int seconds;
    int minutes;
    ProgressBar save_progress;
    /**
     * counting is the number still to show in the countdown, and counter is the timer mode (0
     * none, 1 three seconds, 2 five seconds, 3 ten seconds).
     */
    int counting, counter;
    Handler handler;
    TextView timerText;
    EffectItem effectItem;
    ImageButton gallery_pick;
    ThumbAdapter thumbAdapter;
    ArrayList<EffectItem> effectItemArrayList;
    RecyclerView effectRecyclerView;
    /**
     * Name of an effect to open with, taken from the launching intent; cleared once its thumbnail
     * has been selected.
     */
    String name;
    int milliseconds;
    final int MAX_WIDTH = 720;
    /**
     * onlyOneCamera pins CameraLoader to camera id 0; isFirst lets only the first loaded thumbnail
     * be applied automatically.
     */
    boolean onlyOneCamera = false, isFirst = true;
    LinearLayout cameraOption, switchCamera, clickVideo;
    private LinearLayout flashLayout;
    ImageButton captureButton;
    CheckBox flash, capture_video;
    ImageView timer_btn;
    static RowItemApplyCallback rowItemApplyCallback;
    /**
     * True from the press that starts a countdown until the capture arrives or the press is
     * repeated; timer() leaves the mode unchanged while it is set.
     */
    boolean play = false;
    boolean isPlaying = false;
    /**
     * Keeps the named effect from being rebuilt on every onResume; onNewIntent clears it so a new
     * name is applied.
     */
    boolean isEffectAlreadySet = false;

    /**
     * Builds the view, sets up the GL pipeline with a blur filter and the camera loader, and wires
     * every button to clicklistener. The camera itself is opened later in onResume, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_pipcamera);
        save_progress = (ProgressBar) findViewById(R.id.save_progress);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        activity = this;
        width = size.x;
        glSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        mGPUImage = new GLGPUImage(this);
        mGPUImage.setGLSurfaceView(glSurfaceView);
        rowItemApplyCallback = this;
        handler = new Handler();
        // Making the GL surface as tall as the screen is wide gives a square preview; drawEffect
        // scales the overlay against the same width.
        glSurfaceView.getLayoutParams().height = width;
        timerText = (TextView) findViewById(R.id.timertext);
        timerSecond = (ImageView) findViewById(R.id.timer);
        timerSecond.setOnClickListener(clicklistener);
        GPUImageFastPseudoGaussianBlurFilter blurFilter = new GPUImageFastPseudoGaussianBlurFilter();
        clickVideo = (LinearLayout) findViewById(R.id.clickVideo);
        clickVideo.setOnClickListener(clicklistener);
        cameraOption = (LinearLayout) findViewById(R.id.cameraOptionLayout);
        // The blur filter goes straight to mGPUImage, so mFilter stays null and the first
        // switchFilterTo call will replace it whatever its class.
        mGPUImage.setFilter(blurFilter);
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();
        effectItemArrayList = new ArrayList<>();
        switchCamera = (LinearLayout) findViewById(R.id.switchcamera);
        switchCamera.setOnClickListener(clicklistener);

        // Must run before the first onResume, because it sets onlyOneCamera, which decides the
        // camera id that CameraLoader opens.
        checkCamera(switchCamera);
        flashLayout = (LinearLayout) findViewById(R.id.flashLayout);
        flashLayout.setOnClickListener(clicklistener);
        flash = (CheckBox) findViewById(R.id.flash);
        captureButton = (ImageButton) findViewById(R.id.capture_button);
        captureButton.setOnClickListener(clicklistener);
        capture_video = (CheckBox) findViewById(R.id.record_btn);


        // Captured frames come back to onBitmapLoaded through this callback.
        mGPUImage.setLoadBitmapCallback(this);

        thumbAdapter = new ThumbAdapter(this, effectItemArrayList, this);
        effectRecyclerView = (RecyclerView) findViewById(R.id.pip_recycler_view);
        effectRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        effectRecyclerView.setAdapter(thumbAdapter);
        gallery_pick = (ImageButton) findViewById(R.id.gallery_pick);
        gallery_pick.setOnClickListener(clicklistener);
        timer_btn = (ImageView) findViewById(R.id.timer);
        ImageButton more_btn = (ImageButton) findViewById(R.id.more_button);
        more_btn.setOnClickListener(clicklistener);
        // The more button is half the thumbnail size in both directions.
        more_btn.getLayoutParams().height = (LoadRowItemAsynchTask.pip_thumb_height / 2);
        more_btn.getLayoutParams().width = (LoadRowItemAsynchTask.pip_thumb_width / 2);
        name = getIntent().getStringExtra("name");
    }

    /**
     * One listener serves all the buttons and dispatches on the view id.
     */
    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.switchcamera:

                    // Switching cameras changes effectOrientation and flipHorizontal, so the
                    // current effect is redrawn to match the new camera.
                    mCamera.switchCamera();
                    if (effectItem != null)
                        drawEffect(effectItem);
                    break;
                case R.id.capture_button:

                    captureImage();
                    break;
                case R.id.flashLayout:
                    // setUpCamera reads the checkbox when it opens the camera, so releasing and
                    // reopening the camera is what turns the torch on or off.
                    flash.setChecked(!flash.isChecked());
                    mCamera.onPause();
                    mCamera.onResume();
                    if (flash.isChecked())
                        Toast.makeText(PIPCameraActivity.this, "Flash On", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(PIPCameraActivity.this, "Flash Off", Toast.LENGTH_LONG).show();
                    break;
                case R.id.gallery_pick:
                    // The picked image comes back to onActivityResult under GALLERY_PICK.
                    Intent galleryPipIntent = new Intent(PIPCameraActivity.this, ViewPagerActivity.class);
                    startActivityForResult(galleryPipIntent, GALLERY_PICK);
                    break;
                case R.id.more_button:
                    Intent storeIntent = new Intent(PIPCameraActivity.this, StoreActivity.class);
                    storeIntent.putExtra(StoreActivity.CURRENT_TAB, "pip");
                    // REORDER_TO_FRONT brings an already running StoreActivity forward instead of
                    // stacking a second one.
                    storeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.fade_in);
                    startActivityIfNeeded(storeIntent, 0);

                    break;
                case R.id.clickVideo:
                    break;

                case R.id.timer:
                    timer();
                    break;

            }
        }
    };

    /**
     * Shows the switch button only when there are at least two cameras. With exactly one camera it
     * sets onlyOneCamera: a lone front camera hides the button with GONE, freeing its space, while
     * a lone back camera keeps the space with INVISIBLE. With zero cameras nothing changes.
     */
    void checkCamera(LinearLayout switch_cam) {
        int numCams = Camera.getNumberOfCameras();
        if (numCams > 0) {
            if (numCams > 1) {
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
     * Builds a task, scheduled once a second from time zero, that counts down from val and
     * triggers the capture when it reaches zero. For val 3, counting starts at 4 and the ticks
     * show 3, 2, 1; the fourth tick reaches 0, clears the text and starts the capture, about three
     * seconds after the press.
     */
    public void initializeTimerTask(final int val) {
        // The extra one is used up by the first tick, which runs at once and shows val itself.
        counting = val + 1;
        Log.d("initializeTimerTask", "counting" + counting);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread; the view updates are handed to the main
                // thread before they touch timerText.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timerText.setText("" + --counting);
                                // At zero the task takes the same capture step as an untimed press
                                // and cancels itself, so no further ticks fire.
                                if (counting == 0) {
                                    timerText.setText("");
                                    GLGPUImage.isCreated = true;
                                    save_progress.setVisibility(View.VISIBLE);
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
     * Handles the image picked in ViewPagerActivity and forwards only its first entry to
     * MainActivity as a URI string. The boolean in idValue at index 0 tells how to read the string
     * at index 0: true means it is already a URI, false means it is a file path that needs a file
     * URI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == RESULT_OK)) {
            switch (requestCode) {
                case GALLERY_PICK:
                    if (data != null) {
                        String[] imagesPath = data.getStringArrayExtra("data");
                        boolean[] idValue = data.getBooleanArrayExtra("idValue");
                        Uri uri = null;
                        if (idValue[0]) {
                            uri = Uri.parse(imagesPath[0]);
                        } else {
                            File file = new File(imagesPath[0]);
                            uri = Uri.fromFile(file);
                        }
                        Intent intent = new Intent(this, MainActivity.class);
                        if (uri != null)
                            intent.putExtra("imageUri", uri.toString());
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * A relaunch can carry a new effect name; clearing the flag lets the next onResume build and
     * apply that effect.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        name = intent.getStringExtra("name");
        isEffectAlreadySet = false;
    }

    /**
     * Reloads every effect thumbnail from scratch, applies the named effect once if one was
     * requested, then reopens the camera.
     */
    @Override
    protected void onResume() {
        // The list is emptied first because onItemLoaded appends each loaded item; without this
        // every resume would duplicate the thumbnails.
        effectItemArrayList.clear();
        thumbAdapter.notifyDataSetChanged();
        new LoadEffectThumbAsyncTask(this, this, "effect").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (name != null && !isEffectAlreadySet) {
            isEffectAlreadySet = true;
            EffectItem effectItem = new EffectItem();
            effectItem.isFromDevice = true;
            // A named effect is read from the device folder named after it, with thumb.png and
            // info.json inside.
            String effectPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.app_folder) + "/.pip/" + name + "/";
            effectItem.setParentPath(effectPath);
            effectItem.setThumbPath(effectPath + "/thumb.png");
            effectItem.setCoordinatePath(effectPath + "/info.json");
            new LoadEffectDetailsAysncTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, effectItem);
        }
        // Opens the camera with the current flash setting and camera id.
        mCamera.onResume();
        capture_video.setChecked(false);
        super.onResume();
    }

    @Override
    protected void onPause() {

        // Releasing the camera here frees it while the activity is hidden; onResume opens it
        // again.
        mCamera.onPause();
        super.onPause();
    }

    /**
     * Hides the GL surface after the default back handling has run.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        glSurfaceView.setVisibility(View.GONE);
    }

    /**
     * Replaces the filter only when none is set or the new one is of a different class. A filter
     * of the same class is ignored, and so is a null filter once mFilter is set. A new
     * FilterAdjuster is made for each filter actually installed.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null
                || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }

    /**
     * Receives the captured frame, shares it with FinalActivity through its static savedBmp field
     * and opens that screen as an image. A null bitmap leaves play and the progress bar as they
     * are.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            // the photo is taken: the next press takes the next one
            play = false;
            FinalActivity.savedBmp = bitmap;
            // The progress bar is hidden through runOnUiThread so the call works whichever thread
            // delivers the bitmap.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    save_progress.setVisibility(View.GONE);
                }
            });
            Intent finalIntent = new Intent(this, FinalActivity.class);
            finalIntent.putExtra("isImage", true);
            startActivity(finalIntent);
        }
    }

    /**
     * Every press flips play; the timer mode in counter decides what a press does. Mode 0 captures
     * at once. In modes 1 to 3 a press that sets play starts a countdown of 3, 5 or 10 seconds,
     * and the next press, which clears play, stops the countdown and blanks the number.
     */
    public void captureImage() {
        play = !play;
        Log.d("takegridImage", "counter value" + counter);
        Log.d("takegridImage", "play value " + play + " " + isPlaying);
        switch (this.counter) {
            case 0:
                // Setting the shared GLGPUImage.isCreated flag and showing the progress bar is the
                // same step the countdown takes at zero.
                GLGPUImage.isCreated = true;
                save_progress.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (play) {
                    Timer timer = new Timer();
                    initializeTimerTask(3);
                    // A new Timer is made for each countdown; cancelling the task stops its ticks.
                    timer.schedule(timerTask, 0, 1000);
                } else {
                    timerText.setText("");
                    if (timerTask != null)
                        timerTask.cancel();
                    isPlaying = false;
                }
                break;
            case 2:
                if (play) {
                    Timer timer = new Timer();
                    initializeTimerTask(5);
                    timer.schedule(timerTask, 0, 1000);
                } else {
                    timerText.setText("");
                    if (timerTask != null)
                        timerTask.cancel();
                }
                break;
            case 3:
                if (play) {
                    Timer timer = new Timer();
                    initializeTimerTask(10);
                    timer.schedule(timerTask, 0, 1000);
                } else {
                    timerText.setText("");
                    if (timerTask != null)
                        timerTask.cancel();

                }

        }
    }

    /**
     * Cycles the countdown mode through off, 3, 5 and 10 seconds and shows the chosen number with
     * a zoom animation and a matching icon. Nothing changes while play is set, so a running
     * countdown keeps its mode.
     */
    public void timer() {
        if (!play) {
            // The modulo wraps the mode: from 3 the next tap gives (3 + 1) % 4 = 0, which turns
            // the timer off.
            counter = (counter + 1) % 4;
            switch (this.counter) {
                case 0:
                    // These preset values are overwritten by initializeTimerTask when a countdown
                    // actually starts.
                    counting = 0;
                    timerText.setText("");
                    timerSecond.setBackgroundResource(R.drawable.pip_timer_drawable);
                    break;
                case 1:
                    counting = 3 + 1;
                    zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
                    timerText.startAnimation(zoomOut);
                    timerText.setText("3");
                    timerSecond.setBackgroundResource(R.drawable.pip_seconds_3);
                    break;
                case 2:
                    counting = 5 + 1;
                    zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
                    timerText.startAnimation(zoomOut);
                    timerText.setText("5");
                    timerSecond.setBackgroundResource(R.drawable.pip_seconds_5);
                    break;
                case 3:
                    counting = 10 + 1;
                    zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
                    timerText.startAnimation(zoomOut);
                    timerText.setText("10");
                    timerSecond.setBackgroundResource(R.drawable.pip_seconds_10);
                    break;
            }
        }
    }

    /**
     * Appends each thumbnail as it finishes loading and rebuilds the adapter around the list.
     */
    @Override
    public void onItemLoaded(EffectItem effectItem) {
        effectItemArrayList.add(effectItem);
        thumbAdapter = new ThumbAdapter(this, effectItemArrayList, this);
        effectRecyclerView.setAdapter(thumbAdapter);
        thumbAdapter.notifyDataSetChanged();
        // With no named effect requested, the first thumbnail to arrive after the activity is
        // created is applied once; isFirst is never set back, so later reloads don't reapply it.
        if (isFirst && !isEffectAlreadySet) {
            new LoadEffectDetailsAysncTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, effectItem);
            isFirst = false;
        }

        Log.d("OnItem", "Count " + thumbAdapter.getItemCount());
    }

    /**
     * Keeps the loaded effect so a camera switch can redraw it, then renders it.
     */
    @Override
    public void onDetailLoaded(EffectItem effectItem) {
        this.effectItem = effectItem;
        drawEffect(effectItem);
    }

    /**
     * Once all thumbnails are loaded, selects the thumbnail of an effect that was applied by name.
     */
    @Override
    public void onLoadingDoneCallback() {
        if (isEffectAlreadySet)
            setCurrentPositon();
    }

    /**
     * Finds the first item whose effectName matches name, ignoring case, marks it in the static
     * ThumbAdapter.currentPosition and scrolls to it. If nothing matches, it scrolls to whatever
     * position is already stored.
     */
    public void setCurrentPositon() {
        if (name != null) {
            for (EffectItem effectItem1 : effectItemArrayList) {
                if (effectItem1.effectName != null && effectItem1.effectName.equalsIgnoreCase(name)) {

                    ThumbAdapter.currentPosition = (effectItemArrayList.indexOf(effectItem1));

                    thumbAdapter.notifyDataSetChanged();

                    // Clearing name makes the selection happen once; later calls only scroll.
                    name = null;
                    break;

                }
            }
        }
        effectRecyclerView.smoothScrollToPosition(ThumbAdapter.currentPosition);
    }

    @Override
    public void onApplyCallback(RowItem rowItem) {
    }

    @Override
    public void recordingDone() {

    }

    /**
     * Renders an effect as three parts: the picture, an alpha mask flagged isMask, and a frame
     * flagged isFrame that carries the geometry. The frame is built from the item's left, top,
     * right and bottom values, scaled to the screen and set to the current camera's orientation
     * and mirroring.
     */
    public void drawEffect(EffectItem effectItem) {
        Bitmap bitmap, mask;
        // Items from the device read absolute file paths; the others read paths inside the app's
        // assets.
        if (effectItem.isFromDevice) {
            bitmap = getBitmapFromDevice(effectItem.getSourcePath());
            mask = getBitmapFromDevice(effectItem.getMaskPath());
        } else {
            bitmap = getBitmapFromAsset(effectItem.getSourcePath());
            mask = getBitmapFromAsset(effectItem.getMaskPath());
        }
        // an effect without its picture or mask is not applied: the last one stays
        if (bitmap == null || mask == null)
            return;

        Effect effect = new Effect(), alphaMask = new Effect(), frame = new Effect();
        frame.isFrame = true;
        effect.setBitmap(bitmap);
        float[] vertices = {effectItem.left, effectItem.top, effectItem.right, effectItem.bottom};
        // Scales the source picture to the screen width; for example a 720 pixel wide picture on a
        // 1080 pixel wide screen gives 1080 / 720 = 1.5.
        frame.setScaleFactor((float) width / bitmap.getWidth());
        frame.setWidthHeight(effectItem.getWidth(), effectItem.getHeight());
        frame.orientation = effectOrientation;
        frame.fliphorizontal = flipHorizontal;
        frame.screeWidth = width;
        // The vertices are computed against the mask's width, so the frame uses the mask's pixel
        // size.
        frame.calculateVertices(vertices, mask.getWidth());
        // The renderer gets the same orientation as the frame, so both rotate the same way.
        mGPUImage.mRenderer.effectOrientation = effectOrientation;

        alphaMask.setBitmap(mask);
        alphaMask.isMask = true;

        mGPUImage.setEffect(effect, alphaMask, frame);
    }

    /**
     * Returns null when the asset can't be opened; drawEffect then leaves the current effect in
     * place.
     */
    public Bitmap getBitmapFromAsset(String fileName) {
        AssetManager assetManager = getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }

        return bitmap;
    }

    /**
     * BitmapFactory.decodeFile returns null for a missing or undecodable file, and drawEffect
     * skips the effect in that case.
     */
    public Bitmap getBitmapFromDevice(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Owns the open Camera and its id. Each open goes through setUpCamera and each close through
     * releaseCamera, so a switch or a flash change is a full release followed by a reopen.
     */
    private class CameraLoader {

        /**
         * Starts at id 1; onResume forces 0 when checkCamera found only one camera.
         */
        private int mCurrentCameraId = 1;
        private Camera mCameraInstance;

        public void onResume() {
            if (onlyOneCamera) {   // only one camera
                mCurrentCameraId = 0;

            }
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Moves to the next id and wraps: with two cameras, id 1 becomes (1 + 1) % 2 = 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Reports a flash only when FLASH_MODE_ON is supported, and shows the flash button when it
         * finds one. A null list of modes means there is no flash.
         */
        private boolean hasFlash(Camera.Parameters parameters) {
            boolean hasFlash = false;
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null) {
                for (String flashMode : flashModes) {
                    if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                        hasFlash = true;
                        flashLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
            return hasFlash;
        }

        /**
         * Opens camera id and configures preview size, focus and flash before handing it to
         * mGPUImage. It also stores the orientation and front-camera mirroring that drawEffect and
         * the renderer use.
         */
        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            // getCameraInstance returns null on any failure to open; the user is told and no
            // preview is set up.
            if (mCameraInstance == null) {
                Toast.makeText(PIPCameraActivity.this, "Camera already in use", Toast.LENGTH_SHORT).show();
            } else {

                Camera.Parameters parameters = mCameraInstance.getParameters();
                Camera.Size bestSize = getBestSize(PIPCameraActivity.this.width, parameters);
                parameters.setPreviewSize(bestSize.width, bestSize.height);

                // Continuous picture focus is used only when the camera lists it.
                if (parameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                if (hasFlash(parameters)) {


                    // Torch mode keeps the light on during the preview while the flash checkbox is
                    // ticked.
                    if (flash.isChecked()) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                } else {
                    flashLayout.setVisibility(View.INVISIBLE);
                }

                mCameraInstance.setParameters(parameters);
                int orientation = mCameraHelper.getCameraDisplayOrientation(
                        PIPCameraActivity.this, mCurrentCameraId);

                // Kept in a field so later drawEffect calls rotate the overlay to match this
                // camera.
                effectOrientation = mCameraHelper.getCameraDisplayOrientation(
                        PIPCameraActivity.this, mCurrentCameraId);
                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                Log.d("Tag", "Orientation " + orientation);
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                // Front-facing cameras are mirrored, and the renderer gets the same flag for the
                // overlay.
                flipHorizontal = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
                mGPUImage.mRenderer.effectFilpHorizontal = flipHorizontal;
                Log.d("Tag", "flip " + flipHorizontal);

                // The parameters are set before this call, so the preview starts with the chosen
                // size and modes.
                mGPUImage.setUpCamera(mCameraInstance, orientation,
                        flipHorizontal, false);
            }
        }

        /**
         * Any exception from opening the camera is printed and turned into a null result.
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
         * Clearing the preview callback before release stops frames from being delivered to a
         * released camera; nulling the field makes a second release do nothing.
         */
        private void releaseCamera() {
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }
    }

    /**
     * Picks a supported preview size near the given width, capped at the screen width. The first
     * two entries tell whether the list runs from small to large; the search then differs by
     * direction. An empty list gives null.
     */
    private Camera.Size getBestSize(int width, Camera.Parameters camParas) {
        if (this.width <= width) {
            width = this.width;
        }
        int j = 0;
        List<Camera.Size> listSize = camParas.getSupportedPreviewSizes();
        for (Camera.Size size : listSize
                ) {
            Log.d("Size", "Width " + size.width + " Height " + size.height);
        }
        if (listSize.size() > 0) {

            // the list may be sorted ascending or descending
            if (listSize.get(0).width <= listSize.get(1).width && listSize.get(0).height <= listSize.get(1).height) {
                // In a list from small to large, the scan stops at the first size at least as wide
                // as the target, and the step back picks the one before it. For widths 320, 640
                // and 1280 with a target of 1080, the scan stops at 1280 and the result is 640.
                // When the first entry is already wide enough, index 0 is kept.
                while (j < listSize.size() && (listSize.get(j).width < width)) {
                    j++;

                }
                if (j > 0) {
                    j--;
                }
            } else {
                // In a list from large to small, the scan skips sizes wider than the target and
                // takes the first that fits. For widths 1920, 1280, 720 and 480 with a target of
                // 1080, it picks 720.
                while (j < listSize.size() && listSize.get(j).width > width) {
                    j++;

                }
            }
            Log.d("Size", "Width Selected " + listSize.get(j).width + " ScreenWidth " + this.width + " Height " + listSize.get(j).height + " ScreenHeight " + this.width);
            return listSize.get(j);
        }
        return null;
    }
}
