package cc.miterio.bywioi.wifioutlet.bo;

/**
 * 功率采样（表 2），表 power 的一行。
 */
public class Power {
	private String uid;
	private long w;
	private long time;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public long getW() {
		return w;
	}
	public void setW(long w) {
		this.w = w;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
