/*
 * Builds small deterministic test pictures from byte codes, makes short images by copying pixel by
 * pixel, and compares two images pixel by pixel within a tolerance. The float and byte pictures
 * start from the same codes.
 */
package com.c3d.image;

import static org.junit.Assert.assertEquals;

/** Small pictures the tests make, and their comparison. */
class Pictures {
    static final float STEP = 1f / 128; // one b code

    // b codes of a smooth picture within -0.4..0.4
    static byte[][] codes(int w, int h, int planes) {
        byte[][] d = new byte[planes][w * h];
        for (int z = 0; z < planes; z++)
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    d[z][y * w + x] = (byte) (-48 + 40 * x / w + 30 * y / h + 12 * z + (x * y % 3) * 4);
        return d;
    }

    static FloatImage floats(int w, int h, int planes) {
        return new FloatImage(codes(w, h, planes), w, h);
    }

    static ShortImage shorts(int w, int h, int planes) {
        return (ShortImage) copy(floats(w, h, planes), new ShortImage(planes));
    }

    static ByteImage bytes(int w, int h, int planes) {
        return new ByteImage(codes(w, h, planes), w, h);
    }

    // the pixels of src in an image like blank
    static Jimage copy(Jimage src, Jimage blank) {
        // Sizing blank first lets setPixel store each float in blank's own pixel type.
        blank.setDimensions(src.width, src.height);
        for (int z = 0; z < src.planes; z++)
            for (int y = 0; y < src.height; y++)
                for (int x = 0; x < src.width; x++)
                    blank.setPixel(x, y, z, src.fpixel(x, y, z));
        return blank;
    }

    static void assertNear(Jimage expected, Jimage actual, double tolerance) {
        // Shape is checked first, so mismatched sizes fail with a named field before any pixel is
        // read.
        assertEquals("width", expected.width, actual.width);
        assertEquals("height", expected.height, actual.height);
        assertEquals("planes", expected.planes, actual.planes);
        for (int z = 0; z < expected.planes; z++)
            for (int y = 0; y < expected.height; y++)
                for (int x = 0; x < expected.width; x++)
                    assertEquals("pixel " + x + "," + y + "," + z, expected.fpixel(x, y, z), actual.fpixel(x, y, z), tolerance);
    }
}
