/*
 * Shows one of several dialogs inside a single DialogFragment, picked by the int passed to the
 * constructor and switched on in onCreateView. Code 11 runs a file download through
 * SCJDownLoadTask with a progress bar and a cancel button. Codes 12, 13 and 17 show settings lists
 * whose rows either open a sub-list through the inner handler or send a choice to the caller's
 * mHandler. Code 16 is a delete confirmation. For the list dialogs, the title TextView's text
 * records which level is showing, so the handler must set the title whenever it swaps a list and
 * each click listener reads it back.
 */
package org.videolan.scj.hepler;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.videolan.R;
import org.videolan.scj.service.SCJLocalService;
import org.videolan.scj.task.SCJDownLoadTask;
import org.videolan.util.Util;

@SuppressLint("ValidFragment")
public class SCJDialogHepler extends DialogFragment {

	private final static String TAG = "DialogHepler";

	/**
	 * Message codes for the inner handler: each one loads a sub-list and its title into the list
	 * view passed as msg.obj.
	 */
	public final static int resolutuon_UI = 1;
	public final static int quality_UI = 2;
	public final static int photo_mode = 3;
	public final static int photo_quality = 4;
	public final static int language_UI = 5;

	/**
	 * What-codes posted to the caller's mHandler from the system settings list.
	 */
	public final static int set_format_sdcard = 20;
	public final static int set_language = 21;
	public final static int set_MIC = 22;
	public final static int set_LCD = 23;
	public final static int set_SVN = 24;
	public final static int set_G_sensor = 25;
	public final static int set_test_mode = 26;

	private Context context;

	public TextView titleTexView;
	/**
	 * Selects the layout and behaviour in onCreateView: 11, 12, 13, 14, 16 or 17. Any other value,
	 * including the default 0 from the no-arg constructor, leaves the view null.
	 */
	private int value;
	public String fileName;

	public Handler mHandler;

	public ProgressBar progressBar;
	public TextView downPercenTextView;
	public Button cancleBtn;
	/**
	 * Static, so it is shared by every instance. It is set to true by both cancel paths here and
	 * is never reset in this class.
	 */
	public static boolean isCancleDownLoad = false;

	private SCJLocalService service;
	public SCJDownLoadTask downtask;
	/**
	 * Passed to SCJDownLoadTask so the task can refer to the dialog showing its progress.
	 */
	private SCJDialogHepler dialog;

	public FragmentActivity activity;

	/**
	 * Only sets the defaults. With this constructor, context, mHandler and service stay null and
	 * value stays 0.
	 */
	public SCJDialogHepler() {

	}

	/**
	 * Used for the settings and delete dialogs. mHandler receives the user's final choice.
	 */
	public SCJDialogHepler(Context context, int value, Handler mHandler) {
		this.context = context;
		this.value = value;
		this.mHandler = mHandler;
	}

