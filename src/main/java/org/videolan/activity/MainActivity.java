/*
 * Hosts a left sliding menu beside a content area and swaps the content fragment when a menu entry
 * is picked. On creation it binds LocalService and publishes the bound instance through the static
 * service field, which selectItem hands to the new fragments and which stays null until the
 * connection callback runs. Toolbar taps are first screened against static flags of HomeFragment
 * and the mode string held by ProtocolParse, and only when none of them blocks does the home
 * button toggle the menu. A back press exits only when it follows an earlier press within three
 * seconds.
 */
package org.videolan.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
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

import org.videolan.R;
import org.videolan.fragment.FileFragment;
import org.videolan.fragment.HomeFragment;
import org.videolan.fragment.LocalPhotoFragment;
import org.videolan.fragment.LocalVideoFragment;
import org.videolan.fragment.MenuFragment;
import org.videolan.fragment.SettingsFragment;
import org.videolan.parse.ProtocolParse;
import org.videolan.service.LocalService;
import org.videolan.util.Util;

public class MainActivity extends SlidingFragmentActivity implements
MenuFragment.SLMenuListOnItemClickListener {
	/**
	 * Bundle key under which onSaveInstanceState stores mContent.
	 */
	private static final String KEY_CONTENT = "fragment.content";
	private static final int HIDE_WELCOME=100;
	private static String TAG = "MainActivity";
	private int mContent;
	private SlidingMenu mSlidingMenu;
	/**
	 * Static so other classes can reach the bound service; set in onServiceConnected and cleared
	 * in onServiceDisconnected, so every reader must expect null.
	 */
	public static LocalService service;
	/**
	 * Lets doUnbindService call unbindService only after doBindService has run, and at most once.
	 */
	private boolean mIsBound;
	/**
	 * Reset to 0 in onDestroy, since static fields outlive this activity instance within the
	 * process.
	 */
	public static int socketConnetCode=0;
	public MainActivity mainActivity;
	public View welcomeView;
	public static MainActivity newInstance(int content) {
		MainActivity mainActivity = new MainActivity();
		mainActivity.mContent = content;
		Log.d(TAG, "=====>>>>newInstance()");
		return mainActivity;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "=====>>>>onSaveInstanceState()");
		// Stores mContent under KEY_CONTENT so the bundle of a recreated activity carries it.
		outState.putInt(KEY_CONTENT, mContent);
		long unique = 1234567890;
		outState.putLong("id", unique);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			long unique = savedInstanceState.getLong("id");
		}
		Util.log(TAG, "onCreate()");
		setTitle(R.string.meu_main);
		setContentView(R.layout.frame_content);
		
		// The connection completes asynchronously, so service can still be null while the
		// fragments below are created and during the first menu taps.
		doBindService();
		setBehindContentView(R.layout.frame_left_menu);
		mSlidingMenu = getSlidingMenu();
		// TOUCHMODE_MARGIN lets the menu be dragged open only from the screen edge, so swipes
		// inside the content fragments are not captured by the menu.
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		// Both containers are filled in one transaction; commitAllowingStateLoss avoids an
		// exception if the state has already been saved.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.left_menu, new MenuFragment());
		fragmentTransaction.replace(R.id.content, new HomeFragment(this));
		fragmentTransaction.commitAllowingStateLoss();
		// Shows the home affordance so its taps arrive in onOptionsItemSelected as
		// android.R.id.home, where they toggle the menu.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setLogo(R.drawable.ic_menu);
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth(); 
		int height = wm.getDefaultDisplay().getHeight();
		Util.log(TAG, "width="+width+",height="+height);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Util.log(TAG, "onStart()");
		Util.log(TAG, "onStart(),service=" + service);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Util.log(TAG, "onResume()");
		Util.log(TAG, "onResume(),service=" + service);
		// LoadingPhotoActivity sets this flag; clearing it here makes the toast appear once per
		// save.
		if(LoadingPhotoActivity.isSave){
			Toast.makeText(getApplicationContext(),R.string.photo_save_ok,Toast.LENGTH_LONG).show();
			LoadingPhotoActivity.isSave=false;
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
	protected void onDestroy() {
		super.onDestroy();
		Util.log(TAG, "onDestroy(),unbindService");
		socketConnetCode=0;
		// Runs after super.onDestroy; the mIsBound check keeps a second call from unbinding twice.
		doUnbindService();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Util.log(TAG, "onCreateOptionsMenu()");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		Util.playBeep(this);
		Util.log(TAG,
				"onOptionsItemSelected()::ProtocolParse.currentMode="
						+ ProtocolParse.currentMode);
		Util.log(TAG, "onOptionsItemSelected()::HomeFragment.isPlay="
				+ HomeFragment.isPlay);
		Util.log(TAG, "onOptionsItemSelected():HomeFragment.isHomePage="
				+ HomeFragment.isHomePage);
		// Checks run in a fixed order and the first match shows its toast and consumes the tap, so
		// the menu does not open; for example with isLock true and currentMode "dv_mode", only the
		// lock toast appears.
		if (HomeFragment.isSockError) {
			Toast.makeText(this, R.string.connect_failed, Toast.LENGTH_SHORT)
			.show();
			return true;
		} else if (HomeFragment.isLock) {
			Toast.makeText(this, R.string.lock, Toast.LENGTH_SHORT).show();
			return true;
		} else if (HomeFragment.isHomePage && !HomeFragment.isPlay) {
			Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
			return true;
		} else {
			// A null mode skips these checks and falls through to the item switch.
			if (ProtocolParse.currentMode != null) {
				if (ProtocolParse.currentMode.equals("lens_angle_mode")) {
					Toast.makeText(this, R.string.lens_mode, Toast.LENGTH_SHORT)
							.show();
					return true;
				} else if (ProtocolParse.currentMode.equals("dv_mode")) {
					Toast.makeText(this, R.string.dv_mode_tip,
							Toast.LENGTH_SHORT).show();
					return true;
				} else if (ProtocolParse.currentMode.equals("in_dv_mode")) {
					Toast.makeText(this, R.string.dv_mode_tip,
							Toast.LENGTH_SHORT).show();
					return true;
				} else if (ProtocolParse.currentMode.equals("photo_mode")) {
					Toast.makeText(this, R.string.camra_mode_tip,
							Toast.LENGTH_SHORT).show();
					return true;
				} else if (ProtocolParse.currentMode.equals("in_photo_mode")) {
					Toast.makeText(this, R.string.camra_mode_tip,
							Toast.LENGTH_SHORT).show();
					return true;
				}
			}
			switch (item.getItemId()) {
			case android.R.id.home:
				Util.log(TAG, "onOptionsItemSelected()::android.R.id.home");
				toggle();
				ret = true;
				break;
			// Consumed with no further action.
			case R.id.action_person:
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
			}
		}
		return ret;

	}

	@SuppressLint("NewApi")
	@Override
	public void selectItem(int position, String title) {
		Util.playBeep(this);
		Fragment newContent = null;
		Util.log(TAG, "**==>>selectItem()::title=" + title);
		Util.log(TAG, "**==>>selectItem()::position=" + position);
		Util.log(TAG, "**==>>selectItem()::service=" + service);

		// Every case requires a bound service, even 3 and 4 whose fragments do not take it, so
		// before the connection completes every pick leaves newContent null; cases 0 and 5 also
		// send a command before building their fragment.
		switch (position) {
		case 0:
			if (service != null) {
				service.sendCommand(513);
				newContent = new HomeFragment(service);
			}
			break;
		case 1:
			if (service != null) {
				newContent = new FileFragment(service, "video");
			}
			break;
		case 2:
			if (service != null) {
				newContent = new FileFragment(service, "photo");
			}
			break;
		case 3:
			if (service != null) {
				newContent = new LocalVideoFragment();
			}
			break;
		case 4:
			if (service != null) {
				newContent = new LocalPhotoFragment();
			}
			break;
		case 5:
			if (service != null) {
				service.sendCommand(514);
				newContent = new SettingsFragment(service);
			}
			break;

		default:

			break;
		}

		// When no fragment was built (no service or an unknown position) the content and title
		// stay unchanged and the menu stays open.
		if (newContent != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager
			.beginTransaction()
			.replace(R.id.content, newContent)
			.commitAllowingStateLoss();
			setTitle(title);
			mSlidingMenu.showContent();
		} else {
			Log.e(TAG, "Error in creating fragment");
		}
	}

	public LocalService getService() {
		return service;
	}

	private void doBindService() {
		Intent bindServiceIntent = new Intent(this, LocalService.class);
		// mIsBound marks that a bind was requested, which doUnbindService checks before unbinding.
		bindService(bindServiceIntent, connection, Context.BIND_AUTO_CREATE);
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

	/**
	 * Stores the instance from the binder into the static field; the cast expects LocalService to
	 * return a LocalService.LocalBinder when bound.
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
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			Util.log(TAG, "******************=onKeyDown=*******************");
			// a second back press within 3 seconds exits the app
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				Toast.makeText(getApplicationContext(), R.string.exit,
						Toast.LENGTH_SHORT).show();
				// Example: a press at 10000 ms stores 10000; a press at 12500 gives 2500, not over
				// 3000, so the app exits, while a press at 13500 shows the toast again and
				// restarts the window.
				exitTime = System.currentTimeMillis();
			} else {
				Util.log(TAG, "HomeFragment.len_mode="+HomeFragment.len_mode);
				// When len_mode is 1, a command is sent to the service before shutting down.
				if(HomeFragment.len_mode==1){
					service.sendCMDLensMode(5633, 0);
				}
				
				finish();
				// Ends the whole process right after finish, taking static state such as service
				// with it.
				System.exit(0);
			}
			return true;
		} else {
			// Every key other than back goes to the default handling.
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		Util.log(TAG, "===>>requestCode=" + requestCode);
		Util.log(TAG,"===>>resultCode="+resultCode);
		// Only this request and result code pair produces the toast; any other result is just
		// logged.
		if(requestCode==110 && resultCode==111){
			Toast.makeText(this,R.string.photo_save_ok,Toast.LENGTH_LONG).show();
		}
		
	}
}
