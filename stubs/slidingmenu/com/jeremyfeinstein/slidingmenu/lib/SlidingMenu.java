package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu: a plain menu without sliding. It is a
 * FrameLayout holding the content view and, above it, the menu (behind) view, which is GONE until
 * the menu is shown. When shown, the menu leaves the behind offset of the content uncovered on its
 * right. Shadow, fade and touch settings are kept as plain fields and do not change the drawing.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	private int mMode = LEFT;
	private int mShadowDrawableRes;
	private int mSecondaryShadowDrawableRes;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	private View mContent;
	private View mMenu;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Puts view in place of the content view, under the menu. */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(view, 0, params);
	}

	/** Puts view in place of the menu view, above the content, hidden. */
	public void setMenu(View view) {
		boolean showing = isMenuShowing();
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		view.setVisibility(showing ? View.VISIBLE : View.GONE);
		addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		applyBehindOffset();
	}

	public void showMenu() {
		// The menu appears at once, unlike the library, which slides the content aside with an
		// animation.
		if (mMenu != null) {
			mMenu.setVisibility(View.VISIBLE);
		}
	}

	public void showContent() {
		if (mMenu != null) {
			mMenu.setVisibility(View.GONE);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
	}

	/**
	 * The mode is only stored here, while in the library the mode picks the side the menu opens
	 * from.
	 */
	public void setMode(int mode) {
		mMode = mode;
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawableRes = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawableRes = resId;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	/** The width of content left uncovered by the shown menu. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		applyBehindOffset();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	private void applyBehindOffset() {
		if (mMenu != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMenu.getLayoutParams();
			params.rightMargin = mBehindOffset;
			mMenu.setLayoutParams(params);
		}
	}
}
