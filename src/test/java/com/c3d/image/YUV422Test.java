/*
 * Writes two 8x6 frames through YUV422Sink into memory and reads them back in order with
 * YUV422Source, each within 0.05.
 */
package com.c3d.image;

import org.junit.Test;

import java.io.*;

import static com.c3d.image.Pictures.*;
import static org.junit.Assert.*;

public class YUV422Test {

    @Test
    public void framesRoundTripThroughAStream() throws IOException {
        ShortImage first = shorts(8, 6, 3), second = (ShortImage) first.times(-0.5);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        YUV422Sink sink = new YUV422Sink(new DataOutputStream(bytes), 8, 6);
        sink.writeImage(first);
        sink.writeImage(second);
        // Four bytes occur once for the stream, then each frame adds 48 bytes plus 24 more.
        assertEquals(4 + 2 * (8 * 6 + 2 * 4 * 3), bytes.size());

        YUV422Source source = new YUV422Source(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertNear(first, source.getImage(), 0.05);
        assertNear(second, source.getImage(), 0.05);
    }
}
