/*
 * Serializable holder of a user name, a radio id and a hit count, read and written through plain
 * getters and setters that do no checks or conversion.
 */
package cc.miterio.bywioi.yun.bo;

import java.io.Serializable;

public class BroadcastChild implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private int radio_id;
	private int hits;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getRadio_id() {
		return radio_id;
	}

	public void setRadio_id(int radio_id) {
		this.radio_id = radio_id;
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}
}
