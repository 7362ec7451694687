/*
 * One DialogFragment whose content depends on the integer passed to its constructor: a download
 * progress view with cancel (11), video settings (12), photo settings (13), system settings (17)
 * or a delete confirmation (16). The settings dialogs reuse one ListView over several steps.
 * Clicking a top-level item posts a message to the inner handler, which swaps the list's adapter
 * and the title text. The next click reads that title to decide what the choice means, then sends
 * the result to the caller's mHandler under a message code and closes the dialog. The download
 * view starts a DownLoadTask as soon as it is built, and the cancel button either only closes it
 * or also stops the download and deletes the partial file.
 */
package org.videolan.hepler;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.videolan.R;
import org.videolan.service.LocalService;
import org.videolan.task.DownLoadTask;
import org.videolan.util.Util;

/**
 * 所有弹出框都放在这里实现<br>
 * 先设计好需要弹出的种类，用一个参数区分<br>
 * 再根据不通的参数参数创建不同的弹出框
 */
@SuppressLint("ValidFragment")
public class DialogHepler extends DialogFragment {
    private static final String TAG = "DialogHepler";
    /**
     * Chooses which content onCreateView builds. It stays 0 when the no-argument constructor is
     * used, which falls through to the default case.
     */
    private int value;
    /**
     * Used to build the list adapters, the ProgressDialog and the DownLoadTask. It is not set by
     * the no-argument constructor.
     */
    private Context context;

    /**
     * Codes 1 to 5 are message types for the inner handler, which swaps the list to the matching
     * sub-list. Codes 20 to 26 are sent to the caller's mHandler.
     */
    public static final int resolutuon_UI = 1;
    public static final int quality_UI = 2;
    public static final int photo_mode = 3;
    public static final int photo_quality = 4;
    public static final int language_UI = 5;
    public static final int set_format_sdcard = 20;
    public static final int set_language = 21;
    public static final int set_MIC = 22;
    public static final int set_LCD = 23;
    public static final int set_SVN = 24;
    public static final int set_G_sensor = 25;
    public static final int set_test_mode = 26;

    //    显示下载进度
    public TextView downPercenTextView;
    public ProgressBar progressBar;
    public Button cancleBtn;
    public String fileName;
    public FragmentActivity activity;
    /**
     * An instance supplied by the caller and handed to DownLoadTask. It is not necessarily this
     * fragment.
     */
    private DialogHepler dialog;
    public DownLoadTask downtask;
    public TextView titleTexView;
    /**
     * Static, so it is shared by every instance. It is set to true on cancel here and never reset
     * to false in this class.
     */
    public static boolean isCancleDownLoad = false;

    /**
     * Only used by the download view and unDownLoad. The constructor that takes a Handler leaves
     * it null.
     */
    private LocalService service;
    /**
     * Receives every settings and delete result. Only the three-argument constructor sets it, so
     * dialogs 12, 13, 16 and 17 must be created with that one.
     */
    public Handler mHandler;

    /**
     * When Android recreates the fragment it calls this constructor, which leaves value, context
     * and both handlers unset.
     */
    public DialogHepler() {
    }

    /**
     * Constructor for the settings and delete dialogs: results go to the supplied handler.
     */
    public DialogHepler(Context context, int value, Handler handler) {
        this.context = context;
        this.value = value;
        this.mHandler = handler;
    }

