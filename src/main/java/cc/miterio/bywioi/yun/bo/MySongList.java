/*
 * Serializable pair of a song name and a count; the count is a String, so callers parse it before
 * any arithmetic.
 */
package cc.miterio.bywioi.yun.bo;

import java.io.Serializable;

public class MySongList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String songname;
	private String count;

	public String getSongname() {
		return songname;
	}

	public void setSongname(String songname) {
		this.songname = songname;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
