/*
 * Replaces Robolectric's BluetoothSocket so that sockets act as a printer. Every write made
 * through any socket is copied into the static writes list. Each socket also keeps its own running
 * buffer, which is turned into one transcript line through the static printer when the socket
 * closes. DartSide clears writes and points printer at its emit before the activity starts.
 */
package com.brilevio.igarcom;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The Bluetooth printer: records each write to any socket and tells what a socket received when it
 * closes. Robolectric keeps no list of the sockets it makes.
 */
@Implements(BluetoothSocket.class)
public class PrinterSocket extends ShadowBluetoothSocket {
    /**
     * Shared by all sockets, one entry per write call, so the entry sizes show how the data was
     * chunked.
     */
    public static final List<byte[]> writes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Discards lines until DartSide replaces it.
     */
    public static Consumer<String> printer = line -> { };
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                // Single bytes go through the array path, so both records stay in step.
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // Copied, since the caller may reuse its buffer after write returns.
                writes.add(Arrays.copyOfRange(b, off, off + len));
                received.write(b, off, len);
            }
        };
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        if (received.size() > 0) {
            // ISO-8859-1 maps each byte to one char, and CR and LF are shown as \r and \n, so the
            // bytes fit on one transcript line.
            printer.accept("printer <- " + received.size() + " bytes: " + received.toString(StandardCharsets.ISO_8859_1).replace("\r", "\\r").replace("\n", "\\n"));
            // Reset, so a second close of the same socket prints nothing again.
            received.reset();
        }
        super.close();
    }
}
