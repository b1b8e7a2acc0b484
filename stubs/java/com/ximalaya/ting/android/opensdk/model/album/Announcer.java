/*
 * Part of the replacement of the audio SDK (written for this project from its callers): a model
 * class filled by CommonRequest from the content server's JSON.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.io.Serializable;

public class Announcer implements Serializable {
	private long announcerId;
	private String nickname;
	private String avatarUrl;
	private String announcerPosition;
	private long releasedTrackCount;

	public long getAnnouncerId() {
		return announcerId;
	}

	public void setAnnouncerId(long announcerId) {
		this.announcerId = announcerId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getAnnouncerPosition() {
		return announcerPosition;
	}

	public void setAnnouncerPosition(String announcerPosition) {
		this.announcerPosition = announcerPosition;
	}

	public long getReleasedTrackCount() {
		return releasedTrackCount;
	}

	public void setReleasedTrackCount(long releasedTrackCount) {
		this.releasedTrackCount = releasedTrackCount;
	}
}
