/*
 * Shows a LocalPhotoFragment as the activity's only content. The activity hides the title bar,
 * inflates frame_content and puts a new fragment into the content container.
 * commitAllowingStateLoss commits even after the instance state has already been saved.
 */
package org.videolan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.FrameLayout;

import org.videolan.R;
import org.videolan.fragment.LocalPhotoFragment;

/*
 * 用LocalPhotoFragment显示本地照片列表。
 */
public class LocalPhotoFileActivity extends FragmentActivity {
	private FrameLayout content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame_content);

		content = (FrameLayout) findViewById(R.id.content);
		LocalPhotoFragment localFragment = new LocalPhotoFragment();
		getSupportFragmentManager();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, localFragment).commitAllowingStateLoss();
	}
}
