/*
 * Plain holder for one now-playing track, which CurrentplayDao stores as at most one row per uid
 * and username in the currentplay table. All fields default to null or 0 until set. Objects read
 * back by CurrentplayDao.searchCurrent have uid and username left null.
 */
package cc.miterio.bywioi.yun.himalayas.bo;

public class Currentplay {
	private String albumTrackName;
	private int albumTrackId;
	private String albumTrackUrl;
	private int duration;
	private String playResource;
	private String play_url_64;
	private String title;
	/**
	 * CurrentplayDao.updCurrentplayNo rewrites this value together with albumTrackId, title,
	 * play_url_64 and duration, without touching the other fields.
	 */
	private int arg2;
	private String username;
	/**
	 * Together with username, this picks the row, and insCurrentplay deletes any earlier row for
	 * the same pair first.
	 */
	private String uid;
	
	//getter and setter
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public String getAlbumTrackName() {
		return albumTrackName;
	}
	public void setAlbumTrackName(String albumTrackName) {
		this.albumTrackName = albumTrackName;
	}
	public int getAlbumTrackId() {
		return albumTrackId;
	}
	public void setAlbumTrackId(int albumTrackId) {
		this.albumTrackId = albumTrackId;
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
	public int getArg2() {
		return arg2;
	}
	public void setArg2(int arg2) {
		this.arg2 = arg2;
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
