package cc.miterio.bywioi.tutk;

import android.graphics.Bitmap;

/**
 * What the home list knows of one camera: its database id, the UUID of its MyCamera, name, UID,
 * view account and password, the status text shown, and the channel in use.
 */
public class CDeviceInfo {
	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;
	public boolean Online;
	public boolean ShowTipsForFormatSDCard;
	public int connect_count;
	public int Mode;

	public CDeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAcc,
			String viewPwd, String status, int eventNotification, int channel, Bitmap snapshot) {
		DBID = dbId;
		UUID = uuid;
		NickName = nickName;
		UID = uid;
		View_Account = viewAcc;
		View_Password = viewPwd;
		Status = status;
		EventNotification = eventNotification;
		ChannelIndex = channel;
		Snapshot = snapshot;
	}
}
