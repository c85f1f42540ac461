/*
 * Application object holding the process-wide app mode, the data manager and the panic alarm
 * player. onCreate reads the mode from shared preferences, and every setMode writes it back. When
 * panic mode is entered, the current music volume is saved, and stopAlarm restores it after
 * soundAlarm has forced the volume to maximum. A static context, set in onCreate, gives code with
 * no context of its own access to the application.
 */
package com.motorola.bodyguard.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.motorola.bodyguard.R;

public class BodyguardApp extends Application {
    private AppMode mAppMode = AppMode.SAFE_MODE;
    private DataManager mDataManager;
    private static final String MUSIC_SERVICE_ACTION = "com.android.music.musicservicecommand";
    private boolean mIsAlarmOn;
    private SharedPreferences mPref;
    private MediaPlayer mMediaPlayer;
    private static Context sContext;

    /**
     * The mode is stored by ordinal, so reordering or inserting constants changes what saved
     * values mean.
     */
    public enum AppMode {
        PANIC_MODE,
        FOLLOW_ME_MODE,
        CALL_ME_MODE,
        MEET_ME_MODE,
        AUTOMATIC_MODE,
        SAFE_MODE,
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sContext = this;
        mIsAlarmOn = false;
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored value SAFE_MODE is used. A stored int outside the enum's range makes
        // values()[...] throw ArrayIndexOutOfBoundsException during startup.
        mAppMode = AppMode.values()[mPref.getInt(getResources().getString(R.string.app_mode),
                AppMode.SAFE_MODE.ordinal())];
        mDataManager = DataManager.getInstance(this);
        mDataManager.init();
    }

    public void setMode(AppMode mode) {
        mAppMode = mode;

        final SharedPreferences.Editor ed = mPref.edit();
        ed.putInt(getResources().getString(R.string.app_mode), mAppMode.ordinal());
        // The volume is captured only on entering panic mode, which happens before soundAlarm can
        // raise it.
        if (mAppMode == AppMode.PANIC_MODE) {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            ed.putInt(getString(R.string.previous_media_volume), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // commit writes synchronously, so the mode is on disk before setMode returns.
        ed.commit();
    }

    public AppMode getMode() {
        return mAppMode;
    }

    public boolean isInPanicMode() {
        return mAppMode.equals(AppMode.PANIC_MODE);
    }

    /**
     * mIsAlarmOn decides the direction, and it only tracks the player held by this object.
     */
    public void toggleAlarm() {
        if (mIsAlarmOn)
            stopAlarm();
        else
            soundAlarm();
    }

    private void soundAlarm() {
        // This guard keeps a second player from being created while one is already playing.
        if (mIsAlarmOn) return;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean isPlaying = am.isMusicActive();
        if (isPlaying) {
            // Asks the stock music service, through its command broadcast, to pause playback
            // before the alarm takes over the music stream.
            Intent i = new Intent(MUSIC_SERVICE_ACTION);
            i.putExtra("command", "pause");
            sendBroadcast(i);
        }
        // A flags value of 0 changes the volume without showing volume UI or playing a feedback
        // sound.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.panic_3_15sec);
        mMediaPlayer.start();
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mMediaPlayer.setLooping(true);
        mIsAlarmOn = true;
    }

    public void stopAlarm() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Restores the volume saved by setMode, or 0 if none was saved. This step runs even when
        // no alarm is playing.
        am.setStreamVolume(AudioManager.STREAM_MUSIC,
                mPref.getInt(getString(R.string.previous_media_volume), 0),
                0);

        if (mIsAlarmOn) {
            // release frees the player, and the next soundAlarm creates a new one.
            mMediaPlayer.release();
            mIsAlarmOn = false;

            boolean isPlaying = am.isMusicActive();
            if (isPlaying) {
            }
        }
    }

    public boolean isAlarmOn() {
        return mIsAlarmOn;
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return sContext;
    }

    public DataManager getDataManager() {
        return mDataManager;
    }
}
