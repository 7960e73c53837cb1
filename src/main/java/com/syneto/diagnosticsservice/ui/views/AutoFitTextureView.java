package com.syneto.diagnosticsservice.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Simple TextureView implementation that adjusts its measured size according to the set ratio. This
 * is achieved by updating the ratio using method
 * {@link AutoFitTextureView#setAspectRatio(int, int)}. Initially the ratio is left to 0:0,
 * meaning the size of the View remains the same.
 */
public class AutoFitTextureView extends TextureView {
	/**
	 * A zero in either ratio value turns aspect fitting off and keeps the size offered by the
	 * parent.
	 */
	private int mRatioWidth = 0;
	private int mRatioHeight = 0;

	public AutoFitTextureView(Context context)
	{
		this(context, null);
	}

	public AutoFitTextureView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setAspectRatio(int width, int height)
	{
		// Zero is allowed and turns fitting off again; negative sizes are rejected.
		if (width < 0 || height < 0)
			throw new IllegalArgumentException("Size cannot be negative.");
		mRatioWidth = width;
		mRatioHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mRatioWidth == 0 || mRatioHeight == 0)
		{
			setMeasuredDimension(width, height);
		}
		else
		{
			// Picks the largest size of the requested ratio within the offered height, then the
			// width. With 4:3 and 1000x600 offered, 1000 >= 800, so 1000x750 is set, which can be
			// larger than offered. Integer division rounds down.
			if (width < height * mRatioWidth / mRatioHeight)
			{
				setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
			}
			else
			{
				setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
			}
		}
	}
}
