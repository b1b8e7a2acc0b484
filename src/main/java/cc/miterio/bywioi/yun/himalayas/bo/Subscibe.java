/*
 * Serializable record of one album: an id, a large cover URL, a title, a play count, a
 * last_uptrack_at value, a uid and a username, all Strings. Counts and times stay as text, so
 * ordering by them needs parsing first. Each setter stores what it gets, and a field that is never
 * set stays null.
 */
package cc.miterio.bywioi.yun.himalayas.bo;

import java.io.Serializable;

/**
 * An album the user subscribed to (table subscibe).
 */
public class Subscibe implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String coverurlLarge;
	private String title;
	private String plays_count;
	private String last_uptrack_at;
	private String uid;
	private String username;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCoverurlLarge() {
		return coverurlLarge;
	}

	public void setCoverurlLarge(String coverurlLarge) {
		this.coverurlLarge = coverurlLarge;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPlays_count() {
		return plays_count;
	}

	public void setPlays_count(String plays_count) {
		this.plays_count = plays_count;
	}

	public String getLast_uptrack_at() {
		return last_uptrack_at;
	}

	public void setLast_uptrack_at(String last_uptrack_at) {
		this.last_uptrack_at = last_uptrack_at;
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
}
