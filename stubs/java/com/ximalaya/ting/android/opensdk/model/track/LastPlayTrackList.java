/*
 * Part of the replacement of the audio SDK (written for this project from its callers): a model
 * class filled by CommonRequest from the content server's JSON; a page of tracks like TrackList.
 */
package com.ximalaya.ting.android.opensdk.model.track;

public class LastPlayTrackList extends TrackList {
}
