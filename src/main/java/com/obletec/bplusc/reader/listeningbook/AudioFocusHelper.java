/*
 * Keeps one process-wide helper that requests and abandons audio focus for the music stream and
 * turns each focus change into a broadcast. Players call requestFocus before they start and
 * abandonFocus to give focus back. Between those calls the system calls onAudioFocusChange, which
 * picks one of two action strings.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Holds the music stream's audio focus for the players and broadcasts its loss and return, which
 * the player screen pauses and resumes on.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private static AudioFocusHelper instance;

    private final Context context;
    private final AudioManager audioManager;

    private AudioFocusHelper(Context context) {
        // The instance is static and outlives any one screen, so it holds the application context;
        // holding the caller would keep that activity from being collected.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Synchronized so two threads cannot each create an instance. Only the first caller's context
     * is used; context arguments on later calls are ignored.
     */
    public static synchronized AudioFocusHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AudioFocusHelper(context);
        }
        return instance;
    }

    public void requestFocus() {
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only AUDIOFOCUS_GAIN counts as a return; every other code, including transient losses
        // and ducking, sends the loss action.
        String action = focusChange == AudioManager.AUDIOFOCUS_GAIN
                ? "com.norsavio.client.linsteningbook.audiofocusManager.getfocus"
                : "com.norsavio.client.linsteningbook.audiofocusManager.losefocus";
        context.sendBroadcast(new Intent(action));
    }
}
