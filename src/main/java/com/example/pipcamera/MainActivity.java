/*
 * Builds a two-layer photo composition. The photo named in the launching intent is loaded, blurred
 * with RenderScript and shown as the background, while a shape (an EffectItem delivered by the
 * loader callbacks) holds a scaled copy of a photo as the foreground in CustomImageView. The
 * screen has two stages, switched by the next and previous buttons and by Back: the shape stage,
 * with the shape list and blur slider, and the filter stage, where setFilter applies a filter
 * position to the front layer, the back layer or both, as the radio buttons say. Filter positions
 * map in order to built-in or beauty filters, lookup-table drawables, filters stored on external
 * storage and GPUImage filter types, all rendered through one FilterGPUImage by way of the shared
 * filterBitmap field. The done button snapshots the canvas layout into FinalActivity's static
 * savedBmp and starts that activity.
 */
package com.example.pipcamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jallafen.FinalActivity;
import com.jallafen.filter.FilterHelper;
import com.jallafen.filter.GPUImageBeautyFilter;
import com.jallafen.filter.GPUImageFilterTools;
import com.jallafen.filter.InstaFilter;
import com.jallafen.filter.LoadThumbAsync;
import com.jallafen.filter.ThumbCallback;
import com.jallafen.filter.ThumbClass;
import com.rentavo.grid.maker.LoadImage;
import com.example.pipcamera.filters.BoostColorFilter;
import com.example.pipcamera.filters.BrightningFilter;
import com.example.pipcamera.filters.DiffuseFilter;
import com.example.pipcamera.filters.GammaFilter;
import com.example.pipcamera.filters.GlowFilter;
import com.example.pipcamera.filters.GrayscaleFilter;
import com.example.pipcamera.filters.InvertFilter;
import com.example.pipcamera.filters.NoiseFilter;
import com.example.pipcamera.filters.SepiaToningFilter;
import com.example.pipcamera.filters.TintImageFilter;
import com.example.pipcamera.util.AndroidUtils;
import com.example.pipcamera.util.NewEffects;
import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.JsonSerializer;
import com.vincentbrison.openlibraries.android.dualcache.SizeOf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import jp.co.cyberagent.android.gpuimage.FilterGPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * Receives callbacks from the shape and thumbnail loaders started in onCreate, along with the
 * filter adapter's callbacks.
 */
public class MainActivity extends Activity implements LoadItemCallback,ThumbCallback {
	RelativeLayout canvas_layout;
	ImageButton nextButton;
	ImageButton prevButton;

	ImageButton galleryButton,done_btn;
	Gallery effectGallery;
	GalleryEffectsAdapter effectsAdapter;
	CustomImageView imageFor;

	private ImageView imageBack; 
	Uri imageUri;
	int shapePosition=0;
	int filterPosition=0;
	/**
	 * True while the shape stage is showing; next only acts when it is true, and previous only
	 * returns to the shape stage when it is false.
	 */
	boolean shapeVisible=true;
	RelativeLayout filterLayout,blurLayout;
	RecyclerView filterRecyclerView,effectRecyclerView;
	/**
	 * Screen width relative to a 480-pixel design width, e.g. 720 px gives 1.5, so a shape 200
	 * units wide receives a 300-pixel photo in setshapeFront.
	 */
	float scaleFactor=1;
	ProgressBar progressBar;
	RadioGroup radioGroup;
	SeekBar blurSeek;
	RadioButton radioBoth,radioFront,radioBack;
	int screenWidth,screenHeight;


	int[] back = new int[] {

	};
	private String path;
	ArrayList<EffectItem> effectList;
	/**
	 * Current shape, set only by onDetailLoaded; setshapeFront reads its size, so a shape detail
	 * must have arrived before a foreground photo is picked.
	 */
	EffectItem effectItem;
	/**
	 * Request codes tell onActivityResult which layer a gallery pick replaces.
	 */
	static final int PICK_FROM_GALLERY_FRONT = 1;
	static final int PICK_FROM_GALLERY_BACK = 2;
	// Activity request codes (used for onActivityResult)

	Bitmap forgroundBitmap,backgroundBitmap,tempBitmap,filterBitmap;
	/**
	 * Filter thumbnails shown by filterAdapter, indexed like the positions passed to setFilter.
	 * setThumbclassListValue fills it with placeholders, onThumbLoaded replaces or appends entries
	 * and clearThumbList empties it.
	 */
	public ArrayList<ThumbClass> thumbClassArrayList;
	ArrayList<EffectItem> effectItemArrayList;
	ThumbClass thumbClass;
	ThumbAdapter thumbAdapter;
	com.jallafen.filter.ThumbAdapter filterAdapter;
	private Bitmap thumbPreviewBitmap;
	public Bitmap result;
	float scaleX,scaleY;
	/**
	 * Parallel lists filled by addFilterInformation; readFromLocal reads both at the same index to
	 * rebuild one device-stored filter.
	 */
	public ArrayList<String> folderNameList,filterTypeList;

