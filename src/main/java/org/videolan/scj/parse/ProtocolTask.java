/*
 * Runs one protocol command as a Runnable, with a watchdog thread that reports a timeout if the
 * command runs too long. run() starts the watchdog and clears the process-wide command flag. It
 * then calls the subclass's onRun(), cancels the watchdog and sets the flag again. It does this
 * too when onRun() throws a RuntimeException, which goes to the result listener. Subclasses report
 * through onProgressed, onSucceed and onFailed, which pass the fixed RTSP type and the task id to
 * the listener.
 */
package org.videolan.scj.parse;

import android.app.Activity;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProtocolTask<R> implements Runnable {
  public final static int ID_CONNECT = 0;
  public final static int ID_CONFIG = 1;
  public final static int ID_TRAVERSE = 2;
  public final static int ID_GET_IMAGE = 3;
  public final static int ID_GET_VIDEO = 4;
  public final static int ID_ABORT_VIDEO = 5;
  public final static int ID_CAPTURE = 6;
  public final static int ID_DEL_FILES = 7;
  public final static int ID_CONFIG_VALUE = 8;
  public final static int ID_SWITCH_MODE = 9;
  public final static int ID_SET_VIDEO_SIZE = 10;
  public final static int ID_SET_VIDEO_MODE = 11;
  public final static int ID_SET_VIDEO_MODE_2 = 12;
  public final static int ID_UPDATE_STORAGE = 13;
  public final static int ID_FORMAT_SD = 14;
  public final static int ID_EXIT = 15;
  public final static int ID_CODE = 16;
  public final static int ID_UPDATE_RECORD_TIME = 17;
  public final static int ID_SET_VIDEO_TIMELAPSE = 18;
  public final static int ID_SET_PHOTO_TIMELAPSE = 19;
  public final static int ID_STOP_BURST_CAPTURE = 20;
  public final static int ID_UPDATE_SPACE_INFO = 21;
  public final static int ID_SET_ZOOM = 22;
  public final static int ID_HANDLE_VF_START = 23;
  public final static int ID_DEFAULT_SETTING = 24;
  public final static int ID_RTSP_CONNECT = 25;
  public final static int ID_RTSP_PLAY = 26;
  public final static int ID_RTSP_BIND = 27;
  public final static int ID_RTSP_CACHE = 28;
  public final static int ID_RTSP_INIT = 29;

  /**
   * Names of the ID_ constants, indexed by value, so IDS[6] is "ID_CAPTURE"; run() logs IDS[id],
   * so a new ID needs its name appended here in the same order.
   */
  public final static String[] IDS = new String[] { "ID_CONNECT",
      "ID_CONFIG", "ID_TRAVERSE", "ID_GET_IMAGE", "ID_GET_VIDEO",
      "ID_ABORT_VIDEO", "ID_CAPTURE", "ID_DEL_FILES", "ID_CONFIG_VALUE",
      "ID_SWITCH_MODE", "ID_SET_VIDEO_SIZE", "ID_SET_VIDEO_MODE",
      "ID_SET_VIDEO_MODE_2", "ID_UPDATE_STORAGE", "ID_FORMAT_SD",
      "ID_EXIT", "ID_CODE", "ID_UPDATE_RECORD_TIME",
      "ID_SET_VIDEO_TIMELAPSE", "ID_SET_PHOTO_TIMELAPSE",
      "ID_STOP_BURST_CAPTURE", "ID_UPDATE_SPACE_INFO", "ID_SET_ZOOM",
      "ID_HANDLE_VF_START", "ID_DEFAULT_SETTING", "ID_RTSP_CONNECT",
      "ID_RTSP_PLAY", "ID_RTSP_BIND", "ID_RTSP_CACHE", "ID_RTSP_INIT" };

  /**
   * Process-wide flag that starts true and is switched only by disableOps() and enableOps().
   */
  private static final AtomicBoolean allowOp = new AtomicBoolean(true);
  /**
   * One flag for all task instances: run() clears it when a task starts and sets it when the task
   * ends, and getCmdFinish() reads it.
   */
  private static final AtomicBoolean cmdFinish = new AtomicBoolean(true);

  /**
   * cancel() only sets this flag; run() never reads it, so stopping early is left to onRun().
   */
  protected final AtomicBoolean isCanceled = new AtomicBoolean();

  public static abstract interface OnPtpTimedOutListener {
    public abstract void onPtpTimedOut(int id);
  }

  /**
   * Timer thread that sleeps sleepTime ms, then calls the listener with the task id unless
   * cancel() came first. It starts itself in the constructor only when a listener is given, so
   * with a null listener it never runs.
   */
  static class Watchdog extends Thread {
    private final OnPtpTimedOutListener listener;
    private final int sleepTime;
    private final int id;
    private final AtomicBoolean canceled = new AtomicBoolean();

    public Watchdog(OnPtpTimedOutListener listener, int id) {
      // Default timeout of 60000 ms, one minute.
      this(listener, id, 60000);
    }

    public Watchdog(OnPtpTimedOutListener listener, int id, int sleepTime) {
      this.listener = listener;
      this.id = id;
      this.sleepTime = sleepTime;
      Log.i(getClass().getSimpleName(), ">>> Watchdog listener="
          + listener);

      if (listener != null)
        start();
    }

    public void cancel() {
      canceled.set(true);
    }

    public void run() {
      try {
        // An interrupt during the sleep ends the thread without calling the listener.
        Thread.sleep(this.sleepTime);

        if (!this.canceled.get())
          this.listener.onPtpTimedOut(this.id);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  private final int watchTime;
  /**
   * Always OnResultListener.TYPE_RTSP, set in the constructor, and passed as the first argument of
   * every listener callback.
   */
  protected final int type;
  protected final int id;
  protected boolean isUnique;
  protected OnResultListener<R> listener;
  protected boolean resultOnUiThread;
  protected boolean hasRan;
  protected boolean cancelProcessed;
  private Activity act;
  private OnPtpTimedOutListener timeoutListener;

  public ProtocolTask(Activity act,
                      OnPtpTimedOutListener timeoutListener, int id, boolean isUnique) {
    // Results are posted to the UI thread by default.
    this(act, timeoutListener, id, isUnique, true);
  }

  public ProtocolTask(Activity act,
                      OnPtpTimedOutListener timeoutListener, int id, boolean isUnique,
                      boolean resultOnUiThread) {
    // Watchdog timeout defaults to 60000 ms.
    this(act, timeoutListener, id, isUnique, resultOnUiThread, 60000);
  }

  /**
   * watchdogTime is how many milliseconds run() allows onRun() before the timeout listener is
   * told. act is needed whenever resultOnUiThread is true and onFailed() posts through it.
   */
  public ProtocolTask(
      Activity act,
                      OnPtpTimedOutListener timeoutListener,
                      int id,
                      boolean isUnique,
                      boolean resultOnUiThread,
                      int watchdogTime) {
    this.act = act;
    this.timeoutListener = timeoutListener;
    this.id = id;
    this.isUnique = isUnique;
    this.resultOnUiThread = resultOnUiThread;
    this.type = OnResultListener.TYPE_RTSP;
    this.watchTime = watchdogTime;
  }

  public static void disableOps() {
    allowOp.set(false);
  }

  public static void enableOps() {
    allowOp.set(true);
  }

  public static void finishCmd() {
    cmdFinish.set(true);
  }

  public static boolean getCmdFinish() {
    return cmdFinish.get();
  }

  public static void startCmd() {
    cmdFinish.set(false);
  }

  public void cancel() {
    this.isCanceled.set(true);
  }

  public int getId() {
    return this.id;
  }

  /**
   * Reports failure with a null message. When resultOnUiThread is set, the listener call is posted
   * to act's UI thread and happens after this method returns.
   */
  public void onFailed() {
    if (this.listener != null) {
      if (this.resultOnUiThread) {
        this.act.runOnUiThread(new Runnable() {
          public void run() {
            ProtocolTask.this.listener.onFailed(
                    ProtocolTask.this.type,
                    ProtocolTask.this.id, null);
          }
        });
      } else {
        this.listener.onFailed(this.type, this.id, null);
      }
    }
  }
  public abstract void onRun();

  public void onFailed(final String errMsg) {
    if (this.listener != null) {

      if (this.resultOnUiThread) {
        this.act.runOnUiThread(new Runnable() {
          public void run() {
          }
        });
      }

      this.listener.onFailed(this.type, this.id, errMsg);
    }
  }

  public void onProgressed(final int progress) {
    if (this.listener != null) {

      if (this.resultOnUiThread) {
        this.act.runOnUiThread(new Runnable() {
          public void run() {
          }
        });
      }

      this.listener.onProgressed(this.type, this.id, progress);
    }
  }

  public void onSucceed(final R result) {
    if (this.listener != null) {

      if (this.resultOnUiThread) {
        this.act.runOnUiThread(new Runnable() {
          public void run() {
          }
        });
      }


      this.listener.onSucceeded(this.type, this.id, result);
    }
  }

  /**
   * Final, so every task goes through the watchdog and the command flag, and subclasses supply
   * only onRun().
   */
  public final void run() {
    // Only logs when hasRan is set; the task runs either way.
    if (this.hasRan) {
      Log.e("PtpTask",
          "Attempting to run a task more than once");
    }

    // Created before the try, so the timeout clock starts before onRun(). With watchTime 60000 and
    // an onRun() that takes 70 s, onPtpTimedOut(id) fires from the watchdog thread at about 60 s
    // while onRun() keeps going.
    Watchdog watchdog = new Watchdog(this.timeoutListener,
        this.id, this.watchTime);
    try {

      startCmd();

      long time = System.currentTimeMillis();

      // An id outside 0..29 throws ArrayIndexOutOfBoundsException here, before onRun() is called,
      // and the catch below turns it into a failure report.
      Log.w("PtpTask", "Task ID<" + IDS[this.id]
          + "> started");

      onRun();

      Log.w("PtpTask", "Task ID<" + IDS[this.id]
          + "> finished, time = "
          + (System.currentTimeMillis() - time) + " ms");

      // Cancelled on both paths, so the timeout callback is skipped for a task that has finished.
      watchdog.cancel();

      finishCmd();
    } catch (RuntimeException e) {
      watchdog.cancel();
      finishCmd();
      e.printStackTrace();
      this.listener.onFailed(this.type, this.id, e.getMessage());
    }
  }

  /**
   * A null listener turns off the onFailed, onProgressed and onSucceed callbacks, since each
   * checks for it.
   */
  public void setOnResultListener(OnResultListener<R> listener) {
    this.listener = listener;
  }

}
