/*
 * Shows a full-screen LocalPhotoFragment with no title bar, placed in the content frame.
 */
package org.videolan.scj.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.FrameLayout;

import org.videolan.R;
import org.videolan.fragment.LocalPhotoFragment;

public class LocalPhotoFileActivity extends FragmentActivity{
	private FrameLayout content;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame_content);
		
		content = (FrameLayout) findViewById(R.id.content);
		LocalPhotoFragment localFragment = new LocalPhotoFragment();
		getSupportFragmentManager();
		FragmentManager fragment = getSupportFragmentManager();
		
		// On every onCreate, including recreation, a new LocalPhotoFragment replaces whatever the
		// frame holds.
		fragment.beginTransaction().replace(R.id.content,localFragment).commitAllowingStateLoss();
	}
}
