package org.videolan.scj.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

import org.videolan.scj.activity.SCJMainActivity;
import org.videolan.scj.service.SCJLocalService;

/**
 * The SCJ family's home screen: live view and camera controls.
 */
@SuppressLint("ValidFragment")
public class SCJHomeFragment extends Fragment {

	public static boolean isPlay = false;
	public static boolean isHomePage = false;
	public static boolean isSockError = false;
	public static boolean isLock = false;

	private static SCJMainActivity mainActivity;
	private SCJLocalService service;

	public SCJHomeFragment() {
	}

	public SCJHomeFragment(SCJMainActivity activity) {
		mainActivity = activity;
	}

	public SCJHomeFragment(SCJLocalService service) {
		this.service = service;
	}
}
