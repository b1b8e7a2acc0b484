/*
 * Plain holder for an album's title, small cover URL, play count and last-update text, all stored
 * as unparsed Strings. Unlike SpecialCount and Zhuboes, it is not Serializable.
 */
package cc.miterio.bywioi.yun.himalayas.bo;

public class Speciales{
	
	private String last_uptrack_at;
	private String plays_count;
	private String cover_url_small;
	private String title;
	
	public String getCover_url_small() {
		return cover_url_small;
	}
	public void setCover_url_small(String cover_url_small) {
		this.cover_url_small = cover_url_small;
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
