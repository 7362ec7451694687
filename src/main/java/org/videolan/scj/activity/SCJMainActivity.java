/*
 * Hosts the main screen of the SCJ camera app: a left sliding menu whose row clicks arrive in
 * selectItem, which swaps the page shown in the content frame. onCreate registers a receiver for
 * the start-record broadcast and binds SCJLocalService. The connection callback fills the public
 * service field, which selectItem needs before it builds any page and which onKeyDown uses to stop
 * the session on exit. The broadcast is passed through mHandler, which opens WelcomeActivity and
 * finishes this activity. onDestroy undoes the binding and the receiver registration and resets
 * socketConnetCode.
 */
package org.videolan.scj.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.IOException;

import org.videolan.R;
import org.videolan.activity.WelcomeActivity;
import org.videolan.fragment.MenuFragment;
import org.videolan.scj.fragment.SCJHomeFragment;
import org.videolan.scj.fragment.SCJLocalPhotoFragment;
import org.videolan.scj.fragment.SCJLocalVideoFragment;
import org.videolan.scj.fragment.SCJPhotoFragment;
import org.videolan.scj.fragment.SCJSettingsFragment;
import org.videolan.scj.fragment.SCJVideoFragments;
import org.videolan.scj.parse.SCJProtocolParse;
import org.videolan.scj.service.SCJLocalService;
import org.videolan.util.Util;

public class SCJMainActivity extends SlidingFragmentActivity implements MenuFragment.SLMenuListOnItemClickListener{

	/**
	 * Bundle key under which onSaveInstanceState stores mContent.
	 */
	private static final String KEY_CONTENT = "fragment.content";
	private static String TAG = "SCJMainActivity";
	/**
	 * Message code posted by mReceiver on the start-record broadcast; it is the only code mHandler
	 * acts on.
	 */
	private static final int START_RECORD = 1;
	private static final int CLOSED_RECORD = 2;
	private static final int HIDE_WELCOME = 100;
	
	private SlidingMenu mSlidingMenu;
	private int mContent;
	/**
	 * Set as soon as binding is requested, so doUnbindService calls unbindService at most once per
	 * doBindService.
	 */
	private boolean mIsBound;
	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected, so every
	 * caller must check it first.
	 */
	public SCJLocalService service;
	/**
	 * Static, so it is shared by every instance; onDestroy puts it back to 0.
	 */
	public static int socketConnetCode = 0;
	public SCJMainActivity mainActivity;
	public View welcomeView;
	
	/**
	 * Builds the object with its constructor and keeps content in mContent, which is the value
	 * onSaveInstanceState later writes under KEY_CONTENT.
	 */
	public static SCJMainActivity newInstance(int content){
		SCJMainActivity mainActivity = new SCJMainActivity();

		mainActivity.mContent = content;
		Log.d(TAG, "=====>>>>newInstance()");
		
		return mainActivity;
    }
	
	/**
	 * The same object is passed to bindService and unbindService, so it must not be replaced while
	 * bound.
	 */
	ServiceConnection connection = new ServiceConnection() {   
        @Override
        public void onServiceDisconnected(ComponentName name) {
        	Util.log(TAG, "**************Service DisConnected!!!!");
        	service = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
        	Util.log(TAG, "**************Service Connected!!!!");
        	// The cast holds because the binder comes from the SCJLocalService bound in
        	// doBindService.
        	SCJLocalService.LocalBinder local = (SCJLocalService.LocalBinder)binder;
        	service = local.getService();
        };
    };
    
