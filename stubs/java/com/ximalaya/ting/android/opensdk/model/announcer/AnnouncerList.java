/*
 * Part of the replacement of the audio SDK (written for this project from its callers): a model
 * class filled by CommonRequest from the content server's JSON.
 */
package com.ximalaya.ting.android.opensdk.model.announcer;

import java.util.ArrayList;
import java.util.List;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;

public class AnnouncerList {
	private int totalCount;
	private int totalPage;
	private int currentPage;
	private List<Announcer> items = new ArrayList<Announcer>();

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

	public List<Announcer> getAnnouncerList() {
		return items;
	}

	public void setAnnouncerList(List<Announcer> items) {
		this.items = items;
	}
}
