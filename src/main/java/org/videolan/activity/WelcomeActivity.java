/*
 * Welcome screen that binds two local services, waits for their broadcasts and then sends the user
 * on to the right next screen. onCreate binds LocalService and SCJLocalService and registers
 * mReceiver. When LocalService connects, startSession opens a session. A "wifi_respone.success"
 * broadcast then leads to a device-info request, and the reply's project name picks the path. The
 * receiver only turns each action into a message for mHandler, which does all view changes and
 * navigation. If Wi-Fi is down, the socket fails or the device is recording, the screen falls back
 * to an offline state offering the local file and photo browsers.
 */
package org.videolan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.videolan.R;
import org.videolan.parse.ProtocolParse;
import org.videolan.scj.activity.SCJMainActivity;
import org.videolan.scj.service.SCJLocalService;
import org.videolan.service.LocalService;
import org.videolan.util.Constants;
import org.videolan.util.ProgressUtil;
import org.videolan.util.Util;

public class WelcomeActivity extends Activity implements View.OnClickListener {

	//	Unique Tags
	private final String TAG = "WelcomeActivity";
	private final String tag = "WelcomeActivity";
	/**
	 * Stays null until openLoading runs; closeLoading checks for that.
	 */
	private ProgressUtil progressUtil;
	/**
	 * Null until scjConnection connects and again after it disconnects; getDeviceInfoType tests it
	 * before use.
	 */
	public SCJLocalService scjService;

	// views
	private ImageView fileImageView;
	private ImageView photoLocalFileView; 
	private TextView connect_TextView; 
	private TextView closed_TextView;

	//	Message
	private final int RELOAD = 1;
	/**
	 * Message codes used as msg.what for mHandler; most are posted by mReceiver, one per broadcast
	 * action.
	 */
	private final int WIFI_SERVICE_DATA_CODE = 99;
	private final int HOST_OK = 100;
	private final int GET_DEVICE_INFO = 101;
	private final int GET_DEVICE_STATUS = 102;
	private final int START_PERVIEW = 103;
	private final int START_RECORDING = 104;
	private final int SETTING_RESET_VF_OVER = 105;
	private final int SOCKET_HOST_ERROR = 106;
	private final int EXIT_APK = 107;

	private LinearLayout load_layout;
	
	// service
	public LocalService service;
	/**
	 * Set as soon as bindService is called, not when the connection arrives, so onDestroy unbinds
	 * even if the service never connected.
	 */
	private boolean mIsBound;
	
	private boolean mScjIsBound;

