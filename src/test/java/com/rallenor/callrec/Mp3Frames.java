package com.rallenor.callrec;

/** Test helper: walks the MPEG audio Layer III frames of an MP3 file. */
class Mp3Frames {
    private static final int[] BITRATE_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATE_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[][] RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

    /** The number of frames at the sample rate, or 0 unless the whole file is frames of that rate. */
    static int count(byte[] mp3, int sampleRate) {
        int pos = 0, frames = 0;
        if (mp3.length > 10 && mp3[0] == 'I' && mp3[1] == 'D' && mp3[2] == '3') {
            pos = 10 + ((mp3[6] & 0x7f) << 21 | (mp3[7] & 0x7f) << 14 | (mp3[8] & 0x7f) << 7 | (mp3[9] & 0x7f));
        }
        while (pos + 4 <= mp3.length) {
            int b1 = mp3[pos + 1] & 0xff, b2 = mp3[pos + 2] & 0xff;
            int version = (b1 >> 3) & 3;
            if ((mp3[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || ((b1 >> 1) & 3) != 1 || version == 1) return 0;
            int bitrate = (version == 3 ? BITRATE_V1 : BITRATE_V2)[(b2 >> 4) & 15];
            if (bitrate == 0 || ((b2 >> 2) & 3) == 3 || RATES[version][(b2 >> 2) & 3] != sampleRate) return 0;
            pos += (version == 3 ? 144000 : 72000) * bitrate / sampleRate + ((b2 >> 1) & 1);
            frames++;
        }
        return pos == mp3.length ? frames : 0;
    }
}
