/*
 * getInstance builds a new dialog on every call rather than reusing one; setSpinnerType only
 * forwards to setProgressStyle, e.g. ProgressDialog.STYLE_SPINNER.
 */
package org.videolan.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog of the loading screens.
 */
public class ProgressUtil extends ProgressDialog {

	public ProgressUtil(Context context) {
		super(context);
	}

	public static ProgressUtil getInstance(Context context) {
		return new ProgressUtil(context);
	}

	public void setSpinnerType(int style) {
		setProgressStyle(style);
	}
}
