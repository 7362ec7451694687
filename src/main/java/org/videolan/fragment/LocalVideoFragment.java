/*
 * Lists the .mp4 files found in a LinkDownLoad folder on external storage and lets the user play
 * or delete them. On every resume the fragment makes sure the folder exists, reads its file names,
 * keeps those ending in ".mp4" and builds a fresh LocalSwipeAdapter, whose rows show the name and
 * a thumbnail loaded in the background. Tapping a row opens a player with the file name unless
 * delete mode is on or a dialog is showing. Long-pressing a row asks for confirmation, then
 * removes the entry and its files. Delete mode is switched by the options menu and the cancel
 * button through Handler messages that flip the static isShowDeleted flag, which onStop resets.
 */
package org.videolan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.videolan.R;
import org.videolan.activity.MediaPlayActivity;
import org.videolan.activity.PlayActivity;
import org.videolan.hepler.ConstantHelper;
import org.videolan.task.ImageLoadingTask;
import org.videolan.util.Util;

@SuppressLint("NewApi")
public class LocalVideoFragment extends Fragment implements View.OnClickListener {

	private Button deletBtn, cancalBtn;

	private static final String TAG = "LocalVideoFragment";

	private LocalSwipeAdapter adapter;

	private AlertDialog dialog;

	/**
	 * Set in onAttach and used as the context for the adapter, the intents and the dialogs, so it
	 * is null before attachment.
	 */
	public FragmentActivity activity;

	private TextView local_video_error_tipsTextView;
	/** listView **/
	private ListView mListView;

	/**
	 * Bar that holds the delete and cancel buttons; its visibility decides whether the menu item
	 * or the cancel button sends a mode message.
	 */
	private RelativeLayout dltLayOut;

	/**
	 * Static, so every instance shares one delete-mode flag; while true, row taps do not start
	 * playback.
	 */
	public static boolean isShowDeleted;

	private static final int IS_SHOW_DELETED = 1;

	private static final int IS_SHOW_DELETED_CANCAL = 2;

	ConstantHelper sdcardhelper = new ConstantHelper();;

	/**
	 * Names of the .mp4 files; the adapter and both listeners work on this same list, so removing
	 * an entry and calling notifyDataSetChanged updates the rows.
	 */
	private ArrayList<String> list;

