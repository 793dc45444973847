package io.mpos.specs.helper;

import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Cuts the received byte stream into {@link IsoBlockFrame}s: data may come in pieces, and one delivery may hold
 * several frames. A frame whose epilogue (LRC) does not match is dropped and reported.
 */
public class IsoBlockFrameReader {

    private static final int PROLOGUE_LENGTH = 3;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final Deque<IsoBlockFrame> frames = new ArrayDeque<>();

    /**
     * @throws IllegalStateException if a frame had a wrong epilogue; the frames before and after it are kept
     */
    public synchronized void process(byte[] data) {
        buffer.writeBytes(data);
        byte[] bytes = buffer.toByteArray();
        int pos = 0;
        String error = null;
        while (bytes.length - pos >= PROLOGUE_LENGTH + 1) {
            int length = bytes[pos + 2] & 0xFF;
            int end = pos + PROLOGUE_LENGTH + length;
            if (bytes.length < end + 1) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(bytes, pos, end + 1);
            if (IsoBlockFrame.lrc(frame, frame.length - 1) == frame[frame.length - 1]) {
                frames.add(new IsoBlockFrame(frame[0], frame[1], Arrays.copyOfRange(frame, PROLOGUE_LENGTH, frame.length - 1)));
            } else {
                error = "Wrong epilogue in frame " + ByteHelper.toHexString(frame);
            }
            pos = end + 1;
        }
        buffer.reset();
        buffer.write(bytes, pos, bytes.length - pos);
        if (error != null) {
            throw new IllegalStateException(error);
        }
    }

    public synchronized boolean hasCompleteFrame() {
        return !frames.isEmpty();
    }

    public synchronized IsoBlockFrame getNextFrame() {
        return frames.poll();
    }
}
