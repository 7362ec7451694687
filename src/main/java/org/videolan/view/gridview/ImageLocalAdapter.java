/*
 * Adapts a list of image paths to a grid whose cells can be toggled as selected. The constructor
 * decodes every thumbnail at once and fills per-position data: thumbnails in mapList, flags in
 * mImage_bs and selected positions in indexList. changeState flips one position in both selection
 * structures and redraws. getNameList maps the selection back to paths.
 */
package org.videolan.view.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.videolan.R;
import org.videolan.util.Util;

/**
 * 图片列表
 */
public class ImageLocalAdapter extends BaseAdapter {
	private static final String tag = "ImageLocalAdapter";
	private Context mContext;
	private List<Bitmap> mapList = new ArrayList<Bitmap>();
	/**
	 * Held by reference. mapList and mImage_bs are sized from it only in the constructor, so its
	 * length must not change while the adapter is in use.
	 */
	private List<String> nameList;
	/**
	 * Because positions are stored as strings, remove deletes by value. With an Integer list,
	 * remove(int) would delete by index instead.
	 */
	public List<String> indexList =new ArrayList<String>();
	private Vector<Boolean> mImage_bs = new Vector<Boolean>();
	private int lastPosition = -1;

	public ImageLocalAdapter(Context c,List<String> nameList) {
		mContext = c;
		this.nameList = nameList;
		for(int i=0;i<nameList.size();i++){
			Util.log(tag, "========>>ImageLocalAdapter,nameList.get="+nameList.get(i));
			
			// Thumbnails are decoded eagerly, so construction time grows with the number of paths.
			mapList.add(Util.getImageThumbnail(nameList.get(i)));
			mImage_bs.add(false);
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
		ImageView ivSelect=(ImageView) convertView.findViewById(R.id.imageview_ivSelect);
		
		Bitmap bitmap  = mapList.get(position);
		
		ivMain.setImageBitmap(bitmap);
		boolean bool=mImage_bs.elementAt(position);
		ivSelect.setVisibility(bool ? View.VISIBLE : View.GONE);
		
		// Gives every cell a fixed 150 by 150 pixel size, replacing any layout params from
		// inflation.
		convertView.setLayoutParams(new AbsListView.LayoutParams(150, 150));
		return convertView;
	}
	/**
	 * Example: selecting positions 4 then 1 leaves indexList ["4","1"] and returns the paths at 4
	 * and 1, in that order.
	 */
	public List<String> getNameList(){
		List<String> tempList=new ArrayList<String>();
		for(int i=0;i<indexList.size();i++){
			int temp=Integer.parseInt(indexList.get(i));
			tempList.add(nameList.get(temp));
		}
		return tempList;
	}
	public void changeState(int position) {
		// The first call for position 2 adds "2" and sets its flag. A second call removes "2" and
		// clears the flag, so both structures always flip together.
		if(indexList.contains(position+"")){
			indexList.remove(position+"");
		}else{
			indexList.add(position+"");
		}
		mImage_bs.setElementAt(!mImage_bs.elementAt(position), position);
		notifyDataSetChanged();

	}

}
