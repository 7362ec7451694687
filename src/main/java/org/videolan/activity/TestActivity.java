/*
 * Test screen whose seven buttons each push one fixed request through the ParseProtocol instance
 * fetched in onCreate. onCreate binds the buttons, registers this activity as their single click
 * listener and stores the protocol object in pp, so onClick relies on onCreate having run. The
 * start button writes a raw string to the command socket and then plays a beep; every other button
 * passes a numeric code to sendCommand.
 */
package org.videolan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import org.videolan.R;
import org.videolan.parse.ParseProtocol;
import org.videolan.util.Util;

public class TestActivity extends Activity implements View.OnClickListener {

	private Button startSessionBtn, stopSessionBtn, pwdBtn, cdBtn, lsBtn,
			getFileBtn, putFileBtn;

	private ParseProtocol instance = null;
	ParseProtocol pp;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test);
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
		// pp is the only reference onClick uses to reach the protocol, so every button depends on
		// this assignment.
		pp = ParseProtocol.getInstance(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_session:

			// An exception from the socket write is only printed, so the beep on the next step
			// plays even when the send failed.
			try {
				pp.sendCMDSocket("{ 'msg_id': 257, 'token': 0}");

			} catch (Exception e) {
				e.printStackTrace();
			}

			Util.playBeep(TestActivity.this);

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
			pp.sendCommand(1286);
			break;
		default:
			break;

		}

	}
}
