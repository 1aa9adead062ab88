package com.example.neweducation.config;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.TextView;

import com.example.g.SoundMeter;
import com.example.neweducation.R;

/**
 * 简单的声音播放控制
 */
public class VoiceUtil {

    Context context;
    SoundMeter sound = new SoundMeter();
    boolean isplay;
    TextView show;
    Integer[] in = {R.mipmap.play1, R.mipmap.play2, R.mipmap.play3};
    int i;
    /** Counts the plays; a polling thread runs only while its play is the latest. */
    volatile int plays;
    /**
     * Built with the constructing thread's looper, so it must be made on a looper thread, normally
     * the UI thread, since it changes views. Message 0 cycles the frames 0→1→2→0, and message 1
     * shows the last frame and resets the index.
     */
    Handler han = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    show.setBackgroundResource(in[i]);
                    if (i == 2)
                        i = 0;
                    else
                        i++;
                    break;
                case 1:
                    show.setBackgroundResource(in[in.length - 1]);
                    i = 0;
                    break;
            }
            return false;
        }
    });

    public VoiceUtil(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        sound.setOnComple(new SoundMeter.OnComple() {
            @Override
            public void onCompletion() {
                // Clearing the flag ends the animation thread at its next 500 ms tick, which then
                // restores the resting icon.
                isplay = false;
            }
        });
    }

    /**
     * 播放
     * @param voicepay 操作图标控件
     * @param url 播放地址
     */
    public void play(TextView voicepay, String url) {
        playPic(voicepay);
        sound.playMusic(url, context);
    }

    private void playPic(TextView view) {
        isplay = true;
        i = 0;
        // The previously animated view is returned to its resting frame before the new view takes
        // over.
        if (show != null) {
            show.setBackgroundResource(in[in.length - 1]);
        }
        show = view;
        final int play = ++plays;
        // Each play starts a new polling thread that sends one frame update every 500 ms until
        // isplay turns false or a later play starts its own thread.
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    SystemClock.sleep(500);
                    if (play != plays) {
                        break;
                    } else if (isplay) {
                        han.sendEmptyMessage(0);
                    } else {
                        han.sendEmptyMessage(1);
                        break;
                    }
                }
            }
        }.start();
    }

    /**
     * 停止
     */
    public void stopP() {
        isplay = false;
        sound.stopMusic();
    }
}
