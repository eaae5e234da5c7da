package com.c3d.image;

public class FractalIndex
{
    
    public short[][][][] table = new short[3][257][257][8];
    /* 
        short[0..3] -> original 4 bytes
        short[4] -> base rotation
        short[5] -> plane (for 8x8)
        short[6] -> match offset x
        short[7] -> match offset y
    */
    boolean used[][][] = new boolean[3][257][257];
    
    public FractalIndex()
    {
        for(int i = 0; i < 3; i++) for(int j = 0; j < 256; j++) for(int k = 0; k < 256; k++)   
			used[i][j][k] = false;
    
    }

    /* returns index of the smallest entry in given array */
    public static int findSmallest(byte[] pixels)
    {   int smallest = 0;
        int min = pixels[smallest];
        for(int i = 1; i < pixels.length; i++)
           if(min > pixels[i])
           {   smallest = i;
               min = pixels[smallest];
           }
	   return smallest;
    }

    /* returns index of the biggest entry in given array */
    public static int findBigest(byte[] pixels)
    {   int Bigest = 0;
        int max = pixels[Bigest];
        for(int i = 1; i < pixels.length; i++)
           if(max < pixels[i])
           {   Bigest = i;
               max = pixels[i];
           }
	   return Bigest;
    }


    /* rotates the pixels in the given array by the given amount by moving values ahead.  
	 Does not alter the original array */
    public static byte[] rotate(byte[] pixels, int by)
    {   byte[] res = new byte[pixels.length];
        for(int i = 0; i < pixels.length; i++)
	    res[i] = pixels[(i + by) % pixels.length];
	return res;
    }

    /* Finds index of the smallest pixel in the given array, rotates it to its smallest positioning 
	             and inserts it into the table.  */
    public void indexPatch(byte[] pixels, int plane, int x, int y)
    {
        int rotation = findSmallest(pixels);
	byte[] rotated = rotate(pixels, rotation);
	int[] indices = computeIndex(rotated);
	if(!used[indices[0]][indices[1]][indices[2]])
	{   short[] row = table[indices[0]][indices[1]][indices[2]];
            used[indices[0]][indices[1]][indices[2]] = true;
            for(int i = 0; i < 4; i++)
            {    row[i] = rotated[i];
            }
            row[4] = (byte) rotation;
            row[5] = (byte) plane;
            row[6] = (short) x;
            row[7] = (short) y;
	}
    }
	
    int transform(int pixel, int B, float M)
    {   float res = (pixel + B)*M;
        return (int)res;
    }

    int[] computeIndex(byte[] rotated)
    {   int B = -rotated[0];
        int b = findBigest(rotated);
	int[] d = new int[3];
	if(b == 0)
	    d[0] = 0;
	else
	    d[0] = b-1;
	float M = rotated[b]+B<=0?0:255f/(rotated[b]+B);
        switch(d[0])
        {
            case 0: d[1] = transform(rotated[2],B,M);
                    d[2] = transform(rotated[3],B,M);
                    break;
            case 1: d[1] = transform(rotated[1],B,M);
                    d[2] = transform(rotated[3],B,M);
                    break;
            case 2: d[1] = transform(rotated[1],B,M);
                    d[2] = transform(rotated[2],B,M);
            case 3:
                    break;
        }
	return d; 
    }

    /* for a given pixel array, return its a best match */
    public float[] getBestMatch(byte[] target)
    {   int rotation = findSmallest(target);
        byte[] rotated = rotate(target, rotation);
	int[] indices = computeIndex(rotated);
        boolean[][] subtree = used[indices[0]]; 
        float[] dummy = {0,0,0,0,target[0],1f};
        if(subtree[indices[1]][indices[2]]) return getTransform(rotated, rotation, table[indices[0]][indices[1]][indices[2]]);
        for(int mask = 1; mask < 256; mask *= 2)
            for(int i = 0; i < mask; i++)
                for(int j = 0; j < mask; j++)
                    if(subtree[indices[1]^i][indices[2]^j])
                    {   dummy = getTransform(rotated, rotation, table[indices[0]][indices[1]^i][indices[2]^j]);
                        if(Math.random()>.75)
                            return dummy;
                    }
        return dummy;
    }

    

    public float[] getTransform(byte[] target, int rotation, short[] row)
    {   
        int be = findBigest(target);
        int rowrange = row[be]-row[0];
        int targrange = target[be]-target[0];
	float a = target[0] - row[0];
	
	float b = (rowrange==0)?1:(float)targrange/rowrange;
        float[] x = {row[5], row[6], row[7], (4+row[4]-rotation)%4,Jimage.bpixelTofpixel((byte) a),b};
        return x;
    }

    float Power(float x, int i)
    {   float t = 1;
	for(int j = 0; j < i; j++) t*= x;
	return t;
    }
}
