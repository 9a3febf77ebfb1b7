/*
 * Collage screen whose layout is picked through getLayout. It collects the CustomImageView cells
 * in layout order and fills them from a multi-photo pick started in onCreate. Later a tapped empty
 * cell gets a single pick, and done hands the drawn collage to CollageResultActivity. getPhoto and
 * findCells are static helpers that GridCreateActivity also uses.
 */
package com.rentavo.grid.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jallafen.ViewPagerActivity;
import com.rentavo.grid.maker.CollageResultActivity;
import com.rentavo.grid.maker.LoadImage;

import java.io.File;
import java.util.ArrayList;

/**
 * Wide or high collage: the layout named by orientation (widegrid_layout puts its cells side by
 * side, highgrid_layout stacks them). The picker fills every cell on start; a tap on an empty cell
 * picks its photo; done hands the collage on.
 */
public class LinearCollageActivity extends Activity implements TouchCallback {

    /**
     * Static and read only in onCreate, so it must be set before this activity starts.
     */
    public static int orientation = R.layout.widegrid_layout;
    static final int PICK_PHOTOS = 1, PICK_CELL = 2;

    View collage;
    ArrayList<CustomImageView> cells;
    CustomImageView selectedCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        collage = findViewById(R.id.collage);
        // The order of this list is the order in which the first pick's photos are assigned.
        cells = findCells((ViewGroup) collage, new ArrayList<CustomImageView>());
        for (CustomImageView cell : cells)
            cell.setOnTouchCallback(this);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollageResultActivity.show(LinearCollageActivity.this, collage);
            }
        });
        // Asks for exactly as many photos as the layout has cells.
        Intent intent = new Intent(this, ViewPagerActivity.class);
        intent.putExtra("no_of_images", cells.size());
        startActivityForResult(intent, PICK_PHOTOS);
    }

    /**
     * Subclasses override this to choose their own layout; SingleCollageActivity does.
     */
    int getLayout() {
        return orientation;
    }

    @Override
    public void onTouch(View view) {
        selectedCell = (CustomImageView) view;
        if (selectedCell.customImage == null) {
            Intent intent = new Intent(this, ViewPagerActivity.class);
            intent.putExtra("no_of_images", 1);
            startActivityForResult(intent, PICK_CELL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the cells as they are.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == PICK_PHOTOS) {
            String[] paths = data.getStringArrayExtra("data");
            // Photo i goes to cell i. Surplus photos are ignored, and cells left without one wait
            // for a tap.
            for (int i = 0; i < paths.length && i < cells.size(); i++)
                cells.get(i).addImage(getPhoto(this, data, i));
        } else if (requestCode == PICK_CELL) {
            selectedCell.addImage(getPhoto(this, data, 0));
        }
    }

    /**
     * The i-th photo of a picker result: idValue true means the entry is a URI string, false a
     * file path.
     */
    public static Bitmap getPhoto(Context context, Intent data, int i) {
        String path = data.getStringArrayExtra("data")[i];
        // data and idValue are parallel arrays, so idValue must be at least as long as data.
        Uri uri = data.getBooleanArrayExtra("idValue")[i] ? Uri.parse(path) : Uri.fromFile(new File(path));
        // Both target sides are the screen width, so sampling stops once either side would fall
        // below it.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return LoadImage.decodeSampledBitmapFromResource(context, uri, width, width);
    }

    /**
     * Collects the CustomImageView cells under the group, in layout order.
     */
    static ArrayList<CustomImageView> findCells(ViewGroup group, ArrayList<CustomImageView> cells) {
        // Depth-first, so cells in nested groups are added where their group sits in the order.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CustomImageView)
                cells.add((CustomImageView) child);
            else if (child instanceof ViewGroup)
                findCells((ViewGroup) child, cells);
        }
        return cells;
    }
}
