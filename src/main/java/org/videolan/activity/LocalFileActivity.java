/*
 * Shows a LocalVideoFragment as the activity's only content. The activity drops the title bar,
 * inflates frame_content and replaces its content container with a new fragment.
 * commitAllowingStateLoss lets the transaction go through even after the state has been saved.
 */
package org.videolan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.FrameLayout;

import org.videolan.R;
import org.videolan.fragment.LocalVideoFragment;

/*
 * 用LocalVideoFragment显示本地视频列表。
 */
public class LocalFileActivity extends FragmentActivity {
	private FrameLayout content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame_content);

		content = (FrameLayout) findViewById(R.id.content);
		LocalVideoFragment localFragment = new LocalVideoFragment();
		getSupportFragmentManager();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, localFragment).commitAllowingStateLoss();
	}
}
