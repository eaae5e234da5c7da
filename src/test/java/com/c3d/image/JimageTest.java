/*
 * Checks the fixed-point pixel code conversions and their saturation, the packing of dark pixels
 * into RGB ints, and the reading and writing of picture files. The asserts trace the scales: 1.0
 * is 2048 in s codes and 128 in b codes, and a u code is the b code plus 128, so 192 is 0.5.
 */
package com.c3d.image;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import static com.c3d.image.Pictures.*;
import static org.junit.Assert.*;

public class JimageTest {

    @Test
    public void pixelCodesConvertAndSaturate() {
        assertEquals(0.5f, Jimage.spixelTofpixel(1024), 0f);
        assertEquals(-0.5f, Jimage.spixelTofpixel(0xFFFF & -1024), 0f);
        assertEquals(1024, Jimage.fpixelTospixel(0.5f));
        // 1.34 times 2048 is 2744.3, giving 2744; fpixelTospixel caps only at Short.MAX_VALUE,
        // while ssaturate below caps at 2047.
        assertEquals(2744, Jimage.fpixelTospixel(1.34f)); // kernels above 1.0 pass
        assertEquals(Short.MAX_VALUE, Jimage.fpixelTospixel(100f));
        assertEquals(0.5f, Jimage.upixelTofpixel(192), 0f);
        assertEquals(1024, Jimage.upixelTospixel(192));
        assertEquals(64, Jimage.upixelTobpixel(192));
        assertEquals(192, Jimage.spixelToupixel(1024));
        assertEquals(64, Jimage.spixelToupixel(0xFFFF & -1024));
        // 3000 / 16 + 128 is 315, which is clamped to 255.
        assertEquals(255, Jimage.spixelToupixel(3000));
        assertEquals(-64, Jimage.spixelTobpixel((short) -1024));
        // -4000 / 16 is -250, which is clamped to -128.
        assertEquals(-128, Jimage.spixelTobpixel((short) -4000));
        assertEquals(-1024, Jimage.bpixelTospixel((short) -64));
        assertEquals(-0.5f, Jimage.bpixelTofpixel((byte) -64), 0f);
        assertEquals(64, Jimage.bpixelToupixel((byte) -64));
        assertEquals(-64, Jimage.fpixelTobpixel(-0.5f));
        assertEquals(127, Jimage.fpixelTobpixel(1.5f));
        assertEquals(255, Jimage.fpixelToupixel(1f));
        assertEquals(0, Jimage.fpixelToupixel(-2f));
        assertEquals(1f, Jimage.fsaturate(1.5f), 0f);
        assertEquals(-1f, Jimage.fsaturate(-1.5f), 0f);
        assertEquals(2047, Jimage.ssaturate(5000f));
        assertEquals(-2048, Jimage.ssaturate(-5000f));
        assertEquals(127, Jimage.bsaturate(300f));
        assertEquals(-128, Jimage.bsaturate(-300f));
    }

    @Test
    public void darkPixelsPackAsRgb() {
        ShortImage s = new ShortImage(new short[][]{{-1024}, {-2048}, {0}}, 1, 1);
        // Packed as 0xAARRGGBB, -1024 and -64 both give red 64, -2048 and -128 give green 0, and 0
        // gives blue 128.
        assertEquals(0xFF400080, s.rgbpixel(0, 0));
        ByteImage b = new ByteImage(new byte[][]{{-64}, {-128}, {0}}, 1, 1);
        assertEquals(0xFF400080, b.rgbpixel(0, 0));
        FloatImage f = new FloatImage(new float[][]{{-0.5f}}, 1, 1);
        // A one-plane float picture repeats its value in all three channels, so -0.5 gives 64 in
        // each.
        assertEquals(0xFF404040, f.rgbpixel(0, 0));
    }

    @Test
    public void jpegFileRoundTrip() throws IOException {
        File png = File.createTempFile("pic", ".png"), jpg = File.createTempFile("pic", ".jpg");
        FloatImage pic = floats(16, 12, 3);
        BufferedImage bi = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 12; y++)
                bi.setRGB(x, y, pic.rgbpixel(x, y));
        ImageIO.write(bi, "png", png);

        Jimage read = new FloatImage(3);
        read.getImage(png.getPath());
        // PNG keeps every 8-bit sample, so reading it back must match exactly; the JPEG written at
        // quality 95 below needs 0.06.
        assertNear(pic, read, 0);
        read.putJPEGImage(jpg.getPath(), 95);
        Jimage again = new ShortImage(3);
        again.getImage(jpg.getPath());
        assertNear(pic, again, 0.06);
        Jimage grey = new ByteImage(1);
        grey.getImage(jpg.getPath());
        // A one-plane image that reads a colour file is checked against the mean of the three
        // planes.
        assertEquals((pic.fpixel(3, 4, 0) + pic.fpixel(3, 4, 1) + pic.fpixel(3, 4, 2)) / 3, grey.fpixel(3, 4, 0), 0.06);
        png.delete();
        jpg.delete();
    }

    @Test(expected = IOException.class)
    public void unreadableFileThrows() throws IOException {
        File text = File.createTempFile("not", ".jpg");
        text.deleteOnExit();
        try (FileWriter w = new FileWriter(text)) {
            w.write("not a picture");
        }
        // A text file named .jpg must make getImage throw IOException.
        new FloatImage(3).getImage(text.getPath());
    }
}
