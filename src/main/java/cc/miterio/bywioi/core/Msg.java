package cc.miterio.bywioi.core;

import android.os.Handler;
import android.os.Message;

/**
 * Each command owns two Handler what codes: one carries the data after a delay, the other fires
 * later as a timeout. Unknown commands and a null handler or command do nothing.
 */
public class Msg {

	public static void remove(Handler handler, String cmd) {
		if (handler == null || cmd == null) {
			return;
		}
		// "ls" and "ic" share codes 23 and 24, so clearing or sending one also cancels the other's
		// pending messages.
		if ("ls".equals(cmd)) {
			if (handler.hasMessages(23)) {
				handler.removeMessages(23);
			}
			if (handler.hasMessages(24)) {
				handler.removeMessages(24);
			}
		} else if ("ic".equals(cmd)) {
			if (handler.hasMessages(23)) {
				handler.removeMessages(23);
			}
			if (handler.hasMessages(24)) {
				handler.removeMessages(24);
			}
		} else if ("tm".equals(cmd)) {
			if (handler.hasMessages(21)) {
				handler.removeMessages(21);
			}
			if (handler.hasMessages(22)) {
				handler.removeMessages(22);
			}
		} else if ("to".equals(cmd)) {
			if (handler.hasMessages(261)) {
				handler.removeMessages(261);
			}
			if (handler.hasMessages(262)) {
				handler.removeMessages(262);
			}
		} else if ("us".equals(cmd)) {
			if (handler.hasMessages(31)) {
				handler.removeMessages(31);
			}
			if (handler.hasMessages(32)) {
				handler.removeMessages(32);
			}
		} else if ("qg".equals(cmd)) {
			if (handler.hasMessages(3)) {
				handler.removeMessages(3);
			}
			if (handler.hasMessages(4)) {
				handler.removeMessages(4);
			}
		} else if("dm".equals(cmd)){
			if (handler.hasMessages(34)) {
				handler.removeMessages(34);
			}
			if (handler.hasMessages(35)) {
				handler.removeMessages(35);
			}
		}else if("df".equals(cmd)){
			if (handler.hasMessages(36)) {
				handler.removeMessages(36);
			}
			if (handler.hasMessages(37)) {
				handler.removeMessages(37);
			}
		}else if("md".equals(cmd)){
			if (handler.hasMessages(38)) {
				handler.removeMessages(38);
			}
			if (handler.hasMessages(39)) {
				handler.removeMessages(39);
			}
		}else if("cl".equals(cmd)){
			if (handler.hasMessages(5)) {
				handler.removeMessages(5);
			}
			if (handler.hasMessages(6)) {
				handler.removeMessages(6);
			}
		}else if("jn".equals(cmd)){
			if (handler.hasMessages(41)) {
				handler.removeMessages(41);
			}
			if (handler.hasMessages(42)) {
				handler.removeMessages(42);
			}
		}else if ("cd".equals(cmd)) {
			if (handler.hasMessages(15)) {
				handler.removeMessages(15);
			}
			if (handler.hasMessages(16)) {
				handler.removeMessages(16);
			}
		}else if ("rs".equals(cmd)) {
			handler.removeMessages(43);
			handler.removeMessages(44);
		}
	}

	/**
	 * True while the command's timeout message is still queued, meaning it has neither fired nor
	 * been removed.
	 */
	public static boolean hasWhat(Handler handler, String cmd) {
		boolean ret = false;
		if (handler == null || cmd == null) {
			return ret;
		}
		if ("ls".equals(cmd)) {
			ret = handler.hasMessages(24);
		} else if ("ic".equals(cmd)) {
			ret = handler.hasMessages(24);
		} else if ("tm".equals(cmd)) {
			ret = handler.hasMessages(22);
		} else if ("us".equals(cmd)) {
			ret = handler.hasMessages(32);
		} else if ("qg".equals(cmd)) {
			ret = handler.hasMessages(4);
		} else if ("to".equals(cmd)) {
			ret = handler.hasMessages(262);
		}else if("dm".equals(cmd)){
			ret = handler.hasMessages(35);
		}else if("df".equals(cmd)){
			ret = handler.hasMessages(37);
		}else if("md".equals(cmd)){
			ret = handler.hasMessages(39);
		}else if("cl".equals(cmd)){
			ret = handler.hasMessages(6);
		}else if("jn".equals(cmd)){
			ret = handler.hasMessages(42);
		}else if ("cd".equals(cmd)) {
			ret = handler.hasMessages(16);
		}else if ("rs".equals(cmd)) {
			ret = handler.hasMessages(44);
		}
		return ret;
	}
	
	/**
	 * Clears the command's earlier messages first, so a repeated send restarts both delays instead
	 * of queuing duplicates.
	 */
	public static void send(Handler handler, String cmd, byte[] data, int type) {
		if (handler == null || cmd == null) {
			return;
		}
		remove(handler, cmd);
		if ("ls".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 23;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(24, 30000);
		} else if ("ic".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 23;
			handler.sendMessageDelayed(msg, 3000);
			// With type 1 the timeout drops from 5000 to 2500 ms, which is before the 3000 ms data
			// message.
			handler.sendEmptyMessageDelayed(24, type == 1 ? 2500 : 5000);
		} else if ("tm".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 21;
			// With type 1 the data goes out after 1000 ms and the timeout after 3000 ms; otherwise
			// after 3000 and 5000 ms.
			handler.sendMessageDelayed(msg, type == 1 ? 1000 : 3000);
			handler.sendEmptyMessageDelayed(22, type == 1 ? 3000 : 5000);
		} else if ("to".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 261;
			handler.sendMessageDelayed(msg, type == 1 ? 1000 : 3000);
			handler.sendEmptyMessageDelayed(262, type == 1 ? 3000 : 5000);
		} else if ("us".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 31;
			handler.sendMessageDelayed(msg, 10000);
			// "us" waits longest: data after 10 s, timeout after 40 s.
			handler.sendEmptyMessageDelayed(32, 40000);
		} else if ("qg".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 3;
			handler.sendMessageDelayed(msg, 3000);
			// Here the 2500 ms timeout is due before the 3000 ms data message; "dm" uses the same
			// timing.
			handler.sendEmptyMessageDelayed(4, 2500);
		}else if("dm".equals(cmd)){
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 34;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(35, 2500);
		}else if("df".equals(cmd)){
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 36;
			handler.sendMessageDelayed(msg, 3000);
			// "df" and "md" allow 15 s before their timeout.
			handler.sendEmptyMessageDelayed(37, 15000);
		}else if("md".equals(cmd)){
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 38;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(39, 15000);
		}else if("cl".equals(cmd)){
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 5;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(6, 5000);
		}else if("jn".equals(cmd)){
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 41;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(42, 5000);
		}else if ("cd".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 15;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(16, 5000);
		}else if ("rs".equals(cmd)) {// RSAction: 43 resend, 44 timeout
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = 43;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(44, 5000);
		}
	}

}
