/*
 * Shows a list of settings categories and passes device settings on to LocalService. On each
 * start, fileList copies the setting_list_items array into a list and initList binds it through
 * SettingAdapter; rows 0, 1 and 2 open VideoSettings, PhotoSettings and SystemSettings. From
 * onCreate to onDestroy a receiver listens for the "wifi_respone.code" broadcast. mHandler maps
 * message codes to sendCommand, formatSdcard or setLanguage calls on the static service.
 */
package org.videolan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.videolan.R;
import org.videolan.activity.PhotoSettings;
import org.videolan.activity.SystemSettings;
import org.videolan.activity.VideoSettings;
import org.videolan.adapter.SettingAdapter;
import org.videolan.service.LocalService;
import org.videolan.util.Util;

@SuppressLint("ValidFragment")
public class SettingsFragment extends Fragment{
	private static final String TAG = "SettingsFragment";
	public FragmentActivity activity;
	/**
	 * Static, so every instance shares the last service passed to the constructor, including
	 * instances built with the empty constructor.
	 */
	public static LocalService service;
	private ListView settingListView;
	private ArrayList<String> settingList;
	public String[] settingArray;
	public SettingAdapter mAdapter;
	public ProgressDialog progressDialog;
	public SettingsFragment(LocalService service) {
		SettingsFragment.service = service;
	}
	public SettingsFragment(){
		
	}
	private void findView(View v){
		settingListView=(ListView) v.findViewById(R.id.setting_list);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.log(TAG, "onCreateView()");
		 View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		 findView(rootView);
		 return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
		Util.log(TAG, "onAttach()");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log(TAG, "onCreate()");
		  IntentFilter myIntentFilter = new IntentFilter();  
		  myIntentFilter.addAction("wifi_respone.code"); 
		  // activity is set in onAttach, which runs before onCreate. The matching unregister is in
		  // onDestroy.
		  activity.registerReceiver(mReceiver, myIntentFilter);	
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            Log.d(TAG, "onReceive, action="+action);
            if (action.equals("wifi_respone.code")) {    
            	 // Both extras arrive as strings; a missing or non-numeric one makes
            	 // Integer.valueOf throw NumberFormatException.
            	 int msg_id=Integer.valueOf(intent.getStringExtra("msg_id"));  
           	     int returnCode = Integer.valueOf(intent.getStringExtra("errorCode"));
           	    	Log.d(TAG, "mReceiver, msg_id="+msg_id+",returnCode="+returnCode);
					// Only a return code of 0 causes the 300 ms pause, which blocks the thread
					// delivering the broadcast; any other code is only logged.
					if(returnCode==0){
						try {
							 Thread.currentThread();
							 Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
               
            }

        }
    };
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(mReceiver);	
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
		@Override
	public void onResume() {
		super.onResume();
		Util.log(TAG, "onResume()");
	}
		
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to the fragment rebuilds the list and a new adapter.
		fileList();
		Util.log(TAG, "onStart()");
	}
	
	private void fileList(){
		settingArray=getResources().getStringArray(R.array.setting_list_items);
		settingList=new ArrayList<String>();
		Util.log(TAG, "settingArray.length="+settingArray.length);
		for (int i = 0; i < settingArray.length; i++) {
			 Util.log(TAG, "settingArray="+settingArray[i]);
			 settingList.add(settingArray[i]);
		}
		initList();
	}
	
	private void initList(){
		mAdapter=new SettingAdapter(settingList, activity, activity);
		settingListView.setAdapter(mAdapter);
		settingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView,
					View arg1, int arg2, long arg3) {
				Util.log(TAG, "List,onItemClick(),arg2="+arg2+",arg3="+arg3);
				String string = (String) (settingListView.getItemAtPosition(arg2));
				// Positions follow the order of the string array; any row past index 2 does
				// nothing.
				switch (arg2) {
				case 0:
					startActivity(new Intent(getActivity(), VideoSettings.class));
					break;
				case 1:
					startActivity(new Intent(getActivity(), PhotoSettings.class));
					break;
				case 2:
					startActivity(new Intent(getActivity(), SystemSettings.class));
					break;
				default:
					break;
				}
			}
		});
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * msg.obj is turned into a string before the switch, so every message needs a non-null obj,
	 * even code 20, which ignores it.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String value=msg.obj.toString();
			Util.log(TAG, "value="+value);
			switch (msg.what) {
			// Codes 1, 5, 6 and 7 all call sendCommand with 2 and a key; code 7 sends the key
			// "photo_size".
			case 1:
				Util.log(TAG, "video resolutuon");
				service.sendCommand(2, "video_resolution",value);
				break;
			case 5:
				Util.log(TAG, "video quality");
				service.sendCommand(2, "video_quality",value);
				break;
			case 6:
				Util.log(TAG, "capture_mode");
				service.sendCommand(2, "capture_mode",value);
				break;
			case 7:
				Util.log(TAG, "photo_quality");
				service.sendCommand(2, "photo_size",value);
				break;

			case 20:
				Util.log(TAG, "set_format_sdcard");
				service.formatSdcard();
			break;
		case 21:
			Util.log(TAG, "set_language,value="+value);
			service.setLanguage(value);
		break;
			default:
				break;
			}
		}

	};
}