	/**
	 * Used for the download dialog, code 11. fileName and service are used both to start the
	 * download and to cancel it.
	 */
	public SCJDialogHepler(SCJDialogHepler dialog, Context context, int value, String fileName,
			SCJLocalService service) {
		this.dialog = dialog;
		this.context = context;
		this.value = value;
		this.fileName = fileName;
		this.service = service;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log(TAG, "==>onCreate()<==");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Util.log(TAG, "==>onCreateDialog()<==");
		// requestWindowFeature must run before the dialog gets its content view, which the
		// framework sets after onCreateDialog returns. That is why it is called here.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fragment_animation;
		// Only the buttons or a list choice can close the dialog. A tap outside it does nothing.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * A no-arg Handler is bound to the Looper of the thread that builds this fragment. Messages
	 * are therefore handled on that thread, after the click that posted them has returned.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Util.log(TAG, "=========== id=" + msg.what);
			int id = msg.what;
			// Every sender passes the ListView being shown. A message without one would fail at
			// the first setAdapter.
			ListView listview = (ListView) msg.obj;
			String[] video_resolution;

			// Each case swaps the adapter and then changes the title. The click listeners compare
			// that title to decide what the next tap means.
			switch (id) {
			case resolutuon_UI:
				Util.log(TAG, "=====resolutuon_UI======");
				video_resolution = getResources().getStringArray(R.array.video_resolution);
				listview.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice,
						video_resolution));
				titleTexView.setText(R.string.video_setting_resolution);
				listview.refreshDrawableState();
				break;
			case quality_UI:
				Util.log(TAG, "=====quality_UI======");
				video_resolution = getResources().getStringArray(R.array.video_quality);
				listview.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice,
						video_resolution));
				titleTexView.setText(R.string.video_setting_quality);
				listview.refreshDrawableState();
				break;
			case photo_mode:
				Util.log(TAG, "=====photo_mode======");
				video_resolution = getResources().getStringArray(R.array.photo_stamp);
				listview.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice,
						video_resolution));
				titleTexView.setText(R.string.camera_mode_setting);
				listview.refreshDrawableState();
				break;
			// Photo quality reuses the video quality array and title. The photo listener therefore
			// matches the video_setting_quality title.
			case photo_quality:
				Util.log(TAG, "=====photo_quality======");
				video_resolution = getResources().getStringArray(R.array.video_quality);
				listview.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice,
						video_resolution));
				titleTexView.setText(R.string.video_setting_quality);
				listview.refreshDrawableState();
				break;
			case language_UI:
				Util.log(TAG, "=====language_UI======");
				video_resolution = getResources().getStringArray(R.array.languahe_mode);
				listview.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice,
						video_resolution));
				titleTexView.setText(R.string.language_settings);
				listview.refreshDrawableState();
				break;

			default:
				break;
			}

		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.log(TAG, "==>onCreateView()<==");
		View v = null;
		// Example for code 12: the list opens with no title set. In the video listener's check,
		// tapping row 0 posts resolutuon_UI, which loads the resolution list and sets the
		// video_setting_resolution title. The next tap then sends what=1 with the row text and
		// dismisses.
		switch (value) {
		case 11:
			v = inflater.inflate(R.layout.file_down_load, container, false);

			progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
			downPercenTextView = (TextView) v.findViewById(R.id.down_percentage);
			cancleBtn = (Button) v.findViewById(R.id.cancel_down);

			// The task starts as soon as the view is built, with the argument 100. The fields it
			// receives are the ones it updates as the download progresses.
			downtask = new SCJDownLoadTask(cancleBtn, dialog, "video.file",
					downPercenTextView, progressBar, fileName,
					context, service);
			downtask.execute(100);

			cancleBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button serves as both close and cancel. If the download finished, it
					// just dismisses and detaches the task. Otherwise it stops the service-side
					// transfer and deletes any partial file.
					if (SCJDownLoadTask.isDownOver) {
						Util.log(TAG, "===SCJDownLoadTask.isDownOver,fileName=" + fileName);
						dismiss();
						// Clears the static finished flag so that the next download dialog starts
						// in the not-finished state.
						SCJDownLoadTask.isDownOver = false;
						downtask.cancel(true);
						downtask.unRegister();
						downtask = null;
					} else {
						Util.log(TAG, "===SCJDownLoadTask.isCancleDownLoad,fileName=" + fileName);

						// The cancel flag is raised before the service is told to cancel.
						isCancleDownLoad = true;
						SCJDownLoadTask.isDownOver = false;

						dismiss();
						service.cancelDownLoad(fileName);

						Util.log(TAG,
								"===SCJDownLoadTask.isCancleDownLoad,fileIsExist=" + Util.fileIsExist(fileName));
						// Deletes the partial file only if one exists, so cancelling before any
						// bytes arrive does not try to delete a missing file.
						if (Util.fileIsExist(fileName)) {
							Util.delteFile(fileName);
						}

						downtask.cancel(true);
						downtask.unRegister();
						// Clearing the reference means unDownLoad or a second tap after this point
						// would find downtask null.
						downtask = null;
					}
				}
			});

			break;

		case 12:// video settings
			String[] setting_video = getResources().getStringArray(R.array.setting_video);
			List videoList = new ArrayList();

			for (int i = 0; i < setting_video.length; i++) {
				Util.log(TAG, "settingArray=" + setting_video[i]);
				videoList.add(setting_video[i]);
			}

			v = inflater.inflate(R.layout.dialog_setting_video, container, false);

			titleTexView = (TextView) v.findViewById(R.id.titleTV);
			LinearLayout lay = (LinearLayout) v.findViewById(R.id.btn_layout);
			// The button row in the shared layout is hidden. Closing a list dialog happens only
			// through a final choice.
			lay.setVisibility(View.GONE);

			final ListView videolistView = (ListView) v.findViewById(R.id.setting_video__list);
			videolistView.setAdapter(
					new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, setting_video));
			videolistView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Util.log(TAG, "arg2=" + arg2);
					// The current title tells whether the tap is on the top-level menu or on a
					// sub-list opened by the handler.
					String title = titleTexView.getText().toString();
					String value = arg0.getItemAtPosition(arg2).toString();
					// At the top level, only rows 0 and 1 do anything. Other rows leave the dialog
					// open with no effect.
					if (title.equals(getResources().getString(R.string.video_setting))) {
						if (arg2 == 0) {
							Util.log(TAG, "handler,resolutuon_UI");
							handler.obtainMessage(resolutuon_UI, videolistView).sendToTarget();
						} else if (arg2 == 1) {
							Util.log(TAG, "handler,quality_UI");
							handler.obtainMessage(quality_UI, videolistView).sendToTarget();
						}
					} else if (title.equals(getResources().getString(R.string.video_setting_resolution))) {
						Util.log(TAG, "video resolutuon");
						Util.log(TAG, "value=" + value);
						mHandler.obtainMessage(1, value).sendToTarget();
						dismiss();
					} else if (title.equals(getResources().getString(R.string.video_setting_quality))) {
						Util.log(TAG, "video resolutuon");
						Util.log(TAG, "value=" + value);
						// Maps the displayed label to a fixed token. For example, a tap on
						// video_quality[1] sends "fine". Any label other than entries 0 and 1
						// becomes "sfine".
						String[] video_quality = getResources().getStringArray(R.array.video_quality);
						if (value.equals(video_quality[0])) {
							value = "normal";
						} else if (value.equals(video_quality[1])) {
							value = "fine";
						} else {
							value = "sfine";
						}
						// The token is posted under what=language_UI (5) with the token as obj,
						// and then the dialog closes.
						mHandler.obtainMessage(language_UI, value).sendToTarget();
						dismiss();
					}
				}
			});

			break;

		case 13:// photo settings
			String[] setting_photo = getResources().getStringArray(R.array.setting_photo);
			List photoList = new ArrayList();

			for (int i = 0; i < setting_photo.length; i++) {
				Util.log(TAG, "settingArray=" + setting_photo[i]);
				photoList.add(setting_photo[i]);
			}

			v = inflater.inflate(R.layout.dialog_setting_video, container, false);

			titleTexView = (TextView) v.findViewById(R.id.titleTV);
			titleTexView.setText(R.string.photo_setting);
			LinearLayout photolay = (LinearLayout) v.findViewById(R.id.btn_layout);
			photolay.setVisibility(View.GONE);

			final ListView photolistView = (ListView) v.findViewById(R.id.setting_video__list);
			photolistView.setAdapter(
					new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, setting_photo));
			photolistView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Util.log(TAG, "arg2=" + arg2);
					String title = titleTexView.getText().toString();
					String value = arg0.getItemAtPosition(arg2).toString();
					// At the top level, row 0 opens the quality sub-list and row 1 opens the mode
					// sub-list.
					if (title.equals(getResources().getString(R.string.photo_setting))) {
						if (arg2 == 0) {
							Util.log(TAG, "handler,photo_quality");
							handler.obtainMessage(photo_quality, photolistView).sendToTarget();
						} else if (arg2 == 1) {
							Util.log(TAG, "handler,photo_mode");
							handler.obtainMessage(photo_mode, photolistView).sendToTarget();
						}
					} else if (title.equals(getResources().getString(R.string.video_setting_quality))) {
						Util.log(TAG, "photo video_setting_quality");
						Util.log(TAG, "value=" + value);
						String[] photo_quality = getResources().getStringArray(R.array.video_quality);
						if (value.equals(photo_quality[0])) {
							;
						} else if (value.equals(photo_quality[1])) {
							;
						} else if (value.equals(photo_quality[2])) {
							;
						}

						Util.log(TAG, "value=" + value);
						// The tapped quality label goes out unchanged under what=7.
						mHandler.obtainMessage(7, value).sendToTarget();
						dismiss();

					} else if (title.equals(getResources().getString(R.string.camera_mode_setting))) {
						Util.log(TAG, "photo camera_mode_setting");
						Util.log(TAG, "value=" + value);
						String[] photo_mode = getResources().getStringArray(R.array.photo_stamp);
						// Turns the shown mode label into a fixed mode string. For example,
						// photo_stamp[3] becomes "AEB mode". A label that matches none of the four
						// entries is sent as displayed.
						if (value.equals(photo_mode[0])) {
							value = "precise quality";
						} else if (value.equals(photo_mode[1])) {
							value = "burst quality cont";
						} else if (value.equals(photo_mode[2])) {
							value = "precise high ISO";
						} else if (value.equals(photo_mode[3])) {
							value = "AEB mode";
						}

						Util.log(TAG, "value=" + value);
						// The mode string is posted under what=6 and the dialog closes.
						mHandler.obtainMessage(6, value).sendToTarget();
						dismiss();
					}
				}
			});
			break;

		case 14:// loading progress
			// This case leaves v null, so the fragment returns no content view.
			ProgressDialog progress = new ProgressDialog(context);
			progress.setMessage("Please wait while loading...");
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			break;

		case 16:// deleted dialog
			v = inflater.inflate(R.layout.dialog_deleted, container, false);
			Button cancelBtn = (Button) v.findViewById(R.id.cancel_btn);
			Button confirmBtn = (Button) v.findViewById(R.id.confirm_btn);
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			confirmBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses first, then posts what=8 with no obj. The caller performs the
					// delete.
					dismiss();
					mHandler.obtainMessage(8).sendToTarget();
				}
			});

			break;

		case 17:// system settings
			String[] setting_system = getResources().getStringArray(R.array.system_settings_items);
			List systemList = new ArrayList();

			for (int i = 0; i < setting_system.length; i++) {
				Util.log(TAG, "settingArray=" + setting_system[i]);
				systemList.add(setting_system[i]);
			}

			v = inflater.inflate(R.layout.dialog_setting_video, container, false);

			titleTexView = (TextView) v.findViewById(R.id.titleTV);
			titleTexView.setText(R.string.system_settings);
			LinearLayout systemLay = (LinearLayout) v.findViewById(R.id.btn_layout);
			systemLay.setVisibility(View.GONE);

			final ListView systemListView = (ListView) v.findViewById(R.id.setting_video__list);
			systemListView.setAdapter(
					new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, setting_system));
			systemListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Util.log(TAG, "arg2=" + arg2);
					// setting_system is a local captured by the listener, so it always holds the
					// top-level labels, even after the language sub-list replaces the adapter.
					String title = titleTexView.getText().toString();
					String value = arg0.getItemAtPosition(arg2).toString();
					Util.log(TAG, "title=" + title);
					Util.log(TAG, "value=" + value);
					Util.log(TAG, "setting_system[0]=" + setting_system[0]);

					// The label is checked against the top-level entries before the title is
					// checked. A row on the language sub-list counts as a language choice only if
					// its text matches none of the seven system items. Reaching the later checks
					// needs setting_system to have at least seven entries.
					if (value.equals(setting_system[0])) {
						Util.log(TAG, "set formatSdcard");
						// Formatting passes the ListView as obj and closes the dialog. The MIC,
						// LCD, SVN, G-sensor and test-mode rows send their label and leave the
						// dialog open.
						mHandler.obtainMessage(set_format_sdcard, systemListView).sendToTarget();
						dismiss();
					} else if (value.equals(setting_system[1])) {
						Util.log(TAG, "set Language");
						// This one stays inside the dialog: the inner handler swaps in the
						// language list and sets the language_settings title.
						handler.obtainMessage(language_UI, systemListView).sendToTarget();
					} else if (value.equals(setting_system[2])) {
						Util.log(TAG, "MIC settings");
						mHandler.obtainMessage(set_MIC, value).sendToTarget();
					} else if (value.equals(setting_system[3])) {
						Util.log(TAG, "MIC settings");
						mHandler.obtainMessage(set_LCD, value).sendToTarget();
					} else if (value.equals(setting_system[4])) {
						Util.log(TAG, "MIC settings");
						mHandler.obtainMessage(set_SVN, value).sendToTarget();
					} else if (value.equals(setting_system[5])) {
						Util.log(TAG, "MIC settings");
						mHandler.obtainMessage(set_G_sensor, value).sendToTarget();
					} else if (value.equals(setting_system[6])) {
						Util.log(TAG, "MIC settings");
						mHandler.obtainMessage(set_test_mode, value).sendToTarget();
					} else if (title.equals(getResources().getString(R.string.language_settings))) {
						Util.log(TAG, "set language Type");
						// The row index maps to the message's obj inverted. Row 0 sends Integer 1
						// and row 1 sends Integer 0, each under what=set_language, and then the
						// dialog closes.
						if (arg2 == 0) {
							mHandler.obtainMessage(set_language, 1).sendToTarget();
							dismiss();
						} else if (arg2 == 1) {
							mHandler.obtainMessage(set_language, 0).sendToTarget();
							dismiss();
						}
					}
				}
			});

			break;
		default:
			break;
		}
		return v;
	}

	/**
	 * Cancels a running download from outside the dialog. It does the same teardown as the cancel
	 * button but does not delete the file. downtask must still be set, which means the code 11
	 * view was created and has not been torn down yet.
	 */
	public void unDownLoad() {
		isCancleDownLoad = true;
		SCJDownLoadTask.isDownOver = false;

		// The dialog is dismissed before the service cancels the named download and before the
		// task is stopped and detached.
		dismiss();
		service.cancelDownLoad(fileName);

		downtask.cancel(true);
		downtask.unRegister();
		downtask = null;
	}
}
