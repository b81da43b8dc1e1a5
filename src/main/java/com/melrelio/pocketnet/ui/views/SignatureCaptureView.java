package com.melrelio.pocketnet.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A white pad that draws the finger's path in black. TripCompletion takes the signature with
 * getSignatureBitmap and counts it as signed only when its PNG is over 1200 bytes, so the bitmap
 * has a small fixed size and a plain background: a blank pad compresses well below that.
 */
public class SignatureCaptureView extends View {

	private static final int BITMAP_WIDTH = 400;
	private static final int BITMAP_HEIGHT = 200;

	private final Path path = new Path();
	private final Paint paint = new Paint();

	public SignatureCaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getHistorySize(); i++) {
					path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				path.lineTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(x, y);
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
	}

	/**
	 * Always a new 400x200 bitmap, never null. The path is scaled from the view's size to fit it,
	 * keeping its proportions; before the view has a size it is drawn as it is.
	 */
	public Bitmap getSignatureBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		Path scaled = new Path(path);
		if (getWidth() > 0 && getHeight() > 0) {
			Matrix matrix = new Matrix();
			matrix.setRectToRect(new RectF(0, 0, getWidth(), getHeight()),
					new RectF(0, 0, BITMAP_WIDTH, BITMAP_HEIGHT), Matrix.ScaleToFit.CENTER);
			scaled.transform(matrix);
		}
		canvas.drawPath(scaled, paint);
		return bitmap;
	}
}
