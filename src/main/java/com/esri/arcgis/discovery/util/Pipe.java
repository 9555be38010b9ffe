package com.esri.arcgis.discovery.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A thread that copies an input stream to an output stream until the input ends.
 */
public class Pipe extends Thread {
    private final InputStream in;
    private final OutputStream out;

    public Pipe(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /**
     * Flushes after every chunk so output reaches the target as it arrives; an IOException ends
     * the copy quietly, and the output stream is never closed here.
     */
    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                out.flush();
            }
        } catch (IOException e) {
            // the stream ended with the process
        }
    }
}
