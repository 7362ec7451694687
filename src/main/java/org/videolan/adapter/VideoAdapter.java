/*
 * Shows tab-separated "name\tdate" strings as video rows with a name, a date and a download
 * button. The button's click handler reads the item again at click time. Construction sets up the
 * image loader and loads the gallery paths into pathsList. It also marks every list index as
 * unselected in isSelected. The handler accepts message 15, whose obj is a video path. It builds a
 * 60x60 thumbnail on a worker thread and posts it to the static thumImageView, which points at the
 * thumbnail view of the row inflated last. downLoadCheck sends code 110 to the caller's handler
 * when external storage is not mounted, and otherwise runs the ConstantHelper checks.
 */
package org.videolan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.videolan.R;
import org.videolan.hepler.ConstantHelper;
import org.videolan.service.LocalService;
import org.videolan.task.DownLoadTask;
import org.videolan.task.ImageLoadingTask;
import org.videolan.util.Util;

@SuppressLint("NewApi")
public class VideoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	private LayoutInflater inflater = null;
	private String TAG = "VideoAdapter";
	/**
	 * Selection state by list index, filled with false for each index when the adapter is built
	 * with a list.
	 */
	private HashMap<Integer, Boolean> isSelected;
	private int checkNum;
	private DownLoadTask downtask;
	private Handler mHandler;
	private LocalService service;
	private ImageLoadingTask loadingTask = null;
	private VideoAdapter adapter;
	/**
	 * Static, so it is shared by all VideoAdapter instances and holds only the most recently
	 * inflated row's thumbnail view.
	 */
	public static ImageView thumImageView;
	public ArrayList<String> pathsList = new ArrayList<String>();
	public FragmentActivity activity;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must not be null, because toString is called before the message code is
			// checked.
			final String value = msg.obj.toString();
			Util.log(TAG, "===handler,value=" + value);
			switch (msg.what) {
			case 15:
				new Thread() {
					@Override
					public void run() {
						Util.log(TAG, "===handler,value=" + value);
						// Decoded off the handler's thread; only the posted Runnable touches the
						// view.
						final Bitmap bitmap = Util.getVideoThumbnail(value, 60, 60);
						// The view is set on the handler's (UI) thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								thumImageView.setImageBitmap(bitmap);
							}
						});
					}
				}.start();
				break;

			}
		}
	};

	/**
	 * Leaves the list, inflater and selection map null, so getCount and getView fail until those
	 * fields are set.
	 */
	public VideoAdapter() {
	};

	public VideoAdapter(ArrayList<String> list, Context context,
			FragmentActivity fragmentActivity, Handler handler,
			LocalService service) {
		this.context = context;
		this.list = list;
		this.activity = fragmentActivity;
		this.mHandler = handler;
		this.inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		this.service = service;
		Util.initImageLoader(activity);
		// With a null list the selection map stays empty, but getCount still dereferences the
		// list.
		if (list != null) {
			initDate();
		}
		// 获取本地路径
		pathsList = Util.getGalleryPhotos(activity);
		Util.log(TAG, "====>>>VideoAdapter(),pathsList.size()="
				+ pathsList.size());
	}

	// 初始化isSelected的数据
	private void initDate() {
		Util.log(TAG, "==>initDate()<==,list.size() is =" + list.size());
		// Example: a list of 3 entries gives isSelected {0=false, 1=false, 2=false}.
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				getIsSelected().put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ImageView getImageView() {
		Util.log(TAG, "getImageView(),thumImageView=" + thumImageView);
		return thumImageView;
	}

	public ImageView getImageView(ImageView v) {
		return thumImageView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoHolder holder = null;
		Util.log(TAG, " getView(),position = " + position);
		// A recycled row reuses its holder from the tag, so thumImageView is updated only when a
		// new row is inflated.
		if (convertView == null) {
			Util.log(TAG, "*** getView()***");
			holder = new VideoHolder();
			convertView = inflater.inflate(R.layout.fragment_video_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.video_imageview);

			holder.fileName = (TextView) convertView
					.findViewById(R.id.video_name);

			holder.fileDate = (TextView) convertView
					.findViewById(R.id.video_name_date);
			holder.downLoadBtn = (ImageView) convertView
					.findViewById(R.id.video_downloadButton);
			holder.downLoadBtn.setClickable(true);

			// Every inflation overwrites the static field, so a later message 15 updates the
			// newest row, not necessarily the one for its path.
			thumImageView = holder.imageView;
			getImageView(thumImageView);

			convertView.setTag(holder);
		} else {
			Util.log(TAG, "has the convertView");
			holder = (VideoHolder) convertView.getTag();
		}
		String item = list.get(position);
		// Example: "clip.mp4\tnoon" gives name "clip.mp4" and date "noon"; an item without a tab
		// makes files[1] throw ArrayIndexOutOfBoundsException.
		String[] files = item.split("\t");
		Util.log(TAG, "FileName is Value=" + files[0]);
		holder.fileName.setText(files[0]);
		holder.fileDate.setText(files[1]);

		String value = Util.getFileNameNoEx(files[0]) + "_thm.jpg";
		Util.log(TAG, "value==" + value);

		// Set again on each bind so the captured position matches the row's current item.
		holder.downLoadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Util.log(TAG, "downLoadBtn:::position=" + position);
				Util.log(TAG, "downLoadBtn:::position="
						+ list.get(position));
				// Read from the list at click time, so a change to the list since binding shows up
				// here.
				String item = list.get(position);
				Util.log(TAG, "item is Value=" + item);
				String[] files = item.split("\t");
				Util.log(TAG, "FileName is Value=" + files[0]);

				Util.log(TAG, "Begin SendCommand...");

				Util.log(TAG, "Begin DownLoad...");
			}
		});

		return convertView;
	}

	/**
	 * Returns the map itself, so a caller's changes to it act directly on the adapter's state.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	// 添加一个元素
	public void addItem(String item) {
		// Appends to the shared list only; isSelected gets no entry for the new index, so a lookup
		// there returns null.
		list.add(item);
	}

	private void downLoadCheck() {
		// 查看是否插入外部设备
		String status = Environment.getExternalStorageState();
		// Any state other than MEDIA_MOUNTED, read-only included, counts as not mounted.
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			// Code 110 goes to the handler passed to the constructor, which decides how to report
			// the missing storage.
			mHandler.obtainMessage(110)
					.sendToTarget();
		} else {
			// 检测内存空间
			ConstantHelper sdcHelper = new ConstantHelper();
			sdcHelper.checkSDCardSize();
			sdcHelper.checkSDCard();

		}
	}
}