    /**
     * Constructor for the download dialog, which needs the file name and the service to stop it.
     */
    public DialogHepler(DialogHepler dialog, Context context, int value, String fileName, LocalService service) {
        this.dialog = dialog;
        this.context = context;
        this.value = value;
        this.fileName = fileName;
        this.service=service;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.log(TAG, "==>onCreate()<==");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Util.log(TAG, "==>onCreateDialog()<==");
        // Drops the window title and sets the enter and exit animation. The back key can still
        // cancel, because cancelable is left at its default.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fragment_animation;
//		点击空白区域，无法取消对话框显示
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Created when the fragment is constructed, so it runs on that thread's Looper. Each message's
     * obj is cast to ListView before the switch, so senders must always pass the list or null.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Util.log(TAG, "=========== id=" + msg.what);
            ListView listview = (ListView) msg.obj;
            switch (msg.what) {
                case DialogHepler.resolutuon_UI:
                    Util.log(TAG, "=====resolutuon_UI======");
                    // Replacing the adapter and then the title is what moves the dialog to its
                    // next step. The click listeners read the new title to interpret the following
                    // click.
                    String[] video_resolution = getResources().getStringArray(R.array.video_resolution);
                    listview.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, video_resolution));
                    titleTexView.setText(R.string.video_setting_resolution);
                    listview.refreshDrawableState();
                    break;

                case DialogHepler.quality_UI:
                    Util.log(TAG, "=====quality_UI======");
                    String[] video_quality = getResources().getStringArray(R.array.video_quality);
                    listview.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, video_quality));
                    titleTexView.setText(R.string.video_setting_quality);
                    listview.refreshDrawableState();
                    break;

                case DialogHepler.photo_mode:
                    Util.log(TAG, "=====photo_mode======");
                    String[] photo_mode = getResources().getStringArray(R.array.photo_stamp);
                    listview.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, photo_mode));
                    titleTexView.setText(R.string.camera_mode_setting);
                    listview.refreshDrawableState();
                    break;
                case DialogHepler.photo_quality:
                    Util.log(TAG, "=====photo_quality======");
                    // Photo quality reuses the video quality array and title. This is why the
                    // photo listener checks for the video_setting_quality title.
                    String[] video_photo_quality = getResources().getStringArray(R.array.video_quality);
                    listview.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, video_photo_quality));
                    titleTexView.setText(R.string.video_setting_quality);
                    listview.refreshDrawableState();
                    break;

                case DialogHepler.language_UI:
                    Util.log(TAG, "=====language_UI======");
                    String[] language = getResources().getStringArray(R.array.languahe_mode);
                    listview.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, language));
                    titleTexView.setText(R.string.language_settings);
                    listview.refreshDrawableState();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns null for any value it does not handle, leaving the dialog window with no content
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.log(TAG, "==>onCreateView()<==");
        View v = null;
        switch (value) {
            case 14:
                // The ProgressDialog is configured but never shown, and v stays null, so value 14
                // shows an empty dialog.
                ProgressDialog mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage("Please wait while loading...");
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(true);
                break;

            case 11:
                v = inflater.inflate(R.layout.file_down_load, container, false);
                progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
                downPercenTextView = (TextView) v.findViewById(R.id.down_percentage);
                cancleBtn = (Button) v.findViewById(R.id.cancel_down);
                // The task starts as soon as the view is inflated, with this view's widgets, the
                // file name and the service. Its progress is reported through those widgets.
                downtask = new DownLoadTask(cancleBtn,dialog,"video.file",downPercenTextView, progressBar, fileName, context,service);
                downtask.execute(100);
                cancleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // DownLoadTask.isDownOver is a static flag that makes the same button act
                        // as "close" after completion and "cancel" before it. Both branches reset
                        // the flag to false so the next download starts as not finished.
                        if (DownLoadTask.isDownOver) {
                            Util.log(TAG, "===DownLoadTask.isDownOver,fileName=" + fileName);
                            dismiss();
                            DownLoadTask.isDownOver = false;
                            downtask.cancel(true);
							downtask.unRegister();
							downtask = null;
                        } else {
                            Util.log(TAG, "===DownLoadTask.isCancleDownLoad,fileName=" + fileName);
                            // The cancel order is: mark it cancelled, close the dialog, ask the
                            // service to stop, remove any partial file, then cancel and unregister
                            // the task. Each cancel path releases the task and nulls the field.
                            isCancleDownLoad = true;
                            DownLoadTask.isDownOver = false;
                            dismiss();
                            service.cancelDownLoad(fileName);
                            Util.log(TAG, "===DownLoadTask.isCancleDownLoad,fileIsExist=" + Util.fileIsExist(fileName));
                            // Deletes the file only if it exists, so a cancel before any bytes
                            // were written does not try to delete anything.
                            if (Util.fileIsExist(fileName)) {
                                Util.delteFile(fileName);
                            }
                            downtask.cancel(true);
							downtask.unRegister();
							downtask = null;
                        }
                    }
                });
                break;

