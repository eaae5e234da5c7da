package com.c3d.image;

import java.io.DataOutput;
import java.io.IOException;

/**
 * output sink for recording images in subsampled YUV format:
 * a full resolution Y plane, then for each of the half height
 * rows a half width row of U followed by a half width row of V.
 */

public class YUV422Sink{
    private DataOutput f;
    private int width;
    private int height;


    public YUV422Sink(DataOutput d, int x, int y) throws IOException
    {f = d; f.writeShort(x); f.writeShort(y); width = x; height = y; };


    /**
     * Converts the RGB image to YUV and writes it as bytes,
     * with U and V scaled down to half width and half height.
     */
    public void writeImage(ShortImage s) throws IOException{
       Jimage yuv = s.RGB2YUV();
       ShortImage y =  (ShortImage) yuv.subscript(0);
       int halfwidth = width/2;
       int halfheight = height/2;

       ShortImage u =  (ShortImage) yuv.subscript(1);
              u =  (ShortImage) u.getScaledInstance(halfwidth,halfheight);
       ShortImage v =  (ShortImage) yuv.subscript(2);
              v = (ShortImage) v.getScaledInstance(halfwidth,halfheight);

       short[] ydata = y.data[0];
       short[] udata = u.data[0];
       short[] vdata = v.data[0];
       int i, j;
       for (i = 0; i<height; i++){
           for(j = 0; j<width; j++) {
               f.writeByte(Jimage.spixelTobpixel(ydata[i*width+j]));
           }
       }
       for(i = 0; i<halfheight; i++){
           for(j = 0; j<halfwidth; j++) {
               f.writeByte(Jimage.spixelTobpixel(udata[i*halfwidth+j]));
           }
           for(j = 0; j<halfwidth; j++) {
               f.writeByte(Jimage.spixelTobpixel(vdata[i*halfwidth+j]));
           }
       }
    }
}
