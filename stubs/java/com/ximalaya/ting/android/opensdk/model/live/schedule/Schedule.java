/*
 * Part of the replacement of the audio SDK (written for this project from its callers): a model
 * class filled by CommonRequest from the content server's JSON.
 */
package com.ximalaya.ting.android.opensdk.model.live.schedule;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;

public class Schedule extends PlayableModel {
	private Program relatedProgram;

	public Program getRelatedProgram() {
		return relatedProgram;
	}

	public void setRelatedProgram(Program relatedProgram) {
		this.relatedProgram = relatedProgram;
	}
}
