/*
 * Opens plain TCP sockets to the camera host and exchanges text with it on background threads.
 * ConnectedThread sends a JSON-style request on port 7878, reads the reply until the peer closes
 * or stays silent for five seconds, and then prints it. DownThread sends a fixed greeting on port
 * 8787 and stores the reply in a local Bundle. Each thread owns its socket and closes it at the
 * end of a successful run, and I/O failures are only printed.
 */
package org.videolan.wifi;

import org.videolan.util.Constants;

import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class HttpConnect {
	private static final String ip = "";
	private static final String port = "";

	private static HttpConnect instance = null;
	private static String deviceIP;

	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public HttpConnect getInstance() {
		if (instance == null)
			instance = new HttpConnect();
		return instance;
	}

	public void connected(String buffer, final int messageId,final String messageName) {
		
	}

	/**
	 * Sends one request on port 7878 and collects whatever text comes back before the peer closes
	 * or stalls.
	 */
	static class ConnectedThread extends Thread {
		
		
		
		public void run() {
			Message message = new Message();
			message.what = 0x11;
			Bundle b = new Bundle();
			b.clear();
			
			Socket socket = null;
			OutputStream mOutputStream = null;

			try {
				socket = new Socket();
				// The 5-second timeout covers connecting. Reads use the same timeout, because the
				// peer keeps the stream open after answering.
				socket.connect(new InetSocketAddress(Constants.CAMERA_HOST, 7878),5*1000);
				socket.setSoTimeout(5*1000);
				
				mOutputStream  = socket.getOutputStream();
				// The request goes out as GBK bytes with no line terminator, while the reply is
				// decoded with the platform default charset.
				mOutputStream.write("{'msg_id':257,'token':0}".getBytes("gbk"));
				mOutputStream.flush();
				
				BufferedReader buff = new BufferedReader(
						new InputStreamReader(socket.getInputStream()));
				String buffer = "";
				String line;

				try {
					while ((line = buff.readLine()) != null) {
						// Each new line is prepended and its line break dropped, so the lines end
						// up reversed: lines A then B give the buffer BA.
						buffer = line + buffer;
					}
				} catch (SocketTimeoutException e) {
					// The peer has gone quiet without closing; keep what was read.
				}

				System.out.println("buffer=" + buffer.toString());

				buff.close();
				mOutputStream.close();
				socket.close();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Inner thread tied to an HttpConnect instance that exchanges a greeting with the camera on
	 * port 8787.
	 */
	class  DownThread extends  Thread{

		public void run() {
			Message message = new Message();
			message.what = 0x11;
			Bundle b = new Bundle();
			b.clear();
			
			InetSocketAddress socketAddress;
			Socket socket = null;
			
			
			try {
				socketAddress = new InetSocketAddress(Constants.CAMERA_HOST, 8787);
				socket = new Socket();
				socket.connect(socketAddress, 5000);// 设置超时连接5秒钟
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(
								socket.getOutputStream()));

				writer.write("");
				

				OutputStream mOutputStream = socket.getOutputStream();
				// The greeting is encoded as GBK bytes and written straight to the socket stream,
				// bypassing the writer.
				mOutputStream.write("android 客户端".getBytes("gbk"));
				mOutputStream.flush();
				
				BufferedReader buff = new BufferedReader(
						new InputStreamReader(socket.getInputStream()));
				String buffer = "";
				String line;

				// No read timeout is set here, so this loop blocks until the peer closes the
				// connection, and lines are prepended in reverse order as in ConnectedThread.
				while ((line = buff.readLine()) != null) {
					buffer = line + buffer;
				}

				// Stores the reversed, joined reply under the key msg.
				b.putString("msg", buffer.toString());
				
				buff.close();
				mOutputStream.close();
				socket.close();
				writer.flush();
				writer.close();
				socket.close();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			
		}

	}
	
}
