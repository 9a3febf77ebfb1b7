/*
 * Grid collage screen built on CollageActivity. It starts with a template chosen in
 * onContentChanged, then switches between shape templates in shapeView and inflated frame layouts
 * in gridFrame. frameMode records which one is showing, and this decides where a photo picked for
 * one cell goes. Template thumbnails arrive from a background loader through onItemLoaded, and the
 * background strip and colour view paint the collage view. Done draws the collage into the result
 * screen.
 */
package com.rentavo.grid.collage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.as.pip.photo.collage.CollageActivity;
import com.jallafen.ViewPagerActivity;
import com.rentavo.grid.LoadColorCallback;
import com.rentavo.grid.maker.CollageResultActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The grid collage: CollageActivity's CollageView screen (its picker and ratio buttons) with the
 * templates of assets/collage and the downloaded .photo_collage packs, frame layouts of
 * CustomImageView cells, and a background behind the cells.
 */
public class GridCreateActivity extends CollageActivity implements LoadItemCallback, LoadColorCallback, TouchCallback {

    // 6 is CollageActivity's LOAD_IMAGE_JALLAFEN, its photos for every cell on start
    static final int LOAD_PHOTOS = 6, PICK_CELL = 7, PICK_FRAME = 8;
    /**
     * Parallel to FRAME_LAYOUTS: the frame strip's position i shows FRAME_THUMBS[i] and addFrame
     * inflates FRAME_LAYOUTS[i], so the two arrays must keep the same length and order.
     */
    static final Integer[] FRAME_THUMBS = {R.drawable.frame20, R.drawable.frame30, R.drawable.frame40, R.drawable.frame500, R.drawable.frame600};
    static final Integer[] FRAME_LAYOUTS = {R.layout.frame20, R.layout.frame30, R.layout.frame40, R.layout.frame500, R.layout.frame600};
    /**
     * Shared with SingleCollageActivity, which tiles the same entries.
     */
    static final Integer[] BACKGROUNDS = {R.drawable.background_1, R.drawable.background_2, R.drawable.background_3,
            R.drawable.background_4, R.drawable.background_5, R.drawable.background_6, R.drawable.background_7, R.drawable.background_8};
    static final int[] RATIO_BUTTONS = {R.id.b_1, R.id.b_2, R.id.b_3};

    CollageView shapeView;
    ViewGroup collage, gridFrame;
    ArrayList<MaskItem> maskItems = new ArrayList<>();
    MaskAdpater maskAdpater;
    CustomImageView selectedCell;
    boolean frameMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass's setContentView triggers onContentChanged, so shapeView and its template
        // are set by the time the next lines run.
        super.onCreate(savedInstanceState);
        collage = (ViewGroup) findViewById(R.id.collage);
        gridFrame = (ViewGroup) findViewById(R.id.grid_frame);

        maskAdpater = new MaskAdpater(this, maskItems);
        setStrip(R.id.mask_list, maskAdpater);
        setStrip(R.id.frame_list, new GalleryAdapter(this, FRAME_THUMBS, "frame"));
        setStrip(R.id.background_list, new BackgroundAdapter(this, BACKGROUNDS, this));
        ((ColorView) findViewById(R.id.color_view)).setListener(this);

