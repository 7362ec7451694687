/*
 * Shows a grid of photo thumbnails for files listed by a remote service, and lets the user switch
 * the grid into a checkbox mode for deleting photos. When the view is built, a listing request
 * (code 1282) is sent if a token exists; the listing comes back as a "command.ls.video" broadcast,
 * and its list goes to the main handler as GET_DATA. The handler keeps the ".jpg" entries and
 * builds a new ImageAdapter, which fetches each thumbnail through AsyncImageLoader and reports
 * back through its own handler. The field isShowDeleted is set by handler messages from the menu
 * and the cancel button, and getView uses it to show or hide each cell's checkbox. The static
 * service is shared by all instances and is set through the one-argument constructor.
 */
package org.videolan.fragment;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import java.util.Set;

import org.videolan.R;
import org.videolan.activity.LoadingPhotoActivity;
import org.videolan.hepler.DialogHepler;
import org.videolan.parse.ProtocolParse;
import org.videolan.service.LocalService;
import org.videolan.task.AsyncImageLoader;
import org.videolan.task.AsyncImageLoader.ImageCallback;
import org.videolan.task.DownPhotoLoadTask;
import org.videolan.util.Util;

@SuppressLint({ "NewApi", "ValidFragment" })
public class PhotosFragments extends Fragment implements OnClickListener {

	// Message codes for the fragment handler. The handler also accepts the raw codes 8 and 18.
	private static final int GET_DATA = 10;
	private static final int ERROR_CODE = 11;
	// IS_SHOW_DELETED is both a message code and the value stored in isShowDeleted.
	// IS_SHOW_DELETED_CANCAL is only a message code, because its handler case stores 0.
	private static final int IS_SHOW_DELETED = 1;
	private static final int IS_SHOW_DELETED_CANCAL = 2;
	private DownPhotoLoadTask download;
	private static final String TAG = "PhotosFragments";
	private LinearLayout loadingLyt;
	private RelativeLayout dltLayOut;
	private Button deleteBtn, cancelBtn;
	private DialogHepler dialogHepler;
	private ImageAdapter adapter;
	public FragmentActivity activity;
	private GridView gridView;
	private ProgressDialog progressDialog;
	private TextView errorTextView;
	// Static, so an instance made through the empty constructor still sees the service most
	// recently passed to the one-argument constructor.
	public static LocalService service;
	private ArrayList<String> pathList;
	private FrameLayout checkLayout;
	private CheckBox checkBoxBtn;
	// -1 means no mode has been chosen, so getView and refreshAllSelected leave checkbox
	// visibility as it is. IS_SHOW_DELETED (1) shows and checks every box, and 0 hides them.
	public int isShowDeleted = -1;
	// A long press on a thumbnail sets this. While it is true and checkbox mode is off, tapping a
	// thumbnail checks its cell instead of opening the photo. Both cancel and onStop clear it.
	public boolean longClick = false;
	// The raw listing from the last broadcast. Each entry is a tab-separated line whose first
	// field is the file name.
	private List dataList = new ArrayList();
	// Result of the last GET_DATA filtering. It is null when the listing was empty.
	private ArrayList<String> photoNameList = new ArrayList<String>();

	public PhotosFragments() {
		// Empty constructor required for fragment subclasses
	}

	// Writes the static field, so it replaces the service for every instance.
	public PhotosFragments(LocalService mService) {
		service = mService;
	}