	/**
	 * On connect the binder is cast to LocalService.LocalBinder and a session starts at once; on
	 * disconnect the reference is cleared so later calls skip the service.
	 */
	ServiceConnection connection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			Util.log(TAG, "**************Service DisConnected!!!!");
			service = null;
		}
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			Util.log(TAG, "**************Service Connected!!!!");
			service = ((LocalService.LocalBinder) boundService).getService();
			if(service != null){
				startSession();
			}
		}
	};

	/**
	 * Only stores the reference; calls to this service happen later, from getDeviceInfoType.
	 */
	ServiceConnection scjConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			Util.log(TAG, "**************SCJService DisConnected!!!!");
			scjService = null;
		}
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			Util.log(TAG, "**************SCJService Connected!!!!");
			scjService = ((SCJLocalService.LocalBinder)boundService).getService();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_layout);

		// Both binds use BIND_AUTO_CREATE, so the services are created if not yet running; their
		// connection callbacks come later, not inside onCreate.
		doBindService();
		doSCJBindService();

		IntentFilter myIntentFilter = new IntentFilter();    

		// Every action added here must have a matching branch in mReceiver, or the broadcast is
		// delivered but ignored.
		myIntentFilter.addAction("wifi_respone.success");

		myIntentFilter.addAction("scj.get.device.info");   
		myIntentFilter.addAction("get.settings");   
		myIntentFilter.addAction("scj.notification.starting.record");   
		myIntentFilter.addAction("scj.notification.closed.record");
		myIntentFilter.addAction("set.reset.vf.over");
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("scj.exit.apk");


		// Context.RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from delivering
		// these actions; older releases only have the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, myIntentFilter);
		}

		connect_TextView = (TextView) findViewById(R.id.connect_tips);
		closed_TextView = (TextView) findViewById(R.id.closed);
		fileImageView = (ImageView) findViewById(R.id.local_file);
		photoLocalFileView = (ImageView) findViewById(R.id.photo_local_file);
		load_layout = (LinearLayout) findViewById(R.id.loading_layout);
		
		photoLocalFileView.setOnClickListener(this);
		fileImageView.setOnClickListener(this);
		connect_TextView.setOnClickListener(this);
		closed_TextView.setOnClickListener(this);
	}

	/**
	 * Only the close and the two file views act; connect_tips just logs.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connect_tips:

			Util.log("WelcomeActivity", "connect_tips!!");
			break;
		case R.id.closed:

			Util.log("WelcomeActivity", "closed!!");
			finish();
			break;
		case R.id.local_file:

			Util.log("WelcomeActivity", "local_file!!");
			startActivity(new Intent(this,LocalFileActivity.class));
			break;
		case R.id.photo_local_file:
			
			Util.log("WelcomeActivity", "local_photo_file!!");
			startActivity(new Intent(this,LocalPhotoFileActivity.class));
			break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		Util.log("WelcomeActivity", "onResume()");
			
		//		check whether the Wifi connection is established
		ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();


		// CONNECTING also counts, so loading starts before the link is fully up.
		if (wifi == NetworkInfo.State.CONNECTED|| wifi == NetworkInfo.State.CONNECTING) {    

			Util.log("WelcomeActivity", "Wifi is connected!!");
			load();
		}else{
			// Offline state: hide the spinner, show the local file and photo buttons and offer
			// close; the same block recurs in mHandler for recording mode and socket errors.
			load_layout.setVisibility(View.GONE);
			connect_TextView.setText(R.string.wifi_no_connected);
			photoLocalFileView.setVisibility(View.VISIBLE);
			fileImageView.setVisibility(View.VISIBLE);
			closed_TextView.setText(R.string.closed);
			Toast.makeText(this, R.string.wifi_no_connected, Toast.LENGTH_LONG).show();
			Util.log("WelcomeActivity", "Go to Wifi settings view!!");
		}

	}

	/**
	 * The one-second delay runs through mHandler, so the message is handled on its thread after
	 * onResume returns.
	 */
	private void load(){
		//	Post a reload message after one second
		mHandler.sendEmptyMessageDelayed(RELOAD, 1000);
	}

	protected void onStart() {
		super.onStart();
		Util.log("WelcomeActivity", "onStart()");
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
		Util.log("WelcomeActivity", "-------------onStop()------------------------");

	}

	/**
	 * Undoes onCreate: the receiver registered there is removed, and each unbind runs only if its
	 * flag shows a bind was made.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		doUnbindService();
		doSCJUnbindService();
	}


	/**
	 * use for connect to server
	 */
	private void startSession() {
		// Called from onServiceConnected once service is set; the success reply arrives later as
		// the "wifi_respone.success" broadcast. When service is null and
		// ProtocolParse.token_number is negative, a failure toast is posted instead.
		Util.log("WelcomeActivity","===========================startSession()===========================");
		if(service!=null)
			try {
				service.sendStarSession(257, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else{
			if(ProtocolParse.token_number<0){
				mHandler.obtainMessage(WIFI_SERVICE_DATA_CODE).sendToTarget();
			}
		}
	}

	/**
	 * bind Function
	 */
	private void doBindService() {
		// Establish a connection with the service using an explicit class name.
		Intent intent = new Intent(WelcomeActivity.this, LocalService.class);
		// Binds by explicit class name, so only LocalService can answer.
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
		Util.log(TAG, "----doBindService(), bind local service-----");
	}

	/**
	 * Unbind function
	 */
	private void doUnbindService() {
		if (mIsBound) {
			Util.log(TAG, "doUnbindService(), unbind local service");
			// Detach our existing connection.
			unbindService(connection);
			mIsBound = false;
		}
	}

	/**
	 * Routes by project name. Example: "ck100_plus" with scjService connected sets
	 * Constants.VERSION_NAME_TAG and asks for mode states, leaving this screen open; if scjService
	 * is still null nothing happens. Any other name opens MainActivity and finishes this one. s is
	 * never null here because the GET_DEVICE_INFO case filters null.
	 */
	private void getDeviceInfoType(String s){
		Util.log(TAG,"getDeviceInfoType(), deviceInfo=" + s);
		Util.log(TAG,"getDeviceInfoType(), scjService=" + scjService);
		if(s.equals("ck100_plus")){
			if(scjService != null){
				Constants.VERSION_NAME_TAG = "ck100_plus";
				scjService.getModeStates();
			}
		}else{
			startActivity(new Intent(this,MainActivity.class));
			finish();
		}
	}

	/**
	 * Unbind function
	 */
	private void doSCJUnbindService() {
		if (mScjIsBound) {
			Util.log(TAG, "doSCJUnbindService(), unbind local service");
			// Detach our existing connection.
			unbindService(scjConnection);
			mScjIsBound = false;
		}
	}

	/**
	 * bind Function
	 */
	private void doSCJBindService() {
		// Establish a connection with the service using an explicit class name.
		Util.log(TAG, "====doSCJBindService(), bind local service====");
		Intent intent = new Intent(WelcomeActivity.this, SCJLocalService.class);
		bindService(intent, scjConnection, Context.BIND_AUTO_CREATE);
		mScjIsBound = true;
	}

	/**
	 * Receiver handler
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Null for messages posted without an object, such as HOST_OK or EXIT_APK.
			String s = (String)msg.obj; 
			Util.log(TAG,"Activity handler message = "+msg.what+" s = "+s);
			switch(msg.what){
			// Second step of the handshake: with the session confirmed, device info is requested
			// using the token held in ProtocolParse.
			case HOST_OK:
				Util.log(TAG, "mHandler,  ProtocolParse.token_number =" + ProtocolParse.token_number);
				if (service!=null){
					service.getDeviceInfo(11, ProtocolParse.token_number);
				}
				break;
			case GET_DEVICE_INFO:
				if(s!=null)
					getDeviceInfoType(s);
				break;
			// "record" means the device is busy recording, so only local files are offered; any
			// other value just logs and the screen waits for a later broadcast.
			case GET_DEVICE_STATUS:
				Util.log(TAG, "mHandler,GET_DEVICE_STATUS,s=" + s);
				if("record".equals(s)){/*is record mode*/
					load_layout.setVisibility(View.GONE);
					connect_TextView.setText(R.string.wifi_no_connected);
					photoLocalFileView.setVisibility(View.VISIBLE);
					fileImageView.setVisibility(View.VISIBLE);
					closed_TextView.setText(R.string.closed);
					Toast.makeText(WelcomeActivity.this, R.string.recording, Toast.LENGTH_LONG).show();
					Util.log(TAG, "--Is Record Mode--");
				}else{/*is perview mode*/
					Util.log(TAG, "--Go to SCJ Device page!--");
				}
				break;
			// Both this case and SETTING_RESET_VF_OVER open SCJMainActivity and finish this
			// screen, so back does not return here.
			case START_PERVIEW:
				Util.log(TAG, "--start perview,Go to SCJ Device page!--");
				startActivity(new Intent(WelcomeActivity.this,SCJMainActivity.class));
				finish();
				break;
			case START_RECORDING:
				load_layout.setVisibility(View.GONE);
				connect_TextView.setText(R.string.wifi_no_connected);
				photoLocalFileView.setVisibility(View.VISIBLE);
				fileImageView.setVisibility(View.VISIBLE);
				closed_TextView.setText(R.string.closed);
				Toast.makeText(WelcomeActivity.this, R.string.recording, Toast.LENGTH_LONG).show();
				Util.log(TAG, "--Is Record Mode--");
				break;
			case SETTING_RESET_VF_OVER:
				Util.log(TAG, "----mHandler,Re Set VF-----");
				startActivity(new Intent(WelcomeActivity.this,SCJMainActivity.class));
				finish();
				break;
			case SOCKET_HOST_ERROR:
				load_layout.setVisibility(View.GONE);
				connect_TextView.setText(R.string.wifi_no_connected);
				photoLocalFileView.setVisibility(View.VISIBLE);
				fileImageView.setVisibility(View.VISIBLE);
				closed_TextView.setText(R.string.closed);
				Toast.makeText(WelcomeActivity.this, R.string.wifi_no_connected, Toast.LENGTH_LONG).show();
				break;
			// The dialog is dismissed before finish, then System.exit ends the whole process, not
			// just this activity.
			case EXIT_APK:
				closeLoading();
				finish();
				System.exit(0);
				break;
			case WIFI_SERVICE_DATA_CODE:
				Util.log(TAG, "mHandler(),Wifi Service get Data Code!!");
				Toast.makeText(WelcomeActivity.this, R.string.recording_open_failed, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Message Receiver
	 * 
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive, action=" + action);
			// action is compared with equals; only actions in the filter registered in onCreate
			// reach this receiver.
			if (action.equals("wifi_respone.success")) {
				Util.log(TAG, ">>>>>>>>>>>>>>>>>>>>socket or wifi response success!!<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				mHandler.obtainMessage(HOST_OK).sendToTarget();
			}else if (action.equals("scj.get.device.info")) {
				// The extra may be missing; the null then reaches the handler, which drops it.
				String s = intent.getStringExtra("project_name");
				Util.log(TAG, ">>>>>>>>>>>>>>>>>>>>get device info<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				Log.d(TAG, "onReceive, project_name=" + s);
				mHandler.obtainMessage(GET_DEVICE_INFO, s).sendToTarget();
			}else if (action.equals("get.settings")) {//get device status
				// The "param" extra carries the mode string that GET_DEVICE_STATUS compares with
				// "record".
				String s = intent.getStringExtra("param");
				Util.log(TAG, ">>>>>>>>>>>>>>>>>>>>get device status<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				Log.d(TAG, "onReceive, param=" + s);
				mHandler.obtainMessage(GET_DEVICE_STATUS, s).sendToTarget();
			}else if(action.equals("scj.notification.closed.record")){
				Util.log(TAG, ">>>>>>>>>>>>>>>>>>>> closed Record,start Perview<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				mHandler.obtainMessage(START_PERVIEW).sendToTarget();
			}else if(action.equals("scj.notification.starting.record")){
				Util.log(TAG, ">>>>>>>>>>>>>>>>>>>> closed perview,start Recording<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				mHandler.obtainMessage(START_RECORDING).sendToTarget();
			}else if(action.equals("set.reset.vf.over")){
				Util.log(TAG, ">>>>>>>>>>>>>>>>>>>>ReSet VF<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				mHandler.obtainMessage(SETTING_RESET_VF_OVER).sendToTarget();
			}else if(action.equals("socket.host.error")){
				Util.log(TAG, ">>>>>>>>>>>>>>>>>>>>Socket error<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				mHandler.obtainMessage(SOCKET_HOST_ERROR).sendToTarget();
			}else if(action.equals("scj.exit.apk")){
				Util.log(TAG, ">>>>>>>>>>>>>>>>>>>>Exit APK<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				mHandler.obtainMessage(EXIT_APK).sendToTarget();
			}
			
		}
	};

	//	Press back twice within three seconds to exit the program
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a press at t shows the toast and sets exitTime to t; a second press at t+2000
		// gives 2000, not over 3000, so the app exits; a press at t+3500 shows the toast again and
		// resets exitTime. With exitTime at 0 the first press always shows the toast.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){  
			Util.log(TAG, "******************=onKeyDown=*******************");
			if(System.currentTimeMillis() - exitTime > 3000){
				Toast.makeText(getApplicationContext(), R.string.exit, Toast.LENGTH_SHORT).show();     
				exitTime = System.currentTimeMillis();
			}else{
				finish();       
				System.exit(0);    
			}

			// Consuming the event keeps the default back handling from closing the activity on the
			// first press.
			return true;  
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps the ProgressUtil it gets so closeLoading can dismiss the same dialog later.
	 */
	public void openLoading(String messageString) {
		progressUtil = ProgressUtil.getInstance(WelcomeActivity.this);
		progressUtil.setMessage(messageString);
		progressUtil.setSpinnerType(ProgressDialog.STYLE_SPINNER);
		progressUtil.show();
	}

	/**
	 * Does nothing when openLoading has not run, as on the EXIT_APK path.
	 */
	public void closeLoading() {
		if (progressUtil != null) {
			progressUtil.dismiss();
		}
	}


}
