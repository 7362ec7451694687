/*
 * Builds one square grid cell as a FrameLayout of three stacked children: a centre-cropped
 * picture, a one-line name strip pinned to the bottom, and a full-size tinted tick overlay. The
 * overlay is added last, so it draws above both. Being Checkable lets a list or grid in
 * multi-choice mode drive the overlay through setChecked, which keeps mChecked and the overlay's
 * visibility in step.
 */
package org.videolan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A square cell of the photo grids: the picture, its name along the bottom, and a tinted overlay
 * with a tick while the cell is checked (multi-choice mode).
 */
public class GridItem extends FrameLayout implements Checkable {
	public ImageView mImgView;
	public TextView mTextView;
	private TextView mCheckView;
	private boolean mChecked;

	public GridItem(Context context) {
		super(context);
		mImgView = new ImageView(context);
		mImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImgView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mTextView = new TextView(context);
		mTextView.setSingleLine(true);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setBackgroundColor(0x80000000);
		mTextView.setGravity(Gravity.CENTER);
		addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));

		mCheckView = new TextView(context);
		mCheckView.setText("\u2713");
		mCheckView.setTextSize(32);
		mCheckView.setTextColor(Color.WHITE);
		mCheckView.setGravity(Gravity.CENTER);
		mCheckView.setBackgroundColor(0x6633B5E5);
		// Starts hidden so a new cell reads as unchecked, matching mChecked's default of false.
		mCheckView.setVisibility(View.GONE);
		addView(mCheckView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Square cells: the height follows the column width the grid gives. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only an exact width is reused as the height, e.g. a 240 px column gives a 240x240 cell;
		// under AT_MOST or UNSPECIFIED the cell measures normally and need not be square.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		mImgView.setImageBitmap(bitmap);
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		mCheckView.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
}
