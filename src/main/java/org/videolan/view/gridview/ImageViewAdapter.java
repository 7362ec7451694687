/*
 * Read-only grid adapter over image paths. The constructor decodes one thumbnail per path up
 * front, and getView shows the thumbnail for a position in a fixed 150 by 150 pixel cell.
 * ItemClick shows a toast with the path at a position. It inflates the same cell layout as
 * ImageLocalAdapter but never touches the selection marker, so that view keeps whatever visibility
 * the layout gives it.
 */
package org.videolan.view.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.videolan.R;
import org.videolan.util.Util;

/**
 * 图片表格
 */
public class ImageViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<Bitmap> mapList = new ArrayList<Bitmap>();
	/**
	 * The empty list is replaced in the constructor by the caller's list, held by reference.
	 * mapList is sized from it only once, so the caller must not change its length while this
	 * adapter is in use.
	 */
	private List<String> nameList = new ArrayList<String>();
	public List<String> indexList=new ArrayList<String>();
	
	private Vector<Boolean> mImage_bs = new Vector<Boolean>();
	private int lastPosition = -1;

	public ImageViewAdapter(Context c,List<String> nameList) {
		mContext = c;
		this.nameList = nameList;
		for(int i=0;i<nameList.size();i++){		
			// Thumbnail decoding cost grows with the number of paths and is paid entirely during
			// construction.
			mapList.add(Util.getImageThumbnail(nameList.get(i)));			
		}
	}

	@Override
	public int getCount() {
		return nameList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.imageview_adapter, null);
		}
		ImageView ivMain=(ImageView) convertView.findViewById(R.id.imageview_ivMain);
		
		Bitmap bitmap  = mapList.get(position);
		
		ivMain.setImageBitmap(bitmap);
		
		convertView.setLayoutParams(new AbsListView.LayoutParams(150, 150));
		return convertView;
	}
	public void ItemClick(int position){
		int temp=position;
		// The toast text is a fixed prefix followed by the path. A position outside nameList makes
		// get throw.
		Toast.makeText(mContext, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01e3\ufffd"+nameList.get(temp), Toast.LENGTH_SHORT).show();
	}
	private void Roate(Bitmap bitmap) {
		Matrix m = new Matrix();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		m.setRotate(90);
		Bitmap mThumbnail = Bitmap.createBitmap(bitmap, 0, 0, width, height, m,
				true);
	}
}