	/**
	 * Called when a fragment is first attached to its activity. onCreate(Bundle)
	 * will be called after this.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity, because onClick uses its support fragment manager
		// to show the dialog.
		this.activity = (FragmentActivity) activity;
		Util.log(TAG, "===>>onAttach(),service=" + service);
		// init Image Loader
		Util.initImageLoader(this.activity);
	}

	/**
	 * called to do initial creation of a fragment. This is called after
	 * onAttach() and before onCreateView().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Without this call, onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		Util.log(TAG, "onCreate()");
		IntentFilter myIntentFilter = new IntentFilter();

		myIntentFilter.addAction("command.ls.video");
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("wifi_respone.code");
		myIntentFilter.addAction("servce.data.error");
		myIntentFilter.addAction("file.download.start");
		// Registered on the activity here and unregistered in onDestroy. Keep these two calls
		// paired in these two callbacks.
		activity.registerReceiver(mReceiver, myIntentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (service != null) {
			try {
				// A non-negative token means the listing is requested, and the answer arrives as a
				// broadcast. Otherwise the current dataList, which starts empty, is posted
				// directly, so GET_DATA shows the no-data text.
				if (ProtocolParse.token_number >= 0) {
					try {
						service.getFileList(1282);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// The message is queued, so it runs after this method returns, by which time
					// the views below are assigned.
					handler.obtainMessage(GET_DATA, dataList).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		View rootView = inflater.inflate(R.layout.fragment_photos, container,
				false);

		loadingLyt = (LinearLayout) rootView
				.findViewById(R.id.photoloadlayout);
		dltLayOut = (RelativeLayout) rootView.findViewById(R.id.dlt_layout_photo);
		gridView = (GridView) rootView.findViewById(R.id.photo_grid_view);
		deleteBtn = (Button) rootView.findViewById(R.id.delete_btn);
		cancelBtn = (Button) rootView.findViewById(R.id.cancel_btn);
		errorTextView = (TextView) rootView.findViewById(R.id.photo_error_tips);
		deleteBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Uses the activity's menu inflater rather than the one passed in. The inflated resource
		// supplies the menu_selected item handled below.
		activity.getMenuInflater().inflate(R.layout.meun_item, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_selected:
			// The mode is entered only when the delete bar is hidden, so choosing the item again
			// while the bar shows sends nothing.
			if (dltLayOut.isShown() != true) {
				dltLayOut.setVisibility(View.VISIBLE);
				handler.obtainMessage(IS_SHOW_DELETED).sendToTarget();
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// Message 2 sets isShowDeleted to 0, so the next getView pass hides every checkbox.
			if (dltLayOut.isShown() == true) {
				dltLayOut.setVisibility(View.GONE);
				handler.obtainMessage(IS_SHOW_DELETED_CANCAL).sendToTarget();
			}
			longClick = false;
			break;
		case R.id.delete_btn:
			Util.log(TAG, "Delete selected photos");
			// Shows a dialog built with code 0x10 and this fragment's handler. Which messages it
			// posts back is decided by DialogHepler.
			dialogHepler = new DialogHepler(activity, 0x10, handler);
			dialogHepler.show(activity.getSupportFragmentManager(), "TAG");
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			Util.log(TAG, "onDismiss()");
			break;
		default:
			break;
		}
	}

	private void dltImage(ArrayList<String> fileName) {
		if (fileName != null) {
			int mSize = fileName.size();
		}
	}

	public void deletFile(String fileName) {
		if (fileName != null) {
			StringBuffer sb = new StringBuffer();
			// The name is appended with no separator, so any separator must already end the path
			// from Util.getThumPath().
			String filePath = sb.append(Util.getThumPath()).append(fileName)
					.toString();
			Util.log(TAG, "deletFile(),deletFile=" + filePath);
			File file = new File(filePath);
			file.delete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Puts the mode back to its initial "no mode" value of -1.
		isShowDeleted = -1;
		Util.log(TAG, "onDestroy()");
		activity.unregisterReceiver(mReceiver);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@SuppressWarnings("static-access")
	public void refreshAllSelected() {
		// checkLayout and checkBoxBtn hold the views of the cell most recently inflated by
		// getView. Only that one cell changes here, and both fields stay null until the first cell
		// is inflated.
		if (this.isShowDeleted == IS_SHOW_DELETED) {
			Util.log(TAG, "isDeleted==true");
			checkLayout.setVisibility(View.VISIBLE);
			checkBoxBtn.setVisibility(View.VISIBLE);
			checkBoxBtn.setChecked(true);
			// Takes the adapter's pathsList, which only ImageAdapter.addAll fills.
			pathList = adapter.pathsList;
		} else if (this.isShowDeleted == 0) {
			Util.log(TAG, "isDeleted==false");
			checkLayout.setVisibility(View.GONE);
			checkBoxBtn.setVisibility(View.GONE);
			checkBoxBtn.setChecked(false);
		}
	}

	public void oncheckListener() {
		// The listener only logs, and it is attached only to the checkbox of the most recently
		// inflated cell.
		checkBoxBtn
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton btn,
							boolean isChecked) {
						Util.log(TAG, "isChecked=" + isChecked);
						Util.log(TAG, "btn=" + btn.getText().toString());
					}
				});
	}

	// Keeps the first tab field of each entry if it ends in ".jpg". For example, "a.jpg\t2048"
	// gives "a.jpg", while "b.mp4\t900" and "c.JPG\t10" are dropped. A non-empty input with no
	// matches still installs an empty adapter and returns an empty list.
	private ArrayList getPhotoList(ArrayList<String> dataList) {
		ArrayList<String> photoList = new ArrayList<String>();
		Util.log(TAG, "getPhotoList(),All.size()=" + dataList.size());
		if (dataList.size() != 0) {
			for (int i = 0; i < dataList.size(); i++) {
				String[] strArray = dataList.get(i).toString().split("\t");
				if (strArray[0].endsWith(".jpg")) {
					String[] photoName = dataList.get(i).split("\t");
					Util.log(TAG, "fileList(),photoName[0]=" + photoName[0]);
					photoList.add(photoName[0]);
				}
			}
			Util.log(TAG, "getPhotoList(),photoList.size()=" + photoList.size());
			// Each listing gets a new adapter, and with it a new AsyncImageLoader. The earlier
			// adapter's maps and lists are left behind.
			adapter = new ImageAdapter(activity, handler, photoList);
			gridView.setAdapter(adapter);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					adapter.chiceState(position);
				}
			});
			// This handles long presses on the grid itself. Long presses on a cell's image go to
			// the listener set in getView.
			gridView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Util.log(TAG, "*************************************************");
					return false;
				}
			});
			return photoList;
		} else {
			Util.log(TAG, "getPhotoList(),dataList.size is 0_0 !!");
			// A null result sends GET_DATA to its no-data branch.
			return null;
		}

	}

	// The no-argument Handler binds to the looper of the thread that constructs the fragment.
	// Broadcasts and dialog results therefore reach the views on that thread.
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			Object data = msg.obj;
			Util.log(TAG, " handler message = " + data);
			switch (msg.what) {

			case GET_DATA:
				photoNameList = getPhotoList((ArrayList<String>) data);
				// A non-empty list opens a modal, non-cancelable progress dialog. It stays until
				// the adapter handler receives code 100.
				if (photoNameList != null && photoNameList.size() != 0) {
					// add progressDialog toast, in place of one that an earlier list left showing
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = ProgressDialog.show(activity, null,
							activity.getResources().getString(R.string.cmd_loading),
							true, false);
					loadingLyt.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					loadingLyt.setVisibility(View.GONE);
					errorTextView.setVisibility(View.VISIBLE);
					errorTextView.setText(R.string.video_data_tips);
				}

				break;
			case ERROR_CODE:
				loadingLyt.setVisibility(View.GONE);
				tips();
				break;
			case IS_SHOW_DELETED:
				isShowDeleted = IS_SHOW_DELETED;
				Util.log(TAG, "======IS_SHOW_DELETED");
				if (adapter != null) {
					// Invalidating forces every visible cell to be rebound, so getView applies the
					// new mode to each one.
					adapter.notifyDataSetInvalidated();
				}
				break;
			case IS_SHOW_DELETED_CANCAL:
				isShowDeleted = 0;
				Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			// Code 8 only logs the checkbox collections. Code 18 refreshes the grid through the
			// current adapter.
			case 8:
				Util.log(TAG, " Deletedddddddddddddddddddddddddddddd");
				Util.log(TAG, "allCheckBoxList.size()="
						+ allCheckBoxList.size());
				Util.log(TAG, "allCheckMap.size=" + allCheckMap.size());
				break;
			case 18:
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};
	// Translates broadcasts into handler messages, so every view change happens inside
	// handleMessage.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive, action=" + action);
			if (action.equals("command.ls.video")) {
				Util.log(TAG, "get Service files from protocolParse!!!!!");
				// The "list" extra is read as a Serializable list of tab-separated strings. If it
				// is missing, the null case below reports an error.
				List mList = (List) intent.getSerializableExtra("list");
				dataList = mList;
				if (dataList != null) {
					Util.log(TAG, "get Service files dataList=" + dataList.size());
					handler.obtainMessage(GET_DATA, dataList).sendToTarget();
				} else {
					handler.obtainMessage(ERROR_CODE).sendToTarget();
				}
			} else if (action.equals("socket.host.error")
					|| action.equals("wifi_respone.code")
					|| action.equals("servce.data.error")) {
				Util.log(TAG, "Socket Or System  Error!!");
				handler.obtainMessage(ERROR_CODE).sendToTarget();
			} else if (action.equals("file.download.start")) {
				if (adapter != null) {
					// Stores the size announced at download start in the loader's allSize. A
					// missing or non-numeric "size" extra makes Integer.valueOf throw
					// NumberFormatException.
					adapter.asyncImageLoader.allSize = Integer.valueOf(intent.getStringExtra("size"));
				}
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		Util.log(TAG, "=====onStop()====");
		// Leaving the screen ends long-press selection, so later taps open photos again.
		longClick = false;
	}

	// Binds one cell per photo name. It starts a thumbnail load for every bind until loading is
	// reported over, and it wires the tap, long-press and checkbox behaviour that depends on the
	// fragment's mode fields.
	public class ImageAdapter extends BaseAdapter {

		private static final String tag = "ImageAdapter";
		private ImageView photoView;
		/**
		 * Maps each file name to the ImageView it was last bound to. Because views are recycled,
		 * one view can sit under several names.
		 */
		private HashMap<String, ImageView> map = new HashMap<String, ImageView>();
		/**
		 * Passed as the target to loadDrawable in adapterHandler. The callbacks there find the
		 * real view through map instead.
		 */
		private ImageView iv;
		private static final int PHOTO_LOADING = 1;
		private static final int PHOTO_LOADING_START = 2;
		private static final int PHOTO_LOADING_OVER = 3;
		/**
		 * Only addAll changes this list. The cell count comes from photoList.
		 */
		public ArrayList<String> pathsList = new ArrayList<String>();
		private ArrayList<String> selectList = new ArrayList<String>();
		private ArrayList<String> photoList = new ArrayList<String>();
		private Handler mHander;
		private int index;
		private LayoutInflater infalter;
		/**
		 * Set by message 100. Once it is true, getView stops requesting thumbnails.
		 */
		private boolean isDownLoadOver = false;
		private boolean isLoadOver = false;
		private ArrayList nameList = new ArrayList();

