/*
 * Serializable record of one search word with the uid and username stored beside it. The setters
 * store values unchanged, and nothing here trims the word or removes duplicates.
 */
package cc.miterio.bywioi.yun.himalayas.bo;

import java.io.Serializable;

/**
 * A search word the user entered (table searchhistory).
 */
public class SearchHistory implements Serializable {

	private static final long serialVersionUID = 1L;
	private String searchname;
	private String uid;
	private String username;

	public String getSearchname() {
		return searchname;
	}

	public void setSearchname(String searchname) {
		this.searchname = searchname;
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
