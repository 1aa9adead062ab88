package com.example.g;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Sound playback: one recording at a time, from a file path or an address.
 */
public class SoundMeter {
	private MediaPlayer player;
	private OnComple onComple;

	public interface OnComple {
		void onCompletion();
	}

	public void setOnComple(OnComple onComple) {
		this.onComple = onComple;
	}

	/** Plays url once it has loaded, stopping what played before; the end or a failure is reported to OnComple. */
	public void playMusic(String url, Context context) {
		stopMusic();
		final MediaPlayer p = new MediaPlayer();
		player = p;
		MediaPlayer.OnCompletionListener done = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (player == p) {
					stopMusic();
				}
				if (onComple != null) {
					onComple.onCompletion();
				}
			}
		};
		p.setOnCompletionListener(done);
		p.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			p.setDataSource(url);
			p.prepareAsync();
		} catch (Exception e) {
			done.onCompletion(p);
		}
	}

	/** Stops and releases the playing sound, if any. */
	public void stopMusic() {
		if (player != null) {
			MediaPlayer p = player;
			player = null;
			p.release();
		}
	}
}
