package de.quasaro.shooter;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {
	
	/**
	 * Set through resume() and suspend() but not read by play(), so sounds still play while
	 * inactive.
	 */
	private volatile boolean active = true;
	
	private Player splashPlayer;
	private Player loserPlayer;
	private Player winnerPlayer;
	private Player winnerAllPlayer;
	private Player shotPlayer;
	private Player reloadPlayer;
		
	
	public SoundManager() {
		
 		try {
 			// splash screen theme
 			splashPlayer = Manager.createPlayer(getClass().getResourceAsStream(
				"/splash.mid"), "audio/midi");
 			splashPlayer.realize();
			
			
			// level failed
			loserPlayer = Manager.createPlayer(getClass().getResourceAsStream(
				"/loser.mid"), "audio/midi");
			loserPlayer.realize();
			
			
			// level succeeded
			winnerPlayer = Manager.createPlayer(getClass().getResourceAsStream(
				"/winner.mid"), "audio/midi");
			winnerPlayer.realize();
			
			
			// game succeeded
			winnerAllPlayer = Manager.createPlayer(getClass().getResourceAsStream(
				"/winnerall.mid"), "audio/midi");
			winnerAllPlayer.realize();		
			
			
			// shooting sound
			shotPlayer = Manager.createPlayer(getClass().getResourceAsStream(
				"/shot.wav"), "audio/x-wav");
			// Short effects are prefetched and the music only realized, so effects start with less
			// delay.
			shotPlayer.prefetch();
			
			VolumeControl vc = (VolumeControl)shotPlayer.getControl(
				"VolumeControl");
			
			if (vc != null) {				
				// 100 is the highest VolumeControl level; skipped on devices without that control.
				vc.setLevel(100);
			}
		
			
			// reload sound
			reloadPlayer = Manager.createPlayer(getClass().getResourceAsStream(
				"/reload.wav"), "audio/x-wav");
			reloadPlayer.prefetch();
			
			vc = (VolumeControl)reloadPlayer.getControl("VolumeControl");
			
			if (vc != null) {
				vc.setLevel(100);
			}
 		}
 		catch (IOException e) {
 			e.printStackTrace();
		}
 		catch (MediaException e) {
 			e.printStackTrace();
 		}
	}
	
	
	private synchronized void setActive(boolean active) {
		
		this.active = active;
	}
	
	
	// mark as active
	void resume() {
		
		setActive(true);
	}
	
	
	// mark as inactive
	void suspend() {
		
		setActive(false);
	}
	
	
	// release the splash player
	public synchronized void release() {
		
		// After release, play(1) plays nothing; a second release, from a key on the title shown
		// again on resume or racing the splash thread, finds nothing left to close.
		if (splashPlayer != null) {
			splashPlayer.close();
			splashPlayer = null;
		}
		
		System.gc();
	}
	
	
	// plays the sound with the given id (second argument is not used); a player that failed to
	// load, or the released splash player, is null and plays nothing
	synchronized void play(int sound, int times) {
		
		// splash sound (intro)
		if (sound == 1 && splashPlayer != null) {
			try { splashPlayer.start(); } catch (MediaException e) {}
		}
		// winner
		else if (sound == 2 && winnerPlayer != null) {
			try { winnerPlayer.start(); } catch (MediaException e) {}
		}
		// loser
		else if (sound == 3 && loserPlayer != null) {
			try { loserPlayer.start(); } catch (MediaException e) {}			
		}
		// winner3
		else if (sound == 4 && winnerAllPlayer != null) {
			try { winnerAllPlayer.start(); } catch (MediaException e) {}		
		}
		// shooting sound
		else if (sound == 5 && shotPlayer != null) {
			// Stopped and rewound, so a new shot plays the effect from its start.
			try { shotPlayer.stop(); shotPlayer.setMediaTime(0); shotPlayer.start(); } catch (MediaException e) {}		
		}
		// reload sound
		else if (sound == 6 && reloadPlayer != null) {
			try { reloadPlayer.stop(); reloadPlayer.setMediaTime(0); reloadPlayer.start(); } catch (MediaException e) {}					
		}
	}
}