        findViewById(R.id.more_frames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(GridCreateActivity.this, FrameViewActivity.class), PICK_FRAME);
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is cleared before the collage view is drawn into the result
                // bitmap.
                shapeView.removeSelected();
                CollageResultActivity.show(GridCreateActivity.this, collage);
            }
        });
        // Fills maskItems one template at a time through onItemLoaded.
        new LoadMaskThumbAysnc(this, this, "collage").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * CollageActivity asks the picker for one photo per cell right after setContentView, so the
     * template goes into the view here, before that: the downloaded pack the store's Apply names,
     * else the first asset template.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        shapeView = (CollageView) findViewById(R.id.shape_view);
        // Returns when the layout has no shape_view, or when a template is already set because
        // onContentChanged ran again.
        if (shapeView == null || shapeView.maskArrayList != null)
            return;
        // Without a "name" extra the path ends in "null", but hasExtra on the next line is checked
        // first, so that path is never used.
        File pack = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_folder)
                + "/.photo_collage/" + getIntent().getStringExtra("name"));
        if (getIntent().hasExtra("name") && new File(pack, "layout.xml").exists()) {
            MaskItem named = new MaskItem();
            named.setParentPath(pack.getPath());
            named.setFromDevice(true);
            shapeView.setMaskItem(named);
        } else {
            try {
                // Takes the first asset entry whose name starts with "collage", in the order list
                // returns. If there is none, no template is set.
                for (String name : getAssets().list("collage")) {
                    if (name.startsWith("collage")) {
                        MaskItem first = new MaskItem();
                        first.setParentPath("collage/" + name);
                        shapeView.setMaskItem(first);
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void setStrip(int id, RecyclerView.Adapter adapter) {
        RecyclerView list = (RecyclerView) findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    /**
     * Leaves frame mode, so later photo picks go to the shape view's current cell.
     */
    public void setCollageView(MaskItem maskItem) {
        frameMode = false;
        gridFrame.setVisibility(View.GONE);
        shapeView.setVisibility(View.VISIBLE);
        shapeView.setMaskItem(maskItem);
    }

    /**
     * Shows a frame layout: its CustomImageView cells over the collage's area, each picking its
     * photo on a tap.
     */
    void setFrameLayout(int layout) {
        frameMode = true;
        gridFrame.removeAllViews();
        // The layout is attached to gridFrame, which was cleared first, so only one frame layout
        // is ever present.
        getLayoutInflater().inflate(layout, gridFrame);
        for (CustomImageView cell : LinearCollageActivity.findCells(gridFrame, new ArrayList<CustomImageView>()))
            cell.setOnTouchCallback(this);
        // The shape view stays measured (it keeps the collage's ratio) but is not drawn or touched.
        shapeView.setVisibility(View.INVISIBLE);
        gridFrame.setVisibility(View.VISIBLE);
    }

    /**
     * position indexes FRAME_LAYOUTS, so it must be below its length of 5.
     */
    public void addFrame(int position) {
        setFrameLayout(FRAME_LAYOUTS[position]);
    }

    /**
     * Runs the ratio button's own click handler rather than resizing here; position 0 to 2 picks
     * b_1 to b_3.
     */
    public void changeLayoutRatio(int position) {
        findViewById(RATIO_BUTTONS[position]).performClick();
    }

    public void pickFromGallery() {
        Intent intent = new Intent(this, ViewPagerActivity.class);
        intent.putExtra("no_of_images", 1);
        startActivityForResult(intent, PICK_CELL);
    }

    @Override
    public void onTouch(View view) {
        // The tapped cell is remembered for the PICK_CELL result. A cell that already holds a
        // picture opens no picker.
        selectedCell = (CustomImageView) view;
        if (selectedCell.customImage == null)
            pickFromGallery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == PICK_CELL && data != null) {
            if (frameMode) {
                selectedCell.addImage(LinearCollageActivity.getPhoto(this, data, 0));
            } else if (shapeView.mask != null) {
                shapeView.mask.setPhoto(LinearCollageActivity.getPhoto(this, data, 0));
                shapeView.mask.havePhoto = true;
                shapeView.invalidate();
            }
        } else if (requestCode == PICK_FRAME) {
            // The frame is read from FrameFragment's static field, which must be set before that
            // screen returns RESULT_OK.
            setFrameLayout(FrameFragment.frame);
        } else if (requestCode == LOAD_PHOTOS && data != null) {
            // CollageActivity has put these photos into the first cells
            for (int i = 0; i < data.getStringArrayExtra("data").length && i < shapeView.maskArrayList.size(); i++)
                shapeView.maskArrayList.get(i).havePhoto = true;
        }
    }

    @Override
    public void onItemLoaded(MaskItem maskItem, String type) {
        maskItems.add(maskItem);
        maskAdpater.notifyDataSetChanged();
    }

    @Override
    public void onLoadingDoneCallback() {
    }

    @Override
    public void onDetailLoaded(Mask mask) {
    }

    @Override
    public void onColorLoaded(int color) {
        collage.setBackgroundColor(color);
    }

    @Override
    public void onTextColorLoaded(int color) {
    }

    @Override
    public void onItemClick(int pos) {
        // pos indexes BACKGROUNDS, the same array BackgroundAdapter was given.
        setTile(collage, BACKGROUNDS[pos]);
    }

    /**
     * Fills the view's background with the drawable repeated, as BackgroundAdapter shows it.
     */
    static void setTile(View view, int resId) {
        // The drawable is decoded at full size once per call.
        BitmapDrawable tile = new BitmapDrawable(view.getResources(), BitmapFactory.decodeResource(view.getResources(), resId));
        tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.setBackground(tile);
    }
}