	/**
	 * The beauty filter is the only member of filterList, which position 1 wraps in a
	 * GPUImageFilterGroup.
	 */
	GPUImageBeautyFilter mBeaytyFilter;
	GPUImageFilterGroup mFiltersGroup;
	InstaFilter instaFilter;
	List<GPUImageFilter> filterList;

	/**
	 * Thirteen lookup tables, reached through filter positions 19 to 31 as indices 0 to 12.
	 */
	int[] filter_ID = {R.drawable.look_up1, R.drawable.look_up2, R.drawable.look_up3, R.drawable.look_up4, R.drawable.look_up5, R.drawable.look_up6, R.drawable.look_up7, R.drawable.look_up8,R.drawable.look_up9,R.drawable.look_up10,R.drawable.look_up11,R.drawable.look_up12,R.drawable.look_up13};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        // Created before anything else because every GPU filter is rendered through this single
        // instance in switchFilterTo.
        filterGPUImage=new FilterGPUImage(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); 

		filterLayout=(RelativeLayout) findViewById(R.id.filterlayout);
		blurLayout=(RelativeLayout) findViewById(R.id.blurLayout);
		canvas_layout=(RelativeLayout) findViewById(R.id.canvas_layout);
		imageBack=(ImageView)findViewById(R.id.background);
		imageFor=(CustomImageView)findViewById(R.id.forground);
		nextButton=(ImageButton)findViewById(R.id.next_btn);
		prevButton=(ImageButton)findViewById(R.id.prev_btn);
		galleryButton=(ImageButton)findViewById(R.id.gallery_button);
		done_btn=(ImageButton)findViewById(R.id.tick_btn);
		radioBoth=(RadioButton)findViewById(R.id.radioBoth);
		radioFront=(RadioButton)findViewById(R.id.radioFront);
		radioBack=(RadioButton)findViewById(R.id.radioBack);
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);

		effectGallery=(Gallery)findViewById(R.id.gallery2);

		effectGallery.setSpacing(5);

		thumbClassArrayList= new ArrayList<ThumbClass>();



		nextButton.setOnClickListener(onClickListener);
		prevButton.setOnClickListener(onClickListener);
		progressBar.setVisibility(View.INVISIBLE);

		// Uri.parse throws on a null string, so the launching intent must carry the "imageUri"
		// extra.
		imageUri=Uri.parse(getIntent().getStringExtra("imageUri")); 
		Log.d("check", "imageUri"+imageUri);

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight=getResources().getDisplayMetrics().heightPixels;
		scaleFactor= screenWidth *1.0f/480;

		// The photo is decoded twice: backgroundBitmap is blurred at radius 15 for display, while
		// tempBitmap keeps the unblurred copy the blur slider starts from, so blurs do not stack.
		backgroundBitmap=getPhoto(imageUri);
		tempBitmap=getPhoto(imageUri);
		backgroundBitmap=blurBitmap(this, backgroundBitmap, 15);
		RelativeLayout.LayoutParams layout=(RelativeLayout.LayoutParams) imageBack.getLayoutParams();

		// Both layers become squares whose side is the screen width; the same params object is
		// given to both views.
		layout.width=screenWidth;
		layout.height=screenWidth;

		// Scale factors against a 480x800 design size, e.g. a 1080x1920 screen gives 2.25 and 2.4.
		scaleX=screenWidth*1.0f/480;
		scaleY=screenHeight*1.0f/800;

		imageFor.setScaleFactor(scaleX,scaleY);

		Log.d("check", "scale x: "+scaleX+" "+"scale y: "+scaleY);

		imageBack.setLayoutParams(layout);
		imageFor.setLayoutParams(layout);


		// The activity opens on the shape stage, with the filter controls hidden.
		effectGallery.setVisibility(View.INVISIBLE);
		radioGroup.setVisibility(View.INVISIBLE);
		filterLayout.setVisibility(View.GONE);


		effectsAdapter=new GalleryEffectsAdapter(back);
		effectGallery.setAdapter(effectsAdapter);	

		// Applies one of the pixel filters in getFilterEffects to the layers chosen by the radio
		// buttons; setFilterEffects blocks until the filtered bitmap is ready.
		effectGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Toast.makeText(MainActivity.this, "Your selected position = " + position,  Toast.LENGTH_SHORT).show();
				if(radioBoth.isChecked()||radioFront.isChecked()){
					imageFor.customImage.setPhoto(setFilterEffects(position,forgroundBitmap));
					imageFor.invalidate();
				}
				if(radioBoth.isChecked()||radioBack.isChecked()){
					imageBack.setImageBitmap(setFilterEffects(position,backgroundBitmap));
				}

				filterPosition=position;

			}
		});

		galleryButton.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View arg0) {
				selectImage();

			}
		});

		done_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Captures everything drawn inside canvas_layout, both layers included, as one
				// bitmap passed to FinalActivity through its static field rather than inside the
				// intent.
				canvas_layout.setDrawingCacheEnabled(true);
				canvas_layout.buildDrawingCache();
				result=Bitmap.createBitmap(canvas_layout.getDrawingCache());
				FinalActivity.savedBmp=result;
				Intent finalIntent=new Intent(MainActivity.this, FinalActivity.class);
				finalIntent.putExtra("isImage", true);
				startActivity(finalIntent);		
			}
		});
		folderNameList = new ArrayList<String>();
		filterTypeList = new ArrayList<String>();
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		blurSeek=(SeekBar)findViewById(R.id.blurseekBar);
		blurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The radius is progress divided by 4, e.g. 40 gives 10, and only progress above 4
				// (a radius above 1) acts. ScriptIntrinsicBlur accepts radii above 0 up to 25,
				// which holds while progress stays at or below 100.
				if (seekBar.getProgress() > 4) {

					// Writes the unblurred source as PNG to image.png at the root of external
					// storage, overwriting it each time; a write failure is only logged and the
					// blur still runs.
					try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/image.png"))) {
						tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Blurring always starts from tempBitmap, so moving the slider back down
					// reduces the blur instead of adding to it.
					backgroundBitmap=blurBitmap(MainActivity.this, tempBitmap, ((float)seekBar.getProgress() * 1.0f/4.0f));

					imageBack.setImageBitmap(backgroundBitmap);

					Log.d("Tag", "BlurRadius " +((float)seekBar.getProgress() * 1.0f/4.0f));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});


		// Shape list, filled one item at a time by onItemLoaded.
		effectItemArrayList=new ArrayList<EffectItem>();
		thumbAdapter=new ThumbAdapter(MainActivity.this, effectItemArrayList, this);
		effectRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		effectRecyclerView.setAdapter(thumbAdapter);

		filterRecyclerView = (RecyclerView) findViewById(R.id.pip_filter);
		// fl supplies the GPUImage filter types; its size sets the placeholder count and the last
		// range of filter positions. Choosing in this listener does nothing.
		fl = GPUImageFilterTools.showDialog(this, new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

			@Override
			public void onGpuImageFilterChosenListener(GPUImageFilter filter) {
			}
		});

		// Counts 4 bytes per pixel, matching ARGB_8888, e.g. a 100x100 bitmap weighs 40000 bytes
		// against RAM_MAX_SIZE.
		SizeOf<Bitmap> size=new SizeOf<Bitmap>() {


			@Override
			public int sizeOf(Bitmap b) {
				return b.getHeight()*b.getWidth()*4;
			}
		};

		// The sample drawable serves both as the placeholder thumbnail and as the image
		// LoadThumbAsync renders previews from.
		thumbPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
		filterAdapter = new com.jallafen.filter.ThumbAdapter(MainActivity.this, thumbClassArrayList, fl, this);
		filterRecyclerView.setAdapter(filterAdapter);


		mBeaytyFilter=new GPUImageBeautyFilter();
		filterList = new LinkedList<GPUImageFilter>();
		filterList.add(mBeaytyFilter);

		CacheSerializer<byte[]> jsonSerializer = new JsonSerializer<byte[]>(byte[].class);


		// Placeholders must exist before thumbnails arrive, so onThumbLoaded can replace entries
		// by position.
		setThumbclassListValue();
		// Loads the shapes of the "effect" set; each one comes back through onItemLoaded.
		new LoadEffectThumbAsyncTask(this, this, "effect").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		ActivityManager.MemoryInfo mi=getAvailableMemory();
		// The RAM cache cap becomes 10% of currently available memory, e.g. 800 MB available gives
		// 80 MB, replacing the 10 MB default.
		RAM_MAX_SIZE=(int) ((10*mi.availMem)/100l);

		// Two-level cache for filter thumbnails: bitmaps held in RAM up to RAM_MAX_SIZE, measured
		// by size, and serialized byte arrays on disk up to DISK_MAX_SIZE, under CACHE_ID at
		// version 1.
		diskCache=new Builder<Bitmap, byte[]>(CACHE_ID, 1).enableLog().useReferenceInRam(RAM_MAX_SIZE, size).useSerializerInDisk(DISK_MAX_SIZE, true, jsonSerializer, this).build();

		// Started only after the cache is built, because the thumbnail loader receives it.
		new LoadThumbAsync(this, this,thumbPreviewBitmap,diskCache).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private ActivityManager.MemoryInfo getAvailableMemory() {

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new
				ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo;
	}
	public void setThumbclassListValue(){
		// Creates 19 plus fl.filters.size() placeholders, e.g. 40 GPUImage filters give 59
		// entries; thumbnails beyond that count are appended by onThumbLoaded.
		for(int i=0;i<18+fl.filters.size()+1;i++){

			thumbClass=new ThumbClass();
			thumbClass.setThumb(thumbPreviewBitmap);
			thumbClassArrayList.add(thumbClass);
		}

	}

	OnClickListener onClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Next moves from the shape stage to the filter stage. Previous moves back, or, when
			// the shape stage is already showing, acts like Back and finishes the activity.
			int i=v.getId();

			if(i==R.id.next_btn){
				if(shapeVisible){
					Log.d("check", "next_btn clicked");
					effectRecyclerView.setVisibility(View.INVISIBLE);
					blurLayout.setVisibility(View.GONE);
					galleryButton.setVisibility(View.INVISIBLE);
					filterLayout.setVisibility(View.VISIBLE);
					radioGroup.setVisibility(View.VISIBLE);
					done_btn.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.INVISIBLE);
					shapeVisible=!shapeVisible;

				}
			}else if(i==R.id.prev_btn){
				if(!shapeVisible){
					Log.d("check", "next_btn previous clicked");
					effectRecyclerView.setVisibility(View.VISIBLE);
					galleryButton.setVisibility(View.VISIBLE);
					effectGallery.setVisibility(View.INVISIBLE);
					radioGroup.setVisibility(View.INVISIBLE);
					filterLayout.setVisibility(View.GONE);
					blurLayout.setVisibility(View.VISIBLE);
					done_btn.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.VISIBLE);

					shapeVisible=!shapeVisible;

				}else{
					onBackPressed();
				}
			}

		}
	};

	/**
	 * Offers three choices; a picked photo returns through onActivityResult under the request code
	 * of the chosen layer.
	 */
	private void selectImage() {

		final CharSequence[] options = { "Replace foreground image", "Replace background image","Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

		builder.setTitle("Select image");

		builder.setItems(options, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				// Options are matched by their label text, so these strings must match the array
				// above exactly.
				if (options[item].equals("Replace foreground image")) {

					Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(galleryIntent, PICK_FROM_GALLERY_FRONT);

				} else if (options[item].equals("Replace background image")) {

					Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(galleryIntent,PICK_FROM_GALLERY_BACK);

				} else if (options[item].equals("Cancel")) {

					dialog.dismiss();
				}
			}
		});

		builder.show();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		// Cancelled picks and results without data are ignored.
		super.onActivityResult(requestCode, resultCode, returnedIntent);

		// Check which request we're responding to
		if (resultCode == RESULT_OK && returnedIntent != null) {

			switch (requestCode) {

			case PICK_FROM_GALLERY_FRONT :
				Log.d("test", "PICK_FROM_GALLERY");

				//here we handle the case where user upload an image from from gallery
				imageUri=returnedIntent.getData();


				// Also updates imageUri, so shapes chosen later in setShapeEffects reuse this
				// photo.
				setshapeFront(effectItem, imageUri);




				Log.d("check", ""+shapePosition);



				break;
			case PICK_FROM_GALLERY_BACK :
				Log.d("test", "PICK_FROM_GALLERY");

				//here we handle the case where user upload an image from from gallery
				Uri pickedUri=returnedIntent.getData();
				// Reads the file-path column of the picked image; getPhoto below performs its own
				// lookup.
				String[] filePath = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(pickedUri, filePath, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePath[0]);
				String picturePath = cursor.getString(columnIndex);

				cursor.close();
				BitmapFactory.decodeFile(picturePath);

				// The new background is shown unblurred, and tempBitmap points at the same bitmap,
				// so the slider now blurs the new photo.
				backgroundBitmap=getPhoto(pickedUri);

				tempBitmap=backgroundBitmap;
				imageBack.setImageBitmap(backgroundBitmap);

				break;
			default :
				break;


			}

		}

	}


	/**
	 * Sizes the photo to the shape's size times scaleFactor, so it covers the shape on this
	 * screen.
	 */
	public void setshapeFront(EffectItem effectItem,Uri imageUri){
		forgroundBitmap=getEffectPhoto(imageUri, (int)(effectItem.getWidth()*scaleFactor),(int)(effectItem.getHeight()*scaleFactor));
		imageFor.addImage(effectItem,forgroundBitmap);
	}


	/**
	 * Places the current photo in a newly chosen shape and shows the background again.
	 */
	public void setShapeEffects(EffectItem effectItem){

		forgroundBitmap=getEffectPhoto(imageUri, (int)(effectItem.getWidth()*scaleFactor),(int)(effectItem.getHeight()*scaleFactor));

		imageFor.addImage(effectItem,forgroundBitmap);
		imageBack.setImageBitmap(backgroundBitmap);
	}
	/**
	 * Shows the current background at once, blurs it with radius 10 on a worker thread, then swaps
	 * in the result on the UI thread.
	 */
	public void setBackground(){
		AsyncTask<Void, Void, Void> asyn=new AsyncTask<Void, Void, Void>() {
			Bitmap resultBitmap;
			@Override
			protected void onPreExecute() {

				imageBack.setImageBitmap(backgroundBitmap);
			}	
			@Override
			protected Void doInBackground(Void... arg0) {

				resultBitmap=NewEffects.applyGaussianBlur(backgroundBitmap,10f);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {


				backgroundBitmap=resultBitmap;
				imageBack.setImageBitmap(resultBitmap);
			}


		};
		asyn.execute();
	}

	public void getThumbnailList(){ 
		getEffectPhoto(imageUri,100,100);
		AsyncTask<String, Bitmap, String> asyn=new AsyncTask<String, Bitmap, String>() {

			@Override
			protected String doInBackground(String... arg0) {

				return null;
			}
			@Override
			protected void onProgressUpdate(Bitmap... values) {
				super.onProgressUpdate(values);
				effectsAdapter.notifyDataSetChanged();
			}



		};
		asyn.execute();
	}
	/**
	 * Runs getFilterEffects on a worker thread, but get() waits for it, so the method returns the
	 * filtered bitmap synchronously; on interruption or failure it returns the input bitmap
	 * unchanged.
	 */
	public Bitmap setFilterEffects(final int position,final Bitmap bitmap){
		AsyncTask<Void, Void, Bitmap> asyn=new AsyncTask<Void, Void, Bitmap>() {



			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Bitmap doInBackground(Void... arg0) {

				return getFilterEffects(position,bitmap);



			}
			@Override
			protected void onPostExecute(Bitmap result) {
				progressBar.setVisibility(View.INVISIBLE);
			}



		};
		asyn.execute();
		try {

			return asyn.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Copies the pixels into an ARGB int array, runs the filter chosen by position 1 to 15 over it
	 * and builds a new bitmap. Position 0 or any other value leaves the pixels as they are, but
	 * still returns a new bitmap. Positions 2 and 3 differ only in the sepia argument, 2 versus 4.
	 */
	public Bitmap getFilterEffects(int position,Bitmap bitmap){
		int intArray[];
		int width=bitmap.getWidth();
		int height=bitmap.getHeight();



		// get pixels
		intArray=AndroidUtils.bitmapToIntArray(bitmap);

		switch(position){

		case 1:GrayscaleFilter grayFilter=new GrayscaleFilter();
		intArray=grayFilter.filter(intArray, width, height);
		break;

		case 2:
			SepiaToningFilter sepiaFilter=new SepiaToningFilter(2);
			intArray=sepiaFilter.filter(intArray, width, height);

			break;
		case 3:
			SepiaToningFilter deepSepiaFilter=new SepiaToningFilter(4);
			intArray=deepSepiaFilter.filter(intArray, width, height);
			break;
		case 4:
			TintImageFilter tintEffect=new TintImageFilter(50);
			intArray=tintEffect.filter(intArray, width, height);
			break;
		case 5:
			BoostColorFilter redFilter=new BoostColorFilter(1);
			intArray=redFilter.filter(intArray, width, height);
			break;
		case 6:
			BoostColorFilter blueFilter=new BoostColorFilter(2);
			intArray=blueFilter.filter(intArray, width, height);
			break;
		case 7:
			BoostColorFilter greenFilter=new BoostColorFilter(3);
			intArray=greenFilter.filter(intArray, width, height);
			break;
		case 8:
			InvertFilter invertFilter=new InvertFilter();
			intArray=invertFilter.filter(intArray, width, height);
			break;
		case 9:
			NoiseFilter noiseFilter=new NoiseFilter();
			intArray=noiseFilter.filter(intArray, width, height);
			break;
		case 10:
			DiffuseFilter diffuseFilter=new DiffuseFilter();
			intArray=diffuseFilter.filter(intArray, width, height);
			break;
		case 11:
			BrightningFilter brightningFilter=new BrightningFilter(30);
			intArray=brightningFilter.filter(intArray, width, height);
			break;
		case 12:
			BrightningFilter darkeningFilter=new BrightningFilter(-30);
			intArray=darkeningFilter.filter(intArray, width, height);
			break;
		case 13:
			GlowFilter glowFilter=new GlowFilter();
			intArray=glowFilter.filter(intArray, width, height);
			break;
		case 14:
			GammaFilter gammaFilter=new GammaFilter();
			gammaFilter.setGamma(.7f);
			intArray=gammaFilter.filter(intArray, width, height);
			break;
		case 15:
			GammaFilter lightGammaFilter=new GammaFilter();
			lightGammaFilter.setGamma(1.5f);
			intArray=lightGammaFilter.filter(intArray, width, height);
			break;



		}
		// Rebuilds an ARGB_8888 bitmap of the same size, with a row stride equal to the width.
		return Bitmap.createBitmap(intArray, 0, width, width,height, Bitmap.Config.ARGB_8888);



	}


	/**
	 * Resolves a file path for ExifInterface, from the DATA column or, when the query returns
	 * null, from the Uri's own path. It then reads the image bounds, picks a decode size, decodes
	 * a sampled bitmap and rotates it to match its EXIF orientation.
	 */
	Bitmap getPhoto(Uri selectedImage) {
		String[] filePath = { MediaStore.Images.Media.DATA };
		Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
		if(c==null)
			path=selectedImage.getPath();
		else{
			c.moveToFirst();
			int columnIndex = c.getColumnIndex(filePath[0]);
			path = c.getString(columnIndex);
			c.close();
		}

		ExifInterface exif;
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
		}

		InputStream imageStream = null;
		try {
			imageStream = getContentResolver().openInputStream(selectedImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options options=new BitmapFactory.Options();
		// Bounds-only decode: fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeStream(imageStream, null, options);
		int imageWidth=options.outWidth;
		int imageHeight=options.outHeight;
		Log.d("test", "File image without load "+imageWidth+" , "+imageHeight);

		int width=screenWidth,height=screenHeight;

		// Landscape images are fitted by width: 4000x3000 on a 1080x1920 screen gives ratio 0.27
		// and a 1080x810 target. A smaller image, 800x600, gives ratio 1.35 and a target of the
		// screen size times 1.35, 1458x2592.
		if(imageWidth>imageHeight){
			float ratio=screenWidth*1.0f/imageWidth;

			if(imageWidth>screenWidth){
				width=(int) (imageWidth*ratio);
				height=(int) (imageHeight*ratio);
			}else{
				width=(int) (screenWidth*ratio);
				height=(int) (screenHeight*ratio);
			}
		}else{
			// Portrait and square images are fitted by height: 3000x4000 on a 1920-high screen
			// gives ratio 0.48 and a 1440x1920 target.
			float ratio=screenHeight*1.0f/imageHeight;

			if(imageHeight>screenHeight){
				width=(int) (imageWidth*ratio);
				height=(int) (imageHeight*ratio);
			}else{
				width=(int) (screenWidth*ratio);
				height=(int) (screenHeight*ratio);
			}

		}


		Bitmap phoBitmap=LoadImage.decodeSampledBitmapFromResource(this, selectedImage,width,height);

		if(imageStream!=null){
			try {
				imageStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


		// Only 90, 180 and 270 degree orientations are applied; any other EXIF value leaves the
		// bitmap as decoded.
		try {
			ExifInterface ei = new ExifInterface(path);
			orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch(orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				phoBitmap=rotateImage(phoBitmap, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				phoBitmap=rotateImage(phoBitmap, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				phoBitmap=rotateImage(phoBitmap, 270);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return phoBitmap;
	}

	/**
	 * Decodes a photo scaled so it covers width x height while keeping its aspect ratio, then
	 * rotates it to match its EXIF orientation. The path is resolved as in getPhoto.
	 */
	Bitmap getEffectPhoto(Uri selectedImage,int width,int height) {
		String[] filePath = { MediaStore.Images.Media.DATA };
		Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
		if(c==null)
			path=selectedImage.getPath();
		else{
			c.moveToFirst();
			int columnIndex = c.getColumnIndex(filePath[0]);
			path = c.getString(columnIndex);
			c.close();
		}
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			ExifInterface ei = new ExifInterface(path);
			orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// rotated images swap the requested bounds
			switch(orientation) {

			// Swapping is needed because scaling happens before rotation: a photo turned 90
			// degrees must be scaled to height x width to end up width x height.
			case ExifInterface.ORIENTATION_ROTATE_90:
				int temp=width;
				width=height;
				height=temp;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				temp=width;
				width=height;
				height=temp;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		InputStream imageStream = null;
		try {
			imageStream = getContentResolver().openInputStream(selectedImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeStream(imageStream, null, options);
		int imageWidth=options.outWidth;
		int imageHeight=options.outHeight;
		// Cover scaling: with 300x300 bounds and a 4000x3000 image, ratio 1.333 is not below
		// boundRatio 1, so the result is 400x300; a wider bound ratio fixes the width instead.
		float ratio=imageWidth/(imageHeight*1.0f);
		float boundRatio=(width)/(height*1.0f);
		int finalWidth=0,finalHeight=0;
		if(boundRatio>ratio){
			finalWidth=width;
			finalHeight=(int)(width/ratio);
		}else{
			finalWidth=(int)(height*ratio);
			finalHeight=height;
		}

		Bitmap phoBitmap=LoadImage.decodeSampledBitmapFromResource(this, selectedImage,finalWidth,finalHeight);

		// Forces the exact target size, since the sampled decode only approximates it.
		phoBitmap=Bitmap.createScaledBitmap(phoBitmap, finalWidth, finalHeight, true);

		try {
			ExifInterface ei = new ExifInterface(path);
			orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch(orientation) {

			case ExifInterface.ORIENTATION_ROTATE_90:
				phoBitmap=rotateImage(phoBitmap, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				phoBitmap=rotateImage(phoBitmap, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				phoBitmap=rotateImage(phoBitmap, 270);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return phoBitmap;
	}
	/**
	 * Returns null if the rotated copy cannot be allocated, and callers pass that null on as the
	 * photo.
	 */
	private Bitmap rotateImage(Bitmap source,float angle){
		Bitmap bitmap=null;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		try{
			bitmap= Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		}catch(OutOfMemoryError err){
			err.printStackTrace();
		}
		return bitmap;
	}




	/**
	 * The first shape to arrive also starts its detail load, so a shape is placed without the user
	 * choosing one; every shape is appended and the list refreshed.
	 */
	@Override
	public void onItemLoaded(final EffectItem effectItem) {



		if(effectItemArrayList.size()==0){
			new LoadEffectDetailsAysncTask(MainActivity.this, MainActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, effectItem);
		}

		effectItemArrayList.add(effectItem);
		thumbAdapter.setThumbClassArrayList(effectItemArrayList);
		thumbAdapter.notifyDataSetChanged();
	}

	/**
	 * Each item is a new 150x150 ImageView showing the drawable id at that position; convertView
	 * is not reused.
	 */
	public class GalleryEffectsAdapter extends BaseAdapter {

		int[] effectlist;

		public GalleryEffectsAdapter(int[] back) {
			this.effectlist = back;
		}

		private Context mContext = MainActivity.this;

		public int getCount() {
			return effectlist.length;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			i.setLayoutParams(new Gallery.LayoutParams(150,150));
			i.setImageResource(effectlist[position]);
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			return i;
		}
	}

	/**
	 * Shows drawable ids from shapelist as 70x70 tiles on a gray background; the list starts
	 * empty.
	 */
	public class GalleryShapesAdapter extends BaseAdapter {

		ArrayList<Integer> shapelist;

		public GalleryShapesAdapter() {

			shapelist = new ArrayList<Integer>();

		}

		private Context mContext = MainActivity.this;

		public int getCount() {
			return shapelist.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			i.setLayoutParams(new Gallery.LayoutParams(70,70));
			i.setBackgroundColor(Color.GRAY);
			i.setImageResource(shapelist.get(position));
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			return i;
		}
	}
	GPUImageFilterTools.FilterList fl;
	private DualCache<Bitmap, byte[]> diskCache;
	/**
	 * Default only; onCreate replaces it with 10% of available memory before the cache is built.
	 */
	private int RAM_MAX_SIZE=10 * 1024 * 1024;
	/**
	 * Disk cache limit of 50 MB.
	 */
	private int DISK_MAX_SIZE=50 * 1024 * 1024;
	private String CACHE_ID="Filter_Bitmap";
	FilterGPUImage filterGPUImage;
	@Override
	public void onDetailLoaded(EffectItem item) {
		// a shape whose info.json has no coordinate block has no place for the photo: the last
		// shape stays
		if(!item.isHasMask())
			return;
		// Stored as the current shape, which later foreground picks in onActivityResult use.
		this.effectItem=item;
		setShapeEffects(item);
	}
	@Override
	public void onLoadingDoneCallback() {
	}
	@Override
	public void onFinished(int size) {
	}
	@Override
	public void onThumbLoaded(Bitmap thumb,int position,String name) {
		if(thumb!=null){
			if(position>thumbClassArrayList.size()-1){
				ThumbClass thumbClass=new ThumbClass();
				if(name!=null){
					thumbClass.name=name;
				}
				thumbClass.setThumb(thumb);
				thumbClassArrayList.add(thumbClass);

			}else{
				thumbClassArrayList.get(position).setThumb(thumb);
				thumbClassArrayList.get(position).setName(name);
			}
			filterAdapter.notifyDataSetChanged();
		}

	}
	@Override
	public void clearThumbList() {
		thumbClassArrayList.clear();
	}

	@Override
	public void addFilterInformation(String folderName, String filterType) {
		folderNameList.add(folderName);
		filterTypeList.add(filterType);

	}
	@Override
	public void setFilter(final int position) {
		if (radioBoth.isChecked() || radioFront.isChecked()) {
			filterBitmap=forgroundBitmap;
			getFilterBitmap(position);
			imageFor.customImage.setPhoto(filterBitmap);
			imageFor.invalidate();
		}
		if (radioBoth.isChecked() || radioBack.isChecked()) {
			filterBitmap=backgroundBitmap;
			getFilterBitmap(position);
			imageBack.setImageBitmap(filterBitmap);

		}
		filterPosition=position;
	}

	// positions: built-in filters, then lookup tables, then filters stored on the device, then GPUImage filters
	public void getFilterBitmap(int position){
		// Position 0 maps to FilterHelper filter 0, position 1 to the beauty group, and positions
		// 2 to 18 to FilterHelper filters 1 to 17. With three device filters, positions 32 to 35
		// read from the device and 36 maps to fl.filters index 1.
		filterPosition=position;
		if(position <19){
			if(position != 1) {
				if(position != 0) {
					position = position - 1;
				}
				instaFilter=FilterHelper.getFilter(this,position);
				switchFilterTo(instaFilter);

			}else {
				mFiltersGroup = new GPUImageFilterGroup(filterList);
				switchFilterTo(mFiltersGroup);
			}
		}
		else if(18<position && position <=31) {
			// This local holds only the lookup table; the photo still comes from the filterBitmap
			// field inside switchFilterTo.
			Bitmap filterBitmap = BitmapFactory.decodeResource(getResources(), filter_ID[position-19]);
			GPUImageFilterTools.FilterType mFilterType = null;
			// Every lookup drawable goes through the same LOOKUP_AMATORKA filter type, fed a
			// different table bitmap.
			mFilterType = GPUImageFilterTools.FilterType.valueOf("LOOKUP_AMATORKA");
			switchFilterTo(GPUImageFilterTools.createCustomTypeFilter(this, mFilterType,filterBitmap));
		}
		else if(31<position && position<=LoadThumbAsync.size+31){
			readFromLocal(position-32);
			Log.d("SetFilter", "Device "+position+" actual "+(position-32));
		}else{
			switchFilterTo( GPUImageFilterTools.createFilterForType(this, fl.filters.get(position-(1+31+LoadThumbAsync.size))));
		}

	}
	/**
	 * Reads its input from filterBitmap and overwrites that field with the output, so callers must
	 * load the source into filterBitmap first.
	 */
	private void switchFilterTo(final GPUImageFilter filter) {
		filterGPUImage.setImage(filterBitmap);
		filterGPUImage.setFilter(filter);
		filterBitmap = filterGPUImage.getBitmapWithFilterApplied();
	}

	/**
	 * Loads source.jpg from <external storage>/<app folder>/.filter/<folder name>. The stored type
	 * is upper-cased and passed to valueOf, which throws IllegalArgumentException when no
	 * FilterType has that name.
	 */
	public void readFromLocal(int position) {
		String sharedPathFolder=Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder) + "/" + ".filter"+ "/" + folderNameList.get(position);
		String imgPath = sharedPathFolder+"/source.jpg";
		Bitmap filterBitmap = BitmapFactory.decodeFile(imgPath);


		GPUImageFilterTools.FilterType mFilterType = null;
		mFilterType = GPUImageFilterTools.FilterType.valueOf(filterTypeList.get(position).toUpperCase());

		switchFilterTo(GPUImageFilterTools.createCustomTypeFilter(this, mFilterType,filterBitmap));

	}


	/**
	 * Only logs; the layer choice is read from the radio buttons when a filter is applied.
	 */
	RadioGroup.OnCheckedChangeListener checkedChangeListener=new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId==R.id.radioBoth){
				Log.d("check", "Both checked");
			}else if(checkedId==R.id.radioBack){
				Log.d("check", "Back checked");
			}else if(checkedId==R.id.radioFront){
				Log.d("check", "Front checked");
			}

		}
	};
	@Override
	public void onBackPressed() {
		// Back only finishes the activity while the shape list is showing. On the filter stage it
		// goes back to the shape stage, as the previous button does.
		if(effectRecyclerView.getVisibility()==View.VISIBLE){
			super.onBackPressed();
		}
		if(filterLayout.getVisibility()==View.VISIBLE){
			effectRecyclerView.setVisibility(View.VISIBLE);
			galleryButton.setVisibility(View.VISIBLE);
			effectGallery.setVisibility(View.INVISIBLE);
			radioGroup.setVisibility(View.INVISIBLE);
			filterLayout.setVisibility(View.GONE);
			blurLayout.setVisibility(View.VISIBLE);
			done_btn.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			// Resets the flag so the next button works again after Back.
			shapeVisible=true;
		}
	}



	/**
	 * Blurs into a new ARGB_8888 bitmap of the same size, using a RenderScript context created and
	 * destroyed on each call. copyTo must run before destroy, since the result lives in the
	 * allocation until copied. The radius must lie above 0 and up to 25, and ScriptIntrinsicBlur
	 * needs API 17.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Bitmap blurBitmap(Context context, Bitmap image, float radius) {

		Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

		RenderScript rs = RenderScript.create(context);
		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		Allocation tmpIn = Allocation.createFromBitmap(rs, image);
		Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
		theIntrinsic.setRadius(radius);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.forEach(tmpOut);
		tmpOut.copyTo(outputBitmap);
		rs.destroy();
		return outputBitmap;
		}
}
