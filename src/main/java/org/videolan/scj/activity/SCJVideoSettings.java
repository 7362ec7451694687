/*
 * Lets the user view and change three video settings of a remote device through
 * SCJSettingsFragment.service, using a round trip of requests and broadcasts. Tapping a list row
 * stores its label in valueName, shows a progress dialog and asks the service for that setting's
 * current value. A "get.settings" broadcast carries the value back, and the handler opens a
 * single-choice dialog with it preselected. Confirming only calls stopVF; the chosen value is sent
 * after a later "set.vf.over" broadcast. The receiver is registered in onCreate and unregistered
 * in onStop, the same span in which setSettingTAG is true.
 */
package org.videolan.scj.activity;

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
import org.videolan.scj.fragment.SCJSettingsFragment;
import org.videolan.util.Util;

/**
 * 视频设置信息
 */
public class SCJVideoSettings extends Activity{
	private static final String TAG = "VideoSettings";
	/**
	 * Values of msg.what for handler: 1 to 3 open a choice dialog, 5 to 7 send the stored pick,
	 * and 8 asks the service to reset.
	 */
	private static final int video_resolution_states = 1;
	private static final int video_quality_states = 2;
	private static final int video_stamp_states = 3;
	private static final int DOWN_LOAD_OVER = 4;
	private static final int set_video_resolution = 5;
	private static final int set_video_quality = 6;
	private static final int set_video_stamp = 7;
	private static final int set_reset_vf = 8;
	private ProgressDialog progressDialog;
	private ListView videolistView;
	/**
	 * Pending pick from the quality dialog, held until "set.vf.over" triggers the send; the
	 * resolution and stamp fields work the same way.
	 */
	private String set_video_quality_value;
	private String set_video_resolution_value;
	/**
	 * Current values last reported by a "get.settings" broadcast, matched against the resource
	 * arrays to choose the preselected row.
	 */
	private String video_resolution;
	private String video_quality;
	private String set_video_stamp_value;
	private String video_stamp;
	private String[] setting_video;
	public TextView titleTexView;
	private int value; 
	/**
	 * Label of the last tapped row; the "set.vf.over" branch compares it with setting_video to
	 * decide which setting to send.
	 */
	private String valueName;
	/**
	 * Static, so other classes can see that this screen is between onCreate and onStop.
	 */
	public static boolean setSettingTAG = false;

	private ImageView backImage;
	private AlertDialog dialog;
	
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			String obj = (String) msg.obj;
			switch (msg.what) {

			case video_resolution_states: {
				// Defaults to row 1 and switches to row 0 only when the reported value equals
				// entry 0, so a value matching neither entry still preselects row 1.
				int item = 1;
				final String[] video_resolution_arr = getResources()
						.getStringArray(R.array.video_resolution);
				if (video_resolution_arr[0].toString().equals(video_resolution)) {
					item = 0;
				}				
				// Seeds the pending value with the preselected row, so confirming without a tap
				// sends the current value back.
				set_video_resolution_value = video_resolution_arr[item];
				dialog = new AlertDialog.Builder(SCJVideoSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.video_setting_resolution)
						.setSingleChoiceItems(R.array.video_resolution, item,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Util
												.log(
														TAG,
														"video_resolution,video_resolution_arr[]="
																+ video_resolution_arr[whichButton]);
										// Only records the pick; nothing is sent until confirm and
										// the later "set.vf.over" broadcast.
										set_video_resolution_value = video_resolution_arr[whichButton];
								
									}
								})
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {											

										// Confirm does not send the pick; the service's later
										// "set.vf.over" broadcast makes the receiver post
										// set_video_resolution.
										SCJSettingsFragment.service.stopVF();

									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create();
				dialog.show();

				break;
			}

