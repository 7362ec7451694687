/*
 * Shows the entries of R.array.setting_list_items in a list and opens the video, photo or system
 * settings screen for positions 0, 1 and 2. It listens for "wifi_respone.code" broadcasts from
 * onCreate until onDestroy. mHandler turns message codes into calls on the static SCJLocalService,
 * so that service must be set before any such message arrives.
 */
package org.videolan.scj.fragment;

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
import org.videolan.adapter.SettingAdapter;
import org.videolan.scj.activity.SCJPhotoSettings;
import org.videolan.scj.activity.SCJSystemSettings;
import org.videolan.scj.activity.SCJVideoSettings;
import org.videolan.scj.service.SCJLocalService;
import org.videolan.util.Util;

@SuppressLint({ "ValidFragment" })
public class SCJSettingsFragment extends Fragment {

	private static final String TAG = "SettingsFragment";

	// Static, so it is shared across instances; the no-argument constructor leaves whatever value
	// an earlier instance set.
	public static SCJLocalService service;

	public FragmentActivity activity;

	public String[] settingArray;
	private ArrayList<String> settingList;

	private ListView settingListView;
	public SettingAdapter mAdapter;
	public ProgressDialog progressDialog;

	public SCJSettingsFragment(SCJLocalService service) {
		SCJSettingsFragment.service = service;
	}

	public SCJSettingsFragment() {

	}

	private void findView(View v) {
		settingListView = (ListView) v.findViewById(R.id.setting_list);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Util.log(TAG, "onCreateView()");

		View rootView = inflater.inflate(R.layout.fragment_settings, container,
				false);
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
		// activity is already set because onAttach runs before onCreate. onDestroy unregisters
		// this receiver to match.
		activity.registerReceiver(mReceiver, myIntentFilter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive, action=" + action);
			// Both extras are parsed with Integer.valueOf, so a missing or non-numeric extra
			// throws NumberFormatException. A return code of 0 pauses the receiving thread for 300
			// ms, and that is usually the main thread for a receiver registered this way.
			if (action.equals("wifi_respone.code")) {
				int msg_id = Integer.valueOf(intent
						.getStringExtra("msg_id"));
				int returnCode = Integer.valueOf(intent
						.getStringExtra("errorCode"));
				Log.d(TAG, "mReceiver, msg_id=" + msg_id + ",returnCode="
						+ returnCode);
				if (returnCode == 0) {
					try {
						Thread.currentThread().sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
		}
	};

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
		// The list and its adapter are rebuilt every time the fragment starts, not only the first
		// time.
		fileList();
		Util.log(TAG, "onStart()");

	}

	private void fileList() {

		settingArray = getResources().getStringArray(R.array.setting_list_items);

		settingList = new ArrayList<String>();

		Util.log(TAG, "settingArray.length=" + settingArray.length);

		for (int i = 0; i < settingArray.length; i++) {

			Util.log(TAG, "settingArray=" + settingArray[i]);
			settingList.add(settingArray[i]);

		}

		initList();
	}

	private void initList() {
		mAdapter = new SettingAdapter(settingList, activity, activity);
		settingListView.setAdapter(mAdapter);

		settingListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> listView, View arg1,
							int arg2, long arg3) {

						Util.log(TAG, "List,onItemClick(),arg2=" + arg2
								+ ",arg3=" + arg3);

						String value = (String) settingListView
								.getItemAtPosition(arg2);

						// Only positions 0 to 2 open a screen; taps at any other position do
						// nothing beyond the log line.
						switch (arg2) {

						case 0:

							startActivity(new Intent(getActivity(),
									SCJVideoSettings.class));
							break;

						case 1:

							startActivity(new Intent(getActivity(),
									SCJPhotoSettings.class));
							break;

						case 2:

							startActivity(new Intent(getActivity(),
									SCJSystemSettings.class));
							break;

						}

					}
				});
	}

	// msg.obj must be non-null, since toString is called on it before the switch. Codes 1, 5, 6
	// and 7 send command 2 with a setting key. For example, what 5 with obj "high" calls
	// sendCommand(2, "video_quality", "high"). Code 20 formats the card, code 21 sets the
	// language, and any other code is ignored.
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String value = (String) msg.obj.toString();
			Util.log(TAG, "value=" + value);

			switch (msg.what) {
			case 1:
				Util.log(TAG, "video resolutuon");
				service.sendCommand(2,
						"video_resolution", value);

				break;

			case 5:
				Util.log(TAG, "video quality");
				service.sendCommand(2,
						"video_quality", value);

				break;

			case 6:
				Util.log(TAG, "capture_mode");
				service.sendCommand(2,
						"capture_mode", value);

				break;

			case 7:
				Util.log(TAG, "photo_quality");
				service.sendCommand(2,
						"photo_size", value);

				break;

			case 20:
				Util.log(TAG, "set_format_sdcard");
				service.formatSdcard();

				break;
			case 21:
				Util.log(TAG, "set_language,value=" + value);
				service.setLanguage(value);

				break;

			}

		}
	};

	@Override
	public void onStop() {
		super.onStop();

	}

}
