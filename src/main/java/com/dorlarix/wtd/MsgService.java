/*
 * Keeps one TCP connection open to a server whose host and port come from shared preferences,
 * registers on it with an identifier, and turns incoming frames of type 003 or 0003 into
 * notifications and stored message entries. onStartCommand picks the identifier. init then
 * registers a connectivity receiver and starts two threads: MsgThread connects, reads and
 * reconnects, and MessageThread writes a heartbeat frame on a fixed interval. Both threads share
 * the socket and stream fields, which connectToServer and disConnectToServer change while holding
 * the service's lock. The receiver only sets flags, and the read loop acts on them.
 */
package com.dorlarix.wtd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorlarix.wtd.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;

public class MsgService extends Service {

	/**
	 * Set by netReceiver and cleared by the read loop; the loop reconnects on a change only once
	 * netChangeTimes has passed 1, so the first broadcast received never forces a reconnect.
	 */
	private boolean netChange = false;
	private int netChangeTimes = 0;
	private boolean isRunning = true;
	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	/**
	 * Identifies the current connection thread; once init swaps it, the old thread's loop ends and
	 * replaced() makes its connect and disconnect calls do nothing.
	 */
	private volatile Thread msgThread = null;
	private static final String TAG = "MsgService";
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	private Intent messageintent = null;
	private PendingIntent messagependingintent = null;
	private int messagenotificationid = 1000;
	private Notification messagenotification = null;
	private NotificationManager messagenotificatiomanager = null;

	/**
	 * 3 * 60 * 1000 = 180000 ms, used both as the heartbeat send interval and as the silence limit
	 * after which a read timeout forces a reconnect.
	 */
	public static final long HEART_TIME = 3 * 60 * 1000;
	/**
	 * Stays 0 until the first read, so a timeout before any data gives abs(0 - now) > HEART_TIME
	 * and reconnects at once.
	 */
	private long mHeartTime = 0;// 接收到数据包的时间
	private TelephonyManager telephonyManager;
	private String imei = "";
	private SharedPreferences sp;
	private String serial_id;
	private boolean auto;
	private MessageThread messagethread;// 心跳包的线程

	@Override
	public void onCreate() {
		super.onCreate();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = telephonyManager.getDeviceId();
		Log.i(TAG, "===============imei:" + imei);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(netReceiver);
		synchronized (this) {
			isRunning = false;
			endThreads();
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sp = ApplicationManager.getInstance().getSp();
		// With auto set, the server sees the stored guest_id (empty if absent); otherwise it sees
		// the device id read in onCreate.
		auto = sp.getBoolean("auto", false);
		if (auto) {
			String guest_id = sp.getString("guest_id", "");
			serial_id = guest_id;
		} else {
			serial_id = imei;
		}

		Log.i(TAG, "===============serial_id:" + serial_id);
		init();
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/** Ends the connection and heartbeat threads and closes their socket. */
	private synchronized void endThreads() {
		if (msgThread != null) {
			msgThread.interrupt();
			msgThread = null;
		}
		messagethread.isrunning = false;
		messagethread.interrupt();
		disConnectToServer();
	}

	public void init() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, mFilter);
		messagenotification = new Notification();
		messagenotification.icon = R.drawable.ic_launcher;
		messagenotification.tickerText = "新消息";
		messagenotification.defaults = Notification.DEFAULT_SOUND;
		messagenotification.flags = Notification.FLAG_AUTO_CANCEL;
		messagenotificatiomanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (auto) {
			messageintent = new Intent(MsgService.this, MessageCenterActivity.class);
			messagependingintent = PendingIntent.getActivity(MsgService.this, 0, messageintent, 0);
		} else {
			messageintent = new Intent(MsgService.this, LoginActivity.class);
			messagependingintent = PendingIntent.getActivity(MsgService.this, 0, messageintent, 0);
		}

		// A new start ends the old threads and closes their socket before its own thread connects.
		synchronized (this) {
			if (msgThread != null) {
				endThreads();
			}
			msgThread = new Thread(new MsgThread());
		}
		msgThread.start();
		messagethread = new MessageThread();
		messagethread.isrunning = true;
		messagethread.start();
	}