//            	视频设置选项     	
            case 12:
                String[] setting_video = getResources().getStringArray(R.array.setting_video);
                List<String> videoList = new ArrayList<String>();
                for (int i = 0; i < setting_video.length; i++) {
                    Util.log(TAG, "settingArray=" + setting_video[i]);
                    videoList.add(setting_video[i]);
                }
                v = inflater.inflate(R.layout.dialog_setting_video, container, false);
                // Case 12 never sets the title, so it keeps the layout's text. The first branch of
                // the listener only runs if that text equals the video_setting string.
                titleTexView = (TextView) v.findViewById(R.id.titleTV);
//                隐藏按钮的“布局”
                LinearLayout layout=(LinearLayout)v.findViewById(R.id.btn_layout);
                // Settings dialogs act on a single tap, so the layout's button row is hidden.
                layout.setVisibility(View.GONE);
                // Declared final so the click listener can pass this same list to the handler to
                // be refilled.
                final ListView videolistView = (ListView) v.findViewById(R.id.setting_video__list);
                videolistView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, setting_video));
                videolistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        Util.log(TAG, "arg2=" + arg2);
                        String title = titleTexView.getText().toString();
//                        获取radio Item的选项
                        String value = arg0.getItemAtPosition(arg2).toString();
                        // Top level: position 0 opens resolution and position 1 opens quality. The
                        // dialog stays open while the list swaps.
                        if (title.equals(getResources().getString(R.string.video_setting))) {
                            if (arg2 == 0) {
                                Util.log(TAG, "handler,resolutuon_UI");
                                handler.obtainMessage(DialogHepler.resolutuon_UI, videolistView).sendToTarget();
                            } else if (arg2 == 1) {
                                Util.log(TAG, "handler,quality_UI");
                                handler.obtainMessage(DialogHepler.quality_UI, videolistView).sendToTarget();
                            }
                        } else if (title.equals(getResources().getString(R.string.video_setting_resolution))) {
                            Util.log(TAG, "video resolutuon");
                            Util.log(TAG, "value=" + value);
                            // The resolution is sent to the caller under code 1 as the displayed
                            // text, unchanged.
                            mHandler.obtainMessage(1, value).sendToTarget();
                            dismiss();
                        } else if (title.equals(getResources().getString(R.string.video_setting_quality))) {
                            Util.log(TAG, "video resolutuon");
                            Util.log(TAG, "value=" + value);
                            String[] video_quality = getResources().getStringArray(R.array.video_quality);
                            // Maps the displayed quality to a keyword by array position: index 0
                            // becomes "normal", index 1 becomes "fine", and any other choice
                            // becomes "sfine". It is sent under code 5.
                            if (value.equals(video_quality[0])) {
                                value = "normal";
                            } else if (value.equals(video_quality[1])) {
                                value = "fine";
                            } else {
                                value = "sfine";
                            }
                            mHandler.obtainMessage(5, value).sendToTarget();
                            dismiss();
                        }
                    }
                });
                break;

            case 13:
                String[] setting_photo = getResources().getStringArray(R.array.setting_photo);
                List<String> photoList = new ArrayList<String>();
                for (int i = 0; i < setting_photo.length; i++) {
                    Util.log(TAG, "settingArray=" + setting_photo[i]);
                    photoList.add(setting_photo[i]);
                }
                v = inflater.inflate(R.layout.dialog_setting_video, container, false);
                titleTexView = (TextView) v.findViewById(R.id.titleTV);
                // Unlike case 12, the title is set here, so the photo_setting branch always
                // matches on the first click.
                titleTexView.setText(R.string.photo_setting);
