/*
 * Sends one text command to the camera host on port 7878 over a fresh TCP connection, then logs
 * what comes back. The constructor fixes the command. doInBackground hands it to sendSock, which
 * connects, writes it as one line, reads until the far side closes the stream and then closes its
 * streams and socket. doInBackground discards what sendSock returns, so a caller sees only the log
 * output.
 */
package org.videolan.parse.api;

import org.videolan.util.Constants;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import org.videolan.util.Util;

/**
 * The request is sent from doInBackground, off the main thread. onPreExecute only logs.
 */
public class SocketTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "SockTask";
	/**
	 * Command text, written with a line separator appended by println.
	 */
	private String cmd;
	
	public SocketTask(String scmd){
		cmd = scmd;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		Util.log(TAG, "===>>doInBackground()");
		
		// The returned reply is not kept, so the task's result is always null.
		sendSock(cmd);
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		Util.log(TAG, "===>>onPreExecute():cmd=" + cmd);
	}
	
	/**
	 * serviceData holds only the chunk from the most recent read; for example a 1500-char reply
	 * read as 1024 then 476 chars returns just the 476. It stays null if connecting or reading
	 * throws, or if the server closes without sending.
	 */
	public String sendSock(String sendString){
		Util.log(TAG, "sendSock;");
		String serviceData=null;
		String IPAddress =Constants.CAMERA_HOST;
		int IPPort = 7878;
		Message reportMessage;
		Bundle messageBundle;
    	reportMessage = new Message();
		reportMessage.what = 17;
		messageBundle = new Bundle();
		messageBundle.clear();
        try{
            //创建Socket对象
            Socket socket = new Socket();
            Util.log(TAG, "socket;");
            //根据地址创建SocketAddress对象
            SocketAddress socketAddress = new InetSocketAddress(IPAddress,IPPort);
            //Socket连接到远端服务器
            socket.connect(socketAddress,5000);
            StringBuffer outputData = new StringBuffer();
            /*实例化输入流和输出流*/
            PrintWriter back = new PrintWriter(socket.getOutputStream(),true);
            back.println(sendString);
            back.flush();
            Util.log(TAG, "writer.flush();");
            BufferedReader readerBuffered = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            char[] buff = new char[1024];
            int content;
            // read returns -1 only at end of stream, so the loop ends once the camera closes its
            // side.
            while ((content = readerBuffered.read(buff)) != -1) {
            	serviceData = new String(buff,0,content);
                Util.log(TAG, "from server: " + serviceData);
            }
            back.close();
            readerBuffered.close();
            socket.close();

        }catch (UnknownHostException e)
        {
            Log.e(TAG,"来自服务器的数据Host异常");
            e.printStackTrace();
        }catch (IOException e)
        {
            Log.e(TAG,"来自服务器的数据IO异常");
            e.printStackTrace();
        }
        return serviceData;
	}

}
