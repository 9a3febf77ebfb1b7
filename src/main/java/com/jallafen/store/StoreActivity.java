/*
 * Runs a five-section store screen: a ViewPager of fragments, a row of tab layouts that each hold
 * a checkbox, and a header text. onCreate sizes the pager adapter to the tab row's child count,
 * attaches the click and page listeners, then opens the page named by an intent extra. Tapping a
 * tab layout only moves the pager, and page selection clears every checkbox, checks the matching
 * one and sets the header. The adapter records each instantiated fragment's tag in a shared map so
 * that getFragment can find live pages by position.
 */
package com.jallafen.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.R;

import java.util.HashMap;
import java.util.Map;

public class StoreActivity extends AppCompatActivity {
    TextView headerText;
    ViewPager viewPager;
    MyPageAdapter myPageAdapter;
    LinearLayout tabLayout;
    CheckBox pip_store, sticker_store, filter_store, mag_store, collage_store;
    /**
     * Static and shared by all instances; it holds the tab name read from the intent in onCreate,
     * which is one of the five constants below or null.
     */
    public static String CURRENT_TAB = null;
    public static final String PIP_TAB = "pip";
    public static final String STICKER_TAB = "sticker";
    public static final String FILTER_TAB = "filter";
    public static final String MAGAZINE_TAB = "magazine";
    public static final String Collage_TAB = "photo_collage";
    private FragmentManager mFragmentManager;
    /**
     * Position-to-tag map filled by MyPageAdapter.instantiateItem; it is created in the adapter's
     * constructor together with mFragmentManager.
     */
    private Map<Integer, String> mFragmentTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        viewPager = (ViewPager) findViewById(R.id.store_view_Pager);
        findViewById(R.id.store_back).setOnClickListener(clickListener);
        tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
        // The page count comes from the number of children in the tab row, so adding a tab view
        // adds a page; positions past 4 fall to getItem's default.
        myPageAdapter = new MyPageAdapter(getSupportFragmentManager(), tabLayout.getChildCount());
        viewPager.setAdapter(myPageAdapter);
        // Registered here so both swipes and the tab taps below, which only move the pager, update
        // the header and checkboxes.
        viewPager.setOnPageChangeListener(pageChangeListener);

        headerText = (TextView) findViewById(R.id.headertext);
        pip_store = (CheckBox) findViewById(R.id.pip_store);
        sticker_store = (CheckBox) findViewById(R.id.sticker_store);
        filter_store = (CheckBox) findViewById(R.id.filter_store);
        mag_store = (CheckBox) findViewById(R.id.mag_store);
        collage_store = (CheckBox) findViewById(R.id.collage_store);


        findViewById(R.id.sticker_storeLayout).setOnClickListener(clickListener);
        findViewById(R.id.filter_storeLayout).setOnClickListener(clickListener);
        findViewById(R.id.pip_storeLayout).setOnClickListener(clickListener);
        findViewById(R.id.mag_storeLayout).setOnClickListener(clickListener);
        findViewById(R.id.collage_storeLayout).setOnClickListener(clickListener);

        // All five start unchecked, and the intent branch below checks at most one of them.
        filter_store.setChecked(false);
        pip_store.setChecked(false);
        sticker_store.setChecked(false);
        collage_store.setChecked(false);
        mag_store.setChecked(false);

