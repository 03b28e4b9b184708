package com.rallenor.callrec;

public class AudioBuffer {
    public short[] samples;
    public int length;
}
