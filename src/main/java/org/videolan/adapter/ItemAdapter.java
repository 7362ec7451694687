/*
 * Shows a list of strings in rows that each carry a thumbnail view, a label, a coating and a
 * functions view. getView fills the label from the item and tags the thumbnail with the same
 * string. It then starts an ImageLoadingTask for that thumbnail. The handler gives a second way
 * in: a GET_IMAGE message makes a 60x60 thumbnail on a worker thread and sets it on whichever row
 * in listView is tagged with that path. setData must run before the list is shown, and getView
 * must have inflated a row before the handler can find one.
 */
package org.videolan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.videolan.R;
import org.videolan.task.ImageLoadingTask;
import org.videolan.util.Util;

public class ItemAdapter extends BaseAdapter {
	private ArrayList<String> datas;
	private LayoutInflater inflater;
	private Context context;

	private final String tag = "ItemAdapter";
	/** The list the rows are shown in. The handler finds a video's row there by its thumbnail's tag. */
	private ViewGroup listView;
	/**
	 * Message code the handler acts on; other codes are ignored, but msg.obj.toString() runs for
	 * every message, so a message with a null obj throws.
	 */
	private final  int GET_IMAGE=1;//定义一 常量
	private String value=null;
	private ImageLoadingTask loadingTask=null;
	
	public Handler handler =new Handler(){
	       @Override
	       public void handleMessage(Message msg){
		       value= msg.obj.toString();
		 	   switch(msg.what){
			       case GET_IMAGE:
			    	   // Copied to a final local because the shared value field is overwritten by
			    	   // the next message before the worker thread reads it.
			    	   final String path = value;
			    	   new Thread(){
							@Override
							public void run(){
								Util.log(tag, "===handler,value=" + path);
					    	    // Decoding runs on the worker thread so the handler's thread is
					    	    // not blocked by it.
					    	    final Bitmap bitmap = Util.getVideoThumbnail(path,60,60);
					    	    // Set on the handler's (UI) thread, in the row that shows path by then, if one is shown.
					    	    handler.post(new Runnable(){
					    	    	@Override
					    	    	public void run(){
					    	    		// The lookup runs at post time, so a row recycled for
					    	    		// another item in the meantime carries a different tag and
					    	    		// is left alone.
					    	    		ImageView videoThumbnail = (ImageView) listView.findViewWithTag(path);
					    	    		if (videoThumbnail != null) {
					    	    			videoThumbnail.setImageBitmap(bitmap);
					    	    		}
					    	    	}
					    	    });
							}
					   }.start();
			    	   break;
			    }
	       }
	};
	
	/**
	 * The inflater comes from the given context; the data list stays null until setData is called.
	 */
	public ItemAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list reference, so later changes to that list show up in the next
	 * getCount and getView calls.
	 */
	public void setData(ArrayList<String> datas){
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		// Throws a NullPointerException if setData was never called.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row keeps its holder in its tag, so the view lookups run only once per
		// inflated row.
		if(convertView==null){
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.listview_item, null);
		
			holder.video_Thumbnail=(ImageView) convertView.findViewById(R.id.video_thumbnail);
			holder.textView = (TextView)convertView.findViewById(R.id.tv_item);
			holder.coating=(TextView)convertView.findViewById(R.id.tv_coating);
			holder.functions=(TextView)convertView.findViewById(R.id.tv_functions);
			
			// The list the handler looks the rows up in.
			listView=parent;
			
			convertView.setTag(holder);
			Util.log(tag, "================================");
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		Util.log(tag, "================================datas.get(position)="+datas.get(position));
		holder.textView.setText(datas.get(position));
		// Retagging on every bind lets the handler match the row by path even after the row was
		// recycled.
		holder.video_Thumbnail.setTag(datas.get(position));
		holder.coating.setVisibility(View.VISIBLE);
		holder.functions.setClickable(false);
		// A new task starts on every bind, including rebinds of a recycled row to a different
		// item.
		loadingTask = new ImageLoadingTask(holder.video_Thumbnail, datas.get(position), context);
		loadingTask.execute(holder.video_Thumbnail);
		
		return convertView;
	}

	public final class ViewHolder{
		public ImageView video_Thumbnail;
		public TextView textView;
		public TextView functions;
		public TextView coating;
	}
	
}
