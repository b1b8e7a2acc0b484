/*
 * Part of the replacement of the audio SDK (written for this project from its callers): a model
 * class filled by CommonRequest from the content server's JSON.
 */
package com.ximalaya.ting.android.opensdk.model;

import java.io.Serializable;

public class PlayableModel implements Serializable {
	private long dataId;

	public long getDataId() {
		return dataId;
	}

	public void setDataId(long dataId) {
		this.dataId = dataId;
	}
}
