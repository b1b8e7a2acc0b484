/*
 * Serializable track row: an id, a title, a creation time, a play count and play_url_64 as
 * Strings, plus an int duration. It has none of RadioList's album, resource or user fields, so
 * copying a row into a RadioList leaves those at null or 0 unless they are set separately.
 */
package cc.miterio.bywioi.yun.himalayas.bo;

import java.io.Serializable;

/**
 * A track row of an album's track list.
 */
public class SpecialList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String created_at;
	private String plays_count;
	private String play_url_64;
	private int duration;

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

	public String getPlay_url_64() {
		return play_url_64;
	}

	public void setPlay_url_64(String play_url_64) {
		this.play_url_64 = play_url_64;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
