// Stand-in for the Sound of Nokia's UI API, which no registry serves: the phone's tone player is a
// device, so this one plays nothing and only keeps the state that its callers read.
package com.nokia.mid.sound;

public class Sound {

	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
	}

	public void init(byte[] data, int type) {
		state = SOUND_STOPPED;
	}

	public void play(int loop) {
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public void setGain(int gain) {
	}

	// nothing holds the phone's tone player here, so there is nothing to free
	public void release() {
	}

	public int getState() {
		return state;
	}
}
