/*
 * Screen listing three video settings. Tapping a row asks the service for that setting's current
 * value, shows a spinner and waits for a "get.settings" broadcast carrying it. The receiver stores
 * the value, dismisses the spinner and posts a handler message that opens a single-choice dialog
 * with the current option preselected. Confirming calls stopVF; when "set.vf.over" arrives,
 * valueName decides which setting is written with the value last chosen. The receiver is
 * registered in onCreate and removed in onStop, which also clears the static setSettingTAG flag
 * and finishes the screen.
 */
package org.videolan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.videolan.R;
import org.videolan.fragment.SettingsFragment;
import org.videolan.util.Util;

public class VideoSettings extends Activity {
	private String[] setting_video;
	private ListView videolistView;
	private AlertDialog dialog;
	private int value;
	private String valueName;
	private static final String TAG = "VideoSettings";
	public TextView titleTexView;
	private ImageView backImage;
	/**
	 * Public and static, so any class can read whether this screen is between onCreate and onStop.
	 */
	public static boolean setSettingTAG = false;

	private String video_resolution, video_quality, video_stamp;

	/**
	 * Values picked in the dialogs: each is seeded with the preselected option when its dialog
	 * opens, replaced on every radio tap, and read later when the matching set message runs.
	 */
	private String set_video_resolution_value, set_video_quality_value,
			set_video_stamp_value;
	private ProgressDialog progressDialog;

	/**
	 * Handler message codes: 1 to 3 open a dialog, 4 does nothing, 5 to 7 write a setting and 8
	 * resets.
	 */
	private static final int video_resolution_states = 1;
	private static final int video_quality_states = 2;
	private static final int video_stamp_states = 3;
	private static final int DOWN_LOAD_OVER = 4;
	private static final int set_video_resolution = 5;
	private static final int set_video_quality = 6;
	private static final int set_video_stamp = 7;
	private static final int set_reset_vf = 8;

