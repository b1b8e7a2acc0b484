/*
 * Serializable data holder for one catalogue track stored on a device list. It holds play_url_64,
 * title, model, uid, username and duration, each with a plain getter and setter.
 */
package cc.miterio.bywioi.bamboo.bo;

import java.io.Serializable;

/**
 * A catalogue track already on a device list (table bamboolist).
 */
public class BambooList implements Serializable {

	/**
	 * Fixed, so a serialized instance still deserializes after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String play_url_64;
	private String title;
	private String model;
	private String uid;
	private String username;
	private int duration;

	public String getPlay_url_64() {
		return play_url_64;
	}

	public void setPlay_url_64(String play_url_64) {
		this.play_url_64 = play_url_64;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
