/*
 * Application subclass that stores itself in a static field on creation, so other code can get an
 * app-wide Context from getAppContext. At startup it also creates the ProtocolParse singleton with
 * that context. The configuration-change and low-memory callbacks only pass through to the
 * framework and log. The inner UDPThread sends one request datagram to Constants.CAMERA_HOST on
 * UDP port 7878, blocks for a single reply, logs the reply as text and closes the socket.
 */
package org.videolan;

import org.videolan.util.Constants;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.videolan.parse.ProtocolParse;
import org.videolan.util.Util;

public class DVApplication extends Application {
	private static DVApplication instance;
	private static String tag = "DVApplication";
	public ProtocolParse ppInstance;
	
	@Override
	public void onCreate() {
		// getAppContext returns null until this assignment has run.
		instance = this;
		ProtocolParse.getInstance(this);
	}
	public static Context getAppContext() {
		return instance;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Util.log(tag, "onConfigurationChanged()!!!!");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Util.log(tag, "onLowMemory()!!!!");
	}

	class UDPThread extends Thread {
		@Override
		public void run() {
			try {

				// 创建一个DatagramSocket对象发送和接受数据，端口号未指定，由系统分配一个
				DatagramSocket sendSocket = new DatagramSocket();

				String mes = "{'msg_id':257,'token':0}";
				byte[] buf = mes.getBytes();
				// 指定端口号
				int port = 7878;

				// 指定IP地址
				InetAddress ip = InetAddress.getByName(Constants.CAMERA_HOST);

				// 创建一个DatagramPacket对象，并指定要讲这个数据包发送到网络当中的哪个地址，以及端口号
				DatagramPacket sendPacket = new DatagramPacket(buf, buf.length,
						ip, port);

				// 调用DatagramSocket对象的send(DatagramPacket p)发送UDP数据包
				sendSocket.send(sendPacket);

				Util.log(tag, "====");
				// 等待消息返回
				byte[] getBuf = new byte[1024];
				// A reply longer than 1024 bytes is cut to the buffer size, and getLength then
				// gives the bytes actually kept, which bound the string built below.
				DatagramPacket getPacket = new DatagramPacket(getBuf,
						getBuf.length);
				// 调用DatagramSocket对象的receive(DatagramPacket p)
				sendSocket.receive(getPacket);
				Util.log(tag, "====getPacket="+getPacket.getLength());
				String backMes = new String(getBuf, 0, getPacket.getLength());

				// 输出接受消息方返回的消息
				Util.log(tag, "接受方返回的消息：" + backMes);

				// 关闭DatagramSocket对象
				sendSocket.close();
			} catch (Exception e) {
				Util.log(tag, "Exception：" + e);
				e.printStackTrace();
			}
		}
	}
}
