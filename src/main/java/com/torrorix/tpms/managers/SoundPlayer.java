/*
 * Plays one short raw sound resource at a time through a single MediaPlayer kept on a singleton.
 * Each play call first stops and releases the current player, then creates a new one for the given
 * resource. playDing finds a raw resource by its name at runtime and passes the resulting id to
 * the same path. The other controls act on whatever player is current at the time they are called.
 */
package com.torrorix.tpms.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.torrorix.tpms.tools.ContextVal;

public class SoundPlayer {
    private static volatile SoundPlayer singleton;
    /**
     * This is null before the first play, after stop, and after a play whose creation failed.
     */
    private MediaPlayer mediaPlayer;

    public static SoundPlayer getInstance() {
        if (SoundPlayer.singleton == null) {
            synchronized (SoundPlayer.class) {
                if (SoundPlayer.singleton == null) {
                    SoundPlayer.singleton = new SoundPlayer();
                }
            }
        }

        return SoundPlayer.singleton;
    }

    public SoundPlayer() {

    }

    public void playWithResId(int resId) {
        // Releasing the old player first means a new sound cuts off the one that is playing
        // instead of overlapping it.
        this.stop();
        try {
            // MediaPlayer.create returns an already prepared player, so start can follow directly;
            // if create returns null, the next call throws, the catch takes it, and mediaPlayer
            // stays null.
            mediaPlayer = MediaPlayer.create(ContextVal.getContext(), resId);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (Exception e) {
            // The failure is not logged or rethrown, so a sound that cannot play fails silently.
            e.getLocalizedMessage();
        }
    }

    public void playDing() {
        Context context = ContextVal.getContext();
        // getIdentifier returns 0 when no raw resource has that name; creating a player then
        // fails, and playWithResId swallows the error.
        int resID = context.getResources().getIdentifier("scan_code_sound", "raw", context.getPackageName());
        this.playWithResId(resID);
    }

    /**
     * After release the player is discarded, so pause, resume and seekTo do nothing until the next
     * play.
     */
    public void stop() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * Does the same as stop.
     */
    public void releaseAndStop() {
        this.stop();
    }

    public void seekTo(int ms) {
        if (this.mediaPlayer != null) {
            mediaPlayer.seekTo(ms);
        }
    }

    public boolean getIsPlaying() {
        boolean value = false;
        if (this.mediaPlayer != null) {
            value = this.mediaPlayer.isPlaying();
        }
        return value;
    }

    public void pause() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
    }

    public void resume() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.start();
        }
    }
}
