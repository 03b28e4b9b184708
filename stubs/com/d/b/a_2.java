// Stands in for the obfuscated Tape QueueFile; hands on to com.squareup.tape.QueueFile (tape 1.2.3).
package com.d.b;

import com.squareup.tape.QueueFile;

import java.io.File;
import java.io.IOException;

public class a_2 {
    private final QueueFile queue;

    public a_2(File file) throws IOException {
        queue = new QueueFile(file);
    }

    public void add(byte[] data) throws IOException {
        queue.add(data);
    }

    public byte[] b() throws IOException {
        return queue.peek();
    }

    public void c() throws IOException {
        queue.remove();
    }

    public void d() throws IOException {
        queue.clear();
    }

    public void e() throws IOException {
        queue.close();
    }
}