//                隐藏按钮的“布局”
                LinearLayout lay=(LinearLayout)v.findViewById(R.id.btn_layout);
                lay.setVisibility(View.GONE);
                final ListView photolistView = (ListView) v.findViewById(R.id.setting_video__list);
                photolistView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, setting_photo));
                photolistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        Util.log(TAG, "arg2=" + arg2);
                        String title = titleTexView.getText().toString();
//                        获取radio Item的选项
                        String value = arg0.getItemAtPosition(arg2).toString();
                        if (title.equals(getResources().getString(R.string.photo_setting))) {
                            // The photo top level is ordered the other way to video: position 0
                            // opens quality and position 1 opens mode.
                            if (arg2 == 0) {
                                Util.log(TAG, "handler,photo_quality");
                                handler.obtainMessage(DialogHepler.photo_quality, photolistView).sendToTarget();
                            } else if (arg2 == 1) {
                                Util.log(TAG, "handler,photo_mode");
                                handler.obtainMessage(DialogHepler.photo_mode, photolistView).sendToTarget();
                            }
                        } else if (title.equals(getResources().getString(R.string.video_setting_quality))) {
                            Util.log(TAG, "photo video_setting_quality");
                            Util.log(TAG, "value=" + value);
                            String[] photo_quality = getResources().getStringArray(R.array.video_quality);
                            // the selected quality text is passed on unchanged
                            if (value.equals(photo_quality[0])) {
                            } else if (value.equals(photo_quality[1])) {
                            } else if (value.equals(photo_quality[2])) {
                            }
                            Util.log(TAG, "value=" + value);
                            // The photo quality text goes to the caller under code 7.
                            mHandler.obtainMessage(7, value).sendToTarget();
                            dismiss();
                        } else if (title.equals(getResources().getString(R.string.camera_mode_setting))) {
                            Util.log(TAG, "photo camera_mode_setting");
                            Util.log(TAG, "value=" + value);
                            String[] photo_mode = getResources().getStringArray(R.array.photo_stamp);
                            // Maps the first four mode entries to fixed keywords. Any other entry
                            // is sent as its displayed text. It is sent under code 6.
                            if (value.equals(photo_mode[0])) {
                                value = "precise quality";
                            } else if (value.equals(photo_mode[1])) {
                                value = "burst quality cont";
                            } else if (value.equals(photo_mode[2])) {
                                value = "precise high ISO";
                            } else if (value.equals(photo_mode[3])) {
                                value = "AEB mode";
                            }
                            Util.log(TAG, "value=" + value);
                            mHandler.obtainMessage(6, value).sendToTarget();
                            dismiss();
                        }
                    }
                });
                break;

//	     	系统设置
            case 17:
                // Final so the listener can compare clicks against it. The listener reads indices
                // 0 to 6, so the array needs at least seven entries once a click gets past the
                // earlier matches.
                final String[] setting_system = getResources().getStringArray(R.array.system_settings_items);
                List<String> systemList = new ArrayList<String>();
                for (int i = 0; i < setting_system.length; i++) {
                    Util.log(TAG, "settingArray=" + setting_system[i]);
                    systemList.add(setting_system[i]);
                }
                v = inflater.inflate(R.layout.dialog_setting_video, container, false);
                titleTexView = (TextView) v.findViewById(R.id.titleTV);
                titleTexView.setText(R.string.system_settings);
