/*
 * Enlarges a single-channel-driven image to twice its size by adding detail taken from matching
 * patches elsewhere in the same image. The constructor converts the input to YUV, derives a
 * filtered copy (datasrc) and records every 4x4 patch of plane 0 in a FractalIndex, keyed by the
 * means of its four 2x2 quadrants. doubleUp then walks each 2x2 block, asks the index for the best
 * patch, and adds that patch, scaled by a clamped contrast and rotated, onto a plainly scaled
 * copy.
 */
package com.c3d.image;

public class FractalEncoding {
  Jimage refsrc;
  Jimage datasrc;
  Jimage src;
  int width; //of src
  int height; //of src
  int bigpatch = 4;
  FractalIndex index;


  FractalEncoding() {
  }

  public Jimage getDoubleOf() {
    // Only plane 0 is refined in doubleUp; the result is converted back from YUV to RGB.
    Jimage res = doubleUp().YUV2RGB();
    return res;
  }


  Jimage doubleUp() {
    // With bigpatch 4 each 2x2 source block maps to a 4x4 target block, a scale of 2.
    int scalediv = bigpatch / 2;
    double[] k = {0.3, 0.4, 0.3};

    // target receives the output; simplescaled stays unchanged as the base that patch detail is
    // added to.
    Jimage target = src.getScaledInstance(width * scalediv, height * scalediv);
    Jimage simplescaled = src.getScaledInstance(width * scalediv, height * scalediv);


    byte[] pixels = new byte[4];
    float[][] block = new float[bigpatch][bigpatch];

    for (int z = 0; z < 1; z++) {
      // x and y step by 2, so target blocks at 2x and 2y sit 4 pixels apart and tile without
      // overlap, e.g. x 6 covers target columns 12 to 15.
      for (int x = refsrc.width - 2; x >= 0; x -= 2)
        for (int y = refsrc.height - 2; y >= 0; y -= 2) {
          // Corners go top-left, top-right, bottom-right, bottom-left, the same quadrant order the
          // constructor uses when indexing.
          pixels[0] = refsrc.bpixel(x, y, z);
          pixels[1] = refsrc.bpixel(x + 1, y, z);
          pixels[2] = refsrc.bpixel(x + 1, y + 1, z);
          pixels[3] = refsrc.bpixel(x, y + 1, z);
          float[] mapping = index.getBestMatch(pixels);

          // The match array gives plane in [0], patch origin in [1] and [2], quarter turns in [3]
          // and contrast in [5].
          int sx = (int) mapping[1];
          int sy = (int) mapping[2];
          int rotation = (int) mapping[3];
          byte sz = (byte) mapping[0];
          float contrast = mapping[5];
          // Contrast is clamped to [0.4, 0.8] before it scales the patch.
          if (contrast > .8)
            contrast = .8f;
          if (contrast < .4)
            contrast = .4f;

          float sum = 0;
          {
            int i, j;
            for (i = 0; i < bigpatch; i++) {
              for (j = 0; j < bigpatch; j++) {
                block[j][i] = (float) datasrc.fpixel(sx + i, sy + j, sz) * contrast;
                sum += block[j][i];
              }     // I need to rotate&contrast-up
            }
          }

          int tx = scalediv * x;
          int ty = scalediv * y;
          {

            for (int i = 0; i < rotation; i++)
              rotate(block);
            for (int i = 0; i < bigpatch; i++) {
              for (int j = 0; j < bigpatch; j++) {
                target.setPixel(tx + i, ty + j, z, Jimage.fsaturate(simplescaled.fpixel(tx + i, ty + j, z) + block[j][i]));
              }
            }
          }

        }
    }
    return target;
  }

  /**
   * Returns the index of the first largest value; ties keep the earlier index, and an empty array
   * throws when pixels[0] is read.
   */
  public static int findBigest(double[] pixels) {
    int Bigest = 0;
    double max = pixels[Bigest];
    for (int i = 1; i < pixels.length; i++)
      if (max < pixels[i]) {
        Bigest = i;
        max = pixels[i];
      }
    return Bigest;
  }


  /**
   * Turns a square block a quarter turn counter-clockwise in place via a copy, e.g. rows [a b][c
   * d] become [b d][a c].
   */
  void rotate(float[][] block) {
    int dim = block.length;
    float[][] temp = new float[dim][dim];
    for (int y = 0; y < dim; y++)
      for (int x = 0; x < dim; x++)
        temp[y][x] = block[x][dim - 1 - y];
    for (int y = 0; y < dim; y++)
      for (int x = 0; x < dim; x++)
        block[y][x] = temp[y][x];
  }


  public FractalEncoding(Jimage im) {
    im = im.RGB2YUV();
    src = im;
    refsrc = im;
    double[] dog = {-0.3, 0.8, -0.3};
    // The patches later added as detail are read from this filtered copy, not from src.
    datasrc = refsrc.convolve(dog);

    width = im.width;
    height = im.height;


    byte[] pixels = new byte[4];
    index = new FractalIndex();
    // Every 4x4 patch origin is indexed; the bounds stop one short of the last full patch.
    for (int x = 0; x < im.width - bigpatch; x++)
      for (int y = 0; y < im.height - bigpatch; y++) {
        for (int z = 0; z < 1; z++) {
          // Each entry is the mean of one 2x2 quadrant, summed as int then divided by four and
          // narrowed to byte.
          pixels[0] = (byte) ((im.bpixel(x, y, z) + im.bpixel(x + 1, y, z) + im.bpixel(x + 1, y + 1, z) + im.bpixel(x, y + 1, z)) / 4);
          pixels[1] = (byte) ((im.bpixel(x + 2, y, z) + im.bpixel(x + 3, y, z) + im.bpixel(x + 3, y + 1, z) + im.bpixel(x + 2, y + 1, z)) / 4);
          pixels[2] = (byte) ((im.bpixel(x + 2, y + 2, z) + im.bpixel(x + 3, y + 2, z) + im.bpixel(x + 3, y + 3, z) + im.bpixel(x + 2, y + 3, z)) / 4);
          pixels[3] = (byte) ((im.bpixel(x, y + 2, z) + im.bpixel(x + 1, y + 2, z) + im.bpixel(x + 1, y + 3, z) + im.bpixel(x, y + 3, z)) / 4);
          index.indexPatch(pixels, z, x, y);
        }
      }

  }
}
