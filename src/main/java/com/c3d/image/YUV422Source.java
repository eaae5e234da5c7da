/*
 * Reads a planar YUV image from a DataInput and returns it as an RGB Jimage. The constructor reads
 * width and height as two signed shorts, so it must run before getImage. getImage reads a
 * full-size Y plane, then chroma at half width and height, scales the chroma up to full size,
 * joins it after Y and converts to RGB.
 */
package com.c3d.image;

import java.io.DataInput;
import java.io.IOException;

public class YUV422Source {
  private DataInput input;
  private int width;
  private int height;
  public YUV422Source(DataInput d) throws IOException {
    input = d;
    width = (int)input.readShort();
    height = (int)input.readShort();
  }
  public Jimage getImage() throws IOException {
    int hwidth = width / 2;
    int hheight = height / 2;
    byte[] ydata = new byte[width * height];
    short[] udata = new short[hwidth * hheight];
    short[] vdata = new short[hwidth * hheight];
    input.readFully(ydata);
    int i, j;
    // Each chroma row is stored as hwidth U bytes followed by hwidth V bytes. An odd width loses
    // its last column, because 5 / 2 gives an hwidth of 2.
    for (i = 0; i < hheight; i++) {
      int vert = i * hwidth;
      for (j = 0; j < hwidth; j++) {
        udata[vert + j] = Jimage.bpixelTospixel((short)input.readByte());
      }
      for (j = 0; j < hwidth; j++) {
        vdata[vert + j] = Jimage.bpixelTospixel((short)input.readByte());
      }
    }
    short[] sydata = new short[width * height];
    int vert;
    for (i = 0; i < height; i++) {
      vert = i * width;
      for (j = 0; j < width; j++) {
        sydata[j + vert] = Jimage.bpixelTospixel((short)ydata[j + vert]);
      }
    }
    short[][] ally = new short[1][1];
    ally[0] = sydata;
    Jimage Y = new IntelImage(ally, width, height, width, 0);
    ally = new short[2][1];
    ally[0] = udata;
    ally[1] = vdata;
    Jimage UV = new IntelImage(ally, hwidth, hheight, hwidth, 0);
    UV = UV.getScaledInstance(width, height);
    Jimage YUV = (Jimage)Y.concat(UV);
    return YUV.YUV2RGB();
  }
}
