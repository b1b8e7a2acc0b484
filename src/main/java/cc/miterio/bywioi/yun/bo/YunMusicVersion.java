/*
 * Serializable record that ties a type and a version number to a user name and a uid. Both numbers
 * are plain ints with no range check, and every setter stores exactly what it is given.
 */
package cc.miterio.bywioi.yun.bo;

import java.io.Serializable;

public class YunMusicVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private int version;
	private String username;
	private String uid;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