//                隐藏按钮的“布局”
                LinearLayout systemLay=(LinearLayout)v.findViewById(R.id.btn_layout);
                systemLay.setVisibility(View.GONE);
                final ListView systemListView = (ListView) v.findViewById(R.id.setting_video__list);
                systemListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, setting_system));
                systemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int which, long arg3) {
                        Util.log(TAG, "arg2=" + which);
                        String title = titleTexView.getText().toString();
//                        获取radio Item的选项
                        String value = arg0.getItemAtPosition(which).toString();
                        Util.log(TAG, "title=" + title);
                        Util.log(TAG, "value=" + value);
                        Util.log(TAG, "setting_system[0]=" + setting_system[0]);
                        // Items are matched by text against the system list before the title is
                        // checked. After the language list replaces it, a language item that has
                        // the same text as a system item is handled as that system item.
                        if (value.equals(setting_system[0])) {
                            Util.log(TAG, "set formatSdcard");
                            // Formatting is the only system item that passes the ListView as obj
                            // and closes the dialog.
                            mHandler.obtainMessage(DialogHepler.set_format_sdcard, systemListView).sendToTarget();
                            dismiss();
                        } else if (value.equals(setting_system[1])) {
                            Util.log(TAG, "set Language");
                            // Language is handled inside the dialog by swapping the list. The
                            // language choice is caught later by the title branch below.
                            handler.obtainMessage(DialogHepler.language_UI, systemListView).sendToTarget();
                        } else if (value.equals(setting_system[2])) {
                            Util.log(TAG, "MIC settings");
                            // Items 2 to 6 send their text under codes 22 to 26 and leave the
                            // dialog open.
                            mHandler.obtainMessage(DialogHepler.set_MIC, value).sendToTarget();
                        } else if (value.equals(setting_system[3])) {
                            Util.log(TAG, "MIC settings");
                            mHandler.obtainMessage(DialogHepler.set_LCD, value).sendToTarget();
                        } else if (value.equals(setting_system[4])) {
                            Util.log(TAG, "MIC settings");
                            mHandler.obtainMessage(DialogHepler.set_SVN, value).sendToTarget();
                        } else if (value.equals(setting_system[5])) {
                            Util.log(TAG, "MIC settings");
                            mHandler.obtainMessage(DialogHepler.set_G_sensor, value).sendToTarget();
                        } else if (value.equals(setting_system[6])) {
                            Util.log(TAG, "MIC settings");
                            mHandler.obtainMessage(DialogHepler.set_test_mode, value).sendToTarget();
                        } else if (title.equals(getResources().getString(R.string.language_settings))) {
                            Util.log(TAG, "set language Type");
                            // The list position is inverted into the value sent: position 0 sends
                            // 1, and position 1 sends 0. Any other position sends nothing and
                            // keeps the dialog open.
                            if (which == 0) {
                                mHandler.obtainMessage(DialogHepler.set_language, 1).sendToTarget();
                                dismiss();
                            } else if (which == 1) {
                                mHandler.obtainMessage(DialogHepler.set_language, 0).sendToTarget();
                                dismiss();
                            }
                        }
                    }
                });
                break;

//         	删除文件
            case 16:
                v = inflater.inflate(R.layout.dialog_deleted, container, false);
                Button cancelBtn = (Button) v.findViewById(R.id.cancel_btn);
                Button confirmBtn = (Button) v.findViewById(R.id.confirm_btn);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Closes first, then sends code 8 with no payload so the caller can do the
                        // deletion.
                        dismiss();
                        mHandler.obtainMessage(8).sendToTarget();
                    }
                });
                break;


            default:
                break;
        }
        return v;
    }
    
    /**
     * Runs the same cancel steps as the button but does not delete the partial file. It needs
     * downtask and service to be set, which is only true while a download view from the second
     * constructor exists and has not yet been cancelled.
     */
    public void unDownLoad(){
    	isCancleDownLoad = true;
        DownLoadTask.isDownOver = false;
        dismiss();
        service.cancelDownLoad(fileName);
        downtask.cancel(true);
		downtask.unRegister();
		downtask = null;
    }
}
