/*
 * Shows the gallery photos from Util.getGalleryPhotos in two stacked grids, one for viewing and
 * one for picking, and the edit button switches between them. initView loads pathList first.
 * MyOpenWork then builds both adapters over it and posts to myHandler, which attaches the adapters
 * and click listeners. A second edit press removes the picked paths from pathList and runs
 * MyOpenWork again, while cancel or the back key leaves edit mode with a fresh, unpicked check
 * adapter.
 */
package org.videolan.fragment;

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
 * 图片视图
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class PhotosFragment extends Fragment {
	
	private static final String TAG = "PhotosFragment";
	private GridView gridView_check;
	private GridView gridView_view;
	private ImageLocalAdapter ia_check;
	private ImageViewAdapter ia_view;
	private Button btnEditButton;
	private Button btnCancelButton;
	private boolean isEdit = false;
	public FragmentActivity activity;
	// Set only by the one-argument constructor; when the framework recreates the fragment through
	// the empty constructor it stays null. In this class it is only logged.
	private LocalService service;
	private ArrayList<String> pathList;
	
	public PhotosFragment() {
	}

	public PhotosFragment(LocalService service) {
		this.service = service;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// initData reads activity, so this assignment has to happen before onCreateView.
		this.activity = (FragmentActivity) activity;
		Util.log(TAG, "===>>onAttach(),service=" + service);
		Util.initImageLoader(this.activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_image_layout, container, false);
		initView(rootView);
		return rootView;
	}

	// initData must run before MyOpenWork because both adapters are built over pathList.
	public void initView(View v) {
		// 首先要去取得所有图片
		initData();
		gridView_check = (GridView) v.findViewById(R.id.gridview_check);
		gridView_view = (GridView) v.findViewById(R.id.gridview_view);
		btnEditButton = (Button) v.findViewById(R.id.imageview_btnEdit);
		btnCancelButton = (Button) v.findViewById(R.id.imageview_btnCancel);

		new MyOpenWork().execute();
		// 绑定编辑按钮动作
		btnEditButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first press shows the selectable grid, and the second press applies the
				// selection.
				if (isEdit == false) {
					btnEditButton.setText("\u027e\ufffd\ufffd");
					btnCancelButton.setText("\u0221\ufffd\ufffd");
					gridView_check.setVisibility(View.VISIBLE);
					gridView_view.setVisibility(View.GONE);
					isEdit = true;
				} else {
					List<String> tempList = ia_check.getNameList();
					// 选中的文件名都在此处，循环从列表中移除
					if (tempList.size() > 0) {
						StringBuffer sbBuffer = new StringBuffer();
						sbBuffer.append("\ufffd\ufffd\ufffd\ufffd\u027e\ufffd\ufffd\n");
						for (int i = 0; i < tempList.size(); i++) {
							// remove(Object) drops the first equal path, so each picked name
							// removes one entry.
							pathList.remove(tempList.get(i));
							sbBuffer.append(tempList.get(i)).append("\n");
						}
						Toast.makeText(activity, sbBuffer.toString(), Toast.LENGTH_LONG).show();
						// 重新读取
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
		// 绑定取消按钮动作
		btnCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Outside edit mode, cancel closes the host activity; in edit mode, a new check
				// adapter over the current pathList discards the picks.
				if (isEdit == false) {
					activity.finish();
				} else {
					btnEditButton.setText("\ufffd\u0f2d");
					btnCancelButton.setText("\ufffd\ufffd\ufffd\ufffd");
					ia_check = new ImageLocalAdapter(activity, pathList);
					gridView_check.setAdapter(ia_check);
					gridView_check.setVisibility(View.GONE);
					gridView_view.setVisibility(View.VISIBLE);
					isEdit = false;
				}
			}
		});
	}

	/**
	 * 从相册取得所有图片
	 */
	void initData() {
		// The empty list is replaced at once by the gallery result.
		pathList = new ArrayList<String>();
		pathList = Util.getGalleryPhotos(activity);
		Util.log(TAG, "=====loadImage(),pathList.size=" + pathList.size());
	}

	// Not a Fragment callback, so it acts only if the host forwards key events; it returns false
	// in every case, leaving the key unconsumed.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEdit == false) {
				activity.finish();
			} else {
				btnEditButton.setText("\ufffd\u0f2d");
				btnCancelButton.setText("\ufffd\ufffd\ufffd\ufffd");
				ia_check = new ImageLocalAdapter(activity, pathList);
				ia_check.notifyDataSetChanged();
				gridView_check.setVisibility(View.GONE);
				gridView_view.setVisibility(View.VISIBLE);
				isEdit = false;
			}
		}
		return false;
	}

	// Returns null for a null bitmap, otherwise PNG bytes; PNG is lossless, so the quality value
	// 100 has no effect.
	byte[] bitmapToBytes(Bitmap bm) {
		byte[] bs;
		if (bm == null) {
			bs = null;
		} else {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, os);
			bs = os.toByteArray();
		}
		return bs;
	}

	// Builds both adapters in doInBackground and leaves all view work to myHandler, which
	// onPostExecute signals with message 0.
	class MyOpenWork extends AsyncTask<String, String, Boolean> {
		
		ProgressDialog dialog;

		@Override
		protected Boolean doInBackground(String... arg0) {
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
			myHandler.sendEmptyMessage(0);
		}
	}

	Handler myHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// Re-sets both adapters and listeners each time MyOpenWork finishes, so the grids
			// reflect the current pathList.
			gridView_check.setAdapter(ia_check);
			gridView_view.setAdapter(ia_view);
			gridView_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Toggles the picked state of the tapped cell, which getNameList later reports
					// when edit is pressed again.
					ia_check.changeState(position);
				}
			});
			gridView_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// position传的是第几幅图（position=0:表示第一幅图）
					Toast.makeText(activity, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01e3\ufffd" + pathList.get(position), Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
}
