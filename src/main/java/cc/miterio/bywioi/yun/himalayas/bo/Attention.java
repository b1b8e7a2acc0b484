/*
 * Serializable record of a followed anchor: an id, a middle-sized avatar URL, a nickname, a
 * description, a track count, a uid and a username. Every field is a String, tracks_count
 * included, so a count must be parsed before it is compared or added up. The setters store values
 * unchanged, and a field that is never set stays null.
 */
package cc.miterio.bywioi.yun.himalayas.bo;

import java.io.Serializable;

/**
 * An anchor the user follows (table attention).
 */
public class Attention implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String avatar_url_middle;
	private String nickname;
	private String person_describe;
	private String tracks_count;
	private String uid;
	private String username;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAvatar_url_middle() {
		return avatar_url_middle;
	}

	public void setAvatar_url_middle(String avatar_url_middle) {
		this.avatar_url_middle = avatar_url_middle;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPerson_describe() {
		return person_describe;
	}

	public void setPerson_describe(String person_describe) {
		this.person_describe = person_describe;
	}

	public String getTracks_count() {
		return tracks_count;
	}

	public void setTracks_count(String tracks_count) {
		this.tracks_count = tracks_count;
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
