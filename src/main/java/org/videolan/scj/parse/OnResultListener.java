/*
 * Callback that receives a task's protocol type and id with its progress, result or error message.
 */
package org.videolan.scj.parse;

public interface OnResultListener<R> {
  int TYPE_PTP = 1;
  int TYPE_RTSP = 2;

  void onProgressed(int paramInt1, int paramInt2, int paramInt3);

  void onSucceeded(int paramInt1, int paramInt2, R paramR);

  void onFailed(int paramInt1, int paramInt2, String paramString);

}
