/*
 * Keeps per-command retry and timeout messages on an Android Handler. send first clears any
 * pending pair for the command through remove, then posts a delayed resend message whose obj is
 * the frame and a delayed empty timeout message. hasWhat reports whether that timeout is still
 * queued, so a caller can tell the command is still within its window, and remove cancels both.
 * Each two-letter command maps to its own pair of What codes, and a command no branch names is
 * ignored by all three methods.
 */
package cc.miterio.bywioi.core;

import android.os.Handler;
import android.os.Message;

import cc.miterio.bywioi.constants.What;

public class Msg {

	/**
	 * Cancels the queued resend and timeout messages for the command; a null handler or command
	 * does nothing. The hasMessages checks only skip the call, since removeMessages on an absent
	 * what changes nothing, which is why the "rs" branch can call it directly.
	 */
	public static void remove(Handler handler, String cmd) {
		if (handler == null || cmd == null) {
			return;
		}
		if ("ls".equals(cmd)) {
			if (handler.hasMessages(What.LS_RESEND_WHAT)) {
				handler.removeMessages(What.LS_RESEND_WHAT);
			}
			if (handler.hasMessages(What.LS_TIMEOUT_WHAT)) {
				handler.removeMessages(What.LS_TIMEOUT_WHAT);
			}
		} else if ("ic".equals(cmd)) {
			if (handler.hasMessages(What.IC_RESEND_WHAT)) {
				handler.removeMessages(What.IC_RESEND_WHAT);
			}
			if (handler.hasMessages(What.IC_TIMEOUT_WHAT)) {
				handler.removeMessages(What.IC_TIMEOUT_WHAT);
			}
		} else if ("tm".equals(cmd)) {
			if (handler.hasMessages(What.TM_RESEND_WHAT)) {
				handler.removeMessages(What.TM_RESEND_WHAT);
			}
			if (handler.hasMessages(What.TM_TIMEOUT_WHAT)) {
				handler.removeMessages(What.TM_TIMEOUT_WHAT);
			}
		} else if ("to".equals(cmd)) {
			if (handler.hasMessages(What.TO_RESEND_WHAT)) {
				handler.removeMessages(What.TO_RESEND_WHAT);
			}
			if (handler.hasMessages(What.TO_TIMEOUT_WHAT)) {
				handler.removeMessages(What.TO_TIMEOUT_WHAT);
			}
		} else if ("us".equals(cmd)) {
			if (handler.hasMessages(What.US_RESEND_WHAT)) {
				handler.removeMessages(What.US_RESEND_WHAT);
			}
			if (handler.hasMessages(What.US_TIMEOUT_WHAT)) {
				handler.removeMessages(What.US_TIMEOUT_WHAT);
			}
		} else if ("qg".equals(cmd)) {
			if (handler.hasMessages(What.QG_RESEND_WHAT)) {
				handler.removeMessages(What.QG_RESEND_WHAT);
			}
			if (handler.hasMessages(What.QG_TIMEOUT_WHAT)) {
				handler.removeMessages(What.QG_TIMEOUT_WHAT);
			}
		} else if("dm".equals(cmd)){
			if (handler.hasMessages(What.DM_RESEND_WHAT)) {
				handler.removeMessages(What.DM_RESEND_WHAT);
			}
			if (handler.hasMessages(What.DM_TIMEOUT_WHAT)) {
				handler.removeMessages(What.DM_TIMEOUT_WHAT);
			}
		}else if("df".equals(cmd)){
			if (handler.hasMessages(What.DF_RESEND_WHAT)) {
				handler.removeMessages(What.DF_RESEND_WHAT);
			}
			if (handler.hasMessages(What.DF_TIMEOUT_WHAT)) {
				handler.removeMessages(What.DF_TIMEOUT_WHAT);
			}
		}else if("md".equals(cmd)){
			if (handler.hasMessages(What.MD_RESEND_WHAT)) {
				handler.removeMessages(What.MD_RESEND_WHAT);
			}
			if (handler.hasMessages(What.MD_TIMEOUT_WHAT)) {
				handler.removeMessages(What.MD_TIMEOUT_WHAT);
			}
		}else if("cl".equals(cmd)){
			if (handler.hasMessages(What.CL_RESEND_WHAT)) {
				handler.removeMessages(What.CL_RESEND_WHAT);
			}
			if (handler.hasMessages(What.CL_TIMEOUT_WHAT)) {
				handler.removeMessages(What.CL_TIMEOUT_WHAT);
			}
		}else if("jn".equals(cmd)){
			if (handler.hasMessages(What.JN_RESEND_WHAT)) {
				handler.removeMessages(What.JN_RESEND_WHAT);
			}
			if (handler.hasMessages(What.JN_TIMEOUT_WHAT)) {
				handler.removeMessages(What.JN_TIMEOUT_WHAT);
			}
		}else if ("cd".equals(cmd)) {
			if (handler.hasMessages(What.CD_RESEND_WHAT)) {
				handler.removeMessages(What.CD_RESEND_WHAT);
			}
			if (handler.hasMessages(What.CD_TIMEOUT_WHAT)) {
				handler.removeMessages(What.CD_TIMEOUT_WHAT);
			}
		}else if ("rs".equals(cmd)) {
			handler.removeMessages(What.RS_RESEND_WHAT);
			handler.removeMessages(What.RS_TIMEOUT_WHAT);
		}
	}

