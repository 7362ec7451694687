/*
 * Shows a grid of photo thumbnails listed by a remote service, with a selection mode for deleting.
 * onCreate registers a broadcast receiver whose list and error actions are turned into GET_DATA or
 * ERROR_CODE messages on the fragment handler. GET_DATA keeps only names ending in ".jpg" through
 * getPhotoList, which builds an ImageAdapter and attaches it to the grid. The adapter requests
 * thumbnails from an AsyncImageLoader that is given adapterHandler, and message 100 there ends
 * loading. The shared fields isShowDeleted (-1 at start, 1 selecting, 0 normal) and longClick
 * decide how every cell looks and reacts to taps.
 */
package org.videolan.scj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.videolan.R;
import org.videolan.activity.LoadingPhotoActivity;
import org.videolan.hepler.DialogHepler;
import org.videolan.parse.ProtocolParse;
import org.videolan.service.LocalService;
import org.videolan.task.AsyncImageLoader;
import org.videolan.task.DownPhotoLoadTask;
import org.videolan.util.Util;

/**
 * 相册界面
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class SCJPhotosFragments extends Fragment implements View.OnClickListener {
	private static final String TAG = "PhotosFragments";
	// The two mode messages only set isShowDeleted and refresh the adapter; each cell is then
	// redrawn in getView according to that value.
	private static final int IS_SHOW_DELETED = 1; // 显示checkBox按钮
	private static final int IS_SHOW_DELETED_CANCAL = 2; // 不显示checkBox按钮
	private static final int GET_DATA = 10;
	private static final int ERROR_CODE = 11;
	public FragmentActivity activity;
	private GridView gridView;
	// Static, so every instance shares one service; the no-argument constructor keeps whatever the
	// last constructor call stored here.
	public static LocalService service;
	private List dataList = new ArrayList();
	private ArrayList<String> photoNameList = new ArrayList<String>();
	private DownPhotoLoadTask download ;
	private LinearLayout loadingLyt;
	// -1 until the menu or cancel button first switches mode; while it stays -1, getView leaves
	// the checkbox visibility as inflated.
	public int isShowDeleted = -1;
	private ProgressDialog dialog ;
	// Set by a long press on a thumbnail and cleared by the cancel button and onStop; while true,
	// a tap checks the cell instead of opening the photo.
	public boolean longClick = false;
	private RelativeLayout dltLayOut;
	private Button deleteBtn, cancelBtn;
	private FrameLayout checkLayout;
	private CheckBox checkBoxBtn;
	private DialogHepler dialogHepler;
	private TextView errorTextView;
	private ArrayList<String> pathList;

	public SCJPhotosFragments() {
	}

	public SCJPhotosFragments(LocalService service) {
		SCJPhotosFragments.service = service;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity or this cast throws; onCreate and the handler rely
		// on this field, and onAttach runs before both.
		this.activity = (FragmentActivity) activity;
		Util.log(TAG, "===>>onAttach(),service="+service);
		Util.initImageLoader(this.activity);// 初始化单例模式的ImageLoader.为配置了属性的image不需要单独配置
	}

	/**
	 * 在onCreate方法中 注册接收
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		Util.log(TAG, "onCreate()");
		// Each action added here must also be matched in mReceiver.onReceive; unmatched actions
		// are received and ignored.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("command.ls.video");    // 文件列出命令
		myIntentFilter.addAction("socket.host.error");   // badip uri未找到错误
		myIntentFilter.addAction("wifi_respone.code");   // 302 代表没连有线或无线
		myIntentFilter.addAction("servce.data.error");   // 接受Service数据报错
		myIntentFilter.addAction("file.download.start");
		
		// Paired with unregisterReceiver in onDestroy; registering here instead of in onCreateView
		// keeps one registration per fragment instance.
		activity.registerReceiver(mReceiver, myIntentFilter);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no service nothing is requested and the loading layout stays visible until a
		// broadcast arrives.
		if(SCJPhotosFragments.service!=null){
			try {
				// When a token exists the list is requested and arrives later as a
				// "command.ls.video" broadcast; otherwise the list held so far is replayed through
				// GET_DATA.
				if(ProtocolParse.token_number >= 0){
					try {
						SCJPhotosFragments.service.getFileList(1282);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// The message is handled only after onCreateView has returned, so the views
					// looked up below are already assigned; an empty list makes getPhotoList
					// return null and the error tip is shown.
					handler.obtainMessage(GET_DATA,dataList).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		View rootView = inflater.inflate(R.layout.fragment_photos, container,
				false);
		loadingLyt = (LinearLayout) rootView.findViewById(R.id.photoloadlayout);
		dltLayOut = (RelativeLayout) rootView
				.findViewById(R.id.dlt_layout_photo);
		gridView = (GridView)rootView.findViewById(R.id.photo_grid_view);
		deleteBtn = (Button) rootView.findViewById(R.id.delete_btn);
		cancelBtn = (Button) rootView.findViewById(R.id.cancel_btn);
		errorTextView = (TextView) rootView.findViewById(R.id.photo_error_tips);
		deleteBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		activity.getMenuInflater().inflate(R.layout.meun_item, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_selected:
			// Checked so that choosing the item again while the delete bar is showing does not
			// send a second IS_SHOW_DELETED.
			if (!dltLayOut.isShown()) {
				dltLayOut.setVisibility(View.VISIBLE);
				handler.obtainMessage(IS_SHOW_DELETED).sendToTarget();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 点击取消或删除按钮
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			if (dltLayOut.isShown()) {
				// The delete bar is hidden and checkboxes turned off only if the bar is visible,
				// but longClick is cleared in either case.
				dltLayOut.setVisibility(View.GONE);
				handler.obtainMessage(IS_SHOW_DELETED_CANCAL).sendToTarget();
			}
			SCJPhotosFragments.this.longClick = false;
			break;
		case R.id.delete_btn:
			Util.log(TAG, "Delete selected photos");
			// The dialog receives the fragment handler; the meaning of the 16 passed to it is
			// defined inside DialogHepler.
			dialogHepler = new DialogHepler(this.activity, 16, handler);
			dialogHepler.show(this.activity.getSupportFragmentManager(), "TAG");
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			Util.log(TAG, "onDismiss()");
			
			break;
		}
	}

	private void dltImage(ArrayList<String> fileName) {
		if(fileName!=null){
			fileName.size();
		}
	}

	/**
	 * 此方法为删除本地图片缓存
	 */
	public void deletFile(String fileName) {
		// A null name is ignored; the name is appended directly to Util.getThumPath() with no
		// separator added, and the result of delete is not checked.
		if (fileName != null) {
			StringBuffer sb = new StringBuffer();
			String filePath = sb.append(Util.getThumPath()).append(fileName).toString();
			Util.log(TAG, "deletFile(),deletFile="+filePath);
			File file = new File(filePath);
			file.delete();
		}
	}
	

	/**
	 * 在onDestroy方法中 注销接收
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset so that a new view built later starts with checkboxes in their inflated state.
		isShowDeleted = -1;
		Util.log(TAG, "onDestroy()");
		activity.unregisterReceiver(mReceiver);
		// A progress dialog still shown by GET_DATA would otherwise outlive the fragment's
		// activity.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object obj = msg.obj;
			Util.log(TAG, " handler message = "+obj);
			switch (msg.what) {
			case IS_SHOW_DELETED: // 显示复选框
				isShowDeleted = 1;
				Util.log(TAG, "======IS_SHOW_DELETED");
				if (adapter != null) {
					// Invalidating rebinds every visible cell, so getView shows and checks each
					// checkbox now that isShowDeleted is 1.
					adapter.notifyDataSetInvalidated();
				}

				break;

			case IS_SHOW_DELETED_CANCAL:// 隐藏复选框
				isShowDeleted = 0;
				Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
				
			case 18: // 更新grideView
				// Redraws the grid from the adapter set up by getPhotoList.
				adapter.notifyDataSetChanged();
				break;
			case GET_DATA: // 获取服务器返回的图片名称
				// obj is the raw list from the service; the filtered list replaces photoNameList,
				// and null here means the received list was empty.
				photoNameList = getPhotoList((ArrayList<String>) obj);
				if(photoNameList != null && photoNameList.size() != 0){
					if (dialog != null) {
						dialog.dismiss();
					}
					// The indeterminate, non-cancelable dialog stays up until adapterHandler
					// receives message 100 or the fragment is destroyed; any earlier one is
					// dismissed first so only one is showing.
					dialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.cmd_loading), true, false);
					loadingLyt.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}else{
					loadingLyt.setVisibility(View.GONE);
					errorTextView.setVisibility(View.VISIBLE);
					errorTextView.setText(R.string.video_data_tips);
				}
				break;
			case 8:
				Util.log(TAG, " Deletedddddddddddddddddddddddddddddd");
				Util.log(TAG, "allCheckBoxList.size()="+allCheckBoxList.size());
				Util.log(TAG, "allCheckMap.size="+allCheckMap.size());
				break;
			case ERROR_CODE:
				loadingLyt.setVisibility(View.GONE);
				tips();
				break;
			}
		
		}
	};

	/**
	 * 从文件列表中取出.jpg图片名称并创建适配器
	 */
	private ArrayList getPhotoList(ArrayList<String> infos) {
			// Every call creates a new adapter and resets the grid's listeners, so a repeated list
			// replaces the earlier grid contents.
			ArrayList<String> photoList = new ArrayList<String>();
			Util.log(TAG, "getPhotoList(),All.size()="+infos.size());
			if(infos.size() != 0){
					for (int i = 0; i < infos.size(); i++) {
						String[] strArray = infos.get(i).toString().split("\t");
							  // Math.max keeps the start index at zero for names shorter than four
							  // characters, e.g. "a.jpg\t1024" gives first field "a.jpg" and
							  // suffix ".jpg", while "ab" yields "ab" and is skipped; the match is
							  // case-sensitive, so ".JPG" is skipped too.
							  String format = strArray[0].substring(Math.max(0, strArray[0].length()-4), strArray[0].length());								
							if(format.equals(".jpg")){
								String[] photoName = infos.get(i).split("\t");
								Util.log(TAG, "fileList(),photoName[0]="+photoName[0]);
								photoList.add(photoName[0]);
							}
					}
			}else{
				Util.log(TAG, "getPhotoList(),dataList.size is 0_0 !!");
				return null;
			}
			Util.log(TAG, "getPhotoList(),photoList.size()="+photoList.size());
			adapter = new ImageAdapter(activity, handler , photoList);
			gridView.setAdapter(adapter);
			// 设置Item选中颜色为透明
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					adapter.chiceState(position);
				}
			});
			gridView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					Util.log(TAG, "*************************************************");
					// Returning false leaves the long press unconsumed; each cell's ImageView sets
					// its own long-click listener in getView.
					return false;
				}
			});
		return photoList;
	}

	// Works on the fragment-level checkLayout and checkBoxBtn, which getView sets from the last
	// inflated cell, so getView must have run at least once first; with isShowDeleted at -1
	// nothing changes.
	public void refreshAllSelected() {
		if (isShowDeleted == 1) {
			Util.log(TAG, "isDeleted==true");
			checkLayout.setVisibility(View.VISIBLE);
			checkBoxBtn.setVisibility(View.VISIBLE);
			checkBoxBtn.setChecked(true);
			// Stores a reference to the adapter's own list, so later changes made through addAll
			// are seen through pathList.
			pathList = adapter.pathsList;
		} else if (isShowDeleted == 0) {
			Util.log(TAG, "isDeleted==false");
			checkLayout.setVisibility(View.GONE);
			checkBoxBtn.setVisibility(View.GONE);
			checkBoxBtn.setChecked(false);
		}
	}

	public void oncheckListener() {
		// Attaches only a logging listener, and only to the checkbox of the last inflated cell.
		checkBoxBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton btn,
							boolean isChecked) {
						Util.log(TAG, "isChecked=" + isChecked);
						Util.log(TAG, "btn=" + btn.getText().toString());
					}
				});
	}

	// Binds photo names to grid cells and starts thumbnail loads; photoList is the list given by
	// getPhotoList, and map links each name to the ImageView last bound for it.
	public class ImageAdapter extends BaseAdapter {
		private static final String tag = "ImageAdapter";
		/**
		 * Name-to-view map filled in getView; adapterHandler compares its size with nameList and
		 * looks up targets here when bitmaps arrive.
		 */
		private HashMap<String, ImageView> map = new HashMap<String, ImageView>();
		private ArrayList<String> selectList = new ArrayList<String>();
		public ArrayList<String> pathsList = new ArrayList<String>();		
		private LayoutInflater infalter;
		private Handler mHander;
		private ArrayList<String> photoList = new ArrayList<String>();
		private AsyncImageLoader asyncImageLoader;
		private int index;
		/**
		 * Becomes true on message 100; after that getView no longer starts thumbnail loads.
		 */
		private boolean isDownLoadOver = false;
		/**
		 * These codes, plus the literal 100, are the message types adapterHandler switches on.
		 */
		private static final int PHOTO_LOADING = 1;
		private static final int PHOTO_LOADING_START = 2;
		private static final int PHOTO_LOADING_OVER = 3;

		private ImageView iv; // 传给图片加载器的 imageview
		private boolean isLoadOver = false;// 判断图片是否加载完毕
		private ArrayList nameList = new ArrayList();// 图片列表

		public ImageAdapter(Context c, Handler handler,ArrayList<String> photoNameList) {
			infalter = LayoutInflater.from(c);
			mHander = handler;
			photoList = photoNameList;

			// adapterHandler is an instance initializer field, so it already exists when this
			// constructor passes it to the loader.
			asyncImageLoader = new AsyncImageLoader(adapterHandler, SCJPhotosFragments.service);

		}

		public void chiceState(int position) {
		}
		

		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public String getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces the contents of pathsList in place, keeping the same list object that pathList
		 * may point to, then redraws.
		 */
		public void addAll(ArrayList<String> paths) {
			pathsList.clear();
			pathsList.addAll(paths);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// A new cell inflates item_image and caches its views in a ViewHolder; a recycled cell
			// reuses its cached holder.
			if (convertView == null) {
				Util.log("ImageAdapter", "if (convertView == null)");
				convertView = infalter.inflate(R.layout.item_image, null);
				holder = new ViewHolder();
				holder.checkLayout = (FrameLayout) convertView.findViewById(R.id.check_layout);
				holder.fileNameTextView = (TextView) convertView.findViewById(R.id.image_name);
				holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
				holder.checkBoxBtn = (CheckBox) convertView.findViewById(R.id.checkBoxBtn);
				
					// The fragment-level fields always end up pointing at the most recently
					// inflated cell, which refreshAllSelected and getViewShow then use.
					checkBoxBtn = holder.checkBoxBtn;
					checkLayout = holder.checkLayout;
				convertView.setTag(holder);

			} else {
				Util.log("ImageAdapter", "holder = (ViewHolder) convertView.getTag()");
				holder = (ViewHolder) convertView.getTag();
			}
			Util.log("ImageAdapter", "-------------------- holder.checkBoxBtn ="+holder.checkBoxBtn);
			
			allCheckBoxList.add(holder.checkBoxBtn);
			
				// Rebuilding through a HashSet drops the checkbox just added if it was already
				// present, so recycled cells are counted once; the list order is not kept.
				HashSet h = new HashSet(allCheckBoxList);
				allCheckBoxList.clear();
				allCheckBoxList.addAll(h);
				
			 // Maps the photo name to the fragment-level checkBoxBtn, that is the last inflated
			 // cell's checkbox, not necessarily this holder's.
			 SCJPhotosFragments.this.allCheckMap.put(photoList.get(position), SCJPhotosFragments.this.checkBoxBtn); //图片与CheckBox一一对应
			   map.put(photoList.get(position),holder.iv_item);
			   Util.log("ImageAdapter", "allCheckMap.size="+allCheckMap.size());
			   Util.log("ImageAdapter", "map.size="+map.size());	   
			   Util.log("ImageAdapter", "allCheckBoxList.size="+allCheckBoxList.size());
			holder.fileNameTextView.setText(photoList.get(position));
			// Loads start only while isDownLoadOver is false; the callback sets whatever bitmap it
			// is given, which may be null.
			if (!isDownLoadOver) {
				asyncImageLoader.loadDrawable(holder.iv_item,
						photoList.get(position), new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(ImageView iv, Bitmap imageDrawable,
													String imageUrl) {
								Util.log(TAG, "@@@@@++++++++++>>>>>,Photo Thum Down Load Over="+imageUrl);
								Util.log(TAG, "@@@@@++++++++++>>>>>,Photo Thum Down Load Over="+iv);	
								if (imageDrawable != null) { 
									iv.setImageBitmap(imageDrawable);
								} else{
									iv.setImageBitmap(imageDrawable);
								}
								
							}
				});
			}
			holder.iv_item.setOnClickListener(new View.OnClickListener()  {			
				@Override
				public void onClick(View v) {
					
					Util.log(TAG, "OnClick(),ImageView="+photoList.get(position)+",isShowDeleted="+isShowDeleted);
					// Three cases: in selection mode a tap does nothing, after a long press it
					// checks this cell, otherwise it opens LoadingPhotoActivity with the name
					// under the "photoName" extra.
					if(isShowDeleted == 1){
						// 选择模式下点击不做处理
					}else if(longClick){
						adapter.setIndex(position);
						holder.checkLayout.setVisibility(View.VISIBLE);
						holder.checkBoxBtn.setVisibility(View.VISIBLE);
						holder.checkBoxBtn.setChecked(true);
					}else{
						Intent intent = new Intent(activity,LoadingPhotoActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("photoName", photoList.get(position));
						intent.putExtras(mBundle);
						startActivity(intent);
					}
				}
			});
			// Returning false leaves the long press unconsumed, so Android also delivers the tap
			// on release, and that tap sees longClick set and checks the cell again.
			holder.iv_item.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					adapter.setIndex(position);
					longClick = true ;
					holder.iv_item.setBackgroundColor(Color.TRANSPARENT);
					dltLayOut.setVisibility(View.VISIBLE);
					
					Util.log(TAG, "setOnLongClickListener(),ImageView="+photoList.get(position)+",isShowDeleted="+isShowDeleted);
					holder.checkLayout.setVisibility(View.VISIBLE);
					holder.checkBoxBtn.setVisibility(View.VISIBLE);
					holder.checkBoxBtn.setChecked(true);
					return false;
				}
			});
			holder.checkBoxBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// checkBoxList follows the current check state: a checked box is added each
					// time it is clicked on, an unchecked one is removed if present.
					if(((CheckBox)v).isChecked()){ 
						checkBoxList.add((CheckBox) v);
						adapter.setIndex(position);
						Util.log(TAG, "checkBoxList.size()="+checkBoxList.size()+"&&&&&&&&&&&&read is Checked v="+v);
						Util.log(TAG, "checkBoxList.size()="+checkBoxList.size()+"&&&&&&&&&&&&read is Checked v="+v);
					}else{
						Util.log(TAG, "&&&&&&&&&&&&read is Unchecked v="+v);
						if(!checkBoxList.isEmpty()){
							Util.log(TAG, "&&&&&&&&&&&&read is Unchecked="+(checkBoxList.contains(v)));
							if(checkBoxList.contains(v)){
									checkBoxList.remove(v);		
							}
						}
						Util.log(TAG, "checkBoxList.size()="+checkBoxList.size()+"&&&&&&&&&&&&read is Unchecked v="+v);
					}
				}
			});
			/* 如果在选择模式 */
			Util.log(TAG, "isShowDeleted="+isShowDeleted);
			// Applied last so the mode overrides any visibility left on a recycled cell by an
			// earlier long press; at -1 the recycled state stays.
			if (isShowDeleted == 1) {
				Util.log(TAG, "isDeleted==true");
				holder.checkLayout.setVisibility(View.VISIBLE);
				holder.checkBoxBtn.setVisibility(View.VISIBLE);
				holder.checkBoxBtn.setChecked(true);
				pathList = pathsList;
			} else if (isShowDeleted == 0) {
				Util.log(TAG, "isDeleted==false");
				holder.checkLayout.setVisibility(View.GONE);
				holder.checkBoxBtn.setVisibility(View.GONE);
				holder.checkBoxBtn.setChecked(false);
			}

			return convertView;
		}

		/**
		 * Same mode handling as the end of getView, but on the fragment-level checkbox of the last
		 * inflated cell only.
		 */
		public void getViewShow() {
			Util.log(TAG, "isShowDeleted="+isShowDeleted);
			/* 如果在选择模式 */
			if (isShowDeleted == 1) {
				Util.log(TAG, "isDeleted==true");
				checkLayout.setVisibility(View.VISIBLE);
				checkBoxBtn.setVisibility(View.VISIBLE);
				checkBoxBtn.setChecked(true);
				pathList = pathsList;
			} else if (isShowDeleted == 0) {
				Util.log(TAG, "isDeleted==false");
				checkLayout.setVisibility(View.GONE);
				checkBoxBtn.setVisibility(View.GONE);
				checkBoxBtn.setChecked(false);
			}
		}

		class ViewHolder {
			FrameLayout checkLayout;
			TextView fileNameTextView;
			ImageView iv_item;
			CheckBox checkBoxBtn;
		}

	
		private ImageView photoView;

		public void getImage(String photoName, ImageView iv3) {
		}

		// 定义Handler对象

		public Handler adapterHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {// 此方法在ui线程运行

				super.handleMessage(msg);
				// Every message's obj is read as a file name and appended to nameList before
				// dispatch, whatever its what value.
				final String fileName = (String) msg.obj;
				Util.log(TAG, "adapterHandler,photo name="+fileName);
				nameList.add(fileName);
				Util.log(TAG, "adapterHandler,map.size()="+map.size());
				Util.log(TAG, "adapterHandler,nameList.size()="+nameList.size());

				switch (msg.what) {
				case PHOTO_LOADING:
					new Thread() {
						@Override
						public void run() {
							Util.log(TAG, "adapterHandler,photo name="+fileName);
							// The load runs on a new thread and only when map has entries and
							// isLoadOver is already true; its callback sets the bitmap on the view
							// registered for fileName, then removes that entry.
							if (map.size() != 0 && isLoadOver == true) {
								asyncImageLoader.loadDrawable(iv, fileName,
										new AsyncImageLoader.ImageCallback() {
											@Override
											public void imageLoaded(
													ImageView iv,
													Bitmap imageDrawable,
													String imageUrl) {
												if (imageDrawable != null) {
													map.get(fileName)
															.setImageBitmap(
																	imageDrawable);
													map.remove(fileName);
													isLoadOver = true;
												}
											}
										});
							}

						}
					}.start();
					break;

				case PHOTO_LOADING_START: // 加载照片
					// Starts only once as many names have arrived as views are registered, e.g. 3
					// names and 3 views in map; it then loads the first name received.
					if (nameList.size() != 0
							&& nameList.size() == map.size()) {
						Util.log(TAG, "adapterHandler,nameList.get(0)="+nameList.get(0));
						// The load starts 300 ms later, without holding up the UI thread meanwhile.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								asyncImageLoader.loadDrawable(iv, nameList.get(0)
										.toString(), new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(ImageView iv,
											Bitmap imageDrawable, String imageUrl) {
										Util.log(TAG, "+++>>>imageLoaded()");
										if (imageDrawable != null) {
											Util.log(TAG,
													"@@@@@++++++++++>>>>>,Photo Thum Down Load Over="
															+ nameList.get(0));
											ImageView target = map.get(nameList.get(0));
											// The view may have been removed from map by a
											// PHOTO_LOADING callback, so a missing entry is
											// skipped.
											if (target != null) {
												target.setImageBitmap(imageDrawable);
											}
										} else {
											Util.log(TAG,
													"@@@@++++++++++>>>>>,Photo Thum load image failed ="
															+ nameList.get(0));
										}
									}
								});
							}
						}, 300);
					}
					break;
				case 100:
					Util.log(tag, "**************mHandler(),All Photo Thum  Loading OVer********************");
					// Later getView calls stop starting loads; the dialog dismissed here is the
					// one shown by GET_DATA, which must have been shown before this message
					// arrives.
					isDownLoadOver = true;				
					dialog.dismiss();
					Toast.makeText(activity, R.string.loading_over, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}

			}

		};
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Util.log(TAG, "=====onStop()====");
		// Cleared so that taps open photos again when the fragment is next shown.
		SCJPhotosFragments.this.longClick = false;
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Log.d(TAG, "onReceive, action=" + action);
			if (action.equals("command.ls.video"))
			{				
				Util.log(TAG, "get Service files from protocolParse!!!!!");
				// The "list" extra is stored as dataList so onCreateView can replay it; a missing
				// list is treated like a service error.
				List mList = (List) intent.getSerializableExtra("list");
				dataList = mList;
				if(dataList != null){
					Util.log(TAG, "get Service files dataList="+dataList.size());
					handler.obtainMessage(GET_DATA,dataList).sendToTarget();
				}else{
					handler.obtainMessage(ERROR_CODE).sendToTarget();
				}
			}else if(action.equals("socket.host.error") || action.equals("wifi_respone.code")
					|| action.equals("servce.data.error")){
				Util.log(TAG,"Socket Or System  Error!!");
				handler.obtainMessage(ERROR_CODE).sendToTarget();
			}else if(action.equals("file.download.start")){
				if (adapter != null) {
					// The "size" extra must be a decimal integer string; it sets the loader's
					// allSize, and the broadcast is ignored until an adapter exists.
					adapter.asyncImageLoader.allSize = Integer.valueOf(intent.getStringExtra("size"));
				}
			}

		}
	};

	// Filled by getView with each distinct checkbox that has been bound; message 8 on the handler
	// only logs its size.
	private List<CheckBox> allCheckBoxList = new ArrayList<CheckBox>(); //存放所有缩略图的所有CheckBox
	private List<CheckBox> unCheckBoxList = new ArrayList<CheckBox>();
	// Holds the checkboxes currently checked by direct clicks, maintained by the checkbox listener
	// in getView.
	private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
	private HashMap<String, CheckBox> allCheckMap = new HashMap<String, CheckBox>();
	// Null until getPhotoList runs, which is why most uses check it first.
	private ImageAdapter adapter;
	/**
	 * 提示获取文件列表出错
	 */
	private void tips() {
			// Shown for a null list broadcast and for every socket, wifi or service error action.
			Toast.makeText(activity, R.string.loading_file_error, Toast.LENGTH_LONG).show();
	}
}
