/*
 * Full-screen viewer for a photo already stored on the device. The name passed in the "path" extra
 * is shown as the title and is looked up on every resume under the fixed directory
 * /mnt/sdcard/Auto eye/. If the file exists, it is decoded and passed through the handler, which
 * sets it on the ImageView. The back button finishes the activity, and onDeleted removes the file
 * through Util before finishing.
 */
package org.videolan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.videolan.R;
import org.videolan.util.Util;

public class LoadingImageActivity extends Activity {

	private static final String TAG = "LocalPhotoActivity";
	private ImageView iv;
	private ImageView backImag;
	private RelativeLayout rl;
	private String photoName;
	private TextView name_tv;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_image);

		path = getIntent().getStringExtra("path");
		rl = (RelativeLayout) findViewById(R.id.rl);
		name_tv = (TextView) findViewById(R.id.photo_name);
		iv = (ImageView) findViewById(R.id.iv);
		Intent intent = getIntent();
		// The "path" extra is required: if it is missing, getStringExtra returns null and the
		// toString call throws.
		photoName = getIntent().getStringExtra("path").toString();
		Util.log(TAG, "onCreate(),photoName=" + photoName);
		name_tv.setText(photoName);
		backImag = (ImageView) findViewById(R.id.back);
		Util.log(TAG, "--onCreate()--");

		backImag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private static final int IS_SHOW = 1;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			switch (msg.what) {
			case IS_SHOW:
				iv.setImageBitmap(bitmap);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		LayoutParams ivParams = iv.getLayoutParams();
		int width = iv.getWidth();
		// Makes the image view square by copying its current width into its layout height.
		ivParams.height = width;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the image is read from disk again after returning to this
		// screen.
		getDiskBitmap(photoName);
	}

	public void onDeleted(View v) {

		// 删除手机上对应的文件
		Util.deltePhotoFile(photoName);

		finish();
	}

	/**
	 * onResume ignores the return value, and display happens through the IS_SHOW message instead.
	 * The result is null when the file is missing, when decodeFile cannot decode it, or when an
	 * exception is swallowed.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File("/mnt/sdcard/Auto eye/" + pathString);
			String path = "/mnt/sdcard/Auto eye/" + pathString;
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(path);
				handler.obtainMessage(IS_SHOW, bitmap).sendToTarget();
			}
		} catch (Exception e) {

		}
		return bitmap;
	}

}