	/**
	 * Only the timeout what is checked, so the result turns false as soon as the timeout has been
	 * dispatched or removed, even if a resend message is still queued. A null input or an unknown
	 * command gives false.
	 */
	public static boolean hasWhat(Handler handler, String cmd) {
		boolean ret = false;
		if (handler == null || cmd == null) {
			return ret;
		}
		if ("ls".equals(cmd)) {
			ret = handler.hasMessages(What.LS_TIMEOUT_WHAT);
		} else if ("ic".equals(cmd)) {
			ret = handler.hasMessages(What.IC_TIMEOUT_WHAT);
		} else if ("tm".equals(cmd)) {
			ret = handler.hasMessages(What.TM_TIMEOUT_WHAT);
		} else if ("us".equals(cmd)) {
			ret = handler.hasMessages(What.US_TIMEOUT_WHAT);
		} else if ("qg".equals(cmd)) {
			ret = handler.hasMessages(What.QG_TIMEOUT_WHAT);
		} else if ("to".equals(cmd)) {
			ret = handler.hasMessages(What.TO_TIMEOUT_WHAT);
		}else if("dm".equals(cmd)){
			ret = handler.hasMessages(What.DM_TIMEOUT_WHAT);
		}else if("df".equals(cmd)){
			ret = handler.hasMessages(What.DF_TIMEOUT_WHAT);
		}else if("md".equals(cmd)){
			ret = handler.hasMessages(What.MD_TIMEOUT_WHAT);
		}else if("cl".equals(cmd)){
			ret = handler.hasMessages(What.CL_TIMEOUT_WHAT);
		}else if("jn".equals(cmd)){
			ret = handler.hasMessages(What.JN_TIMEOUT_WHAT);
		}else if ("cd".equals(cmd)) {
			ret = handler.hasMessages(What.CD_TIMEOUT_WHAT);
		}else if ("rs".equals(cmd)) {
			ret = handler.hasMessages(What.RS_TIMEOUT_WHAT);
		}
		return ret;
	}
	
	/**
	 * The frame in data travels on the resend message, so the handler can send it again unchanged.
	 * type matters only for "ic", "tm" and "to", where 1 selects shorter delays; for example, "tm"
	 * with type 1 resends after 1000 ms and times out after 3000 ms instead of 3000 and 5000.
	 */
	public static void send(Handler handler, String cmd, byte[] data, int type) {
		if (handler == null || cmd == null) {
			return;
		}
		// Clearing first means repeated sends of one command do not stack pairs: calling send
		// again restarts both delays rather than adding a second resend and timeout.
		remove(handler, cmd);
		if ("ls".equals(cmd)) {
			// obtainMessage takes a pooled Message already targeted at this handler, so only obj
			// and what need setting before it is posted.
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.LS_RESEND_WHAT;
			// Each call posts a single resend. The 30000 ms timeout is ten times the 3000 ms
			// resend delay, the widest window apart from "us".
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(What.LS_TIMEOUT_WHAT, 30000);
		} else if ("ic".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.IC_RESEND_WHAT;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(What.IC_TIMEOUT_WHAT, type == 1 ? 2500 : 5000);
		} else if ("tm".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.TM_RESEND_WHAT;
			handler.sendMessageDelayed(msg, type == 1 ? 1000 : 3000);
			handler.sendEmptyMessageDelayed(What.TM_TIMEOUT_WHAT, type == 1 ? 3000 : 5000);
		} else if ("to".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.TO_RESEND_WHAT;
			handler.sendMessageDelayed(msg, type == 1 ? 1000 : 3000);
			handler.sendEmptyMessageDelayed(What.TO_TIMEOUT_WHAT, type == 1 ? 3000 : 5000);
		} else if ("us".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.US_RESEND_WHAT;
			// The "us" command has the longest delays, a 10000 ms resend and a 40000 ms timeout.
			handler.sendMessageDelayed(msg, 10000);
			handler.sendEmptyMessageDelayed(What.US_TIMEOUT_WHAT, 40000);
		} else if ("qg".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.QG_RESEND_WHAT;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(What.QG_TIMEOUT_WHAT, 2500);
		}else if("dm".equals(cmd)){
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.DM_RESEND_WHAT;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(What.DM_TIMEOUT_WHAT, 2500);
		}else if("df".equals(cmd)){
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.DF_RESEND_WHAT;
			handler.sendMessageDelayed(msg, 3000);
			// The "df" and "md" commands allow 15000 ms before timing out while still resending at
			// 3000 ms.
			handler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000);
		}else if("md".equals(cmd)){
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.MD_RESEND_WHAT;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(What.MD_TIMEOUT_WHAT, 15000);
		}else if("cl".equals(cmd)){
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.CL_RESEND_WHAT;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(What.CL_TIMEOUT_WHAT, 5000);
		}else if("jn".equals(cmd)){
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.JN_RESEND_WHAT;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(What.JN_TIMEOUT_WHAT, 5000);
		}else if ("cd".equals(cmd)) {
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.CD_RESEND_WHAT;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(What.CD_TIMEOUT_WHAT, 5000);
		}else if ("rs".equals(cmd)) {// RSAction: 43 resend, 44 timeout
			Message msg = handler.obtainMessage();
			msg.obj = data;
			msg.what = What.RS_RESEND_WHAT;
			handler.sendMessageDelayed(msg, 3000);
			handler.sendEmptyMessageDelayed(What.RS_TIMEOUT_WHAT, 5000);
		}
	}

}
