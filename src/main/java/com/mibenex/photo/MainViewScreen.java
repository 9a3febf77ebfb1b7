/*
 * Runs the photo blur editor: it first opens a picker, loads the chosen picture scaled to the
 * screen and turned upright by its EXIF orientation, and shows it in a MainView. Choosing a blur
 * type in groupView (through checkChanged) hides the main options, shows the draw panel and, for
 * normal, motion and box blur, swaps the MainView for an ImagePaintView holding a blurred copy.
 * The seek bars record a value per blur type while dragging and rebuild the blur only when
 * released. Back leaves the draw panel and puts the MainView back, and Done passes the current
 * bitmap to FinalActivity through a static field.
 */
package com.mibenex.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.jallafen.FinalActivity;
import com.jallafen.ViewPagerActivity;
import com.rentavo.grid.maker.LoadImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MainViewScreen extends FragmentActivity implements CheckChangedListener{

	GroupView groupView;
	SeekBar blurValue;
	LinearLayout mainOptionLinear,effectsLineaer,drawLinear;
	/**
	 * Filled in onCreate and read by getPhoto to size the decode; getPhoto only runs from
	 * onActivityResult, after onCreate has set them.
	 */
	int screenWidth,screenHeight;
	/**
	 * Stays null until the first picker result arrives; checkChanged and onBackPressed dereference
	 * it without a check.
	 */
	MainView mainView;
	RelativeLayout editorView;
	/**
	 * Created by the first checkChanged call and reused afterwards, so only one ImagePaintView
	 * exists for the activity's life; each later selection just replaces its image with the
	 * MainView's current bitmap.
	 */
	ImagePaintView imagePaintView;
	/**
	 * Last slider value for each blur type, so switching types restores that type's position and
	 * releasing the bar rebuilds the blur with it.
	 */
	int simpleBlurValue = 120, motionblurValue = 5, boxBlurValue = 40,
			radialBlurValue = 80, smartBlurValue = 50;
	ImageButton positionButton,focusButton,doneButton;
	/**
	 * Shared by the intensity, blur value and brush size bars: onProgressChanged only stores
	 * values, while onStopTrackingTouch does the costly blur rebuild once per drag instead of on
	 * every step.
	 */
	SeekBar.OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int id = seekBar.getId();
			if (id == R.id.blur_intensity) {
				// The raw progress (0 to 250, set in onCreate) is passed straight in as the
				// intensity.
				imagePaintView.createBlurredImage(seekBar.getProgress(), false);
			} else if(id == R.id.blur_value) {
				if(groupView.getCheckedId() == R.id.e1) {
					// simpleBlurValue was already updated by onProgressChanged during the drag, so
					// it matches the bar's final position.
					imagePaintView.createBlurredImage(simpleBlurValue, false);
					imagePaintView.invalidate();
				} else if(groupView.getCheckedId() == R.id.motionblur) {
					imagePaintView.blurredBitmap = MotionBlur.doMotionBlur(
							mainView.image.originalImage, motionblurValue, 0);
					imagePaintView.invalidate();
				} else if(groupView.getCheckedId() == R.id.boxblur) {
					imagePaintView.blurredBitmap = MotionBlur.blur(
							boxBlurValue,
							mainView.image.originalImage);
					imagePaintView.invalidate();
				} else if(groupView.getCheckedId() == R.id.radialblur) {
					// Radial and smart blur are redrawn by the MainView, not the paint view,
					// matching how checkChanged sets them up.
					mainView.showRadialBlur(mainView.image.originalImage,false);
				} else if(groupView.getCheckedId() == R.id.smartblur) {
					mainView.showSmartBlur(mainView.image.originalImage,false);
				}
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int id = seekBar.getId();
			if (id == R.id.brush_size) {
				// The null check matters because onCreate calls setProgress(20) after attaching
				// this listener, which fires here before any paint view exists.
				if (imagePaintView != null) {
					imagePaintView.setBrushSize(progress);
					// Changing the brush leaves focus mode.
					imagePaintView.isFocusable = false;
				}
			} else if(id == R.id.blur_value) {
				if(groupView.getCheckedId() == R.id.e1) {
					simpleBlurValue = progress;
				} else if(groupView.getCheckedId() == R.id.motionblur) {
					motionblurValue = progress;
				} else if(groupView.getCheckedId() == R.id.boxblur) {
					boxBlurValue = progress;
				} else if(groupView.getCheckedId() == R.id.radialblur) {
					radialBlurValue = progress;
				} else if(groupView.getCheckedId() == R.id.smartblur) {
					smartBlurValue = progress;
				}
			}
		}
	};
	
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.focus){
				// Entering focus mode discards drawn paths and marks no touch as finished, so the
				// paint view redraws from a clean state.
				imagePaintView.isFocusable = true;
				imagePaintView.paths.clear();
				imagePaintView.isTouchUp = false;
				imagePaintView.invalidate();
				Toast.makeText(MainViewScreen.this, "set focus width using two fingers.", Toast.LENGTH_LONG).show();
			} else if(id == R.id.position) {
				// Toggles move mode; the darker background marks it as on.
				if(!imagePaintView.isMovable) {
					positionButton.setBackgroundResource(R.drawable.blackbg);
					imagePaintView.isMovable = true;
				} else {
					positionButton.setBackgroundResource(R.drawable.dk_graybg);
					imagePaintView.isMovable = false;
				}
				imagePaintView.invalidate();
			} else if(id == R.id.done) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainViewScreen.this);
				alertDialog.setMessage("Do you want to save the image??");
				alertDialog.setTitle("Save");
				alertDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position button is visible only while the draw panel is active
						// (checkChanged shows it, onCreate and onBackPressed hide it), so this
						// picks the paint view's bitmap in blur editing and the main view's bitmap
						// otherwise.
						if(positionButton.getVisibility() == View.VISIBLE) {
							// The bitmap goes through a static field rather than the intent, which
							// carries only the isImage flag.
							FinalActivity.savedBmp = imagePaintView.image.image;
						} else {
							FinalActivity.savedBmp = mainView.image.image;
						}
						
						Intent intent = new Intent(MainViewScreen.this, FinalActivity.class);
						intent.putExtra("isImage", true);
						startActivity(intent);
						// Finishing here means Back from FinalActivity does not return to this
						// editor.
						finish();
						dialog.dismiss();
					}
				});
				
				alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
			} else if(id == R.id.radialblur) {
				
			} else if(id == R.id.smartblur) {
				
			}
		}
	};
	
	TextView blurType;
	/**
	 * Request code that onActivityResult matches for the picker result.
	 */
	static final int ACTION_PICK = 8;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mainviewscreen_layout);
		
		// The picker is launched at once; the rest of onCreate still runs and wires up the views
		// before the result comes back.
		Intent intent = new Intent(this, ViewPagerActivity.class);
		intent.putExtra("showCamera", true);
		startActivityForResult(intent, ACTION_PICK);
		
		editorView = (RelativeLayout) findViewById(R.id.editorview);
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		
		mainOptionLinear = (LinearLayout) findViewById(R.id.main_optionview);
		effectsLineaer = (LinearLayout) findViewById(R.id.effects_linear);
		drawLinear = (LinearLayout) findViewById(R.id.draw_linear);
		groupView = (GroupView)findViewById(R.id.group);
		blurType = (TextView)findViewById(R.id.blur_type);
		
		SeekBar blurIntensity = (SeekBar) findViewById(R.id.blur_intensity);
		blurIntensity.setOnSeekBarChangeListener(seekListener);
		blurIntensity.setMax(250);
		// The listener is attached before setProgress, so the call reaches onProgressChanged,
		// which ignores this bar there.
		blurIntensity.setProgress(150);
		
		blurValue = (SeekBar)findViewById(R.id.blur_value);
		blurValue.setOnSeekBarChangeListener(seekListener);
		
		SeekBar brushSize  = (SeekBar)findViewById(R.id.brush_size);
		brushSize.setOnSeekBarChangeListener(seekListener);
		brushSize.setMax(80);
		brushSize.setProgress(20);
		
		positionButton = (ImageButton)findViewById(R.id.position);
		positionButton.setOnClickListener(clickListener);
		
		doneButton = (ImageButton)findViewById(R.id.done);
		doneButton.setOnClickListener(clickListener);
		
		// Position and focus stay hidden until a blur type is chosen.
		positionButton.setVisibility(View.GONE);
		focusButton = (ImageButton)findViewById(R.id.focus);
		focusButton.setOnClickListener(clickListener);
		focusButton.setVisibility(View.GONE);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, such as leaving the picker, closes the editor because there is
		// no picture to edit.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTION_PICK:
				if (data != null) {
					Uri selectedImage = null;
					String[] imagesPath = data.getStringArrayExtra("data");
					boolean[] idValue = data.getBooleanArrayExtra("idValue");
					// Only the first entry is used: a true flag means the string is a URI,
					// otherwise it is a filesystem path turned into a file URI.
					if (idValue[0]) {
						selectedImage = Uri.parse(imagesPath[0]);
					} else {
						File f = new File(imagesPath[0]);
						selectedImage = Uri.fromFile(f);
					}
					
					Bitmap photobitmap = getPhoto(selectedImage);					
					Image image = new Image(photobitmap, 0f, 0f);
					// Each picker result builds a fresh MainView and adds it to the editor.
					mainView = new MainView(this, image);
					editorView.addView(mainView);
				}
				break;
			}
		} else {
			finish();
		}
	}
	
	/**
	 * Resolves a file path for the URI (for the EXIF read), measures the picture without decoding
	 * pixels, picks a target size from the screen size, decodes through LoadImage, then rotates by
	 * the EXIF orientation.
	 */
	Bitmap getPhoto(Uri selectedImage) {
		String[] filePath = { MediaStore.Images.Media.DATA };
		Cursor c = getContentResolver().query(selectedImage, filePath, null,
				null, null);
		String pathString = "";
		// With no cursor from the query, the URI's own path is used as the file path.
		if (c == null)
			pathString = selectedImage.getPath();
		else {
			c.moveToFirst();
			int columnIndex = c.getColumnIndex(filePath[0]);
			pathString = c.getString(columnIndex);
			c.close();
		}
		try {
			new ExifInterface(pathString).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap phoBitmap = null;
		InputStream ins = null;
		try {
			ins = getContentResolver().openInputStream((selectedImage));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Options opts = new Options();
		// Only the bounds are decoded here; the pixel decode goes to LoadImage with the URI, and
		// this stream is closed afterwards.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(ins, null, opts);

		int imageWidth = opts.outWidth;
		int imageHeight = opts.outHeight;
		
		Log.d("test", "File image without load " + imageWidth + " , "
				+ imageHeight);

		// Example on a 1080x1920 screen: a 4000x3000 picture gives factor 0.27 and target
		// 1080x810, a 3000x4000 picture gives 0.48 and target 1440x1920.
		int newImageWidth = screenWidth, newImageHeight = screenHeight;

		// Square pictures, with width equal to height, take the else branch and scale by height.
		if (imageWidth > imageHeight) {
			float temp = screenWidth * 1.0F / imageWidth;
			if (imageWidth > screenWidth) {
				newImageWidth = (int) (imageWidth * (temp));
				newImageHeight = (int) (imageHeight * (temp));
			} else {
				// When the picture is no wider than the screen the factor is at least 1 and scales
				// the screen size: an 800x600 picture on a 1080x1920 screen gives 1.35 and target
				// 1458x2592.
				newImageWidth = (int) (screenWidth * (temp));
				newImageHeight = (int) (screenHeight * (temp));
			}
		} else {
			float temp = screenHeight * 1.0F / imageHeight;
			if (imageHeight > screenHeight) {
				newImageWidth = (int) (imageWidth * (temp));
				newImageHeight = (int) (imageHeight * (temp));
			} else {
				newImageWidth = (int) (screenWidth * (temp));
				newImageHeight = (int) (screenHeight * (temp));
			}
		}
		phoBitmap = LoadImage.decodeSampledBitmapFromResource(this,
				selectedImage, newImageWidth, newImageHeight);

		try {
			if(ins != null) {
				ins.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			int orientation1 = new ExifInterface(pathString).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Orientations other than these three, including normal and the flipped ones, leave
			// the bitmap as decoded.
			switch (orientation1) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				phoBitmap = rotateImage(phoBitmap, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				phoBitmap = rotateImage(phoBitmap, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				phoBitmap = rotateImage(phoBitmap, 270);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return phoBitmap;
	}

	/**
	 * Rotates by building a new filtered bitmap; if that allocation throws OutOfMemoryError the
	 * error is printed and null is returned.
	 */
	private Bitmap rotateImage(Bitmap src, float degree) {
		Bitmap bitmap = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, true);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
		return bitmap;
	}
	
	void linearVisibility(LinearLayout linear, boolean visibility) {
		if(visibility) {
			linear.setVisibility(View.VISIBLE);
		} else {
			linear.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// A visible draw panel means blur editing is active, so Back leaves editing instead of the
		// activity.
		if(drawLinear.getVisibility() == View.VISIBLE) {
			drawLinear.setVisibility(View.GONE);
			mainOptionLinear.setVisibility(View.VISIBLE);
			editorView.removeAllViews();
			
			// The edited bitmap is carried back into the main view before it is shown again.
			mainView.image.image = imagePaintView.image.image;
			editorView.addView(mainView);
			
			positionButton.setVisibility(View.GONE);
			focusButton.setVisibility(View.GONE);
			// Selection is reset to normal blur and all paint modes are turned off, so the next
			// edit starts from defaults.
			groupView.setCheckedId(R.id.e1);
			imagePaintView.isFocusable = false;
			imagePaintView.isTouchUp = true;
			imagePaintView.isMovable = false;
			positionButton.setBackgroundResource(R.drawable.dk_graybg);
			imagePaintView.isMovable = false;
		} else {
			// Outside editing, the default handling closes the activity.
			super.onBackPressed();
		}
	}

	@Override
	public void checkChanged(View v, boolean checked, boolean fromUser) {
		// Called when a blur type is selected; each branch sets the bar's range and stored value,
		// switches from the main options to the draw panel, and prepares the paint view with the
		// current image.
		blurValue.setVisibility(View.VISIBLE);
		focusButton.setVisibility(View.VISIBLE);
		if(imagePaintView != null) {
			imagePaintView.paths.clear();
		}
		
		int id = v.getId();
		// No type is checked while the bar takes the chosen type's range and value (setMax reports
		// the old progress too), so neither is stored under a type; onClickButton checks the type.
		groupView.setCheckedId(View.NO_ID);
		// Example: normal blur sets the range to 0 to 250 and restores 120 on first use.
		if(id == R.id.e1) {
			blurValue.setMax(250);
			blurValue.setProgress(simpleBlurValue);
			groupView.onClickButton(v, 0);
			
			mainView.createBlurredImage(simpleBlurValue);
			linearVisibility(mainOptionLinear, false);
			linearVisibility(drawLinear, true);
			positionButton.setVisibility(View.VISIBLE);
			// The main view is removed before the paint view is added, so the editor holds only
			// one of them.
			editorView.removeAllViews();
			if(imagePaintView != null) {
				imagePaintView.image.image = mainView.image.image;
			} else {
				imagePaintView = new ImagePaintView(this, new Image(mainView.image.image, 0,0));
			}
			
			imagePaintView.createBlurredImage(simpleBlurValue, true);
			editorView.addView(imagePaintView);
			blurType.setText("Normal Blur");
		} else if(id == R.id.motionblur) {
			// Motion blur takes a range of only 0 to 5.
			blurValue.setMax(5);
			blurValue.setProgress(motionblurValue);
			groupView.onClickButton(v, 1);
			linearVisibility(mainOptionLinear, false);
			linearVisibility(drawLinear, true);
			positionButton.setVisibility(View.VISIBLE);
			if(imagePaintView != null) {
				imagePaintView.image.image = mainView.image.image;
			} else {
				imagePaintView = new ImagePaintView(this, new Image(mainView.image.image, 0,0));
			}
			
			// The blur is built from the main view's original bitmap, not from the edited one.
			imagePaintView.blurredBitmap = MotionBlur
					.doMotionBlur(mainView.image.originalImage, motionblurValue,
							0);
			editorView.removeAllViews();
			editorView.addView(imagePaintView);
			imagePaintView.invalidate();
			blurType.setText("Motion Blur");
		} else if(id == R.id.boxblur) {
			blurValue.setMax(170);
			blurValue.setProgress(boxBlurValue);
			groupView.onClickButton(v, 2);
			linearVisibility(mainOptionLinear, false);
			linearVisibility(drawLinear, true);
			positionButton.setVisibility(View.VISIBLE);
			if(imagePaintView != null) {
				imagePaintView.image.image = mainView.image.image;
			} else {
				imagePaintView = new ImagePaintView(this, new Image(mainView.image.image, 0,0));
			}
			imagePaintView.blurredBitmap = MotionBlur.blur(boxBlurValue,
					mainView.image.originalImage);
			editorView.removeAllViews();
			editorView.addView(imagePaintView);
			imagePaintView.invalidate();
			mainView.invalidate();
			blurType.setText("Box Blur");
		} else if(id == R.id.radialblur) {
			blurValue.setMax(360);
			blurValue.setProgress(radialBlurValue);
			groupView.onClickButton(v, 3);
			linearVisibility(mainOptionLinear, false);
			linearVisibility(drawLinear, true);
			positionButton.setVisibility(View.VISIBLE);
			if(imagePaintView != null) {
				imagePaintView.image.image = mainView.image.image;
			} else {
				imagePaintView = new ImagePaintView(this, new Image(mainView.image.image, 0,0));
			}
			mainView.showRadialBlur(mainView.image.originalImage,true);
			blurType.setText("Radial Blur");
		} else if(id == R.id.smartblur) {
			blurValue.setMax(150);
			blurValue.setProgress(smartBlurValue);
			groupView.onClickButton(v, 4);
			linearVisibility(mainOptionLinear, false);
			linearVisibility(drawLinear, true);
			positionButton.setVisibility(View.VISIBLE);
			if(imagePaintView != null) {
				imagePaintView.image.image = mainView.image.image;
			} else {
				imagePaintView = new ImagePaintView(this, new Image(mainView.image.image, 0,0));
			}
			mainView.showSmartBlur(mainView.image.originalImage,true);
			blurType.setText("Smart Blur");
		}
	}
}
