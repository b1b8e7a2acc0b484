/*
 * Replacement of the audio SDK's player manager, written for this project from its callers: a
 * player renders sound through the device's audio output, so this plain stand-in decodes nothing.
 * It keeps the play list, the index, the position and the state, moves the position on while
 * playing (on the main thread, once a second) and tells the status listeners.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;

import java.util.ArrayList;
import java.util.List;

public class XmPlayerManager {
	private static final int TICK = 1000;
	private static XmPlayerManager instance;
	private Context context;
	private final List<IXmPlayerStatusListener> listeners = new ArrayList<IXmPlayerStatusListener>();
	private final List<Track> playList = new ArrayList<Track>();
	private int index = -1;
	/** Position in the current sound, ms. */
	private int position;
	private boolean playing;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (!playing) {
				return;
			}
			position = Math.min(position + TICK, duration());
			for (IXmPlayerStatusListener l : listeners()) {
				l.onPlayProgress(position, duration());
			}
			if (position >= duration()) {
				for (IXmPlayerStatusListener l : listeners()) {
					l.onSoundPlayComplete();
				}
				if (hasNextSound()) {
					switchTo(index + 1);
				} else {
					playing = false;
					position = 0;
					for (IXmPlayerStatusListener l : listeners()) {
						l.onPlayStop();
					}
				}
				return;
			}
			handler.postDelayed(this, TICK);
		}
	};

	public static synchronized XmPlayerManager getInstance(Context context) {
		if (instance == null) {
			instance = new XmPlayerManager();
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	public void init() {
	}

	public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
		listeners.remove(listener);
	}

	/** Plays the list from the sound at startIndex. */
	public void playList(List<Track> list, int startIndex) {
		playList.clear();
		if (list != null) {
			playList.addAll(list);
		}
		if (startIndex < 0 || startIndex >= playList.size()) {
			stop();
			index = playList.isEmpty() ? -1 : 0;
			return;
		}
		playing = false;
		index = -1;
		switchTo(startIndex);
	}

	public List<Track> getPlayList() {
		return playList;
	}

	public int getCurrentIndex() {
		return index;
	}

	/** The position in the current sound, ms. */
	public int getPlayCurrPosition() {
		return position;
	}

	public PlayableModel getCurrSound() {
		return index >= 0 && index < playList.size() ? playList.get(index) : null;
	}

	public boolean isPlaying() {
		return playing;
	}

	/** Resumes (or starts) the current sound. */
	public void play() {
		if (playing || getCurrSound() == null) {
			return;
		}
		playing = true;
		for (IXmPlayerStatusListener l : listeners()) {
			l.onPlayStart();
		}
		handler.removeCallbacks(ticker);
		handler.postDelayed(ticker, TICK);
	}

	public void pause() {
		if (!playing) {
			return;
		}
		playing = false;
		handler.removeCallbacks(ticker);
		for (IXmPlayerStatusListener l : listeners()) {
			l.onPlayPause();
		}
	}

	public void stop() {
		boolean was = playing;
		playing = false;
		position = 0;
		handler.removeCallbacks(ticker);
		if (was) {
			for (IXmPlayerStatusListener l : listeners()) {
				l.onPlayStop();
			}
		}
	}

	public boolean hasPreSound() {
		return index > 0;
	}

	public boolean hasNextSound() {
		return index >= 0 && index + 1 < playList.size();
	}

	public void playPre() {
		if (hasPreSound()) {
			switchTo(index - 1);
		}
	}

	public void playNext() {
		if (hasNextSound()) {
			switchTo(index + 1);
		}
	}

	/** Moves to a share (0 to 1) of the current sound. */
	public void seekToByPercent(float percent) {
		if (getCurrSound() == null) {
			return;
		}
		position = (int) (Math.max(0f, Math.min(1f, percent)) * duration());
		for (IXmPlayerStatusListener l : listeners()) {
			l.onPlayProgress(position, duration());
		}
	}

	private void switchTo(int newIndex) {
		PlayableModel last = getCurrSound();
		handler.removeCallbacks(ticker);
		index = newIndex;
		position = 0;
		playing = false;
		for (IXmPlayerStatusListener l : listeners()) {
			l.onSoundSwitch(last, getCurrSound());
		}
		for (IXmPlayerStatusListener l : listeners()) {
			l.onSoundPrepared();
		}
		play();
	}

	/** Length of the current sound, ms (the track holds seconds). */
	private int duration() {
		PlayableModel sound = getCurrSound();
		return sound instanceof Track ? ((Track) sound).getDuration() * 1000 : 0;
	}

	private List<IXmPlayerStatusListener> listeners() {
		return new ArrayList<IXmPlayerStatusListener>(listeners);
	}
}
