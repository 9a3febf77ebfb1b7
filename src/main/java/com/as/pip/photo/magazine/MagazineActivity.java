/*
 * Runs a magazine-cover camera screen. A live camera preview is drawn through a GPU image renderer
 * with a chosen effect (a source picture with an optional mask and frame), and the effect's text
 * layers are drawn on a custom magazine view laid over the preview. Effect thumbnails load
 * asynchronously into a horizontal strip through the LoadItemCallback methods. Picking an effect
 * loads its details, which drawEffect turns into renderer effects and setText turns into text
 * bitmaps. Images picked in a separate activity can replace the live preview as background,
 * foreground or both, after EXIF rotation and, for backgrounds, a RenderScript blur. A capture
 * from the renderer (onBitmapLoaded) and a finished gallery page (done_text) both store a composed
 * bitmap in FinalActivity.savedBmp and then start FinalActivity, while the inner CameraLoader
 * opens the camera in onResume and releases it in onPause.
 */
package com.as.pip.photo.magazine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.as.pip.photo.R;
import com.jallafen.FinalActivity;
import com.jallafen.ViewPagerActivity;
import com.jallafen.store.LoadRowItemAsynchTask;
import com.jallafen.store.StoreActivity;
import com.example.pipcamera.EffectItem;
import com.example.pipcamera.LoadEffectDetailsAysncTask;
import com.example.pipcamera.LoadEffectThumbAsyncTask;
import com.example.pipcamera.LoadItemCallback;
import com.example.pipcamera.ThumbAdapter;
import com.example.pipcamera.mag.TextBitmap;
import com.example.pipcamera.util.CameraHelper;
import com.jallafen.filter.GPUImageFilterTools;
import com.rentavo.grid.collage.ColorAdapter;
import com.rentavo.grid.collage.HorizontalAdapter;
import com.rentavo.grid.maker.LoadImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GLGPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFastPseudoGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.LoadBitmapCallback;
import jp.co.cyberagent.android.gpuimage.util.Effect;

/**
 * Implements both loader callbacks. LoadItemCallback delivers thumbnails, effect details and the
 * loading-done signal. LoadBitmapCallback delivers frames captured by the renderer.
 */
public class MagazineActivity extends AppCompatActivity implements LoadItemCallback, LoadBitmapCallback {

    /**
     * Request code used for every picker launch. onActivityResult handles only results that carry
     * this code and shows the no-image toast for anything else.
     */
    final int GALLERY_PICK = 10;
    /**
     * Holds the open camera. It is opened in onResume, reopened on a switch and released in
     * onPause.
     */
    private CameraLoader mCamera;
    /**
     * Renderer that draws the camera preview into glSurfaceView. drawEffect sets its filter and
     * effects, and captured frames come back from it to onBitmapLoaded.
     */
    private GLGPUImage mGPUImage;
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    RecyclerView magazine_recycler;
    GLSurfaceView glSurfaceView;
    private CameraHelper mCameraHelper;
    /**
     * Items shown in the effect strip. The list is cleared on each onResume and refilled one item
     * at a time by onItemLoaded.
     */
    ArrayList<EffectItem> effectItemArrayList;
    ThumbAdapter thumbAdapter;
    RecyclerView recyclerView;
    /**
     * True when the device reports exactly one camera. CameraLoader then uses id 0 instead of its
     * default of 1.
     */
    boolean onlyOneCamera = false;
    CustomMagazineView customMagazineView;
    /**
     * Effect currently applied. It is set by onDetailLoaded and drawEffect, reapplied after a
     * camera switch, and passed to the magazine view together with picked gallery images.
     */
    EffectItem effectItem;
    Activity activity;
    /**
     * Blur filter used only for effects that have a mask. Unmasked effects get a plain
     * GPUImageFilter instead.
     */
    GPUImageFastPseudoGaussianBlurFilter blurFilter;
    RelativeLayout textLayout;
    EditText edit_textLayout;
    AutoResizeTextView mag_textView;
    /**
     * Display orientation of the current camera. It is refreshed on every camera set-up and copied
     * into masked frame effects.
     */
    private int effectOrientation;
    int screenWidth;
    int screenHeight;
    /**
     * True for a front-facing camera, so that the renderer and the frame effect mirror the image.
     */
    private boolean flipHorizontal = false;
    float screenDensity = 1;
    LinearLayout mag_container;
    LinearLayout text_container;
    TextView fore_changes;
    TextView both_changes;
    TextView back_changes;
    /**
     * Picker mode flags, set by the click handler just before the picker opens. isBackground alone
     * replaces the background and isForChange alone replaces the foreground. With both false, a
     * new page is built from each picked image.
     */
    boolean isBackground = false;
    boolean isForChange = false;
    /**
     * Text layer being edited. It is set by showEdittext and written back when done_btn is tapped,
     * so done_btn relies on showEdittext having run first.
     */
    TextBitmap textBitmap;
    CheckBox flash;
    EditText editText;
    TextView customTextView;
    LinearLayout showTextLayout;
    RelativeLayout addTextLayout;
    String colorList[];
    RecyclerView colorRecycler;
    RecyclerView fontRecycler;
    ImageButton drop_down;
    LinearLayout bottom_layout;
    RecyclerView bgColorRecycler;
    int fontColor;
    /**
     * Shadow settings shared by the four seek bar listeners. Each listener changes one value and
     * then reapplies the whole shadow layer to customTextView.
     */
    int shadowColorValue = Color.BLACK;
    SeekBar blurseekbar, xoffset, yoffset;
    int blur = 10;
    float shadowX = 5, shadowY = 5;
    TextView doneText;
    LinearLayout capture_btn;
    int textColor = Color.BLACK;
    int fontSize = 70;
    Bitmap drop_up_bitmap, drop_down_bitmap;
    ProgressBar save_progress;
    /**
     * Font asset file names, filled by listAssetFiles and handed to the font adapter.
     */
    String[] list;
    String text;
    /**
     * Effect name taken from the launching intent. A non-null value asks onResume to load that
     * stored effect, and setCurrentPositon clears it once the strip has found the matching item.
     */
    String name = null;

