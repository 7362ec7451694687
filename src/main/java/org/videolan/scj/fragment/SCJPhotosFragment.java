/*
 * Shows gallery photos in two grids built from one path list: a browse grid and a selection grid
 * used in edit mode. initData loads the paths, MyOpenWork builds both adapters in the background,
 * then posts to myHandler, which attaches them and their click listeners on the UI thread. The
 * edit button switches between the grids; leaving edit mode with selections removes those paths
 * from pathList and rebuilds the adapters. Cancel or back in edit mode only returns to the browse
 * grid, and outside edit mode they finish the host activity.
 */
package org.videolan.scj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.videolan.R;
import org.videolan.service.LocalService;
import org.videolan.util.Util;
import org.videolan.view.gridview.ImageLocalAdapter;
import org.videolan.view.gridview.ImageViewAdapter;

/**
 * 本地图片
 */
@SuppressLint({"NewApi" ,"ValidFragment"})
public class SCJPhotosFragment extends Fragment {
	private static final String TAG = "PhotosFragment";
	// Set in onAttach; initData and both adapters need it, so they can only run after attach.
	public FragmentActivity activity;

	// Shared by both adapters and by the delete step; removed paths show only after the adapters
	// are rebuilt.
	private ArrayList<String> pathList;
	private ImageLocalAdapter ia_check; // 选择相片
	private ImageViewAdapter ia_view; // 浏览相片
	private GridView gridView_check;
	private GridView gridView_view;
	private Button btnEditButton, btnCancelButton;
	private boolean isEdit = false;

	// Assigned only by the one-argument constructor; the empty constructor leaves it null.
	private LocalService service;

	public SCJPhotosFragment() {
	}

	// When the system recreates a fragment it calls the empty constructor, so service is null in
	// that case.
	public SCJPhotosFragment(LocalService service) {
		this.service = service;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;

		Util.log(TAG, "===>>onAttach(),service=" + service);

		// The image loader is set up on attach, before any adapter can draw.
		Util.initImageLoader(this.activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_image_layout,
				container, false);
		initView(rootView);
		return rootView;
	}

	public void initView(View v) {
		// Has to run first, because MyOpenWork builds the adapters from pathList.
		initData();
		gridView_check = (GridView) v.findViewById(R.id.gridview_check);
		gridView_view = (GridView) v.findViewById(R.id.gridview_view);
		btnEditButton = (Button) v.findViewById(R.id.imageview_btnEdit);
		btnCancelButton = (Button) v.findViewById(R.id.imageview_btnCancel);

		// Both grids stay without adapters until myHandler handles the posted message.
		new MyOpenWork().execute();

		btnEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isEdit) {
					btnEditButton.setText("\u027e\ufffd\ufffd");
					btnCancelButton.setText("\u0221\ufffd\ufffd");
					gridView_check.setVisibility(View.VISIBLE);
					gridView_view.setVisibility(View.GONE);
					isEdit = true;
				} else {
					// Each selected name is removed from pathList by value, which drops only its
					// first matching entry.
					List<String> tempList = ia_check.getNameList();
					if (tempList.size() > 0) {
						StringBuffer sbBuffer = new StringBuffer();
						sbBuffer.append("\ufffd\ufffd\ufffd\ufffd\u027e\ufffd\ufffd\n");
						for (int i = 0; i < tempList.size(); i++) {
							pathList.remove(tempList.get(i));
							sbBuffer.append(tempList.get(i)).append("\n");
						}
						Toast.makeText(activity, sbBuffer.toString(),
								Toast.LENGTH_LONG).show();
						// Rebuilds both adapters so the grids no longer show the removed paths.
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
				if (!isEdit) {
					activity.finish();
				} else {
					btnEditButton.setText("\ufffd\u0f2d");
					btnCancelButton.setText("\ufffd\ufffd\ufffd\ufffd");
					// A fresh adapter discards the current selection.
					ia_check = new ImageLocalAdapter(activity, pathList);
					gridView_check.setAdapter(ia_check);
					ia_check.notifyDataSetChanged();
					gridView_check.setVisibility(View.GONE);
					gridView_view.setVisibility(View.VISIBLE);
					isEdit = false;
				}
			}
		});

	}

	// A Handler made without a looper binds to the thread that creates the fragment, so this code
	// runs on that thread.
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			gridView_check.setAdapter(ia_check);
			gridView_view.setAdapter(ia_view);

			gridView_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Flips the selected state of the photo at this grid position.
					ia_check.changeState(position);
				}
			});

			gridView_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Shows the tapped path in a short toast; the grid position indexes pathList
					// directly.
					Toast.makeText(activity,
							"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01e3\ufffd" + pathList.get(position),
							Toast.LENGTH_SHORT).show();
				}
			});
		};
	};

	// 查询本地图片
	void initData() {
		pathList = new ArrayList<String>();
		// The empty list created above is replaced by the result of Util.getGalleryPhotos.
		pathList = Util.getGalleryPhotos(activity);
		Util.log(TAG, "=====loadImage(),pathList.size=" + pathList.size());
	}

	// It is not a Fragment callback, so it acts only when a host forwards key events to it. Every
	// path returns false, so the event is reported as unhandled.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!isEdit) {
				activity.finish();
			} else {
				btnEditButton.setText("\ufffd\u0f2d");
				btnCancelButton.setText("\ufffd\ufffd\ufffd\ufffd");
				// A new adapter drops any current selection.
				ia_check = new ImageLocalAdapter(activity, pathList);
				ia_check.notifyDataSetChanged();
				gridView_check.setVisibility(View.GONE);
				gridView_view.setVisibility(View.VISIBLE);
				isEdit = false;
			}
			break;

		}
		return false;
	}

	// Null in gives null out; PNG is lossless, so the quality value of 100 has no effect.
	byte[] bitmapToBytes(Bitmap bm) {
		byte[] bs = null;
		if (bm == null) {
			bs = null;
		} else {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, os);
			bs = os.toByteArray();
		}
		return bs;
	}

	/**
	 * 
	 * 图片 异步加载
	 * 
	 */
	class MyOpenWork extends AsyncTask<String, String, Boolean> {

		ProgressDialog dialog;

		@Override
		protected Boolean doInBackground(String... params) {

			ia_check = new ImageLocalAdapter(activity, pathList);
			ia_view = new ImageViewAdapter(activity, pathList);

			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The empty message makes myHandler attach the new adapters to the grids.
			myHandler.sendEmptyMessage(0);
		}

	}

}
