/*
 * Runs an image picker screen with a ViewPager of one or two tabs: a gallery page, plus a search
 * page when the "GoogleSearch" extra is true. Below the pages is a horizontal preview strip of
 * chosen images, and a camera button captures new photos. The fragments, the strip and the camera
 * result all go through addImage and removeImage. These keep the paths list addimageinfo and the
 * camera-flag list idValue aligned by index. setResultIntent returns both lists as parallel arrays
 * and finishes the activity. It is called from the done button or automatically when the
 * configured count is reached; a limit of -1 means that limit is unset.
 */
package com.jallafen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewPagerActivity extends AppCompatActivity {

    RecyclerView addRecyclerView;
    /**
     * Chosen image paths or URI strings in selection order; index i here pairs with index i in
     * idValue.
     */
    ArrayList<String> addimageinfo;
    /**
     * True where the image at the same index came from the camera, false otherwise.
     */
    ArrayList<Boolean> idValue;
    AddImageAdapter addImageAdapter;
    RelativeLayout addimageLayout;
    RelativeLayout done;
    TextView showcount;
    ImageView hide;
    /**
     * Exact number of images to pick; -1 means unset, and then with uptoCount also unset the first
     * added image finishes the screen.
     */
    int no_of_images=-1;
    /**
     * Kept equal to addimageinfo.size() by addImage and removeImage; the finish checks compare
     * limits against it.
     */
    int count=0;
    PagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Index of the selected tab, written in onTabSelected; getFragment uses it to reach the
     * current page.
     */
    int position;
    static final int TAKE_PHOTO_REQUEST_FRAG = 10;
    /**
     * Maps page index to fragment tag; the map is created in the MyPageAdapter constructor and
     * filled in instantiateItem.
     */
    private Map<Integer, String> mFragmentTags;
    private FragmentManager mFragmentManager;
    String showCountText=null;
    /**
     * Maximum number of images; -1 means unset, and when set it takes precedence over no_of_images
     * in every check.
     */
    int uptoCount=-1;

    /**
     * One listener is shared by the done, back, hide and camera views and dispatches on the
     * clicked view's id.
     */
    View.OnClickListener clicklistener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int id=view.getId();
            if(id== R.id.done)
                setResultIntent();
            else if(id==R.id.back)
                onBackPressed();
            else if(id==R.id.hide){
                // The hide icon toggles the preview strip between visible and gone.
                if(addimageLayout.getVisibility()==View.VISIBLE)
                    addimageLayout.setVisibility(View.GONE);
                else
                    addimageLayout.setVisibility(View.VISIBLE);
            }else if(id==R.id.camera)
                pickImageFromCamera();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // Restores the camera target in case the process was recreated while the camera app was
        // open.
        if (savedInstanceState != null)
            tempUri = savedInstanceState.getParcelable("tempUri");


        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        //pass it true for google image search
        boolean showGoogleSearch=getIntent().getBooleanExtra("GoogleSearch",false);

        String galleryTitle = getIntent().getStringExtra("galleryTitle");
        if (galleryTitle == null) {
            galleryTitle = "Local";
        }

        // Create the gallery tab, plus a web image search tab when requested


        if (!showGoogleSearch) {
            // Single gallery tab: the header and the tab bar are hidden, so only the gallery page
            // shows.
            tabLayout.addTab(tabLayout.newTab().setText(galleryTitle));

            findViewById(R.id.headerlayout).setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);

        } else {
            tabLayout.addTab(tabLayout.newTab().setText(galleryTitle));
            // The tab count is passed to MyPageAdapter, so adding this second tab is what creates
            // the SearchFragment page at index 1.
            tabLayout.addTab(tabLayout.newTab().setText("Web Image Search"));

        }
// set click listener for done press

        done=(RelativeLayout)findViewById(R.id.done);
        done.setOnClickListener(clicklistener);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        showcount=(TextView)findViewById(R.id.showcount);
        hide=(ImageView)findViewById(R.id.hide);
        idValue=new ArrayList<>();
        hide.setOnClickListener(clicklistener);
        // Done starts hidden and is shown only in "upto" mode below; in exact-count mode the
        // screen finishes by itself.
        done.setVisibility(View.GONE);

       //If show count not set or -1 done not will be visible
        no_of_images=getIntent().getIntExtra("no_of_images",-1);
        if(no_of_images==-1)
           done.setVisibility(View.GONE);

        addimageLayout=(RelativeLayout)findViewById(R.id.addimageLayout);


