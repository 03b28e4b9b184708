// Stands in for the uraroji LAME encoder wrapper; hands on to jump3r 1.0.5 (pure Java LAME).
package com.uraroji.garage.android.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class Encoder {
    private final LameEncoder lame;
    private final int channels;

    Encoder(int inSampleRate, int channels, int bitRate) {
        this.channels = channels;
        AudioFormat format = new AudioFormat(inSampleRate, 16, channels, true, false);
        lame = new LameEncoder(format, bitRate > 0 ? bitRate : LameEncoder.BITRATE_AUTO,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * 2 * channels];
        for (int i = 0, p = 0; i < samples; i++) {
            p = put(pcm, p, left[i]);
            if (channels == 2) p = put(pcm, p, right[i]);
        }
        int written = 0;
        int chunk = lame.getPCMBufferSize();
        for (int off = 0; off < pcm.length; off += chunk) {
            byte[] out = new byte[lame.getMP3BufferSize()];
            int n = lame.encodeBuffer(pcm, off, Math.min(chunk, pcm.length - off), out);
            if (n < 0) return n;
            System.arraycopy(out, 0, mp3buf, written, n);
            written += n;
        }
        return written;
    }

    private static int put(byte[] pcm, int p, short sample) {
        pcm[p] = (byte) sample;
        pcm[p + 1] = (byte) (sample >> 8);
        return p + 2;
    }

    public int flush(byte[] mp3buf) {
        return lame.encodeFinish(mp3buf);
    }

    public void close() {
        lame.close();
    }

    public static class Builder {
        private final int inSampleRate;
        private final int channels;
        private final int bitRate;

        public Builder(int inSampleRate, int channels, int outSampleRate, int bitRate) {
            this.inSampleRate = inSampleRate;
            this.channels = channels;
            this.bitRate = bitRate;
        }

        public Encoder create() {
            return new Encoder(inSampleRate, channels, bitRate);
        }
    }
}
