/*
 * Serializable holder for one profile: nickname, middle-size avatar URL, description and uid,
 * along with track count, play count and creation time kept as Strings, plus an int duration, an
 * int value and a play_url_64. The counts must be parsed before any arithmetic. Every accessor
 * reads or writes exactly one field.
 */
package cc.miterio.bywioi.yun.himalayas.bo;

import java.io.Serializable;

public class Zhuboes implements Serializable{

	/**
	 * Instances serialized with a different number fail to deserialize with InvalidClassException,
	 * so this must change only when old serialized data may be dropped.
	 */
	private static final long serialVersionUID = -5553672426502741225L;
	private String nickname;
	private String avatar_url_middle;
	private String tracks_count;
	private String person_describe;
	private int duration;
	private String created_at;
	private String plays_count;
	private int value;
	private String uid;
	private String play_url_64;
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar_url_middle() {
		return avatar_url_middle;
	}
	public void setAvatar_url_middle(String avatar_url_middle) {
		this.avatar_url_middle = avatar_url_middle;
	}
	public String getTracks_count() {
		return tracks_count;
	}
	public void setTracks_count(String tracks_count) {
		this.tracks_count = tracks_count;
	}
	public String getPerson_describe() {
		return person_describe;
	}
	public void setPerson_describe(String person_describe) {
		this.person_describe = person_describe;
	}
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getPlays_count() {
		return plays_count;
	}
	public void setPlays_count(String plays_count) {
		this.plays_count = plays_count;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public String getPlay_url_64() {
		return play_url_64;
	}
	public void setPlay_url_64(String play_url_64) {
		this.play_url_64 = play_url_64;
	}
	
	
}
