/*
 * Carries one plane's pixel buffer and its geometry to the native image routines; datatype records
 * which array is set (1 byte, 2 short, 4 float), Start is the offset of the first pixel and Line
 * the stride between rows.
 */
package com.c3d.image;

public class ImageTransfer
{
    public int height;
    public int width;
    public short data[];
    public float fdata[];
    public int datatype;
    public int Start;
    public int Line;
    public byte bdata[];

    public ImageTransfer(int dx, int dy, float d[], int start, int linelen)
    {   height = dy;
        width = dx;
        fdata = d;
        datatype = 4;
        Start = start;
        Line = linelen;
    }
	
    public ImageTransfer(int dx, int dy, byte d[], int start, int linelen)
    {   height = dy;
        width = dx;
        bdata = d;
        datatype = 1;
        Start = start;
        Line = linelen;
    }
	
    public ImageTransfer(int dx, int dy, short d[], int start, int linelen)
    {   height = dy;
        width = dx;
        data = d;
        datatype = 2;
        Start = start;
        Line = linelen;
    }	
}