//Adapter for view pager
        pagerAdapter = new MyPageAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        // Setting the adapter builds MyPageAdapter first, which creates mFragmentTags and
        // mFragmentManager, so getFragment must not run before this point.
        viewPager.setAdapter(pagerAdapter);

        //adapter for recycler view with captured images

        addimageinfo=new ArrayList<>();
        addImageAdapter=new AddImageAdapter(this,addimageinfo);
        addRecyclerView=(RecyclerView)findViewById(R.id.addrecyclerView);
        RecyclerView.LayoutManager layoutManager= new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        addRecyclerView.setLayoutManager(layoutManager);
        addRecyclerView.setAdapter(addImageAdapter);
        ImageView camera=(ImageView)findViewById(R.id.camera);
        camera.setOnClickListener(clicklistener);

        boolean showCamera=getIntent().getBooleanExtra("showCamera",true);
        if(showCamera)
            camera.setVisibility(View.VISIBLE);
        else
            camera.setVisibility(View.GONE);


        findViewById(R.id.back).setOnClickListener(clicklistener);

       // This listener and the tab listener below keep swipes and tab taps in sync in both
       // directions.
       viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                position = tab.getPosition();


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //by default upto is not set
        uptoCount=getIntent().getIntExtra("uptoCount",-1);
        // In exact-count mode with no_of_images 3 and an empty list, this shows "Please select 3
        // Images".
        if(no_of_images!=-1 && uptoCount==-1) {
            hide.setVisibility(View.VISIBLE);
            addimageLayout.setVisibility(View.VISIBLE);
            showcount.setVisibility(View.VISIBLE);
            showcount.setText("Please select "+(no_of_images-addimageinfo.size())+" Images" );
        }

        // In upto mode the done button is shown, so the user can finish with fewer than uptoCount
        // images.
        if(uptoCount!=-1) {
            hide.setVisibility(View.VISIBLE);
            addimageLayout.setVisibility(View.VISIBLE);
            showcount.setVisibility(View.VISIBLE);
            showcount.setText(" select upto "+(uptoCount-addimageinfo.size())+" Images" );
            done.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns null when the page at pos has not been instantiated yet, or when no tag was recorded
     * for it.
     */
    public Fragment getFragment(int pos) {
        String tag = mFragmentTags.get(pos);
        return tag == null ? null : mFragmentManager.findFragmentByTag(tag);
    }

    /**
     * Back is first given to the current page's fragment; the activity closes only when that page
     * is neither a SearchFragment nor a GalleryFragment.
     */
    @Override
    public void onBackPressed() {

        Fragment f = getFragment(position);

        if ((SearchFragment.class).isInstance(f)){
            SearchFragment tempFrag = (SearchFragment) f;
            tempFrag.onBackPressed();
        }else
        if ((GalleryFragment.class).isInstance(f)){
            GalleryFragment tempFrag = (GalleryFragment) f;
            tempFrag.onBackPressed();
        }
        else
            super.onBackPressed();

        Log.d("Tag","fragment"+f);

    }


    // add image to preview list , check if limit is there
    public void addImage(String path,boolean isCamera){


        Log.d("CheckPath","addImage Path "+path);



        hide.setVisibility(View.VISIBLE);
        addimageLayout.setVisibility(View.VISIBLE);
        // Both lists are appended together so their indexes stay aligned.
        addimageinfo.add(path);
        idValue.add(isCamera);
        count++;
        addImageAdapter.notifyDataSetChanged();

        // Finish rules: with no limits the first add finishes; with no_of_images 3 the third add
        // finishes; with uptoCount 5 the fifth add finishes.
        if(uptoCount==-1){
            if (no_of_images==-1 || no_of_images == count) {

                setResultIntent();
        }

        }else if(uptoCount==count){
            setResultIntent();
        }



        // This still runs after setResultIntent, because finish() does not return early; e.g.
        // no_of_images 3 after two adds gives 3-2=1, so the singular "Image" is shown.
        if(no_of_images!=-1 && uptoCount==-1) {
            showcount.setVisibility(View.VISIBLE);
            if( no_of_images-addimageinfo.size()>1)
                showcount.setText("Please select " + (no_of_images - addimageinfo.size()) + " Images");
            else
                showcount.setText("Please select " + (no_of_images - addimageinfo.size()) + " Image");
        }


        if(uptoCount!=-1) {
            showcount.setVisibility(View.VISIBLE);
            if( uptoCount-addimageinfo.size()>1)
                showcount.setText(" select upto " + (uptoCount - addimageinfo.size()) + " Images" );
            else
                showcount.setText(" select upto "+(uptoCount-addimageinfo.size())+" Image" );
        }
    }

    // remove image when clicked from preview list

    public void removeImage(int position,String imagePath){

        Log.d("CheckPath","removeImage Path "+imagePath);
        // A null path removes by index; otherwise the first entry equal to imagePath is removed,
        // so with duplicate paths only the earliest one goes.
        if(imagePath==null) {
            addimageinfo.remove(position);
            idValue.remove(position);
            count--;
        }else {


                // idValue is removed first, using the index from addimageinfo.indexOf, because
                // removing from addimageinfo first would shift or lose that index.
                idValue.remove(addimageinfo.indexOf(imagePath));
                addimageinfo.remove(imagePath);
                count--;

        }

        // Same count text as in addImage, except that exact-count mode adds the word "more".
        if(no_of_images!=-1&& uptoCount==-1) {
            if( no_of_images-addimageinfo.size()>1)
                showcount.setText("Please select " + (no_of_images - addimageinfo.size()) + " more Images");
            else
                showcount.setText("Please select "+(no_of_images-addimageinfo.size())+" more Image" );
        }
        else{
            if( uptoCount-addimageinfo.size()>1)
                showcount.setText(" select upto "+(uptoCount-addimageinfo.size())+" Images" );
            else
                showcount.setText(" select upto "+(uptoCount-addimageinfo.size())+" Image" );

        }

        // The strip and its toggle are hidden once the last image is removed.
        if(addimageinfo.size()==0){
            addimageLayout.setVisibility(View.GONE);
            hide.setVisibility(View.GONE);
        }
        // Refresh the gallery grid if it is the current tab

        Fragment f = getFragment(this.position);

        // The gallery grid is redrawn only when the gallery is the current page.
        if ((GalleryFragment.class).isInstance(f)){
            GalleryFragment tempFrag = (GalleryFragment) f;
            tempFrag.imgGridAdapter.notifyDataSetChanged();
        }

        addImageAdapter.notifyDataSetChanged();



    }



    //send  the result to calling fragment or activity
    public void setResultIntent(){

        // Copies both lists into arrays of equal length so that "data"[i] and "idValue"[i]
        // describe the same image.
        String [] resultPath=new String[addimageinfo.size()];
        boolean[] idValueArray=new boolean[addimageinfo.size()];
        for(int i=0;i<addimageinfo.size();i++){
            resultPath[i]=addimageinfo.get(i);
            idValueArray[i]=idValue.get(i);
        }
        Intent intent = new Intent();
        intent.putExtra("idValue",idValueArray);
        intent.putExtra("data", resultPath);
        // Sets RESULT_OK and finishes, so the caller's onActivityResult receives both arrays.
        setResult(RESULT_OK, intent);
        finish();

    }


    /**
     * Inner adapter: besides building pages, its constructor assigns the activity's fragment
     * manager and a new tag map.
     */
    public class MyPageAdapter extends FragmentPagerAdapter {

        int numTab;

        public MyPageAdapter(FragmentManager fm, int n) {
            super(fm);
            numTab = n;
            mFragmentManager = fm;
            mFragmentTags = new HashMap<Integer, String>();
        }

        @Override
        public int getCount() {
            return numTab;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            // Position 0 is the gallery and 1 is search; any other index also falls back to the
            // gallery.
            switch (position) {

                case 0: {
                    fragment = GalleryFragment.newInstance("asdasd");
                    break;
                }

                case 1: {
                    fragment = SearchFragment.newInstance("First Activity");
                    break;
                }

                default:
                    fragment = GalleryFragment.newInstance("asdasd");
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The super call may return a fragment that already exists instead of calling getItem,
            // so the tag is recorded here for both new and reattached pages.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                mFragmentTags.put(position, tag);
            }
            return obj;
        }


    }


    /**
     * Static field that holds the capture target between pickImageFromCamera and onActivityResult.
     * The saved instance state keeps it when the process is restarted while the camera app is in
     * front.
     */
    static Uri tempUri;

    /**
     * Saves tempUri so that onCreate can restore it after the process is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tempUri", tempUri);
    }

    /**
     * Reserves a unique file name, then deletes the file so that only its URI is passed to the
     * camera as the output target. If the file cannot be created, the error is logged and the
     * camera is not launched.
     */
    void pickImageFromCamera(){

        Intent takePicture= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File f;
        try {
            f = createTemporaryFile("picture", ".jpg");

            Log.d("Tag","Try");

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Tag","catch:"+e.getMessage());
            return;

        }

        tempUri= Uri.fromFile(f);
        f.delete();
        Log.d("Tag",tempUri+"");
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(takePicture, TAKE_PHOTO_REQUEST_FRAG);


    }
    /**
     * Uses a ".temp" directory under the external storage root, created with mkdir, so its parent
     * must already exist; createTempFile then adds a unique middle part between "picture" and
     * ".jpg".
     */
    private File createTemporaryFile(String part, String ext) throws Exception
    {
        File tempDir= Environment.getExternalStorageDirectory();
        tempDir=new File(tempDir.getAbsolutePath()+"/.temp/");
        if(!tempDir.exists())
        {
            tempDir.mkdir();
        }
        return File.createTempFile(part, ext, tempDir);
    }
    /**
     * Only a camera result with RESULT_OK adds an image; a cancelled capture adds nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // camera.
            case TAKE_PHOTO_REQUEST_FRAG:
                if (resultCode == RESULT_OK )
                {

                    Log.d("GalleryFragment","images camera: "+tempUri.toString());
                    // The saved URI string is stored as the path and flagged as a camera image.
                    addImage(tempUri.toString(),true);


                }
                break;

            default:
                break;
        }
    }

    /**
     * position indexes idValue, which lines up with addimageinfo.
     */
    public boolean isImageFromCamera(int position){
        return idValue.get(position);
    }



}
