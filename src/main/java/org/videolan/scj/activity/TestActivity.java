/*
 * A test screen with seven buttons, each sending one command through the ParseProtocol instance
 * fetched in onCreate. The start button writes a literal JSON string with sendCMDSocket and then
 * plays a beep. Each other button passes one fixed numeric code to sendCommand.
 */
package org.videolan.scj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import org.videolan.R;
import org.videolan.parse.ParseProtocol;
import org.videolan.util.Util;

public class TestActivity extends Activity implements View.OnClickListener {

	private ParseProtocol instance = null;
	ParseProtocol  pp;
	private Button startSessionBtn;
	private Button stopSessionBtn;
	private Button pwdBtn;
	private Button cdBtn;
	private Button lsBtn;
	private Button getFileBtn;
	private Button putFileBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test);
		startSessionBtn = (Button)findViewById(R.id.start_session);
		stopSessionBtn = (Button)findViewById(R.id.stop_session);
		pwdBtn = (Button)findViewById(R.id.pwd);
		cdBtn = (Button)findViewById(R.id.cd);
		lsBtn = (Button)findViewById(R.id.ls);
		getFileBtn = (Button)findViewById(R.id.getFile);
		putFileBtn = (Button)findViewById(R.id.putFile);
		
		startSessionBtn.setOnClickListener(this);
		stopSessionBtn.setOnClickListener(this);
		pwdBtn.setOnClickListener(this);
		cdBtn.setOnClickListener(this);
		lsBtn.setOnClickListener(this);
		getFileBtn.setOnClickListener(this);
		putFileBtn.setOnClickListener(this);
		
		// Fetched after the listeners are attached; this works because clicks are only dispatched
		// after onCreate returns.
		pp = ParseProtocol.getInstance(this);
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.start_session:
			// Only this send is wrapped in try/catch; a failure is printed and the beep still
			// plays.
			try {
				pp.sendCMDSocket("{ 'msg_id': 257, 'token': 0}");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.playBeep(this);
			break;
		case R.id.stop_session:
			// Each remaining case maps one button id to one fixed code passed to sendCommand.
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
