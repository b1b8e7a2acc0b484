/*
 * Serializable record of one broadcast entry: an id, a name, a URL, an index number, two int flags
 * and a sort string. Each setter stores exactly what it gets, and an unset field keeps Java's
 * default of 0 or null.
 */
package cc.miterio.bywioi.yun.bo;

import java.io.Serializable;

public class BroadcastModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String broadcast;
	private String url;
	/**
	 * isOften and isDefine are ints rather than booleans, and nothing here limits them to any
	 * range of values.
	 */
	private int isOften;
	private int indexNo;
	private int isDefine;
	private String sortLetters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(String broadcast) {
		this.broadcast = broadcast;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsOften() {
		return isOften;
	}

	public void setIsOften(int isOften) {
		this.isOften = isOften;
	}

	public int getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(int indexNo) {
		this.indexNo = indexNo;
	}

	public int getIsDefine() {
		return isDefine;
	}

	public void setIsDefine(int isDefine) {
		this.isDefine = isDefine;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
