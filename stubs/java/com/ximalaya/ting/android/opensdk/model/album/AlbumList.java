/*
 * Part of the replacement of the audio SDK (written for this project from its callers): a model
 * class filled by CommonRequest from the content server's JSON.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.ArrayList;
import java.util.List;

public class AlbumList {
	private int totalCount;
	private int totalPage;
	private int currentPage;
	private List<Album> items = new ArrayList<Album>();

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public List<Album> getAlbums() {
		return items;
	}

	public void setAlbums(List<Album> items) {
		this.items = items;
	}
}