	/**
	 * Time of the last back press that showed the exit toast. At 0, the first press always shows
	 * the toast, because now minus 0 is far above 3000.
	 */
	private long exitTime = 0;
	private BroadcastReceiver mReceiver=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction(); 
			Log.d(TAG, "onReceive, action=" + action);
			if(action.equals("scj.notification.starting.record")){
				Util.log(TAG, ">>>>>>>>>>>>>>>>>>>> closed perview ,starting record<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				// Handing the work to mHandler means the activity switch runs in handleMessage and
				// not inside the receiver callback.
				mHandler.obtainMessage(START_RECORD).sendToTarget();
			}

		}
	};
	
	@Override  
    protected void onSaveInstanceState(Bundle outState) {  
        Log.d(TAG, "=====>>>>onSaveInstanceState()");
        // Also stores a fixed long under "id". onCreate reads that long back but does not use it.
        outState.putInt(KEY_CONTENT, mContent);
        outState.putLong("id", 1234567890);
    } 
	
	@SuppressLint("NewApi")
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			savedInstanceState.getLong("id");
		}
		Util.log(TAG, "onCreate()");
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("scj.notification.starting.record");
		// Paired with unregisterReceiver in onDestroy. Each registration must be undone exactly
		// once.
		registerReceiver(mReceiver, myIntentFilter);
		
		setTitle(R.string.meu_main);
		
		setContentView(R.layout.frame_content);
		// Binding is asynchronous, so service is still null here. For that reason the first home
		// fragment below is given the activity and not the service.
		doBindService();
		
		setBehindContentView(R.layout.frame_left_menu);
		
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.left_menu, new MenuFragment());
        fragmentTransaction.replace(R.id.content, new SCJHomeFragment(this));
        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved.
        fragmentTransaction.commitAllowingStateLoss();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setLogo(R.drawable.ic_menu);
        
        // The display size is only logged.
        WindowManager wm=(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        int width=wm.getDefaultDisplay().getWidth();
        int height=wm.getDefaultDisplay().getHeight();
        Util.log(TAG, "width="+width+",height="+height);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        Util.log(TAG, "onStart()");
        Util.log(TAG, "onStart(),service="+service);
        
    }
	
	@Override 
	protected void onResume() {
		super.onResume();
		Util.log(TAG, "onResume()");
		Util.log(TAG, "onResume(),service="+service);
			// Shows the saved-photo toast once, then clears the shared flag so the next resume
			// does not repeat it.
			if(SCJLoadingPhotoActivity.isSave){
				 Toast.makeText(getApplicationContext(), R.string.photo_save_ok, Toast.LENGTH_LONG).show();
				 SCJLoadingPhotoActivity.isSave = false;
			}
			
			
	}

    @Override
    protected void onPause() {
    	 super.onPause();
    	 Util.log(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Util.log(TAG, "onStop()");
    }
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Util.log(TAG, "onDestroy(),unbindService");
		socketConnetCode =0 ;
		doUnbindService();
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Util.log(TAG, "onCreateOptionsMenu()");
		// Returns true without inflating any items, so the action bar carries only the home
		// button.
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true in every branch that shows a toast, so the click counts as handled and is not
		// passed to the superclass.
		boolean superResult = true;
		Util.playBeep(this);
		Util.log(TAG, "onOptionsItemSelected()::SCJProtocolParse.currentMode="+SCJProtocolParse.currentMode);
		Util.log(TAG, "onOptionsItemSelected()::HomeFragment.isPlay="+SCJHomeFragment.isPlay);
		Util.log(TAG, "onOptionsItemSelected():HomeFragment.isHomePage="+SCJHomeFragment.isHomePage);
		// Checked in order: socket error, lock, then home page still loading. The first match
		// shows its toast and ignores the item.
		if (SCJHomeFragment.isSockError) {
        	Toast.makeText(this, R.string.connect_failed, Toast.LENGTH_SHORT).show();
        } else if (SCJHomeFragment.isLock) {
        	Toast.makeText(this, R.string.lock, Toast.LENGTH_SHORT).show();
        } else if (SCJHomeFragment.isHomePage && !SCJHomeFragment.isPlay) {
        	Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
        }else {
        	// "dv_mode" and "in_dv_mode" share one tip, and "photo_mode" and "in_photo_mode" share
        	// another. A null mode or any other value reaches the switch below.
        	if(SCJProtocolParse.currentMode!=null){
        		if(SCJProtocolParse.currentMode.equals("lens_angle_mode")){
        			Toast.makeText(this, R.string.lens_mode, Toast.LENGTH_SHORT).show();
        			return superResult;
        		}else if(SCJProtocolParse.currentMode.equals("dv_mode")){
        			Toast.makeText(this, R.string.dv_mode_tip, Toast.LENGTH_SHORT).show();
        			return superResult;
        		}else if(SCJProtocolParse.currentMode.equals("in_dv_mode")){
        			Toast.makeText(this, R.string.dv_mode_tip, Toast.LENGTH_SHORT).show();
        			return superResult;
        		}else if(SCJProtocolParse.currentMode.equals("photo_mode")){
        			Toast.makeText(this, R.string.camra_mode_tip, Toast.LENGTH_SHORT).show();
        			return superResult;
        		}else if(SCJProtocolParse.currentMode.equals("in_photo_mode")){
        			Toast.makeText(this, R.string.camra_mode_tip, Toast.LENGTH_SHORT).show();
        			return superResult;
        		}
        	}
        	
	        switch (item.getItemId()) {
	        case R.id.action_person:
	        	break;
	        case android.R.id.home:
        		Util.log(TAG, "onOptionsItemSelected()::android.R.id.home");
    			// toggle opens the sliding menu if it is closed, and closes it if it is open.
    			toggle();// open/close LeftFrame
	    		break;
	            
	        default:
				superResult = super.onOptionsItemSelected(item);
				break;
	        }
        }
		return superResult;
	
	}

	@SuppressLint("NewApi")
	@Override
	public void selectItem(int position, String title) {
		Util.playBeep(this);
		Fragment newContent = null;

		Util.log(TAG, "**==>>selectItem()::title="+title);
		Util.log(TAG, "**==>>selectItem()::position="+position);
		Util.log(TAG, "**==>>selectItem()::service="+service);
		switch (position) {
		
		case 0:
			if(service != null){
				newContent = new SCJHomeFragment(service);
			}
			break;
			
		case 1:
			if(service != null){
				newContent = new SCJVideoFragments(service);
			}
			break;
			
		case 2:
			if(service != null){
				newContent = new SCJPhotoFragment(service);
			}
			break;

		case 3:
			if(service != null){
				newContent = new SCJLocalVideoFragment();
			}
			break;
			
		case 4:
			if(service != null){
				newContent = new SCJLocalPhotoFragment();
			}
			break;
			
		case 5:
			if(service != null){
				newContent = new SCJSettingsFragment(service);
			}
			break;

		default:
			break;
		}
		if (newContent != null) {
			FragmentManager fragmentManager = this.getSupportFragmentManager();
	        fragmentManager.beginTransaction().replace(R.id.content, newContent).commitAllowingStateLoss();
			
			// set the Above View
			setTitle(title);
			// close menu
			mSlidingMenu.showContent();
		} else {
			Log.e(TAG, "Error in creating fragment");
		}
	}
	
	public SCJLocalService getService(){
        return service;
    }
	
	private void doBindService() {
		// BIND_AUTO_CREATE starts the service if it is not running. mIsBound is set without
		// checking the result of bindService.
		Intent intent = new Intent(this, SCJLocalService.class);
		// Request local service, status update
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
		Util.log(TAG, "doBindService(), bind local service");
	}

	private void doUnbindService() {
		if (mIsBound) {
			Util.log(TAG, "doUnbindService(), unbind local service");
			unbindService(connection);
			mIsBound = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean superResult = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	    	Util.log(TAG, "******************=onKeyDown=*******************");
	    	if ((System.currentTimeMillis() - exitTime) > 3000) {
	    		Toast.makeText(getApplicationContext(), R.string.exit, Toast.LENGTH_SHORT).show();
	    		exitTime = System.currentTimeMillis();
	    	} else {
	    		// service is dereferenced without a check, so this path assumes the binding has
	    		// connected.
	    		service.stopSession();
	    		// The session end goes out on AsyncTask's serial executor, so the sockets are closed
	    		// and the process ended after it there.
	    		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
	    			public void run() {
	    				// getInstance is called before the static sockets are touched.
	    				SCJProtocolParse.getInstance(SCJMainActivity.this);
	    				try {
	    					SCJProtocolParse.dataSocket.close();
	    					SCJProtocolParse.ctrlSocket.close();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    				// Ends the whole process once both sockets are closed. finish below
	    				// returns at once on the main thread, without waiting for this task.
	    				System.exit(0);
	    			}
	    		});
	    		this.finish();
	    	}
	    } else {
	    	// Keys other than back get default handling.
	    	superResult = super.onKeyDown(keyCode, event);
	    }
		
		return superResult;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Util.log(TAG, "===>>requestCode="+requestCode);
		Util.log(TAG, "===>>resultCode="+resultCode);
		// Only request code 110 together with result code 111 shows the saved-photo toast. Any
		// other pair is just logged.
		switch (requestCode) {
		case 110:
			if(resultCode==111){
				Toast.makeText(this, R.string.photo_save_ok, Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs on the main thread.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages from mReceiver carry no obj, so s is null and is only logged.
			String s = (String)msg.obj;  
	        Util.log(TAG, "Activity handler message = " + msg.what+" s = "+s);
			switch(msg.what)
			{
				case START_RECORD:
					Util.log(TAG, "--start perview,Go to SCJ Device page!--");
					// Finishing here lets onDestroy unbind the service and remove the receiver
					// once WelcomeActivity has been opened.
					startActivity(new Intent(SCJMainActivity.this,WelcomeActivity.class));
					finish();
					break;

				default:
					break;
			}
		}
	};

}
