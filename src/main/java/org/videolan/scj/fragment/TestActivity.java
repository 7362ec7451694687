/*
 * Provides a test screen that binds LocalService and maps each button to a command. Most buttons
 * pass a numeric command to the ParseProtocol instance, and Start Session sends a raw JSON string.
 * The service reference is set and cleared by the ServiceConnection callbacks and by
 * doUnbindService, and onStop and onRestart pair unbinding with rebinding.
 */
package org.videolan.scj.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import org.videolan.R;
import org.videolan.parse.ParseProtocol;
import org.videolan.service.LocalService;
import org.videolan.util.Util;

public class TestActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "TestActivity";
	private Button startSessionBtn, stopSessionBtn, pwdBtn, cdBtn, lsBtn,
			getFileBtn, putFileBtn;

	/**
	 * Null until onServiceConnected runs and after unbinding; Put File is ignored while it is null.
	 */
	public static LocalService service;

	ParseProtocol pp;

	private ParseProtocol instance = null;

	/**
	 * Binding is asynchronous, so service becomes non-null only when onServiceConnected is
	 * delivered, some time after bindService returns.
	 */
	ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

			Util.log(TAG, "**************Service DisConnected!!!!");

			service = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder iservice) {

			Util.log(TAG, "**************Service Connected!!!!");

			service = ((LocalService.LocalBinder) iservice).getService();

		}
	};

	private boolean mIsBound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test);

		doBindService();

		startSessionBtn = (Button) findViewById(R.id.start_session);
		stopSessionBtn = (Button) findViewById(R.id.stop_session);
		pwdBtn = (Button) findViewById(R.id.pwd);
		cdBtn = (Button) findViewById(R.id.cd);
		lsBtn = (Button) findViewById(R.id.ls);
		getFileBtn = (Button) findViewById(R.id.getFile);
		putFileBtn = (Button) findViewById(R.id.putFile);

		startSessionBtn.setOnClickListener(this);
		stopSessionBtn.setOnClickListener(this);
		pwdBtn.setOnClickListener(this);
		cdBtn.setOnClickListener(this);
		lsBtn.setOnClickListener(this);
		getFileBtn.setOnClickListener(this);
		putFileBtn.setOnClickListener(this);
		
		// Every button except Put File goes through this instance, so it must be obtained before
		// any click arrives.
		pp = ParseProtocol.getInstance(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.start_session:
			try {
				// Exceptions from the send are printed and swallowed, so the beep plays whether or
				// not the send succeeded.
				pp.sendCMDSocket("{ 'msg_id': 257, 'token': 0}");
			} catch (Exception e) {

				e.printStackTrace();
			}
			Util.playBeep(this);
			break;

		case R.id.stop_session:
			pp.sendCommand(258);
			break;

		case R.id.pwd:

			pp.sendCommand(1284);
			break;
		case R.id.cd:
			pp.sendCommand(1283);
			break;
		case R.id.ls:
			pp.sendCommand(1282);
			break;

		case R.id.getFile:
			pp.sendCommand(1285);
			break;
		case R.id.putFile:

			if (service != null) {
				service.getDeviceInfo(257, 4);
			}
			break;

		}

	}

	private void doBindService() {
		Intent intent = new Intent(this, LocalService.class);

		bindService(intent, connection, Context.BIND_AUTO_CREATE);

		// Records that a bind was requested, so doUnbindService unbinds at most once for each
		// bind.
		mIsBound = true;
		Util.log(TAG, "doBindService(), bind local service");
	}

	/**
	 * The flag guard keeps a repeated stop from calling unbindService on a connection that is no
	 * longer bound, which would throw.
	 */
	private void doUnbindService() {
		if (mIsBound) {
			Util.log(TAG, "doUnbindService(), unbind local service");
			unbindService(connection);
			mIsBound = false;
			service = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		doBindService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Binding happens in onCreate and again in onRestart after each stop. An explicit unbind
		// does not call onServiceDisconnected, so service is cleared in doUnbindService.
		doUnbindService();
	}

}