		public ImageAdapter(Context context, Handler mHandler,
				ArrayList<String> photoList) {

			infalter = LayoutInflater.from(context);
			mHander = mHandler;
			this.photoList = photoList;
			// Field initializers run before the constructor body, so adapterHandler already exists
			// when it is handed to the loader.
			asyncImageLoader = new AsyncImageLoader(adapterHandler, service);
		}

		/**
		 * Every message, code 100 included, appends msg.obj to nameList before the switch.
		 * nameList therefore grows by one per message.
		 */
		public Handler adapterHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				String fileName = (String) msg.obj;
				Util.log(TAG, "adapterHandler,photo name=" + fileName);
				nameList.add(fileName);
				Util.log(TAG, "adapterHandler,map.size()=" + map.size());
				Util.log(TAG, "adapterHandler,nameList.size()=" + nameList.size());

				switch (msg.what) {

				case PHOTO_LOADING_START:
					// Starts only once as many names have arrived as cells have been bound. For
					// example, with 6 names in map the sixth message triggers it, and it always
					// loads the first name received.
					if (nameList.size() != 0 && nameList.size() == map.size()) {
						Util.log(TAG,
								"adapterHandler,nameList.get(0)="
										+ nameList.get(0));
						// The load starts 300 ms later, without holding up the UI thread meanwhile.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								asyncImageLoader.loadDrawable(iv, nameList.get(0)
										.toString(), new ImageCallback() {

									@Override
									public void imageLoaded(ImageView iv,
											Bitmap imageDrawable, String imageUrl) {
										Util.log(TAG, "+++>>>imageLoaded()");
										if (imageDrawable != null) {
											Util.log(TAG, "@@@@@++++++++++>>>>>,Photo Thum Down Load Over="
													+ nameList.get(0));
											// Looks up the view for the first name when the bitmap
											// arrives, since the iv passed to the loader is not
											// the cell's view.
											ImageView target = map.get(nameList.get(0));
											if (target != null) {
												target.setImageBitmap(imageDrawable);
											}
										} else {
											Util.log(TAG,"@@@@++++++++++>>>>>,Photo Thum load image failed ="
													+ nameList.get(0));
										}
									}
								});
							}
						}, 300);
					}
					break;
				case PHOTO_LOADING:
					// Runs on a new thread. The load starts only if map is non-empty and
					// isLoadOver is true, and on success the name is removed from map.
					new Thread() {
						public void run() {
							Util.log(TAG, "adapterHandler,photo name="
									+ fileName);
							if (map.size() != 0 && isLoadOver) {
								asyncImageLoader.loadDrawable(iv, fileName,
										new ImageCallback() {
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

				case 100:
					Util.log(tag,"**************mHandler(),All Photo Thum  Loading OVer********************");
					isDownLoadOver = true;
					// Closes the dialog opened by GET_DATA. Duration 0 is Toast.LENGTH_SHORT.
					progressDialog.dismiss();
					Toast.makeText(activity, R.string.loading_over, 0).show();
					break;
				default:
					break;
				}
			};

		};

		public void setIndex(int position) {
			index = position;
		}
		
		public void chiceState(int position) {
		}

		public int getCount() {
			return photoList.size();
		}

		public String getItem(int position) {
			return photoList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces the contents of pathsList and redraws. The number of cells does not change.
		 */
		public void addAll(ArrayList<String> paths) {
			pathsList.clear();
			pathsList.addAll(paths);
			notifyDataSetChanged();
		}

		/**
		 * Caches the cell's child views in the view tag, so recycled views skip findViewById.
		 */
		class ViewHolder {
			TextView fileNameTextView;
			ImageView iv_item;
			CheckBox checkBoxBtn;
			FrameLayout checkLayout;
		}

		private AsyncImageLoader asyncImageLoader;

		public View getView(final int position, View convertView,ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				Util.log(tag, "if (convertView == null)");
				convertView = infalter.inflate(
						R.layout.item_image, null);
				holder = new ViewHolder();
				holder.checkLayout = (FrameLayout) convertView
						.findViewById(R.id.check_layout);
				holder.fileNameTextView = (TextView) convertView
						.findViewById(R.id.image_name);
				holder.iv_item = (ImageView) convertView
						.findViewById(R.id.iv_item);
				holder.checkBoxBtn = (CheckBox) convertView
						.findViewById(R.id.checkBoxBtn);
				// Only newly inflated cells update the fragment's checkLayout and checkBoxBtn, so
				// those fields track the latest inflated cell.
				checkLayout = holder.checkLayout;
				checkBoxBtn = holder.checkBoxBtn;
				convertView.setTag(holder);
			} else {
				Util.log(tag, "holder = (ViewHolder) convertView.getTag()");
				holder = (ViewHolder) convertView.getTag();
			}

			Util.log(tag, "-------------------- holder.checkBoxBtn ="
					+ holder.checkBoxBtn);
			// Deduplicates by running the list through a HashSet, which loses the order. For
			// example, [A, B] plus B becomes the set {A, B}.
			allCheckBoxList.add(holder.checkBoxBtn);
			Set<CheckBox> allSets = new HashSet<CheckBox>(allCheckBoxList);
			allCheckBoxList.clear();
			allCheckBoxList.addAll(allSets);

			// Stores the fragment-level checkBoxBtn, the checkbox of the most recently inflated
			// cell, under this name.
			allCheckMap.put(photoList.get(position), checkBoxBtn);
			map.put(photoList.get(position), holder.iv_item);
			Util.log(tag, "allCheckMap.size=" + allCheckMap.size());
			Util.log(tag, "map.size=" + map.size());
			Util.log(tag, "allCheckBoxList.size=" + allCheckBoxList.size());

			holder.fileNameTextView.setText(photoList.get(position));
			// Each bind asks the loader again until message 100 sets isDownLoadOver.
			if (!isDownLoadOver) {
				asyncImageLoader.loadDrawable(holder.iv_item,
						photoList.get(position), new ImageCallback() {
							@Override
							public void imageLoaded(ImageView iv,
									Bitmap imageDrawable, String imageUrl) {
								Util.log(TAG,"@@@@@++++++++++>>>>>,Photo Thum Down Load Over="
										+ imageUrl);
								Util.log(TAG,"@@@@@++++++++++>>>>>,Photo Thum Down Load Over="+ iv);
								if (imageDrawable != null) {
									// Both branches pass the bitmap on, so a null result clears
									// the cell's image.
									iv.setImageBitmap(imageDrawable);
								} else {
									iv.setImageBitmap(imageDrawable);
								}
							}
						});
			}
			// A final copy, so the listeners below reach this cell's views.
			final ViewHolder holderRef = holder;
			holder.iv_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Util.log(TAG, "OnClick(),ImageView="
							+ photoList.get(position) + ",isShowDeleted="
							+ isShowDeleted);
					// Taps do nothing in checkbox mode. Otherwise, long-press mode checks the
					// cell, and a normal tap opens LoadingPhotoActivity with the name under
					// "photoName".
					if (isShowDeleted != IS_SHOW_DELETED) {
						if (longClick) {
							PhotosFragments.this.adapter.setIndex(position);
							holderRef.checkLayout.setVisibility(View.VISIBLE);
							holderRef.checkBoxBtn.setVisibility(View.VISIBLE);
							holderRef.checkBoxBtn.setChecked(true);
						} else {
							Intent intent = new Intent(activity,
									LoadingPhotoActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putString("photoName", photoList
									.get(position));
							intent.putExtras(mBundle);
							startActivity(intent);
						}
					}
				}
			});

			// Enters long-press selection and shows the delete bar. Returning false leaves the
			// press unconsumed, so the click listener also runs on release and, with longClick now
			// true, checks the same cell.
			holder.iv_item.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					PhotosFragments.this.adapter.setIndex(position);
					PhotosFragments.this.longClick = true;
					holderRef.iv_item.setBackgroundColor(Color.TRANSPARENT);
					dltLayOut.setVisibility(View.VISIBLE);
					Util.log(TAG, "setOnLongClickListener(),ImageView="
							+ photoList.get(position) + ",isShowDeleted="
							+ isShowDeleted);
					holderRef.checkLayout.setVisibility(View.VISIBLE);
					holderRef.checkBoxBtn.setVisibility(View.VISIBLE);
					holderRef.checkBoxBtn.setChecked(true);
					return false;
				}
			});

			// checkBoxList records boxes the user ticks and drops unticked ones. setChecked does
			// not trigger this click listener, so boxes checked in code are never added.
			holder.checkBoxBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					CheckBox cb = (CheckBox) v;
					if (cb.isChecked()) {
						checkBoxList.add((CheckBox) v);
						PhotosFragments.this.adapter.setIndex(position);
						Util.log(TAG, "checkBoxList.size()="
								+ checkBoxList.size()
								+ "&&&&&&&&&&&&read is Checked v=" + v);
						Util.log(TAG, "checkBoxList.size()="
								+ checkBoxList.size()
								+ "&&&&&&&&&&&&read is Checked v=" + v);
					} else {
						Util.log(TAG, "&&&&&&&&&&&&read is Unchecked v=" + v);
						if (!checkBoxList.isEmpty()) {
							Util.log(TAG, "&&&&&&&&&&&&read is Unchecked="
									+ checkBoxList.contains(v));
							if (checkBoxList.contains(v)) {
								checkBoxList.remove(v);
							}
						}
						Util.log(TAG, "checkBoxList.size()="
								+ checkBoxList.size()
								+ "&&&&&&&&&&&&read is Unchecked v=" + v);
					}
				}
			});

			Util.log(TAG, "isShowDeleted=" + isShowDeleted);
			// With mode -1, a recycled view keeps whatever checkbox visibility it had before.
			if (isShowDeleted == IS_SHOW_DELETED) {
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

		@SuppressWarnings("static-access")
		public void getViewShow() {
			Util.log(TAG, "isShowDeleted=" + isShowDeleted);
			if (isShowDeleted == IS_SHOW_DELETED) {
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

		public void getImage(String fileName, ImageView iv) {
		}
	}

	// allCheckBoxList holds each distinct cell checkbox seen in getView. checkBoxList holds the
	// boxes the user ticked. allCheckMap maps names to checkboxes, and all three are read by
	// handler code 8.
	private List<CheckBox> allCheckBoxList = new ArrayList<CheckBox>();
	private List<CheckBox> unCheckBoxList = new ArrayList<CheckBox>();
	private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
	private HashMap<String, CheckBox> allCheckMap = new HashMap<String, CheckBox>();

	private void tips() {
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.loading_file_error, 1).show();
	}

}