        // The extra is looked up under the key CURRENT_TAB holds before this line, and the result
        // replaces the static field; a null result or an unknown name leaves the pager on page 0
        // with nothing checked.
        CURRENT_TAB = getIntent().getStringExtra(CURRENT_TAB);
        if (CURRENT_TAB != null) {
            // Page indexes here must match getItem, where filter is 1 and sticker is 2, not the
            // order of these checks; for example "sticker" checks sticker_store and opens page 2.
            if (CURRENT_TAB.equals(PIP_TAB)) {
                headerText.setText("PIP");
                pip_store.setChecked(true);
                viewPager.setCurrentItem(0);
            } else if (CURRENT_TAB.equals(STICKER_TAB)) {
                headerText.setText("Sticker");
                sticker_store.setChecked(true);
                viewPager.setCurrentItem(2);
            } else if (CURRENT_TAB.equals(FILTER_TAB)) {
                headerText.setText("Filter");
                filter_store.setChecked(true);
                viewPager.setCurrentItem(1);
            } else if (CURRENT_TAB.equals(MAGAZINE_TAB)) {
                headerText.setText("Magazine");
                mag_store.setChecked(true);
                viewPager.setCurrentItem(3);
            } else if (CURRENT_TAB.equals(Collage_TAB)) {
                headerText.setText("Collage");
                collage_store.setChecked(true);
                viewPager.setCurrentItem(4);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * The back view only finishes, without the exit animation used in onBackPressed; the tab
     * layouts only move the pager, and pageChangeListener.onPageSelected then updates the header
     * and checkboxes.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            int id = v.getId();


            if (id == R.id.store_back) {
                finish();
            } else if (id == R.id.pip_storeLayout) {
                viewPager.setCurrentItem(0);//0 index
                viewPager.invalidate();
            } else if (id == R.id.filter_storeLayout) {
                viewPager.setCurrentItem(1);// 1 index
                viewPager.invalidate();
            } else if (id == R.id.sticker_storeLayout) {
                viewPager.setCurrentItem(2);// 2 index
                viewPager.invalidate();
            } else if (id == R.id.mag_storeLayout) {
                viewPager.setCurrentItem(3);// 3 index
                viewPager.invalidate();
            } else if (id == R.id.collage_storeLayout) {
                viewPager.setCurrentItem(4);// 4 index
                viewPager.invalidate();
            }
            Log.d("Tag", "clickListener ");


        }
    };
    /**
     * Keeps the header text and checkboxes in step with the visible page.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            Log.d("Tag", "onPageScrolled " + position);
        }

        @Override
        public void onPageSelected(int position) {
            // Clearing all five first leaves exactly one checked for positions 0 to 4; any other
            // position leaves none checked and the header unchanged.
            sticker_store.setChecked(false);
            pip_store.setChecked(false);
            filter_store.setChecked(false);
            mag_store.setChecked(false);
            collage_store.setChecked(false);

            if (position == 0) {
                headerText.setText("PIP Camera");
                pip_store.setChecked(true);
            } else if (position == 1) {

                headerText.setText("Filter");
                filter_store.setChecked(true);
            } else if (position == 2) {

                headerText.setText("Sticker");
                sticker_store.setChecked(true);
            } else if (position == 3) {

                headerText.setText("Magazine");
                mag_store.setChecked(true);
            } else if (position == 4) {

                headerText.setText("Collage");
                collage_store.setChecked(true);
            }

            Log.d("Tag", "onPageSelected " + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onBackPressed() {
        // Calling overridePendingTransition right after finish sets the exit animation, fading the
        // previous screen in and sliding this one down.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down);
    }

    /**
     * Returns the live fragment at a position, or null when that page has not been instantiated
     * yet and so has no tag in the map; it depends on the adapter constructor having set
     * mFragmentManager and mFragmentTags.
     */
    public Fragment getFragment(int position) {
        String tag = mFragmentTags.get(position);
        if (tag == null)
            return null;
        return mFragmentManager.findFragmentByTag(tag);
    }

    /**
     * Adapter for the pages inside the ViewPager control.
     */
    public class MyPageAdapter extends FragmentPagerAdapter {
        /**
         * The page count is fixed when the adapter is constructed.
         */
        int numTab;

        /**
         * Besides setting the count, this initializes the activity's fragment manager and a fresh,
         * empty tag map, so getFragment works only after this constructor has run.
         */
        public MyPageAdapter(FragmentManager fm, int tab) {
            super(fm);
            this.numTab = tab;
            mFragmentManager = fm;
            mFragmentTags = new HashMap<Integer, String>();

        }

        @Override
        public int getCount() {
            return numTab;
        }

        /**
         * FragmentPagerAdapter calls this only when it holds no fragment for the position yet; the
         * default case returns another sticker page for positions beyond 4, for example position 5
         * when the tab row has six children.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = PIPFragment.newInstance("PIP");
                    break;
                case 1:
                    fragment = FilterFragment.newInstance("Filter");
                    break;
                case 2:
                    fragment = StickerFragment.newInstance("Sticker");
                    break;
                case 3:
                    fragment = MagzineFragment.newInstance("Magazine");
                    break;
                case 4:
                    fragment = PhotoCollageFragment.newInstance("Collage");
                    break;
                default:
                    fragment = StickerFragment.newInstance("Sticker");
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The superclass either reuses a fragment the manager already holds for this position
            // or creates one through getItem, so recording the tag afterwards covers both cases,
            // including fragments restored after the activity is recreated.
            Object obj = super.instantiateItem(container, position);

            if (obj instanceof Fragment) {

                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                // A later call for the same position overwrites its entry.
                mFragmentTags.put(position, tag);
            }
            return obj;
        }


    }

}
