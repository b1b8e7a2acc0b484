package cc.miterio.bywioi.tutk;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * A camera of the app: the SDK camera with its name, UID, view account and password, and the
 * connection status last reported for it (-1 before any report).
 */
public class MyCamera extends Camera {
	private String mName;
	private String mUID;
	private String mAcc;
	private String mPwd;
	private String mUUID;
	private int mStatus = -1;
	private String roomname;
	private byte[] bytsSnapshot;
	public int LastAudioMode;

	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		mUID = uid;
		mAcc = acc;
		mPwd = pwd;
		mUUID = UUID.randomUUID().toString();
	}

	public String getName() {
		return mName;
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}

	public String getmAcc() {
		return mAcc;
	}

	public String getPassword() {
		return mPwd;
	}

	public void setPassword(String pwd) {
		mPwd = pwd;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public void setBytsSnapshot(byte[] bytsSnapshot) {
		this.bytsSnapshot = bytsSnapshot;
	}
}