	/**
	 * Built without a Looper argument during activity construction, so it runs on the main thread
	 * and can safely create and show dialogs posted from the receiver.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			String request = (String) msg.obj;
			switch (msg.what) {

			case video_resolution_states:
				String[] video_resolution_arr = getResources().getStringArray(
						R.array.video_resolution);
				// Only the first option is matched exactly; any other reply, including null,
				// preselects index 1. For example a reply equal to arr[0] gives item 0, anything
				// else gives item 1.
				int item = 0;
				if (video_resolution_arr[0].toString().equals(video_resolution)) {
					item = 0;
				} else {
					item = 1;
				}
				// Seeding here means confirming without tapping a radio button still sends the
				// currently active value.
				set_video_resolution_value = video_resolution_arr[item];
				dialog = new AlertDialog.Builder(VideoSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.video_setting_resolution)
						.setSingleChoiceItems(R.array.video_resolution, item,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Util.log(TAG,
												"video_resolution,video_resolution_arr[]="
														+ video_resolution_arr[whichButton]);
										set_video_resolution_value = video_resolution_arr[whichButton];
									}
								})
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Confirm does not write the setting itself; the write
										// happens only after the receiver gets "set.vf.over" and
										// posts set_video_resolution.
										SettingsFragment.service.stopVF();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				dialog.show();

				break;

			case video_quality_states:
				String[] video_quality_arr = getResources().getStringArray(
						R.array.video_quality);
				// Three-way match: arr[0] gives 0, arr[1] gives 1, and any other reply, null
				// included, gives 2.
				int items = 0;
				if (video_quality_arr[0].toString().equals(video_quality)) {
					items = 0;
				} else if (video_quality_arr[1].toString().equals(video_quality)) {
					items = 1;
				} else {
					items = 2;
				}
				set_video_quality_value = video_quality_arr[items];
				dialog = new AlertDialog.Builder(VideoSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.video_setting_quality)
						.setSingleChoiceItems(R.array.video_quality, items,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Util.log(TAG,
												"video_resolution,video_resolution_arr[]="
														+ video_quality_arr[whichButton]);
										set_video_quality_value = video_quality_arr[whichButton];

									}
								})
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										SettingsFragment.service.stopVF();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				dialog.show();
				break;
			case video_stamp_states:
				String[] video_stamp_arr = getResources().getStringArray(
						R.array.video_stamp);
				// Same two-way rule as resolution: a reply equal to arr[0] gives 0, anything else
				// gives 1.
				int itemss = 0;
				if (video_stamp_arr[0].toString().equals(video_stamp)) {
					itemss = 0;
				} else {
					itemss = 1;
				}
				set_video_stamp_value = video_stamp_arr[itemss];
				dialog = new AlertDialog.Builder(VideoSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.camera_mode_setting)
						.setSingleChoiceItems(R.array.video_stamp, itemss,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Util.log(TAG,
												"video_stamp_arr,video_stamp_arr[]="
														+ video_stamp_arr[whichButton]);
										set_video_stamp_value = video_stamp_arr[whichButton];
									}
								})
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										SettingsFragment.service.stopVF();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				dialog.show();

				break;
			case DOWN_LOAD_OVER:
				break;
			// These run after "set.vf.over" and send whichever value the dialog last stored in the
			// matching set_ field.
			case set_video_resolution:
				setVideo_Resolution(set_video_resolution_value);
				break;
			case set_video_quality:
				setVideo_Quality(set_video_quality_value);
				break;
			case set_video_stamp:
				setVideo_Stamp(set_video_stamp_value);
				break;
			case set_reset_vf:
				SettingsFragment.service.reSetVF();
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setting_video);
		setSettingTAG = true;

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("get.settings");
		myIntentFilter.addAction("set.vf.over");
		myIntentFilter.addAction("set.reset.vf.over");
		// Registered before the list is built, so a reply to any row tap can be received; the
		// matching unregister is in onStop.
		registerReceiver(mReceiver, myIntentFilter);

		videolistView = (ListView) findViewById(R.id.setting_video__list);
		backImage = (ImageView) this.findViewById(R.id.back);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initList() {
		setting_video = getResources().getStringArray(R.array.setting_video);
		titleTexView = (TextView) findViewById(R.id.titleTV);

		videolistView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, setting_video));

		videolistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Util.log(TAG, "arg2=" + arg2);
				// valueName records which row was tapped; the "set.vf.over" branch compares it
				// with setting_video to choose which setting to write.
				valueName = setting_video[arg2];
				Util.log(TAG, "valueName=" + valueName);
				// Rows 0 and 1 map to resolution and quality; any other index requests
				// video_stamp.
				if (arg2 == 0) {
					Util.log(TAG, "video_resolution");
					getVideoSetting("video_resolution");
				} else if (arg2 == 1) {
					Util.log(TAG, "video_quality");
					getVideoSetting("video_quality");
				} else {
					Util.log(TAG, "video_stamp");
					getVideoSetting("video_stamp");
				}
			}
		});
	}

	/**
	 * Shown non-cancelable and then made cancelable, so Back can close the spinner if no reply
	 * arrives.
	 */
	public void showDialog() {
		progressDialog = ProgressDialog.show(VideoSettings.this, null,
				getResources().getString(R.string.cmd_loading), true, false);
		progressDialog.setCancelable(true);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "====>>>onReceive, action=" + action);
			// Replies are dispatched on the "type" extra; an unknown type is ignored and leaves
			// the spinner on screen.
			if (action.equals("get.settings")) {

				String type = intent.getStringExtra("type");
				String param = intent.getStringExtra("param");
				Log.d(TAG, "onReceive, type=" + type);
				Log.d(TAG, "onReceive, param=" + param);
				if ("video_resolution".equals(type)) {
					video_resolution = param;
					// The spinner is dismissed before the message is posted, so it is gone by the
					// time the handler opens the dialog.
					progressDialog.dismiss();
					handler.obtainMessage(video_resolution_states)
							.sendToTarget();
				} else if ("video_quality".equals(type)) {
					video_quality = param;
					progressDialog.dismiss();
					handler.obtainMessage(video_quality_states).sendToTarget();
				} else if ("video_stamp".equals(type)) {
					video_stamp = param;
					Log.d(TAG, "=,onReceive, video_stamp=" + video_stamp);
					progressDialog.dismiss();
					handler.obtainMessage(video_stamp_states).sendToTarget();
				}

			} else if (action.equals("set.vf.over")) {
				// Any valueName that is neither the first nor the second row title falls through
				// to video_stamp.
				if (valueName.equals(setting_video[0])) {
					handler.obtainMessage(set_video_resolution).sendToTarget();
				} else if (valueName.equals(setting_video[1])) {
					handler.obtainMessage(set_video_quality).sendToTarget();
				} else {
					handler.obtainMessage(set_video_stamp).sendToTarget();
				}
			} else if (action.equals("set.reset.vf.over")) {
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(context, R.string.operator_success, 0).show();
			}
		}
	};

	private void getVideoSetting(String type) {
		showDialog();
		// Nothing is returned here; the answer arrives asynchronously as a "get.settings"
		// broadcast handled by mReceiver.
		SettingsFragment.service.getSettingsStates(type);
	}

	private void setVideo_Resolution(String value) {
		// The same first argument 2 is passed for all three video settings; only the key and value
		// differ.
		SettingsFragment.service.setVideoOrPhotoSetting(
				2, "video_resolution", value);
	}

	private void setVideo_Quality(String value) {
		SettingsFragment.service.setVideoOrPhotoSetting(
				2, "video_quality", value);
	}

	private void setVideo_Stamp(String value) {
		SettingsFragment.service.setVideoOrPhotoSetting(
				2, "video_stamp", value);
	}

	@Override
	protected void onStop() {
		super.onStop();
		setSettingTAG = false;
		// Unregistering here pairs with registerReceiver in onCreate; finishing right after means
		// a stopped screen is not restarted, so the next launch runs onCreate and registers again.
		unregisterReceiver(mReceiver);
		this.finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

}