			case video_quality_states: {
				// Starts at row 2 and moves to 0 or 1 only on an exact match, so an unrecognised
				// quality string preselects the third entry.
				int items = 2;
				final String[] video_quality_arr = getResources().getStringArray(
						R.array.video_quality);
				if (video_quality_arr[0].toString().equals(video_quality)) {
					items = 0;
				} else if (video_quality_arr[1].toString()
						.equals(video_quality)) {
					items = 1;
				} 				
				set_video_quality_value = video_quality_arr[items];
				dialog = new AlertDialog.Builder(SCJVideoSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.video_setting_quality)
						.setSingleChoiceItems(R.array.video_quality, items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Util
												.log(
														TAG,
														"video_resolution,video_resolution_arr[]="
																+ video_quality_arr[whichButton]);
										set_video_quality_value = video_quality_arr[whichButton];
							
									}
								})
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Same deferred send as the resolution dialog.
										SCJSettingsFragment.service.stopVF();

									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create();
				dialog.show();

				break;
			}

			case video_stamp_states: {
				// Like resolution: row 1 unless the reported value equals entry 0.
				int itemss = 1;
				final String[] video_stamp_arr = getResources().getStringArray(
						R.array.video_stamp);
				if (video_stamp_arr[0].toString().equals(video_stamp)) {
					itemss = 0;
				} 
				set_video_stamp_value = video_stamp_arr[itemss];
				dialog = new AlertDialog.Builder(SCJVideoSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.camera_mode_setting)
						.setSingleChoiceItems(R.array.video_stamp, itemss,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Util
												.log(
														TAG,
														"video_stamp_arr,video_stamp_arr[]="
																+ video_stamp_arr[whichButton]);
										set_video_stamp_value = video_stamp_arr[whichButton];
							
									}
								})
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {											

										SCJSettingsFragment.service.stopVF();

									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create();
				dialog.show();
				break;
			}
			
			// Reached after "set.vf.over"; sends whatever the last dialog left in the pending
			// field.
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
				SCJSettingsFragment.service.reSetVF();
				break;
				
			}
		}
	};

	/**
	 * 接收广播信息
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "====>>>onReceive, action=" + action);
			/**
			 * 获取设置选项信息
			 */
			if (action.equals("get.settings")) {
				// type names the setting the reply is for, and param carries its current value;
				// any other type leaves the progress dialog showing.
				String type = intent.getStringExtra("type");
				String param = intent.getStringExtra("param");
				Log.d(TAG, "onReceive, type=" + type);
				Log.d(TAG, "onReceive, param=" + param);
				if ("video_resolution".equals(type)) {
					video_resolution = param;					
					// Closes the progress dialog opened by getVideoSetting before the choice
					// dialog is posted.
					progressDialog.dismiss();
					handler.obtainMessage(video_resolution_states)
							.sendToTarget();
				} else if ("video_quality".equals(type)) {
					video_quality = param;				
					progressDialog.dismiss();
					handler.obtainMessage(video_quality_states).sendToTarget();
				}  else if ("video_stamp".equals(type)) {
					video_stamp = param;
					Log.d(TAG, "=,onReceive, video_stamp=" + video_stamp);
					progressDialog.dismiss();
					handler.obtainMessage(video_stamp_states).sendToTarget();					
				}
			} else if(action.equals("set.vf.over")){

				// Chooses the setting from the tapped row's label, not from the broadcast. For
				// example, after a tap on row 1, valueName equals setting_video[1], so
				// set_video_quality is posted. Any label other than entries 0 and 1 falls through
				// to the stamp setting.
				if (valueName.equals(setting_video[0])) {
					handler.obtainMessage(set_video_resolution).sendToTarget();
				} else if (valueName.equals(setting_video[1])) {
					handler.obtainMessage(set_video_quality).sendToTarget();
				} else {
					handler.obtainMessage(set_video_stamp).sendToTarget();
				}
			} else if(action.equals("set.reset.vf.over")){
				Toast.makeText(context, R.string.operator_success, Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setting_video);		
		// Set here and cleared in onStop.
		setSettingTAG = true;
	    IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("get.settings");
		myIntentFilter.addAction("set.vf.over");
		myIntentFilter.addAction("set.reset.vf.over");
		// Paired with unregisterReceiver in onStop.
		registerReceiver(mReceiver, myIntentFilter);
		videolistView = (ListView) findViewById(R.id.setting_video__list);
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SCJVideoSettings.this.finish();
			}
		});
		initList();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * 初始化
	 */
	@SuppressWarnings("unchecked")
	public void initList() {
		// Row order matters: rows 0 and 1 map to resolution and quality and every other row to
		// stamp, both here and in the "set.vf.over" branch.
		setting_video = this.getResources().getStringArray(
				R.array.scj_setting_video);
		titleTexView = (TextView) findViewById(R.id.titleTV);
		videolistView
				.setAdapter(new ArrayAdapter(this,
						android.R.layout.simple_list_item_single_choice,
						setting_video));
		videolistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Util.log(TAG, "arg2=" + arg2);
				valueName = setting_video[arg2];
				Util.log(TAG, "valueName=" + valueName);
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
	 * 显示dialog
	 */
	public void showDialog() {
		// Shown as indeterminate and not cancelable, then made cancelable, so the back key can
		// dismiss it if no reply arrives.
		progressDialog = ProgressDialog.show(this, null, getResources()
				.getString(R.string.cmd_loading), true, false);
		progressDialog.setCancelable(true);
	}

	/**
	 * 获取视频设置信息
	 */
	private void getVideoSetting(String param) {
		showDialog();
		// The reply arrives later as a "get.settings" broadcast, handled by mReceiver.
		SCJSettingsFragment.service.getSettingsStates(param);
	}

	/**
	 * 设置分辨率
	 */
	private void setVideo_Resolution(String param) {
		// All three setters pass 2 as the first argument and the setting key as the second.
		SCJSettingsFragment.service.setVideoOrPhotoSetting(
				2, "video_resolution", param);
	}
	
	/**
	 * 设置视频质量
	 */
	private void setVideo_Quality(String param) {
		SCJSettingsFragment.service.setVideoOrPhotoSetting(
				2, "video_quality", param);
	}

	private void setVideo_Stamp(String param) {
		SCJSettingsFragment.service.setVideoOrPhotoSetting(
				2, "video_stamp", param);
	}
	
	
	/**
	 * Clears the flag, unregisters the receiver and finishes, so leaving the screen ends it and a
	 * return goes through onCreate again.
	 */
	protected void onStop() {
		super.onStop();
		setSettingTAG = false;
		unregisterReceiver(mReceiver);
		finish();
	}

	public void finish() {
		super.finish();
	}

}
