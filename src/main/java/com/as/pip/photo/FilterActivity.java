/*
 * Shows the current background picture, read from CameraCustomView.backgroundBitmap, in a
 * GPUImageView and lets the user tune sharpen, saturation, contrast and brightness with one
 * SeekBar. Tapping a tool button stores that tool in edit_action, highlights the button, moves the
 * bar to the tool's saved position and applies it. Later SeekBar moves go through applyProgress to
 * the matching FilterAdjuster. The four adjusted filters sit in one GPUImageFilterGroup, so every
 * change re-renders the picture with all four adjustments at once. Done sets the renderer's
 * enableSave flag and requests a render before closing, while Back just closes.
 */
package com.as.pip.photo;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jallafen.filter.GPUImageFilterTools;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class FilterActivity extends AppCompatActivity {

    GPUImageView gpuImageView;

    GPUImageFilterGroup editorFilterGroup;
    /**
     * Holds the filters that editorFilterGroup chains, in the order they are added in onCreate.
     */
    List<GPUImageFilter> editorfilterList;
    GPUImageVignetteFilter tempVignette;
    GPUImageHueFilter temHueFilter;
    GPUImageContrastFilter tempContrast;
    GPUImageBrightnessFilter tempBrighten;
    GPUImageSaturationFilter tempSaturation;
    GPUImageSharpenFilter tempSharpen;
    GPUImageMonochromeFilter tempMono;
    GPUImageGammaFilter tempGama;
    SeekBar edit_SeekBar;

    LinearLayout levels, saturation, sharpen, contrasts, vintage, mono, gama, edit_blur, done, back;

    /**
     * Each adjuster wraps one filter object that is also in the group, so adjusting it changes
     * that filter in place and the next render of the group uses the change.
     */
    private GPUImageFilterTools.FilterAdjuster brigtAdjuster;
    private GPUImageFilterTools.FilterAdjuster contAdjuster;
    private GPUImageFilterTools.FilterAdjuster satAdjuster;
    private GPUImageFilterTools.FilterAdjuster sharpAdjuster;

    /**
     * -1 matches no case in applyProgress, so moving the bar before a tool is chosen changes
     * no filter and only reapplies the group.
     */
    int edit_action = -1;

    /**
     * Tool ids compared against edit_action in applyProgress; they only need to differ from each
     * other and from -1.
     */
    final int sharpen_action = 8;
    final int sat_action = 1;
    final int hue_action = 2;
    final int con_action = 3;
    final int brig_action = 4;

    /**
     * Each tool keeps its own bar position across tool switches, so returning to a tool puts the
     * bar back where it was left. The four adjusted tools start at 50.
     */
    int sharpen_progress = 50;
    int sat_progress = 50;
    int cont_progress = 50;
    int hue_progres = 0;
    int bright_progress = 50;
    int mono_progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        editorfilterList = new LinkedList<>();

        GPUImageFilter filter = new GPUImageFilter();
        gpuImageView = (GPUImageView) findViewById(R.id.glImageView);
        // The plain GPUImageFilter shows the picture unchanged until a tool is picked and
        // applyProgress installs the group.
        gpuImageView.setFilter(filter);
        // Reads the static field directly, so this screen shows whatever bitmap the camera view
        // last stored, including one set through updateBackgroundBitmap.
        gpuImageView.setImage(CameraCustomView.backgroundBitmap);

        edit_SeekBar = (SeekBar) findViewById(R.id.edit_seekbar);
        // onProgressChanged fires for user drags and also for setProgress calls that change the
        // value, so both routes reach applyProgress.
        edit_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                applyProgress(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        levels = (LinearLayout) findViewById(R.id.levels);
        sharpen = (LinearLayout) findViewById(R.id.sharpen);
        saturation = (LinearLayout) findViewById(R.id.saturation);
        contrasts = (LinearLayout) findViewById(R.id.contrasts);
        done = (LinearLayout) findViewById(R.id.filter_done);
        back = (LinearLayout) findViewById(R.id.filter_back);

        sharpen.setOnClickListener(onClickListen);
        levels.setOnClickListener(onClickListen);
        saturation.setOnClickListener(onClickListen);
        contrasts.setOnClickListener(onClickListen);
        done.setOnClickListener(onClickListen);
        back.setOnClickListener(onClickListen);

        tempContrast = new GPUImageContrastFilter();
        tempBrighten = new GPUImageBrightnessFilter();
        tempSaturation = new GPUImageSaturationFilter();
        tempSharpen = new GPUImageSharpenFilter();
        tempMono = new GPUImageMonochromeFilter(0.1f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
        tempGama = new GPUImageGammaFilter();
        temHueFilter = new GPUImageHueFilter();
        PointF centerPoint = new PointF();
        centerPoint.x = 0.5f;
        centerPoint.y = 0.5f;
        tempVignette = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.0f, 1.0f);
        brigtAdjuster = new GPUImageFilterTools.FilterAdjuster(tempBrighten);
        contAdjuster = new GPUImageFilterTools.FilterAdjuster(tempContrast);
        satAdjuster = new GPUImageFilterTools.FilterAdjuster(tempSaturation);
        sharpAdjuster = new GPUImageFilterTools.FilterAdjuster(tempSharpen);
        // List order is the order the group runs its filters: contrast, then saturation, sharpen
        // and brightness, each working on the previous one's output.
        editorfilterList.clear();
        editorfilterList.add(tempContrast);
        editorfilterList.add(tempSaturation);
        editorfilterList.add(tempSharpen);
        editorfilterList.add(tempBrighten);
        editorFilterGroup = new GPUImageFilterGroup(editorfilterList);

    }

    /**
     * Stores the progress for the current tool and passes it to the adjuster, the midpoint (50)
     * included, so the neutral setting can be restored. For example, contrast at 70 calls
     * adjust(70).
     */
    public void applyProgress(int progesss) {
        // Only the case for the current tool updates a stored position; the other tools keep
        // theirs for when they are picked again.
        switch (edit_action) {
            case sharpen_action:
                sharpen_progress = progesss;
                Log.d("Progress", "Sharpen");
                sharpAdjuster.adjust(sharpen_progress);
                break;
            case sat_action:
                sat_progress = progesss;
                satAdjuster.adjust(sat_progress);
                break;
            case hue_action:
                hue_progres = progesss;

                break;
            case con_action:
                cont_progress = progesss;
                contAdjuster.adjust(cont_progress);
                break;
            case brig_action:
                bright_progress = progesss;
                brigtAdjuster.adjust(bright_progress);
                break;
        }
        // The group is set and rendered after every move, the midpoint included.
        Log.d("Progress", "Bright " + bright_progress + " Sharp " + sharpen_progress + " Contrast " + cont_progress + " edit_action " + edit_action + " Sharp_Action " + sharpen_action + " Bright " + brig_action);
        gpuImageView.setFilter(editorFilterGroup);
        gpuImageView.requestRender();
    }

    /**
     * Sets the four tool buttons back to white, so only the button highlighted right after this
     * stays marked.
     */
    public void setBackgroundColor() {
        sharpen.setBackgroundColor(Color.WHITE);
        contrasts.setBackgroundColor(Color.WHITE);
        levels.setBackgroundColor(Color.WHITE);
        saturation.setBackgroundColor(Color.WHITE);
    }


    /**
     * One listener serves all six buttons and tells them apart by view id.
     */
    View.OnClickListener onClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_done:
                    gpuImageView.getGPUImage().mRenderer.enableSave = true;
                    gpuImageView.requestRender();
                    finish();
                    break;
                case R.id.filter_back:
                    finish();
                    break;
                case R.id.sharpen:
                    setBackgroundColor();
                    sharpen.setBackgroundColor(getResources().getColor(R.color.mag_select_color));
                    // edit_action must be set before setProgress. A setProgress that changes the
                    // value calls onProgressChanged, which routes by edit_action, so with the old
                    // tool still set the new value would go to the wrong filter.
                    edit_action = sharpen_action;
                    edit_SeekBar.setVisibility(View.VISIBLE);
                    edit_SeekBar.setProgress(sharpen_progress);
                    // Called explicitly because setProgress does not notify the listener when the
                    // bar already holds that value, for example picking sharpen after saturation
                    // while both sit at 50.
                    applyProgress(sharpen_progress);
                    break;
                case R.id.saturation:
                    setBackgroundColor();
                    saturation.setBackgroundColor(getResources().getColor(R.color.mag_select_color));
                    edit_action = sat_action;
                    // Same order as for sharpen: set the tool, then the stored position, then
                    // apply it explicitly.
                    edit_SeekBar.setProgress(sat_progress);
                    applyProgress(sat_progress);
                    break;
                case R.id.levels:
                    setBackgroundColor();
                    levels.setBackgroundColor(getResources().getColor(R.color.mag_select_color));
                    // The levels button drives the brightness filter.
                    edit_action = brig_action;
                    edit_SeekBar.setVisibility(View.VISIBLE);
                    edit_SeekBar.setProgress(bright_progress);
                    applyProgress(bright_progress);
                    break;
                case R.id.contrasts:
                    setBackgroundColor();
                    contrasts.setBackgroundColor(getResources().getColor(R.color.mag_select_color));
                    edit_action = con_action;
                    edit_SeekBar.setProgress(cont_progress);
                    applyProgress(cont_progress);
                    break;
            }
        }
    };
}
