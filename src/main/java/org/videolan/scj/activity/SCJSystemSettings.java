/*
 * Lists the device's system settings and exchanges requests and replies with the service held in
 * SCJSettingsFragment.service. Tapping a row either asks the service for one setting's current
 * value behind a modal spinner, or confirms and issues a one-shot command such as formatting the
 * SD card. Replies arrive as broadcasts in mReceiver, which stores the value in a field, closes
 * the spinner and posts a message to handler. The handler then builds a single-choice dialog with
 * that value preselected. Confirming only stops the viewfinder; the chosen value is sent later,
 * when the "set.vf.over" broadcast arrives, using the row label kept in valueName to pick the
 * setter.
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
import android.content.res.Resources;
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

public class SCJSystemSettings extends Activity{
	
	private static final String TAG="SystemSettings";
	private ListView videolistView;
	public  TextView titleTexView;
	private ImageView backImage;
	/**
	 * Label of the row last tapped, copied from setting_system_items. The "set.vf.over" branch
	 * compares it with those same labels to pick a setter, so it must be set by a row click before
	 * a confirm triggers stopVF.
	 */
	private String valueName;
	/**
	 * Row labels from R.array.scj_system_settings_items. Click handling works by position and
	 * "set.vf.over" by label, so positions carry fixed roles: 0 and 1 format, 2 language, 3 mic, 4
	 * brightness, 5 g-sensor, 6 metering mode, 7 version query, 8 and above the software version
	 * dialog.
	 */
	private String[] setting_system_items;
	private AlertDialog dialog;
	private int value;
	/**
	 * Each holds the value last reported by the device and is overwritten by taps in its choice
	 * dialog; "set.vf.over" sends whatever the field holds at that moment.
	 */
	private String g_sensor,language,mic,lcd;
	private String set_video_resolution_value,set_video_quality_value,set_video_stamp_value;
	/**
	 * Static, so one flag is shared by every instance and readable from other classes; it is true
	 * from onCreate until onStop.
	 */
	public static boolean setSettingTAG=false;
	/**
	 * Spinner shown while a request is in flight. It is created only in showDialog, so it stays
	 * null until the first request or format.
	 */
	private ProgressDialog progressDialog;
	private String video_resolution,video_quality,video_stamp;
	private String test_mode;
	private String svn_version;
	/**
	 * Values for Message.what sent to handler. handleMessage has cases only for 7 through 13, and
	 * a code without a case is ignored.
	 */
	private static final int video_resolution_states=1;
	private static final int video_quality_states=2;
	private static final int video_stamp_states=3;
	private static final int DOWN_LOAD_OVER=4;
	private static final int set_video_resolution=5;
	private static final int set_video_quality=6;
	private static final int get_svn=7;
	private static final int set_reset_vf=8;
	private static final int get_test_mode=9;
	private static final int get_g_sensor=10;
	private static final int get_LCD=11;
	private static final int get_MIC=12;
	private static final int get_language=13;
	
	 /**
	  * Created on the thread that constructs the activity, so its messages run on the main thread
	  * after onReceive returns, and the dialogs are built there.
	  */
	 public Handler handler=new Handler(){
    	  
    	  @Override
    	public void handleMessage(Message msg) {
    		String obj=(String) msg.obj;
    		int item = 0;
    		Resources res = getResources();
    		switch(msg.what){
        	  // Shows the version text stored in svn_version by the "version" reply; both buttons
        	  // only close the dialog.
        	  case get_svn:
        		  dialog =new AlertDialog.Builder(SCJSystemSettings.this) 
        			.setIcon(R.drawable.alert_dialog_icon) 
        			.setTitle(R.string.svn_version) 
        			.setMessage(svn_version) 
        			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 
        				 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        			
        			
        			 } 
        			}) 
        			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
        			 public void onClick(DialogInterface dialog, int whichButton) {  
        			
        			 } 
        			}) 
        			.create();
        			dialog.show();
        		  break;  
        	  case set_reset_vf:
    				// Calls the service directly, with no spinner and no dialog.
    				SCJSettingsFragment.service.reSetVF(); 
        		  break;
        	  case get_test_mode:
        		  final String[] test_mode_arr = res
  				.getStringArray(R.array.array_test_mode);
        		  // Two-way preselection. Row 0 is checked only when the reported mode equals the
        		  // first entry; any other value, including null, checks row 1.
        		  if(test_mode_arr[0].toString().equals(test_mode)){
        			  item=0;
        		  }else{
        			  item=1;
        		  }
        		  dialog =new AlertDialog.Builder(SCJSystemSettings.this) 
        			.setIcon(R.drawable.alert_dialog_icon) 
        			.setTitle(R.string.test_mode) 
        			.setSingleChoiceItems(R.array.array_test_mode, item, 
        			 new DialogInterface.OnClickListener() { 
        			 // A tap only records the entry in test_mode; nothing reaches the device yet.
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        				 Util.log(TAG,"test_mode_arr,test_mode_arr[]="+test_mode_arr[whichButton]);
        				 test_mode=test_mode_arr[whichButton];
        				 		
        				
        			 } 
        			}) 
        			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 
        				 
        			 // Confirm only stops the viewfinder. The receiver's "set.vf.over" branch then
        			 // sends test_mode, because valueName still holds row 6's label.
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        			
        				 SCJSettingsFragment.service.stopVF();
        				 		
        			 } 
        			}) 
        			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
        			 // Cancel sends nothing, but test_mode keeps the last tapped entry until the
        			 // next reply overwrites it.
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        				
        			
        			 } 
        			}) 
        			.create();
        			dialog.show();
        		  break;
        	  case get_g_sensor:
        		  final String[] g_sensor_arr = res
  				.getStringArray(R.array.g_sensor_array);
        		  // Four-way match. For example, a g_sensor equal to the third entry sets item to
        		  // 2, so the third radio button is checked. A value matching no entry leaves item
        		  // at 0. The array must have at least four entries whenever the earlier ones
        		  // don't match.
        		  if(g_sensor_arr[0].toString().equals(g_sensor)){
        			  item=0;
        		  }else if(g_sensor_arr[1].toString().equals(g_sensor)){
        			  item=1;
        		  }else if(g_sensor_arr[2].toString().equals(g_sensor)){
        			  item=2;
        		  }else if(g_sensor_arr[3].toString().equals(g_sensor)){
        			  item=3;
        		  }
        		  dialog =new AlertDialog.Builder(SCJSystemSettings.this) 
        			.setIcon(R.drawable.alert_dialog_icon) 
        			.setTitle(R.string.g_sensor) 
        			.setSingleChoiceItems(R.array.g_sensor_array, item, 
        			 new DialogInterface.OnClickListener() { 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        				 Util.log(TAG,"g_sensor_arr,g_sensor_arr[]="+g_sensor_arr[whichButton]);
        				 g_sensor=g_sensor_arr[whichButton];
        				 		
        				
        			 } 
        			}) 
        			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 
        				 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        			
        				 SCJSettingsFragment.service.stopVF();
        				 		
        			 } 
        			}) 
        			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        				
        			
        			 } 
        			}) 
        			.create();
        			dialog.show();
        			break;
        	  case get_LCD:
        		  final String[] lcd_arr = res
  				.getStringArray(R.array.lcd_array);
        		  // The same match over six entries. For example, an lcd equal to lcd_arr[4]
        		  // checks the fifth row. The array must reach index 5 for a value that matches no
        		  // earlier entry.
        		  if(lcd_arr[0].toString().equals(lcd)){
        			  item=0;
        		  }else if(lcd_arr[1].toString().equals(lcd)){
        			  item=1;
        		  }else if(lcd_arr[2].toString().equals(lcd)){
        			  item=2;
        		  }else if(lcd_arr[3].toString().equals(lcd)){
        			  item=3;
        		  }else if(lcd_arr[4].toString().equals(lcd)){
        			  item=4;
        		  }else if(lcd_arr[5].toString().equals(lcd)){
        			  item=5;
        		  }

        		  
        		 
        		  dialog =new AlertDialog.Builder(SCJSystemSettings.this) 
        			.setIcon(R.drawable.alert_dialog_icon) 
        			.setTitle(R.string.lcd) 
        			.setSingleChoiceItems(R.array.lcd_array, item, 
        			 new DialogInterface.OnClickListener() { 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        				 Util.log(TAG,"lcd_arr,lcd_arr[]="+lcd_arr[whichButton]);
        				 lcd=lcd_arr[whichButton];
        				 		
        				
        			 } 
        			}) 
        			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 
        				 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        			
        				 SCJSettingsFragment.service.stopVF();
        				 		
        			 } 
        			}) 
        			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        				
        			
        			 } 
        			}) 
        			.create();
        			dialog.show();
        		  break;
        	  case get_MIC:
        		  final String[] mic_arr = res
  				.getStringArray(R.array.mic_array);
        		  // Two-way, like test mode: anything other than the first entry, including null,
        		  // checks row 1.
        		  if(mic_arr[0].toString().equals(mic)){
        			  item=0;
        		  }else{
        			  item=1;
        		  }
        		  dialog =new AlertDialog.Builder(SCJSystemSettings.this) 
        			.setIcon(R.drawable.alert_dialog_icon) 
        			.setTitle(R.string.mic) 
        			.setSingleChoiceItems(R.array.mic_array, item, 
        			 new DialogInterface.OnClickListener() { 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        				 Util.log(TAG,"mic_arr,mic_arr[]="+mic_arr[whichButton]);
        				 mic=mic_arr[whichButton];
        				 		
        				
        			 } 
        			}) 
        			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 
        				 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        			
        				 SCJSettingsFragment.service.stopVF();
        				 		
        			 } 
        			}) 
        			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        				
        			
        			 } 
        			}) 
        			.create();
        			dialog.show();
        		  break;
        	  case get_language:
        		  final String[] language_arr = res
  				.getStringArray(R.array.language_array);
        		  // Two-way as well: a language that is not the first entry checks the second row.
        		  if(language_arr[0].toString().equals(language)){
        			  item=0;
        		  }else{
        			  item=1;
        		  }
        		  dialog =new AlertDialog.Builder(SCJSystemSettings.this) 
        			.setIcon(R.drawable.alert_dialog_icon) 
        			.setTitle(R.string.language) 
        			.setSingleChoiceItems(R.array.language_array, item, 
        			 new DialogInterface.OnClickListener() { 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        				 Util.log(TAG,"language_arr,language_arr[]="+language_arr[whichButton]);
        				 language=language_arr[whichButton];
        				 
        				 		
        				
        			 } 
        			}) 
        			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 
        				 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        			
        				 SCJSettingsFragment.service.stopVF();
        				 		
        			 } 
        			}) 
        			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
        			 public void onClick(DialogInterface dialog, int whichButton) { 
        				
        			
        			 } 
        			}) 
        			.create();
        			dialog.show();
					break;
        	  
          }
    	}
      };
	/**
	 * Registered without a handler, so onReceive runs on the main thread. It updates fields and
	 * closes the spinner, and it leaves dialog building to handler.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
    	
    	public void onReceive(final Context context, Intent intent){
    		String action = intent.getAction();
    		Log.d(TAG,"====>>>onReceive, action="+action);

			// Each reply carries type, the setting name sent by getSystemSetting, and param, its
			// value. A matching branch stores param, closes the spinner and posts the matching
			// dialog message.
			if(action.equals("get.settings")){
				String type = intent.getStringExtra("type");
				String param = intent.getStringExtra("param");
				Log.d(TAG,"onReceive, type=" + type);
				Log.d(TAG,"onReceive, param=" + param);
				if("language".equals(type)){
					language = param;
					Log.d(TAG,"=,onReceive, language=" + language);
					progressDialog.dismiss();
					handler.obtainMessage(get_language).sendToTarget();
                    
				}else if("mic".equals(type)){
					mic = param;
					Log.d(TAG,"=,onReceive, mic=" + mic);
					progressDialog.dismiss();
					handler.obtainMessage(get_MIC).sendToTarget();
                    
				}else if("display_brightness".equals(type)){
					lcd = param;
					Log.d(TAG,"=,onReceive, lcd=" + lcd);
					progressDialog.dismiss();
					handler.obtainMessage(get_LCD).sendToTarget();
                    
				}else if("g_sensor_threshold".equals(type)){
					g_sensor = param;
					Log.d(TAG,"=,onReceive, g_sensor_threshold=" + param);
					progressDialog.dismiss();
					handler.obtainMessage(get_g_sensor).sendToTarget();
               
				}else if("center".equals(param)){
					test_mode = param;
					Log.d(TAG,"=,onReceive, center test_mode=" + test_mode);
					progressDialog.dismiss();
					handler.obtainMessage(get_test_mode).sendToTarget();
               
				}else if("spot".equals(param)){
					test_mode = param;
					Log.d(TAG,"=,onReceive, spot test_mode_spot=" + test_mode);
					progressDialog.dismiss();
					handler.obtainMessage(get_test_mode).sendToTarget();	           
					
				}else if("version".equals(type)){
					svn_version = param;
					Log.d(TAG,"=,onReceive, svn_version=" + svn_version);
					progressDialog.dismiss();
					handler.obtainMessage(get_svn).sendToTarget();	           
					
				}
				

				
			
			}else if(action.equals("set.vf.over")){
				// the viewfinder has stopped, so the value picked for the selected item is sent now
				Util.log(TAG, "valueName=" + valueName);
				
				// Rows 0, 1 and 7 have no value to send after the viewfinder stops.
				if(valueName.equals(setting_system_items[0])||(valueName.equals(setting_system_items[1]))){
					
				}else if(valueName.equals(setting_system_items[2])){
					Util.log(TAG,"Set,  language="+language);
					setLanguage(language);
				}else if(valueName.equals(setting_system_items[3])){
					Util.log(TAG,"Set,  mic="+mic);
					setMIC(mic);
				}else if(valueName.equals(setting_system_items[4])){
					Util.log(TAG,"Set,  lcd="+lcd);
					setLCD(lcd);
				}else if(valueName.equals(setting_system_items[5])){
					Util.log(TAG,"Set,  g_sensor="+g_sensor);
					setGSensor(g_sensor);
				}else if(valueName.equals(setting_system_items[6])){
					Util.log(TAG,"Set, Test mode="+test_mode);
					setTestMode(test_mode);
				}else if(valueName.equals(setting_system_items[7])){
					
				}
				
			}else if(action.equals("set.reset.vf.over")){
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(context, R.string.operator_success, 0).show();
			}else if(action.equals("socket.host.error")){
				Util.log(TAG, "Socket Error!!");
				// A socket error can arrive before any spinner exists or after it has closed,
				// hence both checks.
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(context, R.string.connect_failed, 0).show();
			}else if(action.equals("set.reset.over")){
				Util.log(TAG, "set reset over!!");
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(context, R.string.operator_success, 0).show();
			}else if(action.equals("set.format.sdcard.over")){
				Util.log(TAG, " format sdcard!!");
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(context, R.string.operator_success, 0).show();
			}
		}
    };

	/**
	 * The receiver is registered here and unregistered only in onDestroy, so replies are handled
	 * even while the activity is stopped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setting_video);
		// Set only here. Coming back from onStop without a new onCreate leaves it false, because
		// onResume does not touch it.
		setSettingTAG = true;
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("get.settings");
		myIntentFilter.addAction("set.vf.over");
		myIntentFilter.addAction("set.reset.vf.over");
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("set.format.sdcard.over");
		myIntentFilter.addAction("set.reset.over");
		
		registerReceiver(mReceiver, myIntentFilter);
		videolistView=(ListView) findViewById(R.id.setting_video__list);
		initList();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Needs videolistView to be assigned before it is called, as onCreate does. The layout must
	 * also contain titleTV and back.
	 */
	public void initList(){
	setting_system_items=getResources().getStringArray(R.array.scj_system_settings_items);
	titleTexView=(TextView)findViewById(R.id.titleTV);
	backImage=(ImageView)findViewById(R.id.back);
	backImage.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SCJSystemSettings.this.finish();
		}
	});
	titleTexView.setText(R.string.system_settings);
	videolistView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,setting_system_items));
    videolistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Util.log(TAG, "arg2="+arg2);
			// arg2 is the clicked position. The adapter is built from the same array, so the
			// position indexes the labels directly.
			valueName=setting_system_items[arg2];
			Util.log(TAG, "valueName="+valueName);
			
			// Formatting needs confirmation. Confirm sends the command and then shows the spinner,
			// which "set.format.sdcard.over" or "socket.host.error" closes.
			if(arg2==0){
				Util.log(TAG, "formatSdcard");
				    dialog =new AlertDialog.Builder(SCJSystemSettings.this) 
					.setIcon(R.drawable.alert_dialog_icon) 
					.setTitle(R.string.format_sdcard) 
					.setMessage(R.string.format_sdcard_tips) 
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 
						 
					 public void onClick(DialogInterface dialog, int whichButton) { 
					
						 formatSdcard();
						 showDialog();
					 } 
					}) 
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
					 public void onClick(DialogInterface dialog, int whichButton) {  
					
					 } 
					}) 
					.create();
					dialog.show();
			}else if(arg2==1){
				Util.log(TAG, "formatSdcard");
			    dialog =new AlertDialog.Builder(SCJSystemSettings.this) 
				.setIcon(R.drawable.alert_dialog_icon) 
				.setTitle(R.string.format_sdcard) 
				.setMessage(R.string.format_sdcard_tips) 
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 
					 
				 public void onClick(DialogInterface dialog, int whichButton) { 
				
					 formatSdcard();
					 showDialog();
				 } 
				}) 
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
				 public void onClick(DialogInterface dialog, int whichButton) {  
				
				 } 
				}) 
				.create();
				dialog.show();
			}else if(arg2==2){
				Util.log(TAG, "get language");
				getSystemSetting("language");
			}else if(arg2==3){
				Util.log(TAG, "get MIC");
				getSystemSetting("mic");
			}else if(arg2==4){
				Util.log(TAG, "get LCD");
				getSystemSetting("display_brightness");
			}else if(arg2==5){
				Util.log(TAG, "get G-Sensor");
				getSystemSetting("g_sensor_threshold");
			}else if(arg2==6){
				Util.log(TAG, "Test mode");
				// Row 6 requests "metering_mode". The receiver matches the reply by its value,
				// "center" or "spot", not by this type.
				getSystemSetting("metering_mode");
			}else if(arg2==7){		
				Util.log(TAG, "get SVN");
				// The spinner is shown before the request, and the "version" reply closes it.
				showDialog();
				getSVN();
			}
			else {
				// Any position from 8 upward shows the fixed software version text.
				Util.log(TAG, "get softWare vrsion");
				showSoftWareDialog();
			}
			}
	 });
	

}
	/**
	 * Indeterminate and created non-cancelable, then made cancelable so Back can close it. Each
	 * call replaces the field, so only the newest spinner is dismissed by replies.
	 */
	public void showDialog(){
		progressDialog=ProgressDialog.show(this, null, getResources().getString(R.string.cmd_loading), true, false);
		progressDialog.setCancelable(true);
	}
	public void showSoftWareDialog(){
      // The title is row 8's label, so the label array must hold at least nine entries.
      dialog =new AlertDialog.Builder(this) 
	.setIcon(R.drawable.alert_dialog_icon) 
	.setTitle(setting_system_items[8]) 
	.setMessage(R.string.soft_ware_version) 
	.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 
		 
	 public void onClick(DialogInterface dialog, int whichButton) { 
	
	
	 } 
	}) 
	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
	 public void onClick(DialogInterface dialog, int whichButton) {  
	
	 } 
	}) 
	.create();
	dialog.show();
}
	/**
	 * Shows the spinner, then asks for the named setting. The spinner closes only when a
	 * "get.settings" reply matches a receiver branch, or when a socket error arrives.
	 */
	private void getSystemSetting(String string) {
		showDialog();
		SCJSettingsFragment.service.getSettingsStates(string);
	}
	
	private void setReSet() {
		SCJSettingsFragment.service.setReSet();
	}
	private void formatSdcard() {
		SCJSettingsFragment.service.formatSdcard();
	}

	private void setLanguage(String string) {
		SCJSettingsFragment.service.setLanguage(string);
	}
	private void setMIC(String string) {
		SCJSettingsFragment.service.setMIC(string);
	}
	private void setLCD(String string) {
		SCJSettingsFragment.service.setLCD(string);
	}
	private void setGSensor(String string) {
		SCJSettingsFragment.service.setGSensor(string);
	}
	private void setTestMode(String string) {
		SCJSettingsFragment.service.setTestMode(string);
	}
	private void getSVN() {
		SCJSettingsFragment.service.getSVN();
	}
	private void getSoftVersion() {
	}
	/**
	 * Only the flag is cleared here; the receiver stays registered until onDestroy.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		setSettingTAG = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
		// throws.
		unregisterReceiver(mReceiver);
	}
	@Override
	public void finish() {
		super.finish();
	}
}
