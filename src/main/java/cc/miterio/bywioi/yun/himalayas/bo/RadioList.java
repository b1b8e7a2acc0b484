/*
 * Serializable row of the play list: an id, a title, a play count, a creation time, play_url_64,
 * an album track URL, a play resource string, a uid and a username, all Strings, plus an int album
 * track number. The fields have no links between them, and each setter stores what it gets without
 * checks.
 */
package cc.miterio.bywioi.yun.himalayas.bo;

import java.io.Serializable;

/**
 * A row of the play list shown by the player (table radiolist).
 */
public class RadioList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String plays_count;
	private String created_at;
	private String play_url_64;
	private String albumTrackUrl;
	private String playResource;
	private String uid;
	private String username;
	/**
	 * As a plain int this reads 0 until set, so an unset number cannot be told from a real 0.
	 */
	private int albumTrackNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getPlay_url_64() {
		return play_url_64;
	}

	public void setPlay_url_64(String play_url_64) {
		this.play_url_64 = play_url_64;
	}

	public String getAlbumTrackUrl() {
		return albumTrackUrl;
	}

	public void setAlbumTrackUrl(String albumTrackUrl) {
		this.albumTrackUrl = albumTrackUrl;
	}

	public String getPlayResource() {
		return playResource;
	}

	public void setPlayResource(String playResource) {
		this.playResource = playResource;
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

	public int getAlbumTrackNo() {
		return albumTrackNo;
	}

	public void setAlbumTrackNo(int albumTrackNo) {
		this.albumTrackNo = albumTrackNo;
	}
}