	public synchronized void connectToServer() {
		if (!isRunning || replaced()) {
			return;
		}
		try {
			disConnectToServer();
			// A non-numeric port makes parseInt throw; the catch below then nulls the fields, and
			// the read loop retries 6 s later.
			socket = new Socket(InetAddress.getByName(sp.getString("tcp_ip", "203.0.113.10")), Integer.parseInt(sp.getString("tcp_port", "6060")));
			socket.setKeepAlive(true); // 设置socket心跳
			in = socket.getInputStream();
			out = socket.getOutputStream();
			// A 10 s read timeout turns a blocked read into SocketTimeoutException, so the loop
			// can check heartbeat age and the netChange flag.
			socket.setSoTimeout(10 * 1000);
			regServer();

		} catch (Exception e) {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (socket != null) {
					socket.close();
				}
				in = null;
				out = null;
				socket = null;
			} catch (IOException e1) {
			}
		}
	}

	/** Whether the calling thread is a connection thread that a later start has replaced. */
	private boolean replaced() {
		return msgThread != null && msgThread != Thread.currentThread();
	}

	// send register message
	public void regServer() throws Exception {
		// The frame is a 4-digit length that counts itself, then the payload; for serial_id "abc"
		// the payload is 18 chars, giving "0022|0|0000|abc|CAIGOU".
		String p = "|0|0000|" + serial_id + "|CAIGOU";
		int i = p.length() + 4;
		String msg = intToStr(i) + p;
		byte[] buf = msg.getBytes();
		if (socket.isConnected())
			out.write(buf);
	}

	/**
	 * Closes the streams and socket but leaves the fields set; the read loop then sees isClosed()
	 * and reconnects.
	 */
	public synchronized void disConnectToServer() {
		if (replaced()) {
			return;
		}
		try {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			if (socket != null)
				socket.close();
		} catch (IOException ex) {
			Log.e(TAG, "Connect close error==>" + ex.getMessage());
		}
	}

	class MsgThread implements Runnable {

		public void run() {
			connectToServer();
			while (isRunning && msgThread == Thread.currentThread()) {
				if (netChange) {
					Log.e(TAG, "===========>手机网络有变化");
					netChange = false;
					if (netChangeTimes > 1) {
						connectToServer();
					}
				}
				// With no usable socket, the loop waits 6 s between attempts instead of retrying
				// in a tight loop.
				if (socket == null || !socket.isConnected() || socket.isClosed()) {
					disConnectToServer();
					try {
						Thread.sleep(6000);
					} catch (InterruptedException e) {

					}
					Log.i(TAG, "sleep 6s" + socket + "else");
					connectToServer();
				} else {
					try {
						byte[] buf = new byte[1024];
						int len = in.read(buf);

						// The last byte read is dropped; at end of stream read returns -1, so len
						// - 1 = -2 makes the constructor throw, and the generic catch reconnects.
						String str = new String(buf, 0, len - 1);
						if (str != null) {
							mHeartTime = System.currentTimeMillis();
							Log.i(TAG, "TIME============================" + mHeartTime);
						}
						Log.i(TAG, "============================str=" + str);
						// The first 4 chars give the frame length used to cut the string; for
						// "0016|0|003|hello" the split yields ["0016","0","003","hello"], so field
						// 2 is the type and field 3 the text.
						if (str.length() > 4) {
							String str0 = str.substring(0, 4);
							int str1 = strToInt(str0);
							str = str.substring(0, str1);
							String[] str2 = str.split("\\|");

							if ("003".equals(str2[2]) || "0003".equals(str2[2])) {
								String msg = str2[3];
								Log.i(TAG, "============================msg=" + msg);
								messagenotification = new Notification.Builder(MsgService.this).setSmallIcon(R.drawable.ic_launcher).setTicker("新消息").setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setContentTitle("新消息").setContentText("菜狗:" + msg).setContentIntent(messagependingintent).build();
								messagenotificatiomanager.notify(messagenotificationid, messagenotification);
								// The id rises from 1000 with each message, so each new message
								// gets its own notification instead of replacing the last.
								messagenotificationid++;
								HashMap<String, Object> item = new HashMap<String, Object>();
								item.put("msg", msg);
								item.put("time", Util.getLocaleTime("yyyy-MM-dd HH:mm"));
								ApplicationManager.getInstance().getMessages().add(item);

							}
						}
						Log.i(TAG, len + ":" + str);
					} catch (SocketTimeoutException e) {
						Log.i(TAG, " Socket Time out TIME============================" + System.currentTimeMillis());
						// A timeout alone is normal; the connection is rebuilt only after more
						// than HEART_TIME with no data received.
						if (Math.abs(mHeartTime - System.currentTimeMillis()) > HEART_TIME) {
							disConnectToServer();
							try {
								Thread.sleep(6000);
							} catch (InterruptedException e1) {
							}
							connectToServer();
						}
					} catch (Exception e) {
						disConnectToServer();
						try {
							Thread.sleep(6000);
						} catch (InterruptedException e1) {
						}

						Log.i(TAG, "sleep 6s" + e);
						connectToServer();
					}
				}
			}
		}

	}

	/**
	 * Strips leading zeros before parsing: "0022" gives 22, while "0000" becomes "" and
	 * non-numeric text fails to parse; both return 0.
	 */
	public int strToInt(String str) {

		while (str.startsWith("0")) {
			str = str.substring(1);
		}
		int i = 0;
		try {

			i = Integer.parseInt(str);

		} catch (NumberFormatException e) {

		}

		return i;

	}

	/**
	 * Left-pads to at least 4 digits: 22 gives "0022", and 12345 stays "12345".
	 */
	public String intToStr(int i) {

		String j = String.valueOf(i);
		if (j.length() >= 4) {
			j = String.valueOf(i);
		} else {
			j = String.valueOf(i);
			while (j.length() < 4) {
				j = "0" + j;

			}
		}

		return j;

	}

	/**
	 * Sleeps before each send, so the first heartbeat goes out 180 s after start; an interrupt
	 * only ends the sleep early, and the loop stops once isrunning is false.
	 */
	class MessageThread extends Thread {

		public boolean isrunning = true;

		@Override
		public void run() {

			while (isrunning) {

				try {
					Thread.sleep(HEART_TIME);

					// Follows the same length rule: the string is 17 chars long, matching its
					// "0017" prefix.
					String HEART_MSG = "0017|0|999|CAIGOU";

					byte[] buf = HEART_MSG.getBytes();
					// Copies the shared fields to locals so one check-then-write uses a single
					// socket and stream, even if a reconnect replaces the fields meanwhile.
					Socket s = socket;
					OutputStream o = out;
					if (s != null && s.isConnected() && o != null) {
						try {
							o.write(buf);
						} catch (IOException e) {

							e.printStackTrace();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a null service or null array gives
	 * false.
	 */
	public boolean isNetworkAvailable() {
		boolean bRet = false;
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		if (null == cm) {
			Log.e("NetWork available", "getSystemService rend null");
			return bRet;
		}

		NetworkInfo[] netinfo = cm.getAllNetworkInfo();

		if (null != netinfo) {
			for (int i = 0; i < netinfo.length; i++) {
				if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
					bRet = true;
					break;
				}
			}
		}

		return bRet;

	}

	/**
	 * Each connectivity broadcast raises netChange and bumps the counter whether or not a network
	 * is available; the active network info is only logged.
	 */
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {// 网络变化
				Log.d(TAG + "network", "网络状态已经改变");

				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				netChange = true;
				netChangeTimes++;
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();

					Log.i(TAG + "network", "当前网络名称：" + name);
				} else {
					Log.d(TAG + "network", "没有可用网络");
				}
			}

		}

	};
}
