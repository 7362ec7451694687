/*
 * Shows the paths in pathList as a thumbnail grid and lets the user select and remove entries. Two
 * grids share the screen, and isEdit records which one is visible: gridView_view for browsing,
 * gridView_check for selecting. MyOpenWork builds both adapters behind a progress dialog, then
 * messages myHandler, which attaches them and their click listeners. The edit button's second
 * press removes the selected paths and, if any were selected, reruns that task.
 */
package org.videolan.view.gridview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.videolan.R;

/**
 * 图片列表
 */
public class MainActivity extends Activity {
	private ImageLocalAdapter ia_check;
	private ImageViewAdapter ia_view;
	private GridView gridView_check;
	private GridView gridView_view;
	private Button btnEditButton;
	private Button btnCancelButton;
	/**
	 * False while gridView_view is shown and true while gridView_check is shown. Both buttons and
	 * the back key branch on it and flip it.
	 */
	private boolean isEdit = false;
	private ArrayList<String> pathList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_image_layout);
		initData();
		gridView_check = (GridView) findViewById(R.id.gridview_check);
		gridView_view = (GridView) findViewById(R.id.gridview_view);
		btnEditButton = (Button) findViewById(R.id.imageview_btnEdit);
		btnCancelButton = (Button) findViewById(R.id.imageview_btnCancel);
		
		// The adapters are built asynchronously and reach the grids only when the task's message
		// is handled by myHandler.
		new MyOpenWork().execute();
		
		btnEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdit == false) {
					btnEditButton.setText("\u027e\ufffd\ufffd");
					btnCancelButton.setText("\u0221\ufffd\ufffd");
					gridView_check.setVisibility(View.VISIBLE);
					gridView_view.setVisibility(View.GONE);
					isEdit = true;
				} else {
					// Selected paths come back in the order they were picked. Each one is removed
					// from pathList by value, so a path listed twice loses only its first
					// occurrence.
					List<String> tempList = ia_check.getNameList();
					// With nothing selected, pathList and both adapters stay as they are and only
					// the mode switches back.
					if(tempList.size()>0){
						StringBuffer sbBuffer=new StringBuffer();
						sbBuffer.append("\ufffd\ufffd\ufffd\ufffd\u027e\ufffd\ufffd\n");
						for(int i=0;i<tempList.size();i++){
							pathList.remove(tempList.get(i));
							sbBuffer.append(tempList.get(i)).append("\n");
						}
						Toast.makeText(MainActivity.this,sbBuffer.toString(), Toast.LENGTH_LONG).show();
						// The adapters are rebuilt because their thumbnail lists were sized from
						// pathList before the removals.
						new MyOpenWork().execute();
					}
					btnEditButton.setText("\ufffd\u0f2d");
					btnCancelButton.setText("\ufffd\ufffd\ufffd\ufffd");
					gridView_check.setVisibility(View.GONE);
					gridView_view.setVisibility(View.VISIBLE);
					isEdit = false;
				}
			}
		});
		btnCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdit == false) {
					finish();
				} else {
					btnEditButton.setText("\ufffd\u0f2d");
					btnCancelButton.setText("\ufffd\ufffd\ufffd\ufffd");
					// Leaving edit mode without deleting: ia_check is replaced by a new adapter
					// over the unchanged pathList, with an empty selection.
					ia_check = new ImageLocalAdapter(MainActivity.this,pathList);
					ia_check.notifyDataSetChanged();
					gridView_check.setVisibility(View.GONE);
					gridView_view.setVisibility(View.VISIBLE);
					isEdit = false;
				}
			}
		});
	}

	void initData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEdit == false) {
				finish();
			} else {
				btnEditButton.setText("\ufffd\u0f2d");
				btnCancelButton.setText("\ufffd\ufffd\ufffd\ufffd");
				ia_check = new ImageLocalAdapter(MainActivity.this,
						pathList);
				ia_check.notifyDataSetChanged();

				gridView_check.setVisibility(View.GONE);
				gridView_view.setVisibility(View.VISIBLE);
				isEdit = false;
			}

		}
		// Returns false for every key, without calling the superclass.
		return false;
	}

	byte[] bitmapToBytes(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, os);
		byte[] bs = os.toByteArray();
		return bs;
	}

	/**
	 * Bound to the looper of the thread that constructs the activity. The message content is
	 * ignored; any message attaches whatever ia_check and ia_view currently hold and re-registers
	 * both item listeners.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			gridView_check.setAdapter(ia_check);
			gridView_view.setAdapter(ia_view);

			gridView_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Toggles the selection in the adapter that ia_check refers to at the moment
					// of the click.
					ia_check.changeState(position);
				}
			});
			gridView_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Toast.makeText(MainActivity.this,
							"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01e3\ufffd" + pathList.get(position),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	/**
	 * onPreExecute opens a dialog on the UI thread, doInBackground builds both adapters, and
	 * onPostExecute closes the dialog and hands off to myHandler. The Boolean result is always
	 * true and is never inspected.
	 */
	class MyOpenWork extends AsyncTask<String, String, Boolean> {
		ProgressDialog dialog;
		@Override
		protected Boolean doInBackground(String... arg0) {
			// Thumbnail decoding happens inside these constructors, which is the slow work kept
			// off the UI thread here.
			ia_check = new ImageLocalAdapter(MainActivity.this,pathList);
			ia_view = new ImageViewAdapter(MainActivity.this,pathList);
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setMessage("\ufffd\ufffd\u02bc\ufffd\ufffd\u037c\u01ac,\ufffd\ufffd\ufffd\u053a\ufffd...");
			// Touches outside the dialog do not dismiss it; onPostExecute dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			myHandler.sendEmptyMessage(0);
		}

	}
}
