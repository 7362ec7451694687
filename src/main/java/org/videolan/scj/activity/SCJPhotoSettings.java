/*
 * Shows a list of photo settings and changes each one through a two-step exchange with the camera,
 * using SCJSettingsFragment.service. Clicking a row asks the service for the current value. The
 * answer arrives as a "get.settings" broadcast, and the receiver stores it and posts a message to
 * handler, which opens a single-choice dialog with the stored value preselected. Confirming the
 * dialog only calls stopVF. When the "set.vf.over" broadcast arrives, the receiver uses valueName
 * to pick the setting, and handler sends the chosen value. The receiver stays registered from
 * onCreate until onStop, which also finishes the activity.
 */
package org.videolan.scj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.videolan.R;
import org.videolan.parse.ProtocolParse;
import org.videolan.scj.fragment.SCJSettingsFragment;
import org.videolan.util.Util;

public class SCJPhotoSettings extends Activity{
	private static final String TAG="PhotoSettings";

	private ListView listView;
	private ImageView backImage;
	/**
	 * Row labels from R.array.scj_setting_system. Row 0 means photo size and any other row means
	 * photo stamp; the label in setting_item[0] is compared with valueName later.
	 */
	private String[] setting_item;
	/**
	 * Label of the last clicked row. The "set.vf.over" branch reads it to decide which value to
	 * send.
	 */
	private String valueName;
	private ProgressDialog progressDialog;
	private AlertDialog dialog;
	private ProtocolParse instance = null;
	/**
	 * Each field first holds the value reported by the camera, then the value picked in the
	 * dialog, which is the value later sent by the matching set message.
	 */
	private String photo_size,photo_stamp;
	/**
	 * Static flag: true from onCreate until onStop.
	 */
	public static boolean setSettingTAG = false;
	public TextView titleTexView;
	
