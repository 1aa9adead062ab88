package com.example.g;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Records voice clips with the platform MediaRecorder and plays clips (files or URLs) with
 * MediaPlayer. One recording and one playback at a time.
 */
public class SoundMeter {
	/** Told when a playback ends, by completion or by an error. */
	public interface OnComple {
		void onCompletion();
	}

	/** Recordings shorter than this are too short. */
	private static final long MIN_LENGTH = 1000;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private int encoder = MediaRecorder.AudioEncoder.AMR_NB;
	private long startedAt;
	private OnComple onComple;

	/** A MediaRecorder.AudioEncoder value; AAC goes into an MPEG-4 file, others into 3GPP. */
	public void setAudioEncoder(int encoder) {
		this.encoder = encoder;
	}

	/**
	 * Starts recording from the microphone into the file name in dir (null: the "luyin" folder on
	 * the external storage). Throws when the microphone or the file cannot be opened.
	 */
	public void start(String name, String dir) throws IOException {
		File folder = new File(dir != null ? dir : Environment.getExternalStorageDirectory() + "/luyin/");
		folder.mkdirs();
		setIssto();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(encoder == MediaRecorder.AudioEncoder.AAC
				? MediaRecorder.OutputFormat.MPEG_4 : MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(encoder);
		recorder.setOutputFile(new File(folder, name).getPath());
		recorder.prepare();
		recorder.start();
		startedAt = SystemClock.elapsedRealtime();
	}

	/** Ends the recording; false when there was none or it was too short to keep. */
	public boolean stop() {
		if (recorder == null) return false;
		boolean kept = SystemClock.elapsedRealtime() - startedAt >= MIN_LENGTH;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			kept = false; // stopped before any sound was written
		}
		setIssto();
		return kept;
	}

	/** Drops the recorder without judging the recording (after a failed start). */
	public void setIssto() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	/** The loudness since the last call, about 0 (silence) to 12 (loudest); 0 when not recording. */
	public double getAmplitude() {
		return recorder == null ? 0 : recorder.getMaxAmplitude() / 2700.0;
	}

	/**
	 * Reads the length of the clip at path and shows it in time as whole seconds (e.g. 3"); bar
	 * grows with the length, from 70dp up to 200dp at one minute.
	 */
	public void getMaxTime(String path, final TextView time, final LinearLayout bar, final Activity activity) {
		final MediaPlayer mp = new MediaPlayer();
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				int seconds = Math.max(1, Math.round(p.getDuration() / 1000f));
				p.release();
				time.setText(seconds + "\"");
				ViewGroup.LayoutParams lp = bar.getLayoutParams();
				if (lp != null) {
					lp.width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							70 + 130 * Math.min(seconds, 60) / 60f, activity.getResources().getDisplayMetrics()));
					bar.setLayoutParams(lp);
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				p.release();
				return true;
			}
		});
		try {
			mp.setDataSource(path);
			mp.prepareAsync();
		} catch (IOException | RuntimeException e) {
			mp.release();
		}
	}

	/** Plays the clip at url (a file path or an http URL), stopping the one playing. */
	public void playMusic(String url, Context context) {
		stopMusic();
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				p.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				ended(p);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				ended(p);
				return true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			ended(player);
		}
	}

	/** Stops and drops the playback, if any. */
	public void stopMusic() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void setOnComple(OnComple onComple) {
		this.onComple = onComple;
	}

	private void ended(MediaPlayer p) {
		p.release();
		if (player == p) player = null;
		if (onComple != null) onComple.onCompletion();
	}
}
