/*
 * Polls the user database once a minute on a background daemon thread and raises a notification
 * five minutes before each stored reminder time. The thread compares minute strings from
 * DateTimeHelper and, for each reminder that matches, posts a message to a Handler. The Handler is
 * bound to the thread that ran onCreate, so the notification itself is built in handleMessage, off
 * the polling thread. onCreate must set userDB, handler and nm before it starts the thread, and
 * onDestroy interrupts the thread to end the loop.
 */
package cc.miterio.bywioi.ir.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.activity.ProgramInfoActivity;
import cc.miterio.bywioi.ir.bo.ProgramTiming;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.util.DateTimeHelper;

import java.util.List;

public class ClockHintService extends Service implements Handler.Callback {
	
	private UserDatabase userDB;
	private NotificationManager nm;
	private Handler handler;
	private Thread poller;
	
	/**
	 * The loop works at minute resolution: both sides of the comparison are "yyyy-MM-dd HH:mm"
	 * strings, so a reminder fires only in the minute that equals its clock time minus five
	 * minutes.
	 */
	Runnable run = new Runnable() {
		
		@Override
		public void run() {
			while(true){
				String nowTime = DateTimeHelper.getNowMinute();
				List<ProgramTiming> programs = userDB.queryClockHint();
				if(programs!=null&&programs.size()>0){
					int size = programs.size();
					for (int i = 0; i < size; i++) {
						ProgramTiming pt = programs.get(i);
						String clockTime = pt.clockTime;
						String hintTime = DateTimeHelper.getResultTime(clockTime);
						// getResultTime returns null for a clock time it cannot parse, so that
						// entry is skipped. For example, a clockTime of 20:00 matches when nowTime
						// reads 19:55.
						if(hintTime!=null&&nowTime.equals(hintTime)){
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.obj = pt;
							handler.sendMessage(msg);
						}
					}
				}
				try {
					// Sleeps to the next whole-minute boundary rather than a flat 60 s. For
					// example, 12.3 s into a minute gives 60000 - 12300 = 47700 ms, so each minute
					// is checked near its start.
					Thread.sleep(1000 * 60 - System.currentTimeMillis() % (1000 * 60));
				} catch (InterruptedException e) {
					// onDestroy interrupts the thread, which ends its run here.
					return;
				}
			}
			
		}

	};
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only in started form.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		userDB = new UserDatabase(this);
		handler = new Handler(this);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		poller = new Thread(run);
		// As a daemon thread, the poller does not keep the process alive on its own.
		poller.setDaemon(true);
		poller.start();
	}
	
	/**
	 * Builds an auto-cancelling notification that plays the raw clock_hint sound and opens
	 * ProgramInfoActivity with the reminder and a type of -1. Because programTiming.temp is also
	 * the notification id, a second reminder with the same temp replaces the first one on screen.
	 */
	private void sendNotification(ProgramTiming programTiming) {
		Notification notification = new Notification(R.drawable.logo, "节目提醒",System.currentTimeMillis());
		notification.sound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.clock_hint);
		Intent intent = new Intent(this, ProgramInfoActivity.class);
		intent.putExtra("progTiming", programTiming);
		intent.putExtra("type", -1);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// One PendingIntent per reminder (request code = its id), so each notification opens its own programme.
		PendingIntent pi = PendingIntent.getActivity(this, programTiming.temp, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.setLatestEventInfo(this, programTiming.cname, "节目--"+programTiming.programName+"将于5分钟后开始", pi);
		// programTiming.temp 作为通知id
		nm.notify(programTiming.temp, notification);
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		poller.interrupt();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Only arg1 == 1 carries a ProgramTiming in obj; other messages are ignored. Returning
		// false leaves the message unconsumed for the Handler's own handling.
		switch (msg.arg1) {
		case 1:
			
			ProgramTiming pt = (ProgramTiming) msg.obj;
			
			sendNotification(pt);
			
			break;

		default:
			break;
		}
		return false;
	}
}