	/**
	 * Message codes for handler: 1 and 3 open the choice dialogs, 5 and 7 send the chosen value,
	 * and 8 calls reSetVF.
	 */
	private static final int photo_size_states = 1;
	private static final int video_quality_states = 2;
	private static final int photo_stamp_states = 3;
	private static final int DOWN_LOAD_OVER = 4;
	private static final int set_photo_size = 5;
	private static final int set_video_quality = 6;
	private static final int set_photo_stamp = 7;
	private String set_video_quality_value;
	private static final int set_reset_vf = 8;
	private int value;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    setContentView(R.layout.dialog_setting_video);
                    setSettingTAG = true;
                    IntentFilter myIntentFilter = new IntentFilter();
                    // Current-value answers, the end of a stop, and the end of a reset.
                    myIntentFilter.addAction("get.settings");
                    myIntentFilter.addAction("set.vf.over");
                    myIntentFilter.addAction("set.reset.vf.over");
                    registerReceiver(mReceiver, myIntentFilter);
                    listView=(ListView) findViewById(R.id.setting_video__list);
                    backImage=(ImageView) findViewById(R.id.back);
                    backImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                    SCJPhotoSettings.this.finish();
                            }
                    });
                    initList();

    }

    @Override
    protected void onResume() {
            super.onResume();

    }
    public void initList() {
        setting_item=getResources().getStringArray(R.array.scj_setting_system);
        titleTexView=(TextView) findViewById(R.id.titleTV);
        titleTexView.setText(R.string.photo_setting);
        // The single-choice row layout marks the clicked row.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,setting_item ));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        Util.log(TAG, "arg2="+arg2);
                        // arg2 is the row position, so it indexes setting_item directly.
                        valueName = setting_item[arg2];
                        Util.log(TAG, "valueName="+valueName);
                        // Row 0 sends the request without a progress dialog. Every other row shows
                        // one. Both ask the SCJ camera through the service.
                        if(arg2 == 0)
                        {
                                Util.log(TAG, "photo size");
                                SCJSettingsFragment.service.getSettingsStates("photo_size");

                        }
                        else
                        {
                                Util.log(TAG, "photo_stamp");
                                getPhotoSetting("photo_stamp");
                        }

                }
        });
}
  public void showDialog(){
      // Indeterminate and not cancelable at first. The next line then lets the back key dismiss
      // it.
      progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.cmd_loading),true, false);
      progressDialog.setCancelable(true);
}
  /**
   * The progress dialog is shown before the request, so the "get.settings" receiver can dismiss it
   * when the answer comes.
   */
  private void getPhotoSetting(String type) {
	  this.showDialog();
	  SCJSettingsFragment.service.getSettingsStates(type);
	}
  private void setPhotoSize(String size) {
	  // setPhotoSize and setPhotoStamp differ only in the key, and both pass 2 to the service.
	  SCJSettingsFragment.service.setVideoOrPhotoSetting(2,"photo_size", size);
	}
  private void setPhotoStamp(String stamp) {
	  SCJSettingsFragment.service.setVideoOrPhotoSetting(2,"photo_stamp", stamp);
	}
  /**
   * Every dialog and every send call runs here on the main thread, posted either from the receiver
   * or from itself.
   */
  public Handler handler=new Handler()
    {
            @Override
            public void handleMessage(Message msg)
            {
                    String s = (String)msg.obj; 
                    switch(msg.what)
                    {
                    case photo_size_states:
                    	/**The state of resolution*/
                        AlertDialog.Builder builder = new AlertDialog.Builder(SCJPhotoSettings.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.camera_setting);

                        final String[] photo_size_arr=getResources().getStringArray(R.array.photo_resolution);
                        int item=0;
                        
                        // Row 0 is preselected only if the stored photo_size equals the first
                        // array entry. Any other value, including null, preselects row 1.
                        if(photo_size_arr[0].toString().equals(photo_size))
                        {
                                item=0;
                        }
                        else
                        item=1;
                        builder.setSingleChoiceItems(R.array.photo_resolution, item, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        		Util.log(TAG, "photo_size_arr,photo_size_arr[]="+photo_size_arr[whichButton]);
                        		// The pick is stored at once and is only sent after confirm leads
                        		// to "set.vf.over".
                        		photo_size = photo_size_arr[whichButton];
                        }
                        })
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                        // Confirm sends no value. It stops the view, and the
                                        // completion broadcast then triggers set_photo_size.
                                        SCJSettingsFragment.service.stopVF();
                                }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
  
                                }
                        });
                        dialog = builder.create();
                        dialog.show();
                        break;
                    
                    case photo_stamp_states:
                    	/**photo stamp*/
                    	final String[] photo_stamp_arr=getResources().getStringArray(R.array.video_stamp);
                    	AlertDialog.Builder builder2 = new AlertDialog.Builder(SCJPhotoSettings.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.camera_mode_setting);
                    	int itemss=0;
                    	// Same rule as for size: an exact match with the first entry preselects 0,
                    	// and anything else preselects 1.
                    	if(photo_stamp_arr[0].toString().equals(photo_stamp))
                            {
                                    itemss=0;
                            }
                            else
                            itemss=1;
                  	builder2.setSingleChoiceItems(R.array.video_stamp, itemss, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        	Util.log(TAG, "photo_stamp_arr,photo_stamp_arr[]="+photo_stamp_arr[whichButton]);
                        	photo_stamp = photo_stamp_arr[whichButton];
                        }
                        });
                    
                            builder2.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    	// As with size, the value itself is sent only after
                                    	// "set.vf.over".
                                    	SCJSettingsFragment.service.stopVF();
                                    }
                            });
                            builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                            });
                            dialog = builder2.create();
                            dialog.show();
                            
                            break;
                    // Posted by the receiver when valueName is the row-0 label.
                    case set_photo_size:
                    	setPhotoSize(photo_size);
                    	break;
                    	
                    case set_photo_stamp:
                    	setPhotoStamp(photo_stamp);
                    	break;
                    	
                    case set_reset_vf:
                    	SCJSettingsFragment.service.reSetVF();
                    	break;

                    default:
                            break;
                    }
            }
    };
    private BroadcastReceiver mReceiver=new BroadcastReceiver()
    {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                    String action = intent.getAction(); 

                    Log.d(TAG, "====>>>onReceive, action=" + action);
                    // type names the setting the answer is for, and param carries its current
                    // value.
                    if(action.equals("get.settings")){
                            String type=intent.getStringExtra("type");
                            String param=intent.getStringExtra("param");
                            Log.d(TAG, "onReceive, type=" + type);
                            Log.d(TAG, "onReceive, param=" + param);
                            if("photo_size".equals(type))
                            {
                            		SCJPhotoSettings.this.photo_size=param;
                            		// Checked for null because a row-0 request may arrive before
                            		// any progress dialog has ever been created.
                            		if(progressDialog!=null)
                                    {
                                            progressDialog.dismiss(); 
                                    }
                            		SCJPhotoSettings.this.handler.obtainMessage(photo_size_states).sendToTarget();
                            }
                            else if("photo_stamp".equals(type))
                            {
                            		SCJPhotoSettings.this.photo_stamp=param;
                            		Log.d(TAG, "=,onReceive, video_stamp=" + photo_stamp);
                                    // For the stamp, getPhotoSetting has already created the
                                    // dialog being dismissed here.
                                    progressDialog.dismiss(); 
                                    SCJPhotoSettings.this.handler.obtainMessage(photo_stamp_states).sendToTarget();
                            }
                    }else if (action.equals("set.vf.over")) {
                    	// If the last clicked label equals the first row label, size is sent. Any
                    	// other label sends the stamp.
                    	if(valueName.equals(setting_item[0]))
                        {
                    		SCJPhotoSettings.this.handler.obtainMessage(set_photo_size).sendToTarget();
                        }else{
                        	SCJPhotoSettings.this.handler.obtainMessage(set_photo_stamp).sendToTarget();
                        }
                    }else if(action.equals("set.reset.vf.over")){
                    	Toast.makeText(context, R.string.operator_success, Toast.LENGTH_SHORT).show();
                    }

            }
    };
     
     /**
      * Builds a JSON object with msg_id 1, the shared ProtocolParse token and type, then sends it
      * through ProtocolParse rather than the service. For type "photo_size" the type field is
      * "photo_size". Failures are only printed.
      */
     public void getSettingsStates(String type) {
		 Util.log(TAG, "+++>>getSettingsStates()<<+++" + "type=" + type);
		 JSONObject menber = new JSONObject();
		 try {
		 menber.put("msg_id", 1);
		 menber.put("token", ProtocolParse.token_number);
		 menber.put("type", type);
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
		 Util.log(TAG, "getSettingsStates()," + "menber=" + menber.toString());
		 ProtocolParse pp = ProtocolParse.getInstance(this);
		 try {
			 pp.sendCommandToServer(menber.toString());	
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 }
	@Override
	protected void onStop() {
		super.onStop();
		 Log.d(TAG, "====>>>onStop(),onStop");
		 setSettingTAG = false;
		 unregisterReceiver(mReceiver);
		 this.finish();
	}
	@Override
	public  void finish() {
		super.finish();
	}

}
