/*
 * Reads a collage layout (layout.xml from the app's assets or from a folder on the device) into a
 * list of Mask cells. It scales each cell from the layout's own width and height to the screen
 * width, then paints the cells into an offscreen bitmap that onDraw copies onto the view.
 * setMaskItem is the entry point: it parses the layout, sizes the offscreen bitmap from the
 * layout's aspect ratio, builds a Region over the cells' paths and loads an optional background. A
 * tap selects a cell into the shared mask field and may complete a photo swap armed by
 * setSwapBitmap. One-finger drags then pan the selected cell's photo and pinches scale it.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CollageView extends View{
	/**
	 * Offscreen surface that every frame is composed on before being copied to the view;
	 * setMaskItem and onSizeChanged recreate it.
	 */
	Bitmap transBitmap;
	Canvas transCanvas;
	int screenWidth=0;
	int screenHeight=0;
	
	Paint marginPaint,borderPaint;
	Paint bitmapPaint;
	
	
	/**
	 * Currently selected cell; moves, pinches, flips and swaps all act on it.
	 */
	Mask mask;
	public ArrayList<Mask> maskArrayList;
	
	ScaleGestureDetector mScaleGestureDetector;

	int collageWidth;
	int collageHeight;

	Context context;
	AttributeSet attrs;
	TypedArray shape_array;
	
	Region region;
	
	/**
	 * Set when a mask-bitmap hit test succeeds so the Region lookup is skipped; ACTION_UP resets
	 * it.
	 */
	boolean isMaskTouch=false;
	/**
	 * x and y hold the last touch point and mx and my the current move point; their difference
	 * pans the photo.
	 */
	float x=0,y=0,mx,my;
	
	/**
	 * Layout width over height, for example 600x800 gives 0.75; onMeasure and the offscreen bitmap
	 * derive their height from it.
	 */
	float aspectRatio;

	float screenDensity=1;
	
	/**
	 * Cell armed by setSwapBitmap; the next tapped cell exchanges photos with it, and the field is
	 * then cleared.
	 */
	Mask preMask=null;
	
	float margin=3;
	
	boolean hasBackground=false;
	Bitmap background=null;
	
	float backgroundScale=1;
	

	boolean isFromDevice=false;
	
	public CollageView(Context context) {
		super(context);
		// The attrs field is still null here, so init receives null.
		init(context,attrs);
	}

	public CollageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}

	public CollageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}
	
	public void init(Context context,AttributeSet attrs){
		
		this.context=context;
		this.attrs=attrs;
		screenWidth=context.getResources().getDisplayMetrics().widthPixels;
		screenHeight=context.getResources().getDisplayMetrics().heightPixels;
		screenDensity=getResources().getDisplayMetrics().density;
		// Converts the default 3 to pixels, for example 6 at density 2.
		margin=margin*screenDensity;
		mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
		

		// Transparent source with DST_IN multiplies the destination alpha by zero, so stroking
		// with this paint erases pixels, cutting gaps along cell outlines and the frame.
		marginPaint=new Paint();
		marginPaint.setAntiAlias(true);
		marginPaint.setStyle(Style.STROKE);
		marginPaint.setColor(Color.TRANSPARENT);
		marginPaint.setStrokeWidth(3*screenDensity);
		marginPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		borderPaint=new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setColor(Color.GREEN);
		borderPaint.setStrokeWidth(3*screenDensity);
		
		// DST_OUT keeps the destination only where the source is transparent, so drawing a cell's
		// mask bitmap with it erases the area the mask covers.
		bitmapPaint=new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setStyle(Style.STROKE);
		bitmapPaint.setStrokeWidth(3*screenDensity);
		bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
	}

	
  public void setMaskItem(MaskItem myItem){
	  // Reset before parsing because only a <background> tag in the layout sets it back to true.
	  hasBackground=false;
	  isFromDevice=myItem.getFromDevice();
	  getValuesFromXML(myItem.getParentPath(),  myItem);
	  
	  // With a 600x800 layout on a 1080-pixel-wide screen, this yields a 1080x1440 bitmap.
	  if(collageWidth!=0){
		  aspectRatio=collageWidth*1.0f/collageHeight;
		  transBitmap=Bitmap.createBitmap(screenWidth, (int)(screenWidth/aspectRatio), Bitmap.Config.ARGB_8888);
		  transCanvas=new Canvas(transBitmap);
		  requestLayout();
	  }
	  
		ArrayList<Path> path=new ArrayList<Path>();
		// Only cells with a type get a placeholder photo and a region path; "linear" cells first
		// build their path from their points.
		for(Mask mask:maskArrayList){
			if(mask.getType()!=null){
				if(mask.getType().equals("linear")){
					mask.createPath();
				}
				
				path.add(mask.getRegionPath());
				mask.setPhoto(BitmapFactory.decodeResource(context.getResources(),R.drawable.images));	
			}
			mask.isFromDevice=myItem.getFromDevice();
			mask.hasBackground(hasBackground);
		}
		if(path!=null){
			// Both expressions reduce to screenWidth and screenWidth/aspectRatio, for example 1080
			// and 1440.
			region=new Region(path,(int)(collageWidth*(screenWidth*1.0f/collageWidth)), (int)(collageHeight*(screenWidth*1.0f/aspectRatio*1.0f/collageHeight)));
		}
		
		if(hasBackground){
			// Asset layouts use bg.jpg; device folders prefer bg.png and fall back to bg.jpg.
			if(!isFromDevice){
				background=getBitmapFromAsset(myItem.getParentPath()+"/bg.jpg");
			}
			else{
				  
				File file=new File(myItem.getParentPath()+"/bg.png");
				if(file.exists()){
					background=BitmapFactory.decodeFile(myItem.getParentPath()+"/bg.png");
				}
				else{
					background=BitmapFactory.decodeFile(myItem.getParentPath()+"/bg.jpg");
				}
				
			}
			// Stretches the background to the screen width, for example a 540-pixel image at 1080
			// gives 2.
			backgroundScale=screenWidth*1.0f/background.getWidth();
		}
		else{
			background=null;
		}
		invalidate();
  }
  
  /**
   * Returns null when the asset cannot be opened or decoded, because the IOException is swallowed.
   */
  public Bitmap getBitmapFromAsset(String strName)
  {
      AssetManager assetManager = context.getAssets();
      InputStream istr = null;
      Bitmap bitmap=null;
	try {
		
		istr = assetManager.open(strName);
		bitmap = BitmapFactory.decodeStream(istr);
		istr.close();
	} catch (IOException e) {
	}
      return bitmap;
  }
	
	/**
	 * Parse and I/O errors are only logged, so whatever collage state existed before stays in
	 * place.
	 */
	private void getValuesFromXML(String path,MaskItem maskItem){
		try{
			XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
			XmlPullParser  xpp=factory.newPullParser();
			InputStream in_s=null;
			
			if(isFromDevice){
				in_s=new FileInputStream(new File(maskItem.getParentPath()+"/layout.xml"));	
			}
			else{
				in_s=context.getAssets().open(path+"/layout.xml");	
			}
			
			// Namespace processing is off, so tags are matched by their raw names.
			xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);
			xpp.setInput(in_s,null);
			
			try {
				parseXML(xpp);
			} finally {
				in_s.close();
			}
		}
		catch(XmlPullParserException e){
			Log.d("Collage","Exce "+e.getMessage());
		}
		catch(IOException e){
			Log.d("Collage","Exce "+e.getMessage());
		}
	}
	
	private void parseXML(XmlPullParser parser) throws XmlPullParserException,IOException{
		int eventType=parser.getEventType();
		Mask mask=null;
		String folderName=null;
		while(eventType!=XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_DOCUMENT:
				maskArrayList=new ArrayList<Mask>();
				Log.d("check","XmlPullParser.START_DOCUMENT");
				break;
			case XmlPullParser.START_TAG:
				String name=parser.getName();
				if(name.equals("name")){
					folderName=parser.nextText();
					
				}
				if(name.equals("mask")){
					mask=new Mask(context);
					mask.setFolderName(folderName);
					mask.setFromDevice(isFromDevice);
				}
				else if(mask!=null){
					if(name.equals("mask_name")){
						mask.setName(parser.nextText());
					}
					else if(name.equals("top")){
						mask.top=Integer.parseInt(parser.nextText());
					}
					else if(name.equals("left")){
						mask.left=Integer.parseInt(parser.nextText());
					}
					else if(name.equals("bottom")){
						mask.bottom=Integer.parseInt(parser.nextText());
					}
					else if(name.equals("right")){
						mask.right=Integer.parseInt(parser.nextText());
					}
					else if(name.equals("cx")){
						mask.cx=Integer.parseInt(parser.nextText());
					}
					else if(name.equals("cy")){
						mask.cy=Integer.parseInt(parser.nextText());
					}
					else if(name.equals("point")){
						// Text holds comma-separated x,y pairs, so "10,20,30,40" gives two points;
						// tokens must come in pairs, and <type> must precede <point> within a
						// mask.
						String points=parser.nextText();
						StringTokenizer stringTokenizer=new StringTokenizer(points,",");
						while(stringTokenizer.hasMoreTokens()){
							Point point=new Point();
							point.x=Integer.parseInt((stringTokenizer.nextElement().toString()));
							point.y=Integer.parseInt((stringTokenizer.nextElement().toString()));
							if(mask!=null){
								// A circular cell takes each pair as its centre, so the last pair
								// wins.
								if(mask.getType().equals("circular")){
									mask.setCircleCenter(point.x, point.y);
								}
								else{
									mask.addPoint(point);	
								}
							}
							Log.d("Collage Values","x"+point.x+" y "+point.y);
						}
					}
					else if(name.equals("type")){
						mask.setType(parser.nextText());
					}
					else if(name.equals("radius")){
						mask.setRadius(Integer.parseInt(parser.nextText()));
					}
				}
				else{
					if(name.equals("width")){
						collageWidth=Integer.parseInt(parser.nextText());
					}
					else if(name.equals("height")){
						collageHeight=Integer.parseInt(parser.nextText());
					}
					else if(name.equals("background")){
						// Only the tag's presence matters; its content is ignored.
						hasBackground=true;
					}
				}
				if(mask!=null)
					Log.d("Collage Values","left"+mask.left+" name "+mask.name);
				break;
			case XmlPullParser.END_TAG:
				if(parser.getName().equalsIgnoreCase("mask")&&mask!=null){
					 
					// Width and height must already be parsed; with 600x800 on a 1080 screen, both
					// factors are 1080/600 = 1.8.
					aspectRatio=collageWidth*1.0f/collageHeight;
					mask.setScalefactor(screenWidth*1.0f/collageWidth, screenWidth*1.0f/aspectRatio*1.0f/collageHeight);
					Log.d("Mask","cx"+mask.cx+" cy "+mask.cy);
					maskArrayList.add(mask);
				}
				break;
			}
			
			// Because nextText leaves the parser on that element's end tag, the END_TAG case sees
			// child names such as "top" rather than "mask".
			eventType=parser.next();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
   		super.onDraw(canvas);
		if(transBitmap!=null){
			
			
			// CLEAR ignores the colour and makes the whole bitmap transparent.
			transCanvas.drawColor(Color.WHITE,PorterDuff.Mode.CLEAR);
			
			if(background!=null){
				transCanvas.save();
				// Pivoting on the top centre keeps the centred background centred while it is
				// scaled to screen width.
				transCanvas.scale(backgroundScale, backgroundScale,screenWidth*0.5f,0);
				transCanvas.drawBitmap(background,screenWidth*0.5f-background.getWidth()*0.5f, 0, null);
				transCanvas.restore();
				
			}
			
			
			for(Mask mask:maskArrayList){
				if(transCanvas!=null){
					if(mask.mask!=null){
						transCanvas.save();
						// Scaling about the cell centre (cx, cy) lets the layout-sized mask
						// bitmap, drawn centred there, end up at screen scale before DST_OUT
						// erases its area.
						transCanvas.scale(screenWidth*1.0f/collageWidth, screenWidth*1.0f/aspectRatio*1.0f/collageHeight, mask.cx, mask.cy);
						transCanvas.drawBitmap(mask.mask,mask.cx-mask.mask.getWidth()*0.5f,mask.cy-mask.mask.getHeight()*0.5f, bitmapPaint);
						transCanvas.restore();
					}
					mask.drawPhoto(transCanvas);	
				}
				
				if(!hasBackground){
					if(mask.getRegionPath()!=null){
						transCanvas.drawPath(mask.getRegionPath(),marginPaint);	
					}	
				}
				
			}
			// Margin gaps and the outer frame are cut only when there is no background.
			if(!hasBackground){
				transCanvas.drawRect(margin,margin,transBitmap.getWidth()-margin,transBitmap.getHeight()-margin, marginPaint);	
			}
			
			// Drawn after the margins so the erasing strokes cannot remove the selection border;
			// cells without a path get a rectangle instead.
			for(Mask mask:maskArrayList){
				if(mask.isTouched){
					if(mask.getRegionPath()!=null){
						transCanvas.drawPath(mask.getRegionPath(),borderPaint);		
					}
					else{
						transCanvas.drawRect(mask.left, mask.top,mask.right, mask.bottom, borderPaint);	
					}
					
				}
			}
			// The left offset centres the bitmap and is 0 when its width equals screenWidth.
			canvas.drawBitmap(transBitmap,screenWidth*0.5f-transBitmap.getWidth()*0.5f, 0, null);
		}
    }
	
	/**
	 * Only the flags are cleared; the mask field keeps the last cell, so later drags and pinches
	 * still move its photo.
	 */
	public void removeSelected(){
		
		for(Mask mask:maskArrayList){
			mask.setTouched(false);
		}
		invalidate();
		
	}
	public ArrayList<Mask> getMaskArrayList(){
		return(maskArrayList);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first so pinches work alongside the drag handling below;
		// returning true keeps the gesture stream coming.
		mScaleGestureDetector.onTouchEvent(event);
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		x=event.getX();
		y=event.getY();
		for(Mask mask:maskArrayList){
			mask.setTouched(false);
			invalidate();
		}
		
		// Every cell with a mask bitmap is tested, so when several are hit, the last one in list
		// order becomes the selection.
		for(Mask mask:maskArrayList){
			if(mask.mask!=null){
				if(mask.isMaskTouch(event.getX(),event.getY())){
					this.mask=mask;
					mask.setTouched(true);
					isMaskTouch=true;

					// a pending swap exchanges photos with the previously selected mask
					if(preMask!=null){
						Bitmap preBitmap=preMask.customImage.getPhoto();
						preMask.setPhoto(mask.customImage.getPhoto());
						mask.setPhoto(preBitmap);
						preMask=null;
					}

					// A cell without a photo asks the hosting activity to open the gallery.
					if(mask.havePhoto==false){
						((GridCreateActivity) context).pickFromGallery();
					}
					
				}
			}
		}
		
		// Region lookup runs only when no mask bitmap was hit; -1 means the point lies in no cell.
		if(isMaskTouch==false&&region!=null){
			int position=region.getTouchRegion(event.getX(), event.getY());
			if(position!=-1){

				mask=maskArrayList.get(position);
				mask.setTouched(true);
				if(preMask!=null){
					Bitmap preBitmap=preMask.customImage.getPhoto();
					preMask.setPhoto(mask.customImage.getPhoto());
					mask.setPhoto(preBitmap);
					preMask=null;
				}

				if(mask.havePhoto==false){
					((GridCreateActivity)context).pickFromGallery();
				}
			}
			Log.d("Mask","Position "+position);
		}
		
		invalidate();
		break;
		case MotionEvent.ACTION_UP:
		// Without this reset, later taps would skip the Region lookup.
		isMaskTouch=false;
		break;
		// A drag from (100,200) to (110,195) pans by (10,-5); storing the new point makes the next
		// delta relative to it. Multi-finger moves are left to the pinch detector.
		case MotionEvent.ACTION_MOVE:
			mx=event.getX();
			my=event.getY();
			if(event.getPointerCount()==1){
				// A cell still without a photo has nothing to move.
				if(mask!=null&&mask.customImage!=null){
					mask.customImage.displacePosition(mx-x,my-y);
					Log.d("Mask","X "+mask.getPhotoCX()+" Y "+mask.getPhotoCY()+" dx "+(my-y)+" dy "+(mx-x));
					x=mx;
					y=my;
					invalidate();
				}
			}
			break;
		
		}
		
		
		return(true);
	}

	/**
	 * setMaskItem must run before the first layout, since maskArrayList is iterated here. The
	 * offscreen height still comes from aspectRatio rather than h, and screenWidth is replaced by
	 * the real view width for later drawing.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
			
		transBitmap=Bitmap.createBitmap(w, (int)(w/aspectRatio), Bitmap.Config.ARGB_8888);
		transCanvas=new Canvas(transBitmap);
		
		ArrayList<Path> path=new ArrayList<Path>();
		for(Mask mask:maskArrayList){
			if(mask!=null)
				mask.setScalefactor(w*1.0f/collageWidth, h*1.0f/collageHeight);
			if(region!=null)
				path.add(mask.getRegionPath());
			
			Log.d("onSizeLayout","w "+w+" h "+h);
		}
		screenWidth=w;
		region=new Region(path,(int)(collageWidth*(w*1.0f/collageWidth)), (int)(collageHeight*(h*1.0f/collageHeight)));
		
	}

	/**
	 * Height follows width, for example 1080 / 0.75 = 1440, so aspectRatio must be set before
	 * measuring.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int viewWidth=getMeasuredWidth();
		int viewHeight=(int)(viewWidth/aspectRatio);
		setMeasuredDimension(viewWidth,viewHeight);
		Log.d("Mask","aspect Ratio"+aspectRatio);
	}

	/**
	 * Ignored while a background is shown, so background collages keep the layout's ratio; it
	 * takes effect at the next measure.
	 */
	public void setAspectRatio(float aspectRatio){
		if(hasBackground!=true)
		this.aspectRatio=aspectRatio;
	}
	
	/**
	 * The value is in density-independent units, so 5 at density 2 gives 10 pixels. Only cells
	 * with mask bitmaps are rescaled, to the view width minus the margin over the layout size.
	 */
	public void setMargin(int margin){
		this.margin=margin*screenDensity;
		marginPaint.setStrokeWidth(margin*screenDensity);
		
		for(Mask mask:maskArrayList){
			if(mask.mask!=null){
				mask.setScalefactor((getWidth()-margin*screenDensity)*1.0f/collageWidth, (getWidth()-margin*screenDensity)*1.0f/aspectRatio*1.0f/collageHeight);
			}
			
		}
		invalidate();
	}
	
	private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	    @Override
	    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
	        if(mask!=null){
	        	if(mask.customImage!=null){
	        		// Multiplies the current photo scale by the gesture's incremental factor, for
	        		// example 1.2 × 0.9 = 1.08; results not above the photo's minimum are dropped.
	        		float scaleFactor=mask.getPhotoScaleFactor()*scaleGestureDetector.getScaleFactor();
	        		if(scaleFactor>mask.customImage.getMinScaleFactor()){
	            		mask.setPhotoScaleFactor(scaleFactor);	
	            	}
	        	}
	        	
	        	invalidate();
	        }
	        return true;
	    }

	}
	
	/**
	 * Does nothing without a selection; otherwise the next tapped cell swaps photos with this one.
	 */
	public void setSwapBitmap(){
		if(mask!=null){
			preMask=mask;
		}
	}
	/**
	 * Needs a selected cell with a photo; false mirrors vertically and true horizontally. The
	 * original bitmap is recycled only after the cell holds the mirrored copy.
	 */
	public void setFlip(boolean isHorizontal){
		Bitmap src=mask.customImage.getPhoto();
		 
		Matrix matrix=new Matrix();
		if(isHorizontal==false){
			matrix.preScale(1.0f, -1.0f);	
		}
		else{
			matrix.preScale(-1.0f, 1.0f);	
		}
		mask.setPhoto(Bitmap.createBitmap(src, 0, 0, src.getWidth(),src.getHeight(), matrix, true));
		invalidate();
		src.recycle();
		System.gc();
	}

	
}
