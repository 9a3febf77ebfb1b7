/*
 * Shows the edited bitmap that MainActivity leaves in its static image field, and lets the user
 * save it, share it, or open the store page. onCreate takes that bitmap, or finishes at once when
 * it is null, and finish recycles it and clears the static field, so the bitmap is dropped once
 * this screen closes. Saving and the generic share go through saveBitmapToSDCard and one saved
 * flag, so each screen writes its timestamped PNG once and reuses it. The share button builds a
 * dialog whose social targets come back to onClick and use the ShareShot created in sharing().
 */
package com.mibenex.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jallafen.ShareShot;
import com.jallafen.ShareShot.EnumSocial;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResultScreen extends FragmentActivity implements OnClickListener 
{
	
	ImageView result;
	Bitmap finalImage;
	int width;
	int resultCount;
	ShareShot shareshot;
	/**
	 * Base folder on external storage; onCreate appends the app name and a slash, and every save
	 * path is built from the result.
	 */
	String local_path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/";
	
	boolean showFatify=true;
	boolean saved;
	String file_name;
	File imagefile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.resultscreen);

		width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		// The header is sized to 0.073029 of the screen height, so a 1280 px tall display gives
		// (int) 93.47 = 93 px.
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				width, (int) (height * 0.073029f));
		header.setLayoutParams(relativeParams);
		local_path=local_path+getResources().getString(R.string.app_name)+"/";
		// Fixed file that the social targets in onClick send, separate from the timestamped file
		// written by saveBitmapToSDCard.
		imagefile=new File(local_path+"image.png");
		
		width = getWindowManager().getDefaultDisplay().getWidth();
		// Built once per screen, so every save and share from this screen writes and sends the
		// same file name.
		file_name = System.currentTimeMillis()+".png";
		result = (ImageView) findViewById(R.id.imageView1);
		finalImage = MainActivity.image;
		if (finalImage == null) {
			// No bitmap to show; result is already set above, so the finish override can still
			// clear the view.
			finish();
		} else {
			result.setImageBitmap(finalImage);
			ImageButton save = (ImageButton) findViewById(R.id.save);
			ImageButton share = (ImageButton) findViewById(R.id.share);
			ImageButton rateUs = (ImageButton) findViewById(R.id.rateus);
			ImageButton moreApp=(ImageButton) findViewById(R.id.moreapp);
			share.setOnClickListener(this);
			save.setOnClickListener(this);
			rateUs.setOnClickListener(this);
			moreApp.setOnClickListener(this);
			
			SharedPreferences shareprefs = getSharedPreferences("rate",
					Context.MODE_PRIVATE);
			Editor editor = shareprefs.edit();
			// Counts how often a result was shown; commit writes at once, so the value read back
			// next already includes this visit.
			editor.putInt("resultcount",
					shareprefs.getInt("resultcount", 0) + 1);
			editor.commit();
			resultCount = shareprefs.getInt("resultcount", 0);
			Log.d("check", "result count " + resultCount);
		}
	}
		
	@Override
	public void finish() {
		// Both references point at the same bitmap when onCreate succeeded; the first recycle and
		// nulling makes the second check redundant but harmless.
		super.finish();
		// The view lets go of the bitmap first, so nothing draws it once it is recycled.
		result.setImageDrawable(null);
		if (MainActivity.image != null) {
			MainActivity.image.recycle();
			MainActivity.image = null;
		}
		if (finalImage != null) {
			finalImage.recycle();
			finalImage = null;
		}
	}
	
	/**
	 * Returns a new ARGB bitmap of the same size with its corners cut to a 12 px radius, or null
	 * for null input; the source is left untouched.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = null;
		if (bitmap == null) {
			return null;
		}
		output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;

		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent so the corners outside the rounded rectangle
		// stay empty.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// With SRC_IN the source pixels are kept only where the rounded rectangle already painted
		// alpha, so the grey colour acts purely as a mask.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	void save() {
		// Writes only on the first successful attempt; later calls skip the write but still rescan
		// and show the toast.
		if (!saved)
			saved = saveBitmapToSDCard(finalImage);
		if (saved) {
			scanNewImageAdded();
			Toast.makeText(
					this,
					"Image Saved to SD Card in "
							+ getResources().getString(R.string.app_name),
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves the screen the same way as tryAgain, which runs the bitmap-releasing finish.
		tryAgain();
	}
	
	boolean isRated() {
		SharedPreferences shareprefs = getSharedPreferences("rate",
				Context.MODE_PRIVATE);
		// Reads the same "rate" preferences file that onCreate uses for the counter, under a
		// separate boolean key.
		return shareprefs.getBoolean("rate", false);
	}

	void rated(boolean rate) {
		SharedPreferences shareprefs = getSharedPreferences("rate",
				Context.MODE_PRIVATE);
		Editor edit = shareprefs.edit();
		edit.putBoolean("rate", rate);
		edit.commit();
	}

	void showRateOption() {
		Log.d("check", "ShowRateOption");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(R.drawable.ic_launcher);

		builder.setTitle("Rate This App");
		// Both rating buttons store true through rated(); Cancel stores nothing, so isRated stays
		// false after it.
		builder.setMessage(
				"If you like the application please rate us 5 Star in the market")
				.setCancelable(false)
				.setNegativeButton("Rate 5 Star",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Opens the store entry for this app's own package name through
								// the market scheme.
								Uri uri = Uri
										.parse(String
												.format("market://details?id=%s",
														getPackageName()));
								Intent i = new Intent(Intent.ACTION_VIEW)
										.setData(uri);
								startActivity(i);
								dialog.cancel();
								rated(true);
							}
						})
				.setNeutralButton("Need Work",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Toast.makeText(ResultScreen.this,
										"Thanks for your Feedback",
										Toast.LENGTH_SHORT).show();
								rated(true);
							}
						})
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();

		alert.show();
	}
	
	
	/**
	 * Returns true only when storage is mounted and PNG compression reports success; a missing
	 * card shows a toast, and exceptions are printed and leave the result false.
	 */
	boolean saveBitmapToSDCard(Bitmap b) {

		boolean res = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(local_path);
			if (!dir.exists()) {
				// Creates the app folder and any missing parents before the stream is opened in
				// it.
				dir.mkdirs();
			}
			try {
				FileOutputStream fos = new FileOutputStream(local_path
						+ file_name);
				// PNG is lossless, so the quality value of 100 is ignored by the encoder.
				res = b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "Please insert SD Card", Toast.LENGTH_LONG)
					.show();
		}
		return res;
	}
	
	@Override
	public void onClick(View v) {
		// The four social ids and R.id.bottom belong to the dialog built in sharing(), which sets
		// this as their listener and assigns shareshot first, so shareshot is set whenever those
		// cases run.
		switch (v.getId()) {
		case R.id.save:
			save();
			break;
		case R.id.share:
			sharing();		
			break;
		case R.id.rateus:
			// Unlike the rating dialog, this opens the store page as an https web address.
			Intent storeIntent = new Intent(Intent.ACTION_VIEW);
			storeIntent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ getPackageName()));
			startActivity(storeIntent);
			break;

		case R.id.moreapp:
			break;
		case R.id.fb_relative:
			if(shareshot.isAppAvailable(EnumSocial.FACEBOOK))
				shareshot.shareToApp("BlurImage", "From Photo Blur", imagefile, EnumSocial.FACEBOOK);
			else 
				Toast.makeText(ResultScreen.this, "This App is not Available", Toast.LENGTH_LONG).show();
			break;
			
		case R.id.insta_relative:
			if(shareshot.isAppAvailable(EnumSocial.INSTAGRAM))
				shareshot.shareToApp("BlurImage", "From Photo Blur", imagefile, EnumSocial.INSTAGRAM);
			else 
				Toast.makeText(ResultScreen.this, "This App is not Available", Toast.LENGTH_LONG).show();
			break;
			
		case R.id.gp_relative:
			if( shareshot.isAppAvailable(EnumSocial.GOOGLE_PLUS))
			shareshot.shareToApp("BlurImage", "From Photo Blur", imagefile, EnumSocial.GOOGLE_PLUS);
			else 
				Toast.makeText(ResultScreen.this, "This App is not Available", Toast.LENGTH_LONG).show();
			break;
			
		case R.id.wtsp_relative:
			if(shareshot.isAppAvailable(EnumSocial.WHATS_APP))
				shareshot.shareToApp("BlurImage", "From Photo Blur", imagefile, EnumSocial.WHATS_APP);
			else 
				Toast.makeText(ResultScreen.this, "This App is not Available", Toast.LENGTH_LONG).show();
			// The logged flag is true when imagefile is not null, despite the "is null" label.
			Log.i("share", "file path"+imagefile.getAbsolutePath()+" is null "+(imagefile!=null));
			break;
			
		case R.id.bottom:
			// Falls back to the generic send chooser with the timestamped file.
			share();
			break;
		
		}
	}

	void tryAgain() {
		Log.d("check", "is rated " + isRated());
		finish();
	}

	/**
	 * Shares the same timestamped file that save() writes, saving it first if needed, and shows a
	 * toast instead when the write fails.
	 */
	void share() {
		if (!saved)
			saved = saveBitmapToSDCard(finalImage);
		if (!saved) {
			Toast.makeText(this,
					"Could not save to temporary location...\nPlease insert SD card",
					Toast.LENGTH_SHORT).show();
		} else {
			scanNewImageAdded();

			Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
			shareintent.setType("image/*");
			shareintent.putExtra(android.content.Intent.EXTRA_STREAM,
					Uri.fromFile(new File(local_path, file_name)));
			shareintent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(shareintent, "Choose"));
		}

	}

	private void scanNewImageAdded() {
		// The anonymous client connects in its instance initializer, which runs after the con
		// field initializer, so creating it starts the scan and nothing needs to keep a reference.
		MediaScannerConnectionClient scannerClient = new MediaScannerConnectionClient() {
			MediaScannerConnection con = new MediaScannerConnection(
					getApplicationContext(), this);
			{
				con.connect();
			}

			@Override
			public void onMediaScannerConnected() {
				// Runs once the connection is up; the path is the timestamped file written by
				// saveBitmapToSDCard.
				con.scanFile(local_path + file_name, "image/jpg");
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {
				// Disconnects after the single scan so the connection is not left open.
				con.disconnect();

			}
		};
	}


	/**
	 * Makes the dialog background transparent and sets its width to four fifths of the display, so
	 * a 1080 px wide screen gives 1080 * 4 / 5 = 864 px, with height fitting the content.
	 */
	public void setDialogProperties(Dialog dialog) {
		int displaywidth = getResources().getDisplayMetrics().widthPixels;
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout((displaywidth * 4 / 5),
				LayoutParams.WRAP_CONTENT);
	}

	void sharing() {
		// A new ShareShot is made on each tap and kept in the field for the onClick social cases.
		shareshot = new ShareShot(this);
		Sharing sharing = new Sharing(this, shareshot);
		// Writes the static MainActivity bitmap through Sharing under the app-name folder and the
		// name "image", separate from this screen's timestamped save.
		sharing.saveBitmapToSDCard(MainActivity.image, getResources().getString(R.string.app_name), "image");
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sharelayout);
		setDialogProperties(dialog);
		// Only the dialog's own views can close it; a tap outside does not.
		dialog.setCanceledOnTouchOutside(false);
		RelativeLayout fb = (RelativeLayout) dialog
				.findViewById(R.id.fb_relative);
		RelativeLayout insta = (RelativeLayout) dialog
				.findViewById(R.id.insta_relative);
		RelativeLayout gplus = (RelativeLayout) dialog
				.findViewById(R.id.gp_relative);
		RelativeLayout whatsapp = (RelativeLayout) dialog
				.findViewById(R.id.wtsp_relative);
		final RelativeLayout bottomRelative=(RelativeLayout) dialog.findViewById(R.id.bottom);
		bottomRelative.setOnClickListener(this);
		Log.i("share", ""+shareshot.isAppAvailable(EnumSocial.WHATS_APP));
		
		// Each target is wired only when the layout contains it, so onClick handles just the ones
		// present.
		if (fb != null) {
			fb.setOnClickListener(this);
		}
		if (insta != null) {
			insta.setOnClickListener(this);
		}
		if (gplus != null) {
			gplus.setOnClickListener(this);
		}
		if (whatsapp != null) {
			whatsapp.setOnClickListener(this);
		}
		dialog.show();
	}

}
