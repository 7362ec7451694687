/*
 * Holds one video row's views so VideoAdapter's getView finds them once per inflated row.
 */
package org.videolan.adapter;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public class VideoHolder {
	public ImageView imageView;
	public TextView fileName;
	public TextView fileDate;
	public RadioButton radioButton;
	public ImageView downLoadBtn;
}