    /**
     * Guards the named-effect load so it runs once per intent. onNewIntent resets it.
     */
    private boolean isEffectAlreadySet = false;
    /**
     * Stays true until the first thumbnail arrives. That first item then has its details loaded as
     * the default effect.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // The Slide enter transition exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setDuration(500);
            getWindow().setEnterTransition(slide);
        }
        setContentView(R.layout.activity_magazine);
        // This must run before the font adapter is built below, because that adapter receives the
        // list. If listing fails, the list stays null.
        listAssetFiles("fonts");
        flash = (CheckBox) findViewById(R.id.flash);
        screenDensity = getResources().getDisplayMetrics().density;
        save_progress = (ProgressBar) findViewById(R.id.save_progress);
        textLayout = (RelativeLayout) findViewById(R.id.textLayout);
        edit_textLayout = (EditText) findViewById(R.id.editText);

        // Full display size in pixels. screenWidth drives the choice of preview size and the 90
        // percent width of the preview and magazine views.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        activity = this;
        screenWidth = size.x;
        screenHeight = size.y;
        mCamera = new CameraLoader();
        mCameraHelper = new CameraHelper(this);
        // The camera count is checked once here, and CameraLoader reads the result on every
        // resume.
        onlyOneCamera = mCameraHelper.getNumberOfCameras() == 1;
        blurFilter = new GPUImageFastPseudoGaussianBlurFilter();
        effectItemArrayList = new ArrayList<>();
        magazine_recycler = (RecyclerView) findViewById(R.id.magazine_recycler);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.mag_glsurface);

        // The renderer draws into this surface view. The activity registers itself as the
        // renderer's bitmap callback further down, so captures arrive in onBitmapLoaded.
        mGPUImage = new GLGPUImage(this);
        mGPUImage.setGLSurfaceView(glSurfaceView);
        effectItemArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.magazine_recycler);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        // The activity serves as both the context and the callback of the adapter.
        thumbAdapter = new ThumbAdapter(this, effectItemArrayList, this);
        recyclerView.setAdapter(thumbAdapter);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);

        customMagazineView = (CustomMagazineView) findViewById(R.id.custom_mag);
        mag_textView = (AutoResizeTextView) findViewById(R.id.mag_text);

        findViewById(R.id.mag_switch_camera).setOnClickListener(clickListener);

        findViewById(R.id.mag_gallery_btn).setOnClickListener(clickListener);
        mag_container = (LinearLayout) findViewById(R.id.mag_btn_cont);
        text_container = (LinearLayout) findViewById(R.id.text_container);
        capture_btn = (LinearLayout) findViewById(R.id.mag_capture_btn);
        both_changes = (TextView) findViewById(R.id.both_change);
        fore_changes = (TextView) findViewById(R.id.forground_changes);
        back_changes = (TextView) findViewById(R.id.background_changes);
        findViewById(R.id.done_btn).setOnClickListener(clickListener);
        both_changes.setOnClickListener(clickListener);
        fore_changes.setOnClickListener(clickListener);
        back_changes.setOnClickListener(clickListener);
        capture_btn.setOnClickListener(clickListener);
        mGPUImage.setLoadBitmapCallback(this);
        showTextLayout = (LinearLayout) findViewById(R.id.mag_add_text);
        showTextLayout.setOnClickListener(clickListener);
        customTextView = (TextView) findViewById(R.id.customTextview);

        bgColorRecycler = (RecyclerView) findViewById(R.id.bg_recycler_view);
        colorRecycler = (RecyclerView) findViewById(R.id.color_recycler);
        fontRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);

        // The same color list feeds two adapters. The last flag decides whether a tap sets the
        // text color or the background color of customTextView.
        colorList = getResources().getStringArray(R.array.color_list);
        HorizontalAdapter horizontalAdapter = new HorizontalAdapter(list, this, customTextView);
        ColorAdapter adapter = new ColorAdapter(colorList, this, customTextView, false);
        ColorAdapter bgAdapter = new ColorAdapter(colorList, this, customTextView, true);
        bgColorRecycler.setAdapter(bgAdapter);
        colorRecycler.setAdapter(adapter);
        fontRecycler.setAdapter(horizontalAdapter);

        addTextLayout = (RelativeLayout) findViewById(R.id.editTextLayout);
        bgColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        editText = (EditText) findViewById(R.id.editTextView);
        // This local width comes from the display metrics and is separate from the field. It is
        // used only to size the gradient.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final SeekBar shadowColor = (SeekBar) findViewById(R.id.shadowSeek);
        // Eight-stop gradient painted under the shadow color seek bar. Its stops run black, blue,
        // green, cyan, red, magenta, yellow, white, which is the same order the listener below
        // maps progress onto.
        LinearGradient gradient = new LinearGradient(0.f, 0.f, screenWidth * 4 / 5.0f - 80, 0.0f,
                new int[]{
                        0xFF000000,
                        0xFF0000FF,
                        0xFF00FF00,
                        0xFF00FFFF,
                        0xFFFF0000,
                        0xFFFF00FF,
                        0xFFFFFF00,
                        0xFFFFFFFF},
                null, Shader.TileMode.CLAMP);
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(gradient);
        customTextView.setTextSize(fontSize);

        shadowColor.setProgressDrawable(shape);
        shadowColor.setProgress(0);
        // Progress runs from 0 to 1791: seven bands of 256 steps, one band for each gradient
        // segment.
        shadowColor.setMax(1791);
        shadowColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes made in code are ignored, so only user drags pick a color.
                if (fromUser) {
                    // Each band of 256 moves one or two channels from one gradient stop to the
                    // next. For example, progress 600 falls in the band 512 to 767, which gives b
                    // = 600 % 256 = 88, g = 255 and r = 0, a green-cyan.
                    int r = 0, g = 0, b = 0;
                    if (progress < 256) b = progress;
                    else if (progress < 512) {
                        b = 256 - (progress % 256);
                        g = progress % 256;
                    } else if (progress < 768) {
                        b = progress % 256;
                        g = 255;
                    } else if (progress < 1024) {
                        b = 256 - (progress % 256);
                        g = 256 - (progress % 256);
                        r = progress % 256;
                    } else if (progress < 1280) {
                        b = progress % 256;
                        g = 0;
                        r = 255;
                    } else if (progress < 1536) {
                        b = 256 - (progress % 256);
                        g = progress % 256;
                        r = 255;
                    } else if (progress < 1792) {
                        b = progress % 256;
                        g = 255;
                        r = 255;
                    }
                    // The picked color becomes the shadow color and is applied together with the
                    // current blur and offsets.
                    fontColor = Color.argb(255, r, g, b);
                    shadowColorValue = fontColor;
                    customTextView.setShadowLayer((float) blur, shadowX, shadowY, shadowColorValue);
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The progress is set to 10 before the listener is attached, so blur keeps its initial
        // value of 10 until the bar is moved.
        blurseekbar = (SeekBar) findViewById(R.id.blurseek);
        blurseekbar.setProgress(blur);
        blurseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The shadow radius is a quarter of the progress. For example, progress 40 gives a
                // radius of 10.
                blur = progress / 4;
                customTextView.setShadowLayer((float) blur, shadowX, shadowY, shadowColorValue);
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
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Offsets are taken in whole progress steps, and setShadowLayer uses them as
                // pixels.
                shadowX = progress;
                customTextView.setShadowLayer((float) blur, shadowX, shadowY, shadowColorValue);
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
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                shadowY = progress;
                customTextView.setShadowLayer((float) blur, shadowX, shadowY, shadowColorValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        doneText = (TextView) findViewById(R.id.done_text);
        doneText.setOnClickListener(clickListener);
        findViewById(R.id.edit_done).setOnClickListener(clickListener);
        // The progress is set before the listener is attached. The initial size of 70 therefore
        // comes from the setTextSize call above, not from this bar.
        SeekBar fontSeek = (SeekBar) findViewById(R.id.font_size);
        fontSeek.setProgress(fontSize);
        fontSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces pad the text on both sides, which leaves a margin around it when
                // edit_done turns the view into a rounded bitmap.
                customTextView.setText(" " + s.toString() + " ");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        drop_down = (ImageButton) findViewById(R.id.drop_down);
        bottom_layout = (LinearLayout) findViewById(R.id.bottomlayout);
        drop_down.setOnClickListener(clickListener);
        drop_up_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drop_up);
        drop_down_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drop_down);

        // Opens the store. The button is sized to half a magazine thumbnail in each dimension,
        // using static sizes held by the store loader.
        ImageButton more_btn = (ImageButton) findViewById(R.id.mag_more_btn);
        more_btn.setOnClickListener(clickListener);
        more_btn.getLayoutParams().height = LoadRowItemAsynchTask.mag_thumb_height / 2;
        more_btn.getLayoutParams().width = LoadRowItemAsynchTask.mag_thumb_width / 2;
        more_btn.requestLayout();

        // A non-null name asks onResume to load that stored effect.
        name = getIntent().getStringExtra("name");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent can name a different effect. Clearing the flag lets the onResume that
        // follows load it.
        name = intent.getStringExtra("name");
        isEffectAlreadySet = false;
    }

    /*Rounded Corner Bitmap*/
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int cornerDips, int borderDips) {
        // Draws a white rounded rectangle, then uses SRC_IN to draw the source only where that
        // rectangle is opaque, which clips the corners. Last, it strokes a border in the given
        // color. Dips are converted to pixels, so 1 dip at density 2 gives a 2 px border.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int borderSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderDips,
                getResources().getDisplayMetrics());
        int cornerSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerDips,
                getResources().getDisplayMetrics());
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Starts from a fully transparent canvas, so the area outside the rounded shape stays
        // clear.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, (float) cornerSizePx, (float) cornerSizePx, paint);
        // SRC_IN keeps source pixels only where the white shape was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The paint keeps its SRC_IN mode for the border stroke. The stroke therefore lands only
        // on pixels the shape already covers, and the half that falls outside the edge is dropped.
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) borderSizePx);
        canvas.drawRoundRect(rectF, (float) cornerSizePx, (float) cornerSizePx, paint);
        return output;
    }

    /*List Asset Files*/
    private void listAssetFiles(String path) {
        try {
            // Lists names only, relative to the given asset folder. On failure, list keeps its
            // previous value.
            list = getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*Switch Camera*/
    public void switchCamera() {
        // Closes the current camera and opens the next one, then reapplies the current effect so
        // masked frames pick up the new camera's orientation and mirroring.
        mCamera.switchCamera();
        if (effectItem != null)
            drawEffect(effectItem);
    }

    /*On resume*/
    @Override
    protected void onResume() {
        // The strip is rebuilt from scratch on every resume. LoadEffectThumbAsyncTask refills it
        // through onItemLoaded, and the thread pool executor lets it run alongside the other
        // loaders instead of queuing behind them.
        effectItemArrayList.clear();
        thumbAdapter.notifyDataSetChanged();
        thumbAdapter = new ThumbAdapter(this, effectItemArrayList, this);
        recyclerView.setAdapter(thumbAdapter);
        new LoadEffectThumbAsyncTask(this, this, "mag").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Builds an item for an effect stored in the app folder on external storage, under
        // .magazine/<name>/ with thumb.png and info.json. Its details then arrive in
        // onDetailLoaded.
        if (name != null && !isEffectAlreadySet) {
            isEffectAlreadySet = true;
            EffectItem effectItem = new EffectItem();
            effectItem.isFromDevice = true;
            String effectPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + getResources().getString(R.string.app_folder) + "/.magazine/" + name + "/";
            effectItem.setParentPath(effectPath);
            effectItem.setThumbPath(effectPath + "thumb.png");
            effectItem.setCoordinatePath(effectPath + "info.json");
            new LoadEffectDetailsAysncTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, effectItem);
        }

        // The camera opens after the loaders have started and before super.onResume.
        mCamera.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the camera while this screen is paused.
        mCamera.onPause();
        super.onPause();
    }

    /**
     * Keeps the open camera and its id. The activity drives it only through onResume, onPause and
     * switchCamera.
     */
    private class CameraLoader {

        /**
         * Starts at id 1. onResume drops it to 0 on single-camera devices, and switchCamera cycles
         * it.
         */
        private int mCurrentCameraId = 1;
        private Camera mCameraInstance;

        public void onResume() {
            if (onlyOneCamera)
                mCurrentCameraId = 0;
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // With two cameras, id 1 goes to 0 and id 0 goes back to 1.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Flash counts as available only if FLASH_MODE_ON is listed. A null list, which devices
         * without a flash return, gives false.
         */
        private boolean hasFlash(Camera.Parameters parameters) {
            boolean isFlashModeAvailable = false;
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes != null) {
                for (String flashMode : supportedFlashModes) {
                    if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                        isFlashModeAvailable = true;
                        break;
                    }
                }
            }
            return isFlashModeAvailable;
        }

        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            // A null instance means openCamera threw. The user sees a toast, and none of the
            // set-up below runs.
            if (mCameraInstance == null)
                Toast.makeText(MagazineActivity.this, "Camera already in use", Toast.LENGTH_SHORT).show();
            else {
                Camera.Parameters parameters = mCameraInstance.getParameters();
                // getBestSize picks a preview width close to the screen width.
                Camera.Size bestSize = getBestSize(screenWidth, parameters);
                parameters.setPreviewSize(bestSize.width, bestSize.height);
                // Continuous-picture focus is used only where the camera supports it.
                if (parameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                // The flash check box is read only here, so a change takes effect at the next
                // set-up, which is a resume or a camera switch. Torch mode keeps the light on
                // during the preview.
                if (hasFlash(parameters)) {
                    if (flash.isChecked())
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    else
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                mCameraInstance.setParameters(parameters);
                // The renderer gets the preview size the camera actually accepted, read back after
                // setParameters.
                mGPUImage.mRenderer.setPreviewSize(mCameraInstance.getParameters().getPreviewSize());
                int orientation = mCameraHelper.getCameraDisplayOrientation(MagazineActivity.this, mCurrentCameraId);
                effectOrientation = mCameraHelper.getCameraDisplayOrientation(MagazineActivity.this, mCurrentCameraId);
                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                Log.d("Tag", "Orientation " + orientation);
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                // Front-facing cameras are mirrored. The flag goes to the renderer here and,
                // through drawEffect, into masked frame effects.
                flipHorizontal = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
                mGPUImage.mRenderer.effectFilpHorizontal = flipHorizontal;
                mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
            }
        }

        /**
         * A safe way to get an instance of the Camera object.
         */
        private Camera getCameraInstance(final int id) {
            // Any failure from openCamera is logged and turned into a null return, which
            // setUpCamera checks.
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        private void releaseCamera() {
            // the camera may not have been opened (e.g. already in use)
            if (mCameraInstance == null)
                return;
            // The preview callback is cleared before the camera is released.
            mCameraInstance.setPreviewCallback(null);
            mCameraInstance.release();
            mCameraInstance = null;
        }
    }

    @Override
    public void onItemLoaded(EffectItem effectItem) {
        // Each arrival appends one item. The adapter is then recreated and re-attached so the
        // strip shows it.
        effectItemArrayList.add(effectItem);
        thumbAdapter = new ThumbAdapter(this, effectItemArrayList, this);
        recyclerView.setAdapter(thumbAdapter);
        thumbAdapter.notifyDataSetChanged();

        // Only the first thumbnail of this activity instance becomes the default effect, and only
        // when no named effect was requested. isFirst is never set back to true.
        if (isFirst && !isEffectAlreadySet) {
            new LoadEffectDetailsAysncTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, effectItem);
            isFirst = false;
        }
    }

    @Override
    public void onDetailLoaded(EffectItem effectItem) {
        // In gallery mode, the new effect's frame is also refitted around the picked images.
        this.effectItem = effectItem;
        drawEffect(effectItem);
        if (customMagazineView.isGallery)
            customMagazineView.resetFrame(effectItem);
    }

    @Override
    public void onLoadingDoneCallback() {
        // The strip jumps to a position only after a named effect was requested.
        if (isEffectAlreadySet)
            setCurrentPositon();
    }

    public void setCurrentPositon() {
        // Finds the first item whose effectName matches name, ignoring case. It stores that index
        // in the adapter's static currentPosition and clears name so later resumes do not load the
        // effect again. With no match, name stays set, and the strip still scrolls to whatever
        // position is stored.
        if (name != null) {
            mainLoop:
            for (EffectItem ei : effectItemArrayList) {
                if (ei.effectName != null && ei.effectName.equalsIgnoreCase(name)) {
                    ThumbAdapter.currentPosition = effectItemArrayList.indexOf(ei);
                    thumbAdapter.notifyDataSetChanged();
                    name = null;
                    break mainLoop;
                }
            }
        }
        recyclerView.smoothScrollToPosition(ThumbAdapter.currentPosition);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick lands in the else branch and shows the toast.
        if (resultCode == RESULT_OK && requestCode == GALLERY_PICK) {
            // The picker returns two parallel arrays: the paths, and flags saying whether each
            // path is a URI string or a plain file path.
            String[] imagesPath = data.getStringArrayExtra("data");
            boolean idValue[] = data.getBooleanArrayExtra("idValue");

            for (int i = 0; i < imagesPath.length; i++) {
                Uri uri;
                if (idValue[i]) {
                    uri = Uri.parse(imagesPath[i]);
                    try {
                        // Each image is decoded at no more than screen size and rotated by its
                        // EXIF orientation. Backgrounds are also blurred with radius 15 and the
                        // foreground is kept sharp. A new page gets both a blurred and a sharp
                        // copy.
                        if (isBackground)
                            customMagazineView.setBackgroundChanges(blurBitmap(this, modifyOrientation(LoadImage
                                    .decodeSampledBitmapFromResource(this, uri,
                                            screenWidth, screenHeight), getImagePath(uri)), 15));
                        else if (isForChange)
                            customMagazineView.setforegroundChanges(modifyOrientation(LoadImage
                                    .decodeSampledBitmapFromResource(this, uri, screenWidth,
                                            screenHeight), getImagePath(uri)));
                        else {
                            // Gallery mode makes the back button return to the camera preview, and
                            // it makes onDetailLoaded refit frames.
                            customMagazineView.isGallery = true;
                            customMagazineView.addImage(effectItem, blurBitmap(this, modifyOrientation(LoadImage
                                    .decodeSampledBitmapFromResource(this, uri, screenWidth, screenHeight),
                                    getImagePath(uri)), 15), modifyOrientation(LoadImage
                                    .decodeSampledBitmapFromResource(this, uri, screenWidth, screenHeight), getImagePath(uri)));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Plain file paths are wrapped as file URIs, so the same decoder handles both
                    // branches.
                    uri = Uri.fromFile(new File(imagesPath[i]));
                    try {
                        if (isBackground)
                            customMagazineView.setBackgroundChanges(blurBitmap(this,
                                    modifyOrientation(LoadImage.decodeSampledBitmapFromResource(this, uri,
                                            screenWidth, screenHeight), getImagePath(uri)), 15));
                        else if (isForChange)
                            customMagazineView.setforegroundChanges(modifyOrientation(LoadImage
                                    .decodeSampledBitmapFromResource(this, uri, screenWidth,
                                            screenHeight), getImagePath(uri)));
                        else {
                            customMagazineView.isGallery = true;
                            customMagazineView.addImage(effectItem, blurBitmap(this, modifyOrientation(LoadImage
                                    .decodeSampledBitmapFromResource(this, uri, screenWidth,
                                            screenHeight), getImagePath(uri)), 15),
                                    modifyOrientation(LoadImage.decodeSampledBitmapFromResource(this, uri,
                                            screenWidth, screenHeight), getImagePath(uri)));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Once images are picked, the camera preview and its buttons are hidden and the photo
            // and text buttons shown; onBackPressed swaps them back.
            mag_container.setVisibility(View.GONE);
            text_container.setVisibility(View.VISIBLE);
            glSurfaceView.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "No Image Loaded", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One listener serves every button on this screen and dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mag_switch_camera:
                    switchCamera();
                    break;
                // The background and foreground buttons set the mode flags and open the same
                // picker. onActivityResult reads the flags when the result comes back.
                case R.id.background_changes:
                    isBackground = true;
                    isForChange = false;
                    Intent changeBgBitmap = new Intent(MagazineActivity.this, ViewPagerActivity.class);
                    startActivityForResult(changeBgBitmap, GALLERY_PICK);
                    break;
                case R.id.forground_changes:
                    isBackground = false;
                    isForChange = true;
                    Intent changeForBitmap = new Intent(MagazineActivity.this, ViewPagerActivity.class);
                    startActivityForResult(changeForBitmap, GALLERY_PICK);
                    break;
                case R.id.mag_more_btn:
                    // Opens the store on its magazine tab.
                    Intent intent = new Intent(MagazineActivity.this, StoreActivity.class);
                    intent.putExtra(StoreActivity.CURRENT_TAB, "magazine");
                    startActivity(intent);
                    break;
                // both_change and the gallery button share this case. With both flags false, each
                // picked image builds a new page.
                case R.id.both_change:
                case R.id.mag_gallery_btn:
                    isBackground = false;
                    isForChange = false;
                    Intent galleryIntent = new Intent(MagazineActivity.this, ViewPagerActivity.class);
                    startActivityForResult(galleryIntent, GALLERY_PICK);
                    break;
                case R.id.done_btn:
                    // Draws the edited text view through its drawing cache and builds a bitmap
                    // from it before the cache is destroyed. The bitmap and the typed text are
                    // stored in the layer chosen by showEdittext.
                    mag_textView.setDrawingCacheEnabled(true);
                    mag_textView.buildDrawingCache(true);
                    Bitmap mag_textBitmap = Bitmap.createBitmap(mag_textView.getDrawingCache());
                    mag_textView.destroyDrawingCache();
                    textBitmap.setTextBitmap(mag_textBitmap);
                    textBitmap.setText(edit_textLayout.getText().toString());
                    textLayout.setVisibility(View.GONE);
                    customMagazineView.invalidate();
                    break;
                case R.id.done_text:
                    // The gallery page is already composed in the magazine view's mainBitmap.
                    FinalActivity.savedBmp = customMagazineView.mainBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    // The bitmap travels in FinalActivity's static field, not in the intent. The
                    // intent carries only the isImage flag.
                    Intent doneIntent = new Intent(MagazineActivity.this, FinalActivity.class);
                    doneIntent.putExtra("isImage", true);
                    startActivity(doneIntent);
                    break;
                case R.id.mag_capture_btn:
                    // Capture only shows the progress bar and raises a static flag on GLGPUImage.
                    // The captured frame comes back through onBitmapLoaded, which hides the bar.
                    save_progress.setVisibility(View.VISIBLE);
                    GLGPUImage.isCreated = true;
                    break;
                case R.id.mag_add_text:
                    // Shows the new-text editor. edit_done later turns its result into a bitmap.
                    addTextLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.drop_down:
                    // The bottom panel toggles. Hiding waits for the slide-out animation to end
                    // before setting GONE. Showing sets VISIBLE first so the slide-in can be seen.
                    // The arrow icon is swapped when each animation ends.
                    if (bottom_layout.isShown()) {
                        Animation slide_down = AnimationUtils.loadAnimation(MagazineActivity.this, R.anim.slide_out_down);
                        slide_down.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bottom_layout.setVisibility(View.GONE);
                                drop_down.setBackgroundResource(R.drawable.drop_up);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        bottom_layout.startAnimation(slide_down);
                    } else {
                        bottom_layout.setVisibility(View.VISIBLE);
                        Animation slide_up = AnimationUtils.loadAnimation(MagazineActivity.this, R.anim.slide_in_up);
                        slide_up.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                drop_down.setBackgroundResource(R.drawable.drop_down);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        bottom_layout.startAnimation(slide_up);
                    }
                    break;
                case R.id.edit_done:
                    // Empty text adds nothing and leaves the editor open. Otherwise the styled
                    // view is snapshotted and given rounded corners of a tenth of its height,
                    // taken as dips (20 for a 200 px view), with a 1 dip border of color 0. The
                    // result is added to the magazine view.
                    if (customTextView.getText().length() > 0) {
                        addTextLayout.setVisibility(View.GONE);
                        customTextView.setDrawingCacheEnabled(true);
                        customTextView.buildDrawingCache();
                        customMagazineView.addTextBitmap(getRoundedCornerBitmap(
                                Bitmap.createBitmap(customTextView.getDrawingCache()),
                                0, (int) (0.1f * customTextView.getHeight()), 1));
                        // Turning the cache off frees it, so the next edit is captured afresh.
                        customTextView.setDrawingCacheEnabled(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*Show Text Edit Layout*/
    public void showEdittext(TextBitmap textBitmap) {
        // Opens the edit panel for an existing text layer. The field and the preview view take the
        // layer's text and its size scaled by screen density, and the soft keyboard is asked to
        // show. Typing mirrors the text, padded with spaces, into mag_textView, which done_btn
        // later snapshots.
        this.textBitmap = textBitmap;
        textLayout.setVisibility(View.VISIBLE);
        edit_textLayout.requestFocus();
        edit_textLayout.setText(textBitmap.getText());
        mag_textView.setTextSize(textBitmap.getTextSize() * screenDensity);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_textLayout, InputMethodManager.SHOW_IMPLICIT);
        edit_textLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mag_textView.setText(" " + s.toString() + " ");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /*Bitmap Processing*/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(context);
        // Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // The output allocation wraps a bitmap of the same size, because the blur writes pixel for
        // pixel. ScriptIntrinsicBlur accepts radii above 0 up to 25, and callers here pass 15.
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        // Set the radius of the blur
        blurScript.setRadius(radius);

        // Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        // Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);

        // After finishing everything, we destroy the Renderscript.
        rs.destroy();

        // The input bitmap is only read. The blurred result is a new bitmap.
        return outBitmap;


    }


    public String getImagePath(Uri uri) {
        // Resolves a content URI to a file path that ExifInterface can read. The first query's
        // first column is taken as the document id, and a second query looks that id up in the
        // MediaStore images table and reads its DATA column.
        String filePath = "";
        try {

            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();

            String document_id = cursor.getString(0);
            // Only the part after the last ':' is kept as the MediaStore id, so "image:1234"
            // becomes "1234". Any exception (a file URI has no row) falls back to the URI's path.
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();

            cursor = getContentResolver().query(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
            cursor.moveToFirst();
            filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

            cursor.close();
        } catch (Exception ex) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /*On Back Pressed*/
    @Override
    public void onBackPressed() {
        // In gallery mode, back returns to the live preview instead of leaving: the camera surface
        // and its buttons come back, and the text buttons are hidden.
        if (customMagazineView.isGallery) {
            glSurfaceView.setVisibility(View.VISIBLE);
            customMagazineView.isGallery = false;
            mag_container.setVisibility(View.VISIBLE);
            text_container.setVisibility(View.GONE);
            customMagazineView.invalidate();
        } else {
            // Otherwise both surfaces are hidden before the activity finishes.
            glSurfaceView.setVisibility(View.GONE);
            customMagazineView.setVisibility(View.GONE);
            super.onBackPressed();
        }
    }

    /*Rotate Image*/
    public static Bitmap modifyOrientation(Bitmap bitmap, String image_absolute_path) throws IOException {
        // Only the three pure rotations are handled. A missing tag reads as ORIENTATION_NORMAL,
        // and any other value, such as a mirrored one, returns the bitmap unchanged. The path must
        // be a readable file path, which getImagePath supplies.
        ExifInterface ei = new ExifInterface(image_absolute_path);
        if (ei != null) {
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotate(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotate(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotate(bitmap, 270);
                    break;
            }
        }
        return bitmap;
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        // The rotation is about the origin. createBitmap with filtering returns a new bitmap sized
        // to the rotated bounds, so 4000x3000 turned by 90 degrees becomes 3000x4000.
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        if (bitmap != null) {
            // Composes the result at the captured frame's size: the frame is drawn first, then the
            // magazine view's mainBitmap over it at the origin.
            Bitmap b = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas finalCanvas = new Canvas(b);
            finalCanvas.drawBitmap(bitmap, 0, 0, null);
            finalCanvas.drawBitmap(customMagazineView.mainBitmap, 0, 0, null);
            FinalActivity.savedBmp = b;
            // The captured frame is recycled once it has been drawn into the composed bitmap. Only
            // the composed bitmap lives on in FinalActivity.savedBmp.
            bitmap.recycle();
            // Hiding the bar goes through runOnUiThread, so it works whichever thread delivers
            // this callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    save_progress.setVisibility(View.GONE);
                }
            });
            Intent finalIntent = new Intent(MagazineActivity.this, FinalActivity.class);
            finalIntent.putExtra("isImage", true);
            startActivity(finalIntent);
        }
    }

    public Bitmap getBitmapFromAsset(String filePath) {
        AssetManager assetManager = getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            // Returns null if the asset cannot be opened.
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
        }
        return bitmap;
    }

    public Bitmap getBitmapFromDevice(String filePath) {
        // BitmapFactory returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(filePath);
    }

    public void drawEffect(EffectItem effectItem) {
        // Turns an effect item into renderer effects. The source and the optional mask come from
        // device storage or from assets. The views are then sized to the source's aspect ratio,
        // and the text layers are built last.
        this.effectItem = effectItem;
        Bitmap srcBitmap = null;
        Bitmap maskBitmap = null;
        if (effectItem.isFromDevice) {
            srcBitmap = getBitmapFromDevice(effectItem.getSourcePath());
            if (effectItem.isHasMask())
                maskBitmap = getBitmapFromDevice(effectItem.getMaskPath());
        } else {
            srcBitmap = getBitmapFromAsset(effectItem.getSourcePath());
            if (effectItem.isHasMask())
                maskBitmap = getBitmapFromAsset(effectItem.getMaskPath());
        }
        // Both views take the source bitmap's aspect ratio.
        setGlSurfaceViewSize(srcBitmap.getWidth(), srcBitmap.getHeight());
        Effect bitmapEffect = new Effect();
        Effect maskEffect = new Effect();
        Effect frameEffect = new Effect();
        frameEffect.isFrame = true;
        frameEffect.isMagzine = true;
        bitmapEffect.setBitmap(srcBitmap);
        // A masked effect builds a frame from the item's left, top, right and bottom, using the
        // current camera orientation, mirroring and screen width. It also switches the renderer to
        // frame mode with the blur filter. An unmasked effect uses a plain filter with no mask and
        // no frame.
        if (effectItem.isHasMask()) {
            float vertices[] = {effectItem.left, effectItem.top, effectItem.right, effectItem.bottom};
            frameEffect.orientation = effectOrientation;
            frameEffect.fliphorizontal = flipHorizontal;
            frameEffect.screeWidth = screenWidth;
            frameEffect.calculateVertices(vertices, maskBitmap.getWidth(), maskBitmap.getHeight());
            mGPUImage.setFilter(blurFilter);
            mGPUImage.mRenderer.effectOrientation = effectOrientation;
            maskEffect.setBitmap(maskBitmap);
            maskEffect.isMask = true;
            mGPUImage.mRenderer.isFrame = true;
            mGPUImage.setEffect(bitmapEffect, maskEffect, frameEffect);
        } else {
            mGPUImage.setFilter(new GPUImageFilter());
            mGPUImage.mRenderer.isFrame = false;
            mGPUImage.setEffect(bitmapEffect, null, null);
        }

        // Text is laid out against the source bitmap size, which setText uses for its scale
        // factor.
        setText(srcBitmap.getWidth(), srcBitmap.getHeight());
    }

    public void setText(int width, int height) {
        // Each text layer gets a temporary AutoResizeTextView styled from that layer, and 200 ms
        // later the view is drawn into the layer's bitmap. When the last layer in the list
        // finishes, the whole list is handed to the magazine view. An empty list is handed over at
        // once.
        final ArrayList<TextBitmap> textBitmapArrayList = effectItem.getTextArrayList();
        final int size = effectItem.getTextArrayList().size();
        if (size > 0) {
            for (TextBitmap textBitmap : textBitmapArrayList) {
                AutoResizeTextView mag_textView = new AutoResizeTextView(this);
                // The scale factor maps effect-bitmap coordinates onto the on-screen magazine
                // view, at the size setGlSurfaceViewSize has just given it (the view is laid out
                // at that size only later). For example, a 972 px wide view over a 1944 px wide
                // source gives 0.5.
                textBitmap.setScaleFactor(customMagazineView.getLayoutParams().width * 1f / width, customMagazineView.getLayoutParams().height * 1f / height);
                mag_textView.setTextColor(Color.parseColor(textBitmap.getTextColor()));
                mag_textView.requestLayout();
                mag_textView.setTextSize(textBitmap.getTextSize() * screenDensity);
                mag_textView.setTypeface(textBitmap.getTypeface());
                mag_textView.setText(textBitmap.getText());
                mag_textView.setDrawingCacheEnabled(true);
                mag_textView.buildDrawingCache(true);

                // Every post uses the same 200 ms delay on the same looper, so the runs happen in
                // posting order and the last layer's run comes last.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textBitmap.setTextBitmap(getBitmapFromView(mag_textView, textBitmap));
                        // equals compares against the final element of the list, so only the last
                        // layer's run triggers the hand-over.
                        if (textBitmap.equals(effectItem.getTextArrayList().get(size - 1))) {
                            setEffectItemArrayList(effectItem);
                        }
                    }
                }, 200);
            }
        } else {
            setEffectItemArrayList(effectItem);
        }
    }

    public Bitmap getBitmapFromView(View v, TextBitmap textBitmap1) {
        Bitmap b;
        // An unmeasured view is measured first. The height value passed to measure comes from the
        // layer's box times density, so top 100 and bottom 160 at density 2 give 120. In both
        // branches the view is laid out at its measured size and drawn into a new ARGB_8888 bitmap
        // of that size.
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, (int) ((textBitmap1.getBottom() - textBitmap1.getTop()) * screenDensity));
            b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
        } else {
            b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
        }
        return b;
    }

    public void setEffectItemArrayList(EffectItem effectItem) {
        // Gives the magazine view its text layers and redraws it.
        customMagazineView.setTextBitmapList(effectItem.getTextArrayList());
        customMagazineView.invalidate();
    }

    public void setGlSurfaceViewSize(int width, int height) {
        // Both views get 90 percent of the screen width and a height set by the source's aspect
        // ratio. For example, a 1944x2592 source on a 1080 px screen gives a ratio of 0.75, a
        // width of 972 and a height of 1296.
        float ratio = width * 1f / height;
        glSurfaceView.getLayoutParams().width = (int) (screenWidth * 0.9f);
        glSurfaceView.getLayoutParams().height = (int) ((int) (screenWidth * 0.9f) * 1f / ratio);
        glSurfaceView.requestLayout();

        customMagazineView.getLayoutParams().width = (int) (screenWidth * 0.9f);
        customMagazineView.getLayoutParams().height = (int) ((int) (screenWidth * 0.9f) * 1f / ratio);
        customMagazineView.requestLayout();
    }

    private Camera.Size getBestSize(int prefferedWidth, Camera.Parameters camParas) {
        Camera.Size currentSize = null;


        // Caps the preferred width at the screen width. When screenWidth itself is passed in, the
        // value does not change.
        if (screenWidth <= prefferedWidth) {
            prefferedWidth = screenWidth;
        }

        List<Camera.Size> listSize = camParas.getSupportedPreviewSizes();
        for (Camera.Size size : listSize) {
            Log.d("Size", "Width " + size.width + "Height " + size.height);
        }
        // The order of the supported sizes is judged from the first two entries. For a descending
        // list such as 1920, 1280, 640 with a preferred width of 1080, the first width not above
        // 1080 wins, which is 640.
        if (listSize.size() > 0) {
            int index = 0;
            if (listSize.size() > 1 && (listSize.get(0).width > listSize.get(1).width || listSize.get(0).height > listSize.get(1).height)) {
                // size is in descending order. get the bigger size that is smaller than widtPrefered
                while (index < listSize.size() && listSize.get(index).width > prefferedWidth) {
                    index++;
                }
            } else {
                // size is in ascending order. get the bigger size that is smaller than widtPrefered
                while (index < listSize.size() && listSize.get(index).width < prefferedWidth) {
                    index++;
                }
                // Stepping back one gives the last size narrower than the preferred width. If
                // every size is narrower, the loop ends past the list and this picks the widest.
                // For widths 640, 1280, 1920 and a preferred width of 1080, the loop stops at 1280
                // and 640 is chosen.
                if (index > 0)
                    index--;
            }

            Log.d("Size", "Width Selected " + listSize.get(index).width + " ScreenWidth " + screenWidth + " Height " + listSize.get(index).height + " ScreenHeight " + screenHeight);
            currentSize = listSize.get(index);
        }
        // The result is null only when the camera lists no preview sizes.
        return currentSize;
    }
}
