package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.util.Logger;
import com.norsavio.client.R;

import java.io.File;

/**
 * The streaming player. StreamDownloadHelper fetches the chapter from its play URL in parts into
 * a local file, starting at four bytes a millisecond into it; once the parts are all in, the file
 * is played. It keeps the player screen's times, progress bar and buttons up to date and
 * broadcasts bufferupdate while downloading and palyedcomplete at the chapter's end.
 */
public class DownloadListener implements MediaPlayer.OnCompletionListener, Runnable {
    private final ListeningBookActivity activity;
    private final TextView startView;
    private final TextView endView;
    private final SeekBar seekBar;
    private final TextView durationView;
    private final Button playButton;
    private final Button nextButton;
    private final Button prevButton;
    private final Handler handler = new Handler();
    private MediaPlayer player;
    private long totalBytes;
    /**
     * Where in the chapter the downloaded file starts, in milliseconds.
     */
    private int offset;
    /**
     * Length of the chapter in milliseconds, known once playing; 0 before.
     */
    public long duration;

    public DownloadListener(ListeningBookActivity activity, TextView startView, TextView endView,
            SeekBar seekBar, TextView durationView, Button playButton, Button nextButton,
            Button prevButton) {
        this.activity = activity;
        this.startView = startView;
        this.endView = endView;
        this.seekBar = seekBar;
        this.durationView = durationView;
        this.playButton = playButton;
        this.nextButton = nextButton;
        this.prevButton = prevButton;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Downloads the chapter at url from offset milliseconds on and plays it.
     */
    public void play(String url, int offset, ChapterItem chapter) {
        reset();
        this.offset = offset;
        if (chapter != null) {
            nextButton.setEnabled(chapter.getNextChapterId() != null);
            prevButton.setEnabled(chapter.getPrevChapterId() != null);
        }
        StreamDownloadHelper helper = StreamDownloadHelper.getInstance(this);
        helper.deleteDownloadFile();
        helper.startDownload(url, offset);
    }

    public void onNetworkStateChanged(boolean connected) {
        if (!connected) {
            Toast.makeText(activity, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
    }

    public void onTotalSize(long size) {
        totalBytes = size;
    }

    public void onProgress(long downloaded) {
        TimeFormatter.bufferPercent = totalBytes > 0 ? (int) (downloaded * 100 / totalBytes) : 0;
        durationView.setText(TimeFormatter.bufferPercent + "%");
        activity.sendBroadcast(new Intent("com.norsavio.client.listeningbook.bufferupdate"));
    }

    /**
     * The whole chapter is downloaded: it is played.
     */
    public void onComplete() {
        File file = StreamDownloadHelper.getInstance(this).getDownloadFile();
        if (file == null) {
            onError(4);
            return;
        }
        TimeFormatter.bufferPercent = 100;
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            duration = offset + player.getDuration();
            AudioFocusHelper.getInstance(activity).requestFocus();
            player.start();
            playButton.setEnabled(true);
            seekBar.setEnabled(true);
            activity.cancelLoading();
            run();
        } catch (Exception e) {
            Logger.warn("ListeningBook", "DownloadListener cannot play " + file + ": " + e);
            onError(4);
        }
    }

    /**
     * 1 and 6: no network; 3: under 10 MB free; 4: the downloaded file cannot be written or played.
     */
    public void onError(int code) {
        activity.cancelLoading();
        int message;
        if (code == 3) {
            message = R.string.download_notenough_space;
        } else if (code == 4) {
            message = R.string.format_error;
        } else {
            message = R.string.network_error_hint;
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the position; repeats twice a second while a file is loaded.
     */
    @Override
    public void run() {
        if (player == null) {
            return;
        }
        long position = getCurrentPosition();
        startView.setText(TimeFormatter.formatTime(activity, position / 1000L));
        endView.setText(TimeFormatter.formatTime(activity, duration / 1000L));
        if (duration > 0L) {
            seekBar.setProgress((int) (1000L * position / duration));
        }
        playButton.setBackgroundResource(isPlaying() ? R.drawable.listenbook_pause : R.drawable.listenbook_play);
        handler.postDelayed(this, 500L);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(this);
        activity.sendBroadcast(new Intent("com.norsavio.client.listeningbook.palyedcomplete"));
    }

    public long getCurrentPosition() {
        return player == null ? offset : offset + player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void togglePause() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            playButton.setBackgroundResource(R.drawable.listenbook_play);
        }
    }

    public void resume() {
        if (player != null && !player.isPlaying()) {
            AudioFocusHelper.getInstance(activity).requestFocus();
            player.start();
            run();
        }
    }

    /**
     * Stops playing and downloading; play starts again.
     */
    public void reset() {
        handler.removeCallbacks(this);
        StreamDownloadHelper.getInstance(this).stopDownload(31);
        release();
        duration = 0L;
        totalBytes = 0L;
    }

    public void stop() {
        handler.removeCallbacks(this);
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void destroy() {
        reset();
        StreamDownloadHelper.getInstance(this).deleteDownloadFile();
    }
}
