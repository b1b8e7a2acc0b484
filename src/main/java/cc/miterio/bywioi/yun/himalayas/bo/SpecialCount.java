/*
 * Serializable holder for an album's title, cover URL, id, counts and timestamps, plus an int
 * duration, an int value and a play_url_64. Counts and timestamps are kept as Strings, so callers
 * must parse them before doing arithmetic. No field is set by another field's setter.
 */
package cc.miterio.bywioi.yun.himalayas.bo;

import java.io.Serializable;

public class SpecialCount implements Serializable{

	/**
	 * Changing this number makes instances serialized under the old number fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -610030692468006645L;
	private int duration;
	/**
	 * This is separate from tracks_count: each has its own accessors, and setting one leaves the
	 * other as it was.
	 */
	private String tracksCount;
	private String title;
	private String coverurlLarge;
	
	private String id;
	private String plays_count;
	private String last_uptrack_at;
	private String tracks_count;
	private String created_at;
	/**
	 * The capitalized field is reached through getValue and setValue. setValue can assign it
	 * without "this." because the parameter name differs in case.
	 */
	private int Value;
	private String play_url_64;
	
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public String getTracksCount() {
		return tracksCount;
	}
	public void setTracksCount(String tracksCount) {
		this.tracksCount = tracksCount;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCoverurlLarge() {
		return coverurlLarge;
	}
	public void setCoverurlLarge(String coverurlLarge) {
		this.coverurlLarge = coverurlLarge;
	}
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getTracks_count() {
		return tracks_count;
	}
	public void setTracks_count(String tracks_count) {
		this.tracks_count = tracks_count;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public int getValue() {
		return Value;
	}
	public void setValue(int value) {
		Value = value;
	}
	public String getPlay_url_64() {
		return play_url_64;
	}
	public void setPlay_url_64(String play_url_64) {
		this.play_url_64 = play_url_64;
	}
}
