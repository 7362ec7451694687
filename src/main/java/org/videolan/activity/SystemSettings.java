/*
 * Shows a list of device system settings and runs each one through a request and reply exchange
 * with SettingsFragment.service. Tapping a row either confirms and sends a one-shot command
 * (reset, format), or asks the service for the current value while a progress dialog waits. The
 * reply arrives as a "get.settings" broadcast: mReceiver stores it in a field and posts a code to
 * handler, which shows a single-choice dialog preselected on that value. Picking an entry only
 * updates the field, and confirming calls stopVF. When "set.vf.over" arrives, the row last tapped
 * (valueName) decides which setter sends the stored value.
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
import android.os.Build;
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

public class SystemSettings extends Activity {

	/**
	 * Set true in onCreate and false in onStop, so it reads true only while a screen of this class
	 * is between those two callbacks. Being static, it is shared by every instance.
	 */
	public static boolean setSettingTAG = false;
	private static final String TAG = "SystemSettings";

	private static final int DOWN_LOAD_OVER = 4;
	private static final int video_resolution_states = 1;
	private static final int video_quality_states = 2;
	private static final int video_stamp_states = 3;
	private static final int set_video_resolution = 5;
	private static final int set_video_quality = 6;
	/**
	 * Codes 7 and 9 to 13 are the what values mReceiver posts to handler, one per reply kind. Code
	 * 8 has its own case in handler too.
	 */
	private static final int get_svn = 7;
	private static final int set_reset_vf = 8;
	private static final int get_test_mode = 9;
	private static final int get_g_sensor = 10;
	private static final int get_LCD = 11;
	private static final int get_MIC = 12;
	private static final int get_language = 13;

	public TextView titleTexView;
	private ImageView backImage;

	/**
	 * Labels from R.array.system_settings_items. Their positions fix each row's meaning (0 reset,
	 * 1 format, 2 language, 3 mic, 4 LCD, 5 G-sensor, 6 test mode, 7 SVN, 8 version), both in the
	 * click listener and in the set.vf.over dispatch.
	 */
	private String[] setting_system_items;

	private int value;

	private String video_resolution;
	private String video_quality;
	private String video_stamp;

	private String set_video_resolution_value;
	private String set_video_quality_value;
	private String set_video_stamp_value;

	private ListView videolistView;

	/**
	 * Created by showDialog. The receiver's reply branches dismiss it without checking, so they
	 * rely on showDialog having run before the reply arrives.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds whichever alert dialog was built last; each new dialog replaces the reference.
	 */
	private AlertDialog dialog;

	private String svn_version;

	/**
	 * Label of the row last tapped. The set.vf.over branch compares it with setting_system_items
	 * to pick a setter, so a click must have set it before that broadcast arrives.
	 */
	private String valueName;
	/**
	 * These setting values are filled from the get.settings reply, then overwritten by the user's
	 * pick in the matching dialog, and finally sent by the setter on set.vf.over.
	 */
	private String test_mode;
	private String g_sensor;
	private String lcd;
	private String mic;
	private String language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No Title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_setting_video);
		setSettingTAG = true;

		// Every action the service side reports back with goes to mReceiver, which stays
		// registered until onStop.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("get.settings");
		myIntentFilter.addAction("set.vf.over");
		myIntentFilter.addAction("set.reset.vf.over");
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("set.format.sdcard.over");
		myIntentFilter.addAction("set.reset.over");

		// The flags argument exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts sent by
		// other apps away from mReceiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, myIntentFilter);
		}
		// initList attaches the adapter and click listener to this view, so it must be looked up
		// first.
		videolistView = (ListView) this.findViewById(R.id.setting_video__list);
		initList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Built on the thread that constructs the activity, the main thread, so the dialogs below are
	 * created on the UI thread even when mReceiver posts the code. Each case turns one reply code
	 * into a dialog.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String currentState;
			int item = 0;
			String[] test_mode_arr;

			String[] g_sensor_arr;
			String[] lcd_arr;
			String[] mic_arr;
			currentState = (String) msg.obj;
			switch (msg.what) {
			// svn_version was stored by mReceiver just before this code was posted; both buttons
			// only close the dialog.
			case get_svn:
				dialog = new AlertDialog.Builder(SystemSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.svn_version)
						.setMessage(svn_version)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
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
			case set_reset_vf:
				// Forwards straight to the service without showing a dialog.
				SettingsFragment.service.reSetVF();
				break;
			case get_test_mode:
				// This is a two-entry choice: item is 0 only when test_mode equals the first
				// entry, otherwise 1. An unknown or null value therefore preselects the second
				// entry.
				test_mode_arr = getResources().getStringArray(
						R.array.array_test_mode);
				if (test_mode_arr[0].toString().equals(test_mode)) {
					item = 0;
				} else {
					item = 1;
				}
				dialog = new AlertDialog.Builder(SystemSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.test_mode)
						.setSingleChoiceItems(R.array.array_test_mode, item,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Util.log(TAG,"test_mode_arr,test_mode_arr[]="
												+ test_mode_arr[whichButton]);
										// Only records the choice; nothing is sent from here.
										test_mode = test_mode_arr[whichButton];
									}
								})
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Confirm does not send test_mode itself. It calls stopVF,
										// and the field set above is sent later, in mReceiver's
										// set.vf.over branch.
										SettingsFragment.service.stopVF();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									// Cancel sends nothing, but test_mode keeps whatever entry was
									// tapped until the next reply overwrites it.
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				dialog.show();
				break;

			case get_g_sensor:
				// item starts at 0, so a value that matches none of the four entries preselects
				// the first one. For example, a g_sensor equal to g_sensor_arr[2] preselects index
				// 2.
				item = 0;
				g_sensor_arr = getResources().getStringArray(
						R.array.g_sensor_array);
				if (g_sensor_arr[0].toString().equals(g_sensor)) {
					item = 0;
				} else if (g_sensor_arr[1].toString().equals(g_sensor)) {
					item = 1;
				} else if (g_sensor_arr[2].toString().equals(g_sensor)) {
					item = 2;
				} else if (g_sensor_arr[3].toString().equals(g_sensor)) {
					item = 3;
				}
				dialog = new AlertDialog.Builder(SystemSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.g_sensor)
						.setSingleChoiceItems(R.array.g_sensor_array, item,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Util.log(TAG,"g_sensor_arr,g_sensor_arr[]="
												+ g_sensor_arr[whichButton]);
										// Same flow as test mode: the pick is held in g_sensor
										// until set.vf.over sends it.
										g_sensor = g_sensor_arr[whichButton];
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

			case get_LCD:
				// Same scheme over six entries: a match at index 4 preselects row 4, and no match
				// falls back to row 0.
				item = 0;
				lcd_arr = getResources().getStringArray(R.array.lcd_array);
				if (lcd_arr[0].toString().equals(lcd)) {
					item = 0;
				} else if (lcd_arr[1].toString().equals(lcd)) {
					item = 1;
				} else if (lcd_arr[2].toString().equals(lcd)) {
					item = 2;
				} else if (lcd_arr[3].toString().equals(lcd)) {
					item = 3;
				} else if (lcd_arr[4].toString().equals(lcd)) {
					item = 4;
				} else if (lcd_arr[5].toString().equals(lcd)) {
					item = 5;
				}
				dialog = new AlertDialog.Builder(SystemSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.lcd)
						.setSingleChoiceItems(R.array.lcd_array, item,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Util.log(TAG,"lcd_arr,lcd_arr[]="
												+ lcd_arr[whichButton]);
										lcd = lcd_arr[whichButton];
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

			case get_MIC:
				// Two-entry choice like test mode: any value other than the first entry, including
				// null, preselects row 1.
				mic_arr = getResources().getStringArray(R.array.mic_array);
				if (mic_arr[0].toString().equals(mic)) {
					item = 0;
				} else {
					item = 1;
				}
				dialog = new AlertDialog.Builder(SystemSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.mic)
						.setSingleChoiceItems(R.array.mic_array, item,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Util.log(TAG,"mic_arr,mic_arr[]="
												+ mic_arr[whichButton]);
										mic = mic_arr[whichButton];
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

			case get_language:
				String[] language_arr;
				language_arr = getResources().getStringArray(
						R.array.language_array);
				// Two-entry choice: language equal to the first entry selects row 0, and anything
				// else selects row 1.
				if (language_arr[0].toString().equals(language)) {
					item = 0;
				} else {
					item = 1;
				}
				dialog = new AlertDialog.Builder(SystemSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.language)
						.setSingleChoiceItems(R.array.language_array, item,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Util.log(TAG,"language_arr,language_arr[]="
												+ language_arr[whichButton]);
										language = language_arr[whichButton];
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

			}

		}
	};

	/**
	 * Loads the row labels, wires the back arrow to finish, and binds the list. It needs
	 * videolistView to be set, which onCreate does first.
	 */
	public void initList() {

		setting_system_items = getResources().getStringArray(
				R.array.system_settings_items);
		titleTexView = (TextView) findViewById(R.id.titleTV);
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleTexView.setText(R.string.system_settings);

		// The single-choice row layout draws radio buttons, but no choice mode is set here, so
		// taps only reach the listener below.
		videolistView.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_single_choice,
				setting_system_items));

		videolistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Util.log(TAG,"arg2=" + arg2);
				// Remembered so that set.vf.over can later tell which setting to send.
				valueName = setting_system_items[arg2];
				Util.log(TAG,"valueName=" + valueName);
				// The position picks the action: rows 0 and 1 confirm a command, rows 2 to 6 query
				// one setting by its key, row 7 queries the SVN version, and any other row shows
				// the version dialog.
				if (0 == arg2) {
					Util.log(TAG,"set ReSet");
					dialog = new AlertDialog.Builder(SystemSettings.this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(R.string.recover)
							.setMessage(R.string.recover_tips)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The command is sent first, then the progress dialog
											// appears; set.reset.over or a socket error dismisses
											// it.
											setReSet();
											showDialog();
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

				} else if (1 == arg2) {
					Util.log(TAG,"formatSdcard");
					dialog = new AlertDialog.Builder(SystemSettings.this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(R.string.format_sdcard)
							.setMessage(R.string.format_sdcard_tips)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Same order as reset; set.format.sdcard.over or a
											// socket error dismisses the progress dialog.
											formatSdcard();
											showDialog();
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
				} else if (2 == arg2) {
					Util.log(TAG,"get language");
					// For rows 2 to 5, the key sent here equals the type value that mReceiver's
					// get.settings branch matches on.
					getSystemSetting("language");

				} else if (3 == arg2) {
					Util.log(TAG,"get MIC");
					getSystemSetting("mic");
				} else if (4 == arg2) {
					Util.log(TAG,"get LCD");
					getSystemSetting("display_brightness");
				} else if (5 == arg2) {
					Util.log(TAG,"get G-Sensor");
					getSystemSetting("g_sensor_threshold");
				} else if (6 == arg2) {
					Util.log(TAG,"Test mode");
					// The reply to this key is recognised in mReceiver by its param being center
					// or spot, not by its type.
					getSystemSetting("metering_mode");
				} else if (7 == arg2) {
					Util.log(TAG,"get SVN");
					// Progress is shown before the request, so the version reply has a dialog to
					// dismiss.
					showDialog();
					getSVN();
				} else {
					Util.log(TAG,"get softWare vrsion");
					showSoftWareDialog();
				}
			}
		});

	}

	public void showDialog() {

		// The dialog is shown as non-cancelable and then made cancelable, so the back key can
		// close it if no reply ever comes. Each call creates a new dialog and replaces the field.
		progressDialog = ProgressDialog.show(SystemSettings.this, null,
				getResources().getString(R.string.cmd_loading), true, false);
		progressDialog.setCancelable(true);
	}

	public void showSoftWareDialog() {
		// The title comes from setting_system_items[8], so the label array needs at least nine
		// entries. The message is a fixed string resource.
		dialog = new AlertDialog.Builder(SystemSettings.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(setting_system_items[8])
				.setMessage(R.string.soft_ware_version)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "====>>>onReceive, action=" + action);

			// Replies carry the setting key in type and its current value in param. Each branch
			// stores the value, dismisses the progress dialog and posts the matching code, so
			// handler builds the dialog.
			if (action.equals("get.settings")) {
				String type = intent.getStringExtra("type");
				String param = intent.getStringExtra("param");

				Log.d(TAG, "onReceive, type=" + type);
				Log.d(TAG, "onReceive, param=" + param);
				
				if ("language".equals(type)) {
					language = param;
					Log.d(TAG, "=,onReceive, language=" + language);
					progressDialog.dismiss();
					handler.obtainMessage(get_language).sendToTarget();

				} else if ("mic".equals(type)) {
					mic = param;
					Log.d(TAG, "=,onReceive, mic=" + mic);
					progressDialog.dismiss();
					handler.obtainMessage(get_MIC).sendToTarget();

				} else if ("display_brightness".equals(type)) {
					lcd = param;
					Log.d(TAG, "=,onReceive, lcd=" + lcd);
					progressDialog.dismiss();
					handler.obtainMessage(get_LCD).sendToTarget();

				} else if ("g_sensor_threshold".equals(type)) {
					g_sensor = param;
					Log.d(TAG, "=,onReceive, g_sensor_threshold=" + param);
					progressDialog.dismiss();
					handler.obtainMessage(get_g_sensor).sendToTarget();
				} else if ("center".equals(param)) {
					test_mode = param;
					Log.d(TAG, "=,onReceive, center test_mode=" + test_mode);
					progressDialog.dismiss();
					handler.obtainMessage(get_test_mode).sendToTarget();				
				} else if ("spot".equals(param)){
					test_mode = param;
					Log.d(TAG, "=,onReceive, spot test_mode_spot=" + test_mode);
					progressDialog.dismiss();
					handler.obtainMessage(get_test_mode).sendToTarget();
				}else if ("version".equals(type)){
					svn_version = param;
					Log.d(TAG, "=,onReceive, svn_version=" + svn_version);
					progressDialog.dismiss();
					handler.obtainMessage(get_svn).sendToTarget();
				}
				

			} else if (action.equals("set.vf.over")) {

				Util.log(TAG,"valueName=" + valueName);
				
				// Dispatch goes by label text, not by position; if two labels were equal, the
				// first match wins. Rows 0, 1, 7 and 8 send nothing here.
				if (valueName.equals(setting_system_items[0])) {
					// Re-Set
				} else if (valueName.equals(setting_system_items[1])) {
					// Format
				} else if (valueName.equals(setting_system_items[2])) {
					Util.log(TAG,"Set,  language=" + language);
					setLanguage(language);
				} else if (valueName.equals(setting_system_items[3])) {
					Util.log(TAG,"Set,  mic=" + mic);
					setMIC(mic);
				} else if (valueName.equals(setting_system_items[4])) {
					Util.log(TAG,"Set,  lcd=" + lcd);
					setLCD(lcd);
				} else if (valueName.equals(setting_system_items[5])) {
					Util.log(TAG,"Set,  g_sensor=" + g_sensor);
					setGSensor(g_sensor);
				} else if (valueName.equals(setting_system_items[6])) {
					Util.log(TAG,"Set, Test mode=" + test_mode);
					setTestMode(test_mode);
				} else if (valueName.equals(setting_system_items[7])) {
					// SVN
				} else {
					// Version
				}
			} else if (action.equals("set.reset.vf.over")) {
				// Only shows a toast; no progress dialog is involved in this action.
				Toast.makeText(context, R.string.operator_success,
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("socket.host.error")) {
				Util.log(TAG,"Socket Error!!");
				// Guarded with isShowing because an error can arrive when no request is pending.
				// It still needs showDialog to have created progressDialog at least once.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, R.string.connect_failed,
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("set.reset.over")) {
				Util.log(TAG,"set reset over!!");
				// Closes the progress dialog opened when reset was confirmed.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, R.string.operator_success,
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("set.format.sdcard.over")) {
				Util.log(TAG," format sdcard!!");
				// Closes the progress dialog opened when format was confirmed.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, R.string.operator_success,
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Shows progress first, then asks the service. The answer comes back later as a get.settings
	 * broadcast handled by mReceiver.
	 */
	private void getSystemSetting(String semantics) {
		showDialog();
		SettingsFragment.service.getSettingsStates(semantics);
	}

	private void setReSet() {
		SettingsFragment.service.setReSet();
	}

	private void formatSdcard() {
		SettingsFragment.service.formatSdcard();
	}

	/**
	 * Each setter forwards the value chosen in its dialog to the static service held by
	 * SettingsFragment; it is called only from the set.vf.over branch.
	 */
	private void setLanguage(String param) {
		SettingsFragment.service.setLanguage(param);
	}

	private void setMIC(String param) {
		SettingsFragment.service.setMIC(param);
	}

	private void setLCD(String param) {
		SettingsFragment.service.setLCD(param);
	}

	private void setGSensor(String param) {
		SettingsFragment.service.setGSensor(param);
	}

	private void setTestMode(String param) {
		SettingsFragment.service.setTestMode(param);
	}

	private void getSVN() {
		SettingsFragment.service.getSVN();
	}

	private void getSoftVersion() {

	}

	/**
	 * Unregisters here because registration happened in onCreate. Leaving the screen ends it, so
	 * each instance unregisters once and returning builds a new one.
	 */
	protected void onStop() {
		super.onStop();
		// The flag is cleared before the receiver is dropped; since finish follows, this screen
		// ends whenever it stops.
		setSettingTAG = false;
		unregisterReceiver(mReceiver);
		finish();
	}

	public void finish() {
		super.finish();
	}

}