	private void findView(View v) {

		mListView = (ListView) v.findViewById(R.id.local_video_list);

		dltLayOut = (RelativeLayout) v.findViewById(R.id.dlt_layout);

		deletBtn = (Button) v.findViewById(R.id.delete_btn);

		cancalBtn = (Button) v.findViewById(R.id.cancel_btn);

		local_video_error_tipsTextView = (TextView) v
				.findViewById(R.id.local_video_error_tips);

		deletBtn.setOnClickListener(this);

		cancalBtn.setOnClickListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Util.log(TAG, "onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_local_video,
				container, false);

		findView(rootView);

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a FragmentActivity.
		this.activity = (FragmentActivity) activity;
		Util.log(TAG, "onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log(TAG, "onCreate()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.log(TAG, "onResume()");

		StringBuffer strBuffer = new StringBuffer();
		String dowloadDir = strBuffer.append(Environment
				.getExternalStorageDirectory())
				.append("/LinkDownLoad/").toString();
		Util.log(TAG, "===>>onStart():onStart=" + dowloadDir);
		// Creates the folder when missing, so the listing below can find a directory even on first
		// run.
		File file = new File(dowloadDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Runs on every resume, so files added or deleted elsewhere show up when the user returns.
		fileList();
		Util.log(TAG, "onStart()");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen ends delete mode and closes any open delete confirmation.
		isShowDeleted = false;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Add listView
	 */
	private void fileList() {

		String filelist[] = getFileNamList();
		// With no files, the method returns before initList, so no new adapter is attached and
		// only the tip text is shown.
		list = new ArrayList<String>();
		if (filelist == null || filelist.length == 0) {
			local_video_error_tipsTextView.setVisibility(View.VISIBLE);
			local_video_error_tipsTextView.setText(R.string.local_no_video);
			return;
		}
		Util.log(TAG, "filelist.length=" + filelist.length);
		for (int i = 0; i < filelist.length; i++) {
			Util.log(TAG, "settingArray=" + filelist[i]);
			// Takes the last four characters; Math.max keeps the start at zero for short names.
			// Example: "a.mp4" (length 5) gives substring(1, 5) = ".mp4" and is kept, while "ab"
			// gives "ab" and is skipped. The match is case-sensitive, so ".MP4" is skipped.
			String str = filelist[i].substring(Math.max(0, filelist[i].length() - 4),
					filelist[i].length());
			Util.log(TAG, "str=" + str);
			if (str != null && str.equals(".mp4")) {
				list.add(filelist[i]);
			}

		}

		initList(list);

	}

	/**
	 * Returns null when the path is not a directory or when anything in the try block throws; if
	 * file.list() returns null, the loop throws, the catch logs it, and null is returned.
	 */
	private String[] getFileNamList() {
		String[] filelist = null;
		Util.log(TAG, "getFileNamList()");
		try {
			String path = "/mnt/sdcard/LinkDownLoad";
			File file = new File(path);
			if (file.isDirectory()) {
				filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					Util.log(TAG, "filelist=" + filelist[i]);
					Util.log(TAG, "filelist.size=" + filelist[i].length());
					String size = sdcardhelper.FormetFileSize(filelist[i]
							.length());
					Util.log(TAG, "size=" + size);
				}
			}

		} catch (Exception e) {
			Util.log(TAG, "deletefile() Exception:" + e.getMessage());
		}

		return filelist;

	}

	/**
	 * Each call makes a new adapter, and with it an empty view cache, over the given list.
	 */
	private void initList(final ArrayList list) {
		adapter = new LocalSwipeAdapter(activity, R.layout.swipe_list_item,
				list, mListView, isShowDeleted);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Util.log(TAG, "initList(),isShowDeleted=" + isShowDeleted);
				if (dialog != null) {
					Util.log(TAG, "initList(),dialog.isShowing()="
							+ dialog.isShowing());
				}

				// Playback starts only outside delete mode and when no delete confirmation is
				// showing, so a tap while the dialog is up is ignored.
				if (!isShowDeleted) {

					if (mListView.getItemsCanFocus()) {
						mListView.clearFocus();
					}

					if (dialog == null || !dialog.isShowing()) {
						String item = (String) mListView
								.getItemAtPosition(arg2);
						item.split("\t");
						Util.log(TAG, "FileName is Value=" + item);

						// The player gets the bare file name plus a language flag and the
						// "local.video" marker.
						Intent intent = new Intent(activity,
								MediaPlayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isZH", Util.isZh());
						bundle.putString("fileName", item);
						bundle.putString("videoflag", "local.video");
						intent.putExtras(bundle);
						startActivity(intent);
					}

				}
			}

		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {

				// The name is captured now so the confirm button deletes the file shown in the
				// message even though it removes by index.
				final String fileName = list.get(arg2).toString();
				dialog = new AlertDialog.Builder(getActivity())
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.deleted_tips)
						.setMessage("  " + list.get(arg2).toString())
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Removes the row first, then deletes the files, then
										// refreshes the list.
										list.remove(arg2);
										deletFile(fileName);
										adapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {

										adapter.notifyDataSetChanged();
									}
								}).create();
				dialog.show();

				// Returns false, leaving the event unconsumed; the isShowing check in the click
				// listener keeps a following tap from starting playback.
				return false;
			}
		});

	}

	/**
	 * Swipe-list callbacks: a front-view tap opens PlayActivity under the same guards as the item
	 * click, and a dismiss removes and deletes the swiped entries.
	 */
	class listener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Util.log(TAG, "onClickFrontView()");
			if (!isShowDeleted) {

				if (mListView.getItemsCanFocus()) {
					mListView.clearFocus();
				}

				if (dialog == null || !dialog.isShowing()) {
					String item = (String) mListView
							.getItemAtPosition(position);
					item.split("\t");
					Util.log(TAG, "FileName is Value=" + item);

					Intent intent = new Intent(activity, PlayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isZH", Util.isZh());
					bundle.putString("fileName", item);
					bundle.putString("videoflag", "local.video");
					intent.putExtras(bundle);
					startActivity(intent);

				}

			}
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {

			// The positions arrive in descending order, so removing a higher index first leaves
			// the lower indices still valid.
			for (int position : reverseSortedPositions) {
				String value = list.get(position).toString();
				list.remove(position);
				deletFile(value);
			}

			adapter.notifyDataSetChanged();
			Util.log(TAG, "onDismiss()");
		}

	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// IS_SHOW_DELETED turns delete mode on and invalidates the adapter;
			// IS_SHOW_DELETED_CANCAL turns it off and refreshes. Other codes are ignored.
			switch (msg.what) {
			case IS_SHOW_DELETED:
				isShowDeleted = true;
				Util.log(TAG, "======IS_SHOW_DELETED");
				if (adapter != null) {
					adapter.notifyDataSetInvalidated();
				}
				break;
			case IS_SHOW_DELETED_CANCAL:
				isShowDeleted = false;
				Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Deletes two files under Util.getThumPath(): the given name and a ".txt" file with the same
	 * base name. Example: "clip.mp4" removes "clip.mp4" and "clip.txt" there. A null name does
	 * nothing, and results of delete() are not checked.
	 */
	public void deletFile(String fileName) {

		Util.log(TAG, "deletFile(),fileName=" + fileName);

		if (fileName != null) {
			StringBuffer sb = new StringBuffer();
			final String deletFile = sb.append(Util.getThumPath())
					.append(fileName).toString();
			Util.log(TAG, "deletFile(),deletFile=" + deletFile);
			File file = new File(deletFile);
			file.delete();

			String txtFileName = Util.getFileNameNoEx(fileName) + ".txt";
			StringBuffer sbBuffer = new StringBuffer();
			final String deletTxtFile = sbBuffer.append(Util.getThumPath())
					.append(txtFileName).toString();
			File textFile = new File(deletTxtFile);
			textFile.delete();
		}

	}

	public class LocalSwipeAdapter extends ArrayAdapter<String> {

		private static final String tag = "LocalSwipeAdapter";

		/**
		 * Used only as a holder for the delete-mode value passed in at construction; later flag
		 * changes reach rows through notify calls, not this field.
		 */
		private String value = null;

		private LayoutInflater mInflater;

		private Context context;

		private List<String> objects;

		private TypedArray iconsTypeArray;

		private ImageLoadingTask loadingTask = null;

		private ListView mSwipeListView;

		private boolean isDeleted;

		public LocalSwipeAdapter(Context context, int textViewResourceId,
				List<String> objects, ListView mSwipeListView, boolean isDeleted) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.objects = objects;
			this.mSwipeListView = mSwipeListView;
			this.isDeleted = isDeleted;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * View cache keyed by file name; since names in one folder are unique, each entry maps to
		 * one row view for this adapter's lifetime.
		 */
		HashMap<String, View> lmap = new HashMap<String, View>();

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			Util.log(tag, "================================convertView="
					+ convertView);
			ViewHolder holder;
			// Each video inflates its view and starts its thumbnail task only once; later calls
			// reuse the cached view, so a video keeps its own thumbnail when rows shift.
			if (lmap.get(getItem(position)) == null) {
				// The passed convertView is never reused; rows come only from this cache or a
				// fresh inflate.
				convertView = mInflater.inflate(R.layout.swipe_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.thumbnailView = (ImageView) convertView
						.findViewById(R.id.video_thumbnail);
				holder.mFrontText = (TextView) convertView
						.findViewById(R.id.list_item_text);

				String item = getItem(position);
				loadingTask = new ImageLoadingTask(holder.thumbnailView, item,
						context);
				loadingTask.execute(holder.thumbnailView);
				lmap.put(getItem(position), convertView);
				convertView.setTag(holder);
			} else {
				convertView = lmap.get(getItem(position));
				holder = (ViewHolder) convertView.getTag();

			}

			String item = getItem(position);
			// The label is set on every call, cached or new, so it always matches the item at this
			// position.
			holder.mFrontText.setText(item);

			Util.log(tag, "===========item=" + item);

			return convertView;
		}

		/**
		 * Only mFrontText and thumbnailView are filled in by getView.
		 */
		class ViewHolder {
			TextView mFrontText;
			TextView mBackEdit;
			TextView mBackDelete;
			ImageView thumbnailView;
			ImageView downLoadView;
			LinearLayout backLayout;
			LinearLayout radiolayout;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_selected:
			// The mode message is sent only when the bar is hidden, so repeated menu picks do not
			// resend it; the toast shows every time.
			if (!dltLayOut.isShown()) {
				dltLayOut.setVisibility(View.VISIBLE);
				handler.obtainMessage(IS_SHOW_DELETED).sendToTarget();
			}
			Toast.makeText(activity, "Select all", Toast.LENGTH_SHORT).show();
			break;
		}
		// The menu item is handled here, and the parent's result is still returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			Util.log(TAG, "====>Cancel");
			// Cancel acts only while the bar is visible: it leaves delete mode and hides the bar.
			if (dltLayOut.isShown()) {
				handler.obtainMessage(IS_SHOW_DELETED_CANCAL).sendToTarget();
				dltLayOut.setVisibility(View.GONE);
			}
			break;
		case R.id.delete_btn:
			Util.log(TAG, "====>Delete");
			// This local progress dialog is separate from the field dialog, so onStop does not
			// dismiss it; it is cancelable and no files are deleted in this branch.
			final ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setMessage("Please wait while loading...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.show();
			break;
		}
	}

}
