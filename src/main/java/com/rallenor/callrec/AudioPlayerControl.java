package com.rallenor.callrec;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.MediaController;

import java.io.File;

class AudioPlayerControl implements MediaController.MediaPlayerControl {
    public MediaPlayer player = null;
    private String path = null;

    public AudioPlayerControl(String filePath, CallPlayerFragment listener) {
        try {
            Log.i("CallRecorder", "AudioPlayerControl constructed with path " + filePath);
            this.path = filePath;
            this.player = new MediaPlayer();
            this.player.setDataSource(this.resolvePath(filePath));
            this.player.setOnPreparedListener(listener);
            this.player.setOnInfoListener(listener);
            this.player.setOnErrorListener(listener);
            this.player.setOnCompletionListener(listener);
            if(SettingsStore.getInstance().isPlaybackSpeaker()) {
                this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                this.player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }

            this.player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            this.player.release();
            throw new IllegalStateException(e);
        }

    }

    private String resolvePath(String filePath) {
        File file = new File(filePath);
        return !file.exists() && filePath.contains("--0--.")?filePath.replace("--0--.", "--2--."):filePath;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public int getCurrentPosition() {
        return this.player != null?this.player.getCurrentPosition():0;
    }

    @Override
    public int getDuration() {
        return this.player != null?this.player.getDuration():0;
    }

    @Override
    public boolean isPlaying() {
        return this.player != null?this.player.isPlaying():false;
    }

    @Override
    public void pause() {
        if(this.player != null) {
            this.player.pause();
        }

    }

    @Override
    public void seekTo(int pos) {
        if(this.player != null) {
            this.player.seekTo(pos);
        }

    }

    @Override
    public void start() {
        if(this.player != null) {
            this.player.start();
        }

    }

    public void release() {
        if(this.player != null) {
            this.player.stop();
            this.player.reset();
            this.player.release();
            this.player = null;
        }

    }
}
