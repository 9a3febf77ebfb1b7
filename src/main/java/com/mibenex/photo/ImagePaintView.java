/*
 * Interactive blur layer over the picture with three modes chosen by isMovable and isFocusable
 * (move, focus circle, brush), where isMovable takes precedence. Every touch is mapped through the
 * inverse of MainView.fitMatrix into picture pixels. The live preview in onDraw shades the same
 * shapes with a BitmapShader of blurredBitmap, and lifting the finger draws that shape into
 * image.image for good. createBlurredImage must run first: until blurredBitmap exists, nothing
 * extra is drawn and touches are refused.
 */
package com.mibenex.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the picture and reveals blurredBitmap where the finger paints, with a round brush of the
 * brush size in screen pixels. Each stroke is written into image.image when the finger lifts.
 * In focus mode two fingers set a sharp circle (centre between them, width their distance) and
 * everything outside it is blurred when they lift. In move mode a finger drags the picture.
 */
public class ImagePaintView extends View {

	Image image;
	Bitmap blurredBitmap;
	/**
	 * Finished brush strokes, appended on each lift, in picture coordinates.
	 */
	ArrayList<Path> paths = new ArrayList<Path>();
	boolean isFocusable;
	/**
	 * True between gestures and false while a stroke or focus circle is being set, which is when
	 * onDraw shows the focus preview.
	 */
	boolean isTouchUp = true;
	boolean isMovable;

	/**
	 * The picture the normal blur is made from, taken when a blur type is chosen.
	 */
	Bitmap blurSource;
	int brushSize = 20;
	Path currentPath;
	float focusX, focusY, focusRadius;
	float lastX, lastY;
	Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImagePaintView(Context context, Image image) {
		super(context);
		this.image = image;
		focusX = image.image.getWidth() / 2f;
		focusY = image.image.getHeight() / 2f;
		// The default circle is centred on the picture with a radius of a quarter of the shorter
		// side, for example 150 for 800x600.
		focusRadius = Math.min(image.image.getWidth(), image.image.getHeight()) / 4f;
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.WHITE);
	}

	/**
	 * The normal blur at value 0..250: three box blurs of radius value / 10, which come close to
	 * a gaussian blur of that radius.
	 */
	static Bitmap normalBlur(Bitmap src, int value) {
		Bitmap blurred = src;
		for (int pass = 0; pass < 3; pass++) {
			// value / 10 is integer division, so 250 gives radius 25 for each pass and 0..9 all
			// give 0.
			blurred = MotionBlur.blur(value / 10, blurred);
		}
		return blurred;
	}

	/**
	 * Makes blurredBitmap, the normal blur at this value. newSource (a blur type was just chosen)
	 * takes the current picture as what is blurred; a new value alone blurs that same picture
	 * again, so strokes already painted are not blurred twice.
	 */
	void createBlurredImage(int value, boolean newSource) {
		if (newSource || blurSource == null) {
			blurSource = image.image.copy(Config.ARGB_8888, false);
		}
		blurredBitmap = normalBlur(blurSource, value);
		invalidate();
	}

	void setBrushSize(int size) {
		brushSize = size;
	}

	/**
	 * A paint that fills with blurredBitmap, in picture coordinates.
	 */
	Paint blurPaint(Paint.Style style) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(blurredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setStyle(style);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// Dividing by the fit scale keeps the brush brushSize screen pixels wide once the canvas
		// is scaled: at scale 0.5 the default 20 becomes 40 picture pixels.
		paint.setStrokeWidth(brushSize / MainView.fitScale(image.image, getWidth(), getHeight()));
		return paint;
	}

	/**
	 * The whole picture less the focus circle (the rectangle reaches one pixel past the picture,
	 * so that no sharp seam is left at its border).
	 */
	Path focusPath() {
		Path path = new Path();
		// EVEN_ODD turns the circle inside the rectangle into a hole, so only the outside is
		// filled.
		path.setFillType(Path.FillType.EVEN_ODD);
		path.addRect(-1, -1, image.image.getWidth() + 1, image.image.getHeight() + 1, Path.Direction.CW);
		path.addCircle(focusX, focusY, focusRadius, Path.Direction.CW);
		return path;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Matrix matrix = MainView.fitMatrix(image, getWidth(), getHeight());
		canvas.drawBitmap(image.image, matrix, bitmapPaint);
		if (blurredBitmap == null) {
			return;
		}
		canvas.save();
		canvas.concat(matrix);
		if (isFocusable) {
			if (!isTouchUp) {
				canvas.drawPath(focusPath(), blurPaint(Paint.Style.FILL));
				canvas.drawCircle(focusX, focusY, focusRadius, outlinePaint);
			}
		} else if (currentPath != null) {
			canvas.drawPath(currentPath, blurPaint(Paint.Style.STROKE));
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (blurredBitmap == null) {
			// Returning false declines the gesture, so the view gets no further events from it.
			return false;
		}
		Matrix inverse = new Matrix();
		MainView.fitMatrix(image, getWidth(), getHeight()).invert(inverse);
		int action = event.getActionMasked();
		if (isMovable) {
			if (action == MotionEvent.ACTION_MOVE) {
				image.x += event.getX() - lastX;
				image.y += event.getY() - lastY;
			}
			// Updated on every event, including ACTION_DOWN, so the first move is measured from
			// where the finger landed.
			lastX = event.getX();
			lastY = event.getY();
		} else if (isFocusable) {
			if (event.getPointerCount() >= 2
					&& (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE)) {
				float[] points = { event.getX(0), event.getY(0), event.getX(1), event.getY(1) };
				inverse.mapPoints(points);
				focusX = (points[0] + points[2]) / 2;
				focusY = (points[1] + points[3]) / 2;
				// Example: fingers at picture points (100, 100) and (400, 500) give centre (250,
				// 300), distance 500 and radius 250.
				focusRadius = (float) Math.hypot(points[2] - points[0], points[3] - points[1]) / 2;
				isTouchUp = false;
			} else if (action == MotionEvent.ACTION_UP && !isTouchUp) {
				// Drawn once per gesture: isTouchUp stops a repeat, and it only turns false after
				// a two-finger placement.
				new Canvas(image.image).drawPath(focusPath(), blurPaint(Paint.Style.FILL));
				isTouchUp = true;
			}
		} else {
			float[] point = { event.getX(), event.getY() };
			inverse.mapPoints(point);
			if (action == MotionEvent.ACTION_DOWN) {
				currentPath = new Path();
				currentPath.moveTo(point[0], point[1]);
				isTouchUp = false;
			} else if (currentPath != null && action == MotionEvent.ACTION_MOVE) {
				currentPath.lineTo(point[0], point[1]);
			} else if (currentPath != null && action == MotionEvent.ACTION_UP) {
				currentPath.lineTo(point[0], point[1]);
				// The brush size is read again here, so the committed stroke matches the preview
				// drawn with the same paint.
				new Canvas(image.image).drawPath(currentPath, blurPaint(Paint.Style.STROKE));
				paths.add(currentPath);
				currentPath = null;
				isTouchUp = true;
			}
		}
		invalidate();
		return true;
	}
}
