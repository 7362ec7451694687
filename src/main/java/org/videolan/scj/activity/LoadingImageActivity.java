/*
 * Shows one saved photo with its name and offers back and delete actions. onCreate reads the photo
 * name from the "path" extra and wires the views. Each onResume decodes /mnt/sdcard/Auto eye/ plus
 * that name and posts the bitmap to handler, which puts it on iv. onWindowFocusChanged makes the
 * image area square.
 */
package org.videolan.scj.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.videolan.R;
import org.videolan.util.Util;

public class LoadingImageActivity extends Activity{
	private static final String TAG = "LocalPhotoActivity";
	private static final int IS_SHOW = 1;
	private ImageView iv;
	private String path;
	private RelativeLayout rl;
	private String photoName;
	private ImageView backImag;
	private TextView name_tv;
	
	/**
	 * Handles only what 1, the IS_SHOW code; any other code is ignored.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bitmap bmp = (Bitmap) msg.obj;
			switch (msg.what) {
			case 1:
				iv.setImageBitmap(bmp);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_image);

		path = getIntent().getStringExtra("path");
		rl = (RelativeLayout) findViewById(R.id.rl);
		name_tv = (TextView)findViewById(R.id.photo_name);
		iv = (ImageView) findViewById(R.id.iv);
		this.getIntent();
		// toString throws NullPointerException if the "path" extra is absent, so the starting
		// intent must carry it.
		photoName = getIntent().getStringExtra("path").toString();
		Util.log(TAG, "onCreate(),photoName=" + photoName);
		name_tv.setText(photoName);
		backImag = (ImageView)findViewById(R.id.back);
		Util.log(TAG, "--onCreate()--");
		backImag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadingImageActivity.this.finish();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sets the height from the measured width, e.g. 720 px wide gives 720 px high.
		iv.getLayoutParams().height = iv.getWidth();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground; the returned bitmap is ignored because
		// display goes through handler.
		getDiskBitmap(photoName);
	}

	public void onDeleted(View view){
		// Removes the file by name through Util, then closes this screen.
		Util.deltePhotoFile(photoName);
		finish();
	}
	
	/**
	 * Decodes on the calling thread. If the file is missing, nothing is posted and iv keeps its
	 * image. If decoding fails, decodeFile returns null, which is posted and clears iv. Any
	 * exception is swallowed and null is returned.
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
