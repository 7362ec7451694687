/*
 * Lets the user read and change two photo settings, listed from the setting_system array, over the
 * device protocol. Tapping a row asks the device for the current value: photo size goes as a
 * direct JSON command, and photo stamp goes through the shared service while a progress dialog
 * shows. The "get.settings" broadcast stores the answer, and the handler then opens a
 * single-choice dialog. Confirming calls stopVF, and the later "set.vf.over" broadcast makes the
 * handler send the chosen value. The fields photo_size, photo_stamp and valueName carry state
 * between these asynchronous steps.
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

import org.json.JSONObject;
import org.videolan.R;
import org.videolan.fragment.SettingsFragment;
import org.videolan.parse.ProtocolParse;
import org.videolan.util.Util;

public class PhotoSettings extends Activity{
	private ProtocolParse instance = null;
	private static final String TAG = "PhotoSettings";
	private AlertDialog dialog;
	private ListView listView;
	private String set_video_quality_value;
	private String[] setting_item;
	private ImageView backImage;
	/**
	 * Set true in onCreate and false in onStop, so other code can tell whether this screen is
	 * currently active.
	 */
	public static boolean setSettingTAG = false;
	/**
	 * These codes match the literal what values the handler switches on. The *_states codes open a
	 * choice dialog, and the set_* codes send or reset a setting.
	 */
	private static final int DOWN_LOAD_OVER = 0x4;
	private static final int set_video_quality = 0x6;
	private static final int video_quality_states = 0x2;
	private static final int set_photo_size = 0x5;
	private static final int photo_size_states = 0x1;
	private static final int set_photo_stamp = 0x7;
	private static final int photo_stamp_states = 0x3;
	private static final int set_reset_vf = 0x8;
	private ProgressDialog progressDialog;
	/**
	 * Holds the value reported by the device, then the user's pick; the set path sends whatever
	 * this field holds when "set.vf.over" arrives.
	 */
	private String photo_size;
	private String photo_stamp;
	public TextView titleTexView;
	/**
	 * Label of the last tapped row; the "set.vf.over" branch compares it with setting_item[0] to
	 * choose which setting to send.
	 */
	private String valueName;
	@SuppressWarnings("unused")
	private int value;

	/**
	 * Runs on the thread that created the activity, so dialogs are built on the UI thread even
	 * though results arrive by broadcast.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			String data = (String) msg.obj;
			switch (msg.what) {
			case 0x5:
				setPhotoSize(photo_size);
				break;
			case 0x1:
				final String[] photo_size_arr = getResources()
						.getStringArray(R.array.photo_resolution);
				// Preselects row 0 only when the stored value equals the first entry; any other
				// value, null included, preselects row 1, so the dialog assumes two entries.
				int item;
				if(photo_size_arr[0].toString().equals(photo_size)){
					item = 0;
				}else{
					item =1;					
				}
				dialog = new AlertDialog.Builder(PhotoSettings.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.camera_setting)
						.setSingleChoiceItems(R.array.photo_resolution, item,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Util.log(TAG,
												"photo_size_arr,photo_size_arr[]="
														+ photo_size_arr[whichButton]);
										// The pick is stored at once, before confirm; confirm only
										// calls stopVF, and the value goes out after "set.vf.over"
										// arrives.
										photo_size=photo_size_arr[whichButton];
									}
								})
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										SettingsFragment.service.stopVF();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// User clicked Cancel button
									}
								}).create();
				dialog.show();
				break;
			case 0x7:
				setPhotoStamp(photo_stamp);
				break;
			case 0x3:
				// Same flow as the photo size dialog, using the video_stamp array and the
				// photo_stamp field.
				final String[] photo_stamp_arr = getResources().getStringArray(R.array.video_stamp);
				int stampItem;
				if(photo_stamp_arr[0].toString().equals(photo_stamp)){
					stampItem = 0;
				}else{
					stampItem = 1;					
				}
				dialog = new AlertDialog.Builder(PhotoSettings.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.camera_mode_setting)
				.setSingleChoiceItems(R.array.video_stamp, stampItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Util.log(TAG,
										"photo_stamp_arr,photo_stamp_arr[]="
												+ photo_stamp_arr[whichButton]);
								photo_stamp=photo_stamp_arr[whichButton];
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								SettingsFragment.service.stopVF();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// User clicked Cancel button
							}
						}).create();
				dialog.show();
				break;
			case set_reset_vf:
				// Completion comes back as "set.reset.vf.over", which the receiver answers with a
				// toast.
				SettingsFragment.service.reSetVF();
				break;				
			default:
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
		// Registered here and unregistered in onStop; because onStop also finishes the activity,
		// each instance registers once.
		registerReceiver(mReceiver, myIntentFilter);
		listView=(ListView)findViewById(R.id.setting_video__list);
		backImage=(ImageView)findViewById(R.id.back);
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
	public void initList(){
		setting_item=getResources().getStringArray(R.array.setting_system);
		titleTexView=(TextView)findViewById(R.id.titleTV);
		titleTexView.setText(R.string.photo_setting);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,setting_item));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2,
					long id) {
				Util.log(TAG, "arg2="+arg2);
				valueName= setting_item[arg2];
				Util.log(TAG, "valueName="+valueName);
				// Row 0 is photo size; every other row index is treated as photo stamp.
				if(arg2==0){
					Util.log(TAG, "photo size");
					// Sent as a direct protocol command with no progress dialog, which is why the
					// receiver null-checks progressDialog for this type.
					getSettingsStates("photo_size");
				}else{
					Util.log(TAG, "photo_stamp");
					getPhotoSetting("photo_stamp");
				}
			}
		});
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG,"====>>>onReceive, action="+action);
			// The "type" extra names which setting the "param" value belongs to; other types are
			// ignored.
			if (action.equals("get.settings")) {
				String type = intent.getStringExtra("type");
				String param = intent.getStringExtra("param");
				Log.d(TAG, "onReceive, type="+type);
				Log.d(TAG, "onReceive, param="+param);
				if("photo_size".equals(type)){
					photo_size = param;
					if(progressDialog != null)
					progressDialog.dismiss();
					handler.obtainMessage(0x1).sendToTarget();
				}else if("photo_stamp".equals(type)){
					photo_stamp = param;
					Log.d(TAG, "=,onReceive, video_stamp="+photo_stamp);
					progressDialog.dismiss();
					handler.obtainMessage(0x3).sendToTarget();
				}
			}else if(action.equals("set.vf.over")){
				// Depends on valueName having been set by an earlier row tap.
				if(valueName.equals(setting_item[0])){
					handler.obtainMessage(0x5).sendToTarget();
				}else{
					handler.obtainMessage(0x7).sendToTarget();
				}
			}else if(action.equals("set.reset.vf.over")){
				Toast.makeText(context, R.string.operator_success, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public void showDialog(){
		// Indeterminate and created non-cancelable, then made cancelable so the back key can close
		// it.
		progressDialog = ProgressDialog.show(PhotoSettings.this, null, getResources().getString(R.string.cmd_loading), true, false);
		progressDialog.setCancelable(true);
	}
	
	private void getPhotoSetting(String param){
		showDialog();
		SettingsFragment.service.getSettingsStates(param);
	}
	
	private void setPhotoSize(String param){
		// Category code 0x02 is passed along with the key and value; setPhotoStamp uses the same
		// code.
		SettingsFragment.service.setVideoOrPhotoSetting(0x02, "photo_size", param);
	}
	
	private void setPhotoStamp(String param){
		SettingsFragment.service.setVideoOrPhotoSetting(0x02, "photo_stamp", param);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG,"====>>>onStop(),onStop");
		setSettingTAG = false;
		unregisterReceiver(mReceiver);
		// Finishing on stop means leaving this screen closes it instead of keeping it in the back
		// stack.
		finish();
	}
	

	@Override
	public void finish() {
		super.finish();
	}
	
	public void getSettingsStates(String type) {
		Util.log(TAG, "+++>>getSettingsStates()<<+++type="+type);
		// Builds {"msg_id":1,"token":…,"type":type}; for example type "photo_size" gives msg_id 1
		// with the current token. A failing put is only logged, and the object is still sent.
		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", 0x1);
			menber.put("token", ProtocolParse.token_number);
			menber.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(TAG, "getSettingsStates(),menber=" + menber.toString());
		// Uses the shared ProtocolParse instance; send errors are only logged, so nothing follows
		// and no dialog appears.
		ProtocolParse pp = ProtocolParse.getInstance(PhotoSettings.this);
		try {
			pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
