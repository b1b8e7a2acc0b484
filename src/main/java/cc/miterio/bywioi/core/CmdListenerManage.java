/*
 * Keeps one static CopyOnWriteArrayList per ICmdListener callback kind, so other code can register
 * handlers and later walk them. Each kind has the same three methods: an add that skips a listener
 * already present, a remove, and a getter that returns the list itself. Because every list is
 * static, all instances share them, and getInstance lazily creates a single object under the class
 * lock. Copy-on-write means a loop over a list works on a snapshot, so a listener that removes
 * itself during a callback does not cause ConcurrentModificationException.
 */
package cc.miterio.bywioi.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CmdListenerManage {
	/**
	 * Only getInstance assigns this. The object has no state of its own and serves as the lock for
	 * the add and remove methods.
	 */
	private static CmdListenerManage instance;

	/**
	 * Every add or remove copies the whole backing array, so registering costs more than walking
	 * the list. This suits lists that change rarely and are read on each incoming command.
	 */
	private static List<ICmdListener.QGListener> qgListeners = new CopyOnWriteArrayList<ICmdListener.QGListener>();
	private static List<ICmdListener.CLListener> clListeners = new CopyOnWriteArrayList<ICmdListener.CLListener>();
	private static List<ICmdListener.DNListener> dnListeners = new CopyOnWriteArrayList<ICmdListener.DNListener>();
	private static List<ICmdListener.RtFinishListener> rtFinishListeners = new CopyOnWriteArrayList<ICmdListener.RtFinishListener>();
	private static List<ICmdListener.YunduoStatusRefreshListener> ydFinishListeners = new CopyOnWriteArrayList<ICmdListener.YunduoStatusRefreshListener>();
	private static List<ICmdListener.NetChangeListener> netChangeListeners = new CopyOnWriteArrayList<ICmdListener.NetChangeListener>();
	private static List<ICmdListener.DataUpdateListener> dataUpdateListenerListeners = new CopyOnWriteArrayList<ICmdListener.DataUpdateListener>();
	private static List<ICmdListener.SocketStatusChangeListener> socketChangeListeners = new CopyOnWriteArrayList<ICmdListener.SocketStatusChangeListener>();
	private static List<ICmdListener.IrStatusChangeListener> irStatusChangeListeners = new CopyOnWriteArrayList<ICmdListener.IrStatusChangeListener>();
	private static List<ICmdListener.YunduoStatusChangeListener> yunduoStatusChangeListeners = new CopyOnWriteArrayList<ICmdListener.YunduoStatusChangeListener>();
	private static List<ICmdListener.YunduoDfChangeListener> yunduoDfChangeListeners = new CopyOnWriteArrayList<ICmdListener.YunduoDfChangeListener>();
	
	/**
	 * Static synchronized locks the class object, so two threads calling this at once still get
	 * the same instance.
	 */
	public static final synchronized CmdListenerManage getInstance() {
		if (null == instance) {
			instance = new CmdListenerManage();
		}
		return instance;
	}

	/**
	 * 获取QG广播监听
	 * 
	 * @return
	 */
	public synchronized static List<ICmdListener.QGListener> getQGlister() {
		// Returns the live list, not a copy. Anything added directly to it skips the duplicate
		// check in addQgListener.
		return qgListeners;
	}

	public synchronized void addQgListener(ICmdListener.QGListener qgListener) {
		// contains and add run under the same instance lock, so two threads registering an equal
		// listener cannot both pass the check. Equality here is decided by equals.
		if (!qgListeners.contains(qgListener)) {
			qgListeners.add(qgListener);
		}
	}

	public synchronized void removeQgListener(ICmdListener.QGListener qgListener) {
		// Removing a listener that was never added changes nothing; the false result from remove
		// is ignored.
		qgListeners.remove(qgListener);
	}

	/**
	 * 获取CL广播监听
	 * 
	 * @return
	 */
	public static List<ICmdListener.CLListener> getCllister() {
		// Unlike the QG getter, this one takes no lock. That works because no code in this class
		// reassigns the list field.
		return clListeners;
	}

	public synchronized void addClListener(ICmdListener.CLListener clListener) {
		if (!clListeners.contains(clListener)) {
			clListeners.add(clListener);
		}
	}

	public synchronized void removeClListener(ICmdListener.CLListener clListener) {
		clListeners.remove(clListener);
	}

	/**
	 * 获取DN广播监听
	 * 
	 * @return
	 */
	public static List<ICmdListener.DNListener> getDnlister() {
		return dnListeners;
	}

	public synchronized void addDnListener(ICmdListener.DNListener dnListener) {
		// This follows the same check-then-add rule as addQgListener, so the list holds each equal
		// listener at most once.
		if (!dnListeners.contains(dnListener)) {
			dnListeners.add(dnListener);
		}
	}

	public synchronized void removeDnListener(ICmdListener.DNListener dnListener) {
		dnListeners.remove(dnListener);
	}

	/**
	 * 获取即时推送通行回复
	 * 
	 * @return
	 */
	public synchronized static List<ICmdListener.RtFinishListener>  getRtFinishListener() {
		// Locks on the class object rather than the instance, so this getter never waits on the
		// add and remove methods.
		return rtFinishListeners;
	}

	public synchronized void addRtFinishListener(ICmdListener.RtFinishListener rtFinishListener) {
		if (!rtFinishListeners.contains(rtFinishListener)) {
			rtFinishListeners.add(rtFinishListener);
		}
	}

	public synchronized void removeRtFinishListener(ICmdListener.RtFinishListener rtFinishListener) {
		rtFinishListeners.remove(rtFinishListener);
	}
	
	/**
	 * 获取云朵广播回复
	 * 
	 * @return
	 */
	public synchronized static List<ICmdListener.YunduoStatusRefreshListener> getYdFinishListener() {
		return ydFinishListeners;
	}
	
	public synchronized void addYdFinishListener(ICmdListener.YunduoStatusRefreshListener ydFinishListener) {
		if (!ydFinishListeners.contains(ydFinishListener)) {
			ydFinishListeners.add(ydFinishListener);
		}
	}

	public synchronized void removeYdFinishListener(ICmdListener.YunduoStatusRefreshListener ydFinishListener) {
		ydFinishListeners.remove(ydFinishListener);
	}

	/**
	 * 获取网络变化监听
	 * 
	 * @return
	 */
	public synchronized static List<ICmdListener.NetChangeListener> getNetChangelister() {
		// Callers get the shared list and should iterate it rather than keep their own copy, so
		// that later registrations are seen.
		return netChangeListeners;
	}

	public synchronized void addNetChangeListener(ICmdListener.NetChangeListener netChangeListener) {
		if (!netChangeListeners.contains(netChangeListener)) {
			netChangeListeners.add(netChangeListener);
		}
	}

	public synchronized void removeNetChangeListener(ICmdListener.NetChangeListener netChangeListener) {
		netChangeListeners.remove(netChangeListener);
	}
	
	public synchronized static List<ICmdListener.DataUpdateListener>  getDataUpdateListener() {
		// Returns the list for DataUpdateListener; its field name repeats "Listener", but it holds
		// the same kind of elements as the others.
		return dataUpdateListenerListeners;
	}
	
	public synchronized void addDataUpdateListener(ICmdListener.DataUpdateListener dataUpdateListener) {
		if (!dataUpdateListenerListeners.contains(dataUpdateListener)) {
			dataUpdateListenerListeners.add(dataUpdateListener);
		}
	}

	public synchronized void removeDataUpdateListener(ICmdListener.DataUpdateListener dataUpdateListener) {
		dataUpdateListenerListeners.remove(dataUpdateListener);
	}

	public synchronized static List<ICmdListener.SocketStatusChangeListener> getSocketChangelister() {
		// Like the other getters, this hands out the shared list.
		return socketChangeListeners;
	}

	public synchronized void addSocketChangeListener(ICmdListener.SocketStatusChangeListener socketChangeListener) {
		if (!socketChangeListeners.contains(socketChangeListener)) {
			socketChangeListeners.add(socketChangeListener);
		}
	}

	public synchronized void removeSocketChangeListener(ICmdListener.SocketStatusChangeListener socketChangeListener) {
		socketChangeListeners.remove(socketChangeListener);
	}

	public synchronized static List<ICmdListener.IrStatusChangeListener> getIrStatusChangeListener() {
		return irStatusChangeListeners;
	}

	public synchronized void addIrStatusChangeListener(ICmdListener.IrStatusChangeListener irStatusChangeListener) {
		if (!irStatusChangeListeners.contains(irStatusChangeListener)) {
			irStatusChangeListeners.add(irStatusChangeListener);
		}
	}

	public synchronized void removeIrStatusChangeListener(ICmdListener.IrStatusChangeListener irStatusChangeListener) {
		irStatusChangeListeners.remove(irStatusChangeListener);
	}
	
	public synchronized static List<ICmdListener.YunduoStatusChangeListener> getYunduoStatusChangeListener() {
		// Returns the live list of yunduo status-change listeners.
		return yunduoStatusChangeListeners;
	}

	public synchronized void addYunduoStatusChangeListener(ICmdListener.YunduoStatusChangeListener yunduoStatusChangeListener) {
		if (!yunduoStatusChangeListeners.contains(yunduoStatusChangeListener)) {
			yunduoStatusChangeListeners.add(yunduoStatusChangeListener);
		}
	}

	public synchronized void removeYunduoStatusChangeListener(ICmdListener.YunduoStatusChangeListener yunduoStatusChangeListener) {
		yunduoStatusChangeListeners.remove(yunduoStatusChangeListener);
	}
	
	public synchronized static List<ICmdListener.YunduoDfChangeListener> getYunduoDfChangeListener() {
		return yunduoDfChangeListeners;
	}
	
	public synchronized void addYunduoDfChangeListener(ICmdListener.YunduoDfChangeListener yunduoDfChangeListener) {
		// An equal listener already present is left in place and not added twice.
		if (!yunduoDfChangeListeners.contains(yunduoDfChangeListener)) {
			yunduoDfChangeListeners.add(yunduoDfChangeListener);
		}
	}
	
	public synchronized void removeYunduoDfChangeListener(ICmdListener.YunduoDfChangeListener yunduoDfChangeListener) {
		// Leaves any other registered listeners, and their order, unchanged.
		yunduoDfChangeListeners.remove(yunduoDfChangeListener);
	}
}
