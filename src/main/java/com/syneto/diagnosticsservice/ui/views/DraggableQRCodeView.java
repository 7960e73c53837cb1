/*
 * Draws a QR code bitmap at an offset inside the view and moves it so it stays centred under the
 * user's finger. createQRBitmap encodes the contents into a square matrix of mBitmapSize, and
 * updateQRColor paints that matrix into mBitmap. onDraw draws the bitmap at mViewX and mViewY, and
 * onTouch updates those coordinates while keeping the bitmap inside the view area. The bitmap size
 * must be set before encoding, and the view area must be set before centring or dragging.
 */
package com.syneto.diagnosticsservice.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syneto.helpermodule.Log;

/**
 * A simple view that is used to show a QR code which can be dragged by touch. The color of the QR code can be
 * updated, e.g. to keep it visible on the background it overlays.
 */
public class DraggableQRCodeView extends View implements View.OnTouchListener {

	private static final String CLASS_NAME = "DraggableQRCodeView";

	private float mViewAreaWidth;
	private float mViewAreaHeight;
	private int mBitmapSize;
	private Bitmap mBitmap;
	private BitMatrix mMatrix;
	private float mViewX;
	private float mViewY;

	public DraggableQRCodeView(Context context)
	{
		super(context);
		Log.d(CLASS_NAME, "DraggableQRCodeView()", "");

		setBitmapSize(400);
		// A view that has not been laid out yet reports a width and height of 0, so the area
		// starts at 0x0 until setViewAreaSize is called with real bounds.
		setViewAreaSize(getWidth(), getHeight());

		this.setOnTouchListener(this);
	}

	public DraggableQRCodeView(Context context, String contents)
	{
		this(context);
		this.createQRBitmap(contents, Color.BLACK);
	}

	public void setBitmapSize(int size)
	{
		mBitmapSize = size;
		invalidate();
	}

	public void setViewAreaSize(float width, float height)
	{
		mViewAreaWidth = width;
		mViewAreaHeight = height;
		invalidate();
	}

	public void setViewToCenter()
	{
		// Example: with a 1080x1920 area and a bitmap size of 400, the top-left corner is placed
		// at (340, 760).
		mViewX = (mViewAreaWidth - mBitmapSize) / 2;
		mViewY = (mViewAreaHeight - mBitmapSize) / 2;
		invalidate();
	}

	public void createQRBitmap(String contents, int color)
	{
		Log.d(CLASS_NAME, "createQRBitmap()", "Create QR bitmap");
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// If encoding throws, mMatrix and mBitmap keep their earlier values.
			mMatrix = writer.encode(contents, BarcodeFormat.QR_CODE, mBitmapSize, mBitmapSize);

			updateQRColor(color);
		} catch (WriterException e) {
			Log.d(CLASS_NAME, "createQRBitmap()", "Cannot create bitmap");
		}
		invalidate();
	}

	/**
	 * Set modules get the given color and all others are transparent, so the background shows
	 * through. This needs mMatrix from a successful createQRBitmap. It does not call invalidate;
	 * createQRBitmap does that after calling it.
	 */
	public void updateQRColor(int color)
	{
		mBitmap = Bitmap.createBitmap(mBitmapSize, mBitmapSize, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < mBitmapSize; x++) {
			for (int y = 0; y < mBitmapSize; y++) {
				mBitmap.setPixel(x, y, mMatrix.get(x, y) ? color : Color.TRANSPARENT);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Log.d(CLASS_NAME, "onDraw()", "Drawing QR code");
		if (mBitmap != null)
			canvas.drawBitmap(mBitmap, mViewX, mViewY, null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Log.d(CLASS_NAME, "onTouch()", "onTouch()");
		// Example: with an area width of 1080 and a size of 400, touching at x = 1000 gives 800,
		// which is clamped to 680. Touching at x = 100 gives -100, which is clamped to 0.
		mViewX = event.getX() - mBitmapSize / 2.0f;
		mViewY = event.getY() - mBitmapSize / 2.0f;

		// Keep the QR code inside the view area
		if (mViewX > mViewAreaWidth - mBitmapSize)
			mViewX = mViewAreaWidth - mBitmapSize;
		else if (mViewX < 0)
			mViewX = 0;
		if (mViewY > mViewAreaHeight - mBitmapSize)
			mViewY = mViewAreaHeight - mBitmapSize;
		else if (mViewY < 0)
			mViewY = 0;
		invalidate();
		// Returning true consumes the down event, so the following move events also reach this
		// listener and dragging continues.
		return true;
	}


}
