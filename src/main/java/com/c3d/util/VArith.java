package com.c3d.util;

public class VArith {
    static{
       System.loadLibrary("IntelSPL"); 
    }
	
	/**
	 * this method returns a newly allocated vector with
	 * the reciprocals of each element in the vector passed as a
	 * parameter.  (call frecip using single precision!)
	 **/
	public static final float[] recip(float[] v) {
		float[] v2 = new float[v.length];
		System.arraycopy(v, 0, v2, 0, v.length);
		// now do the recipricol
		intelFrecip(v2);
		return v2;
	}
	
	/**
	 * this method calculates the reciprocal of the vector 
	 * that is passed in and puts the results back in the same vector.
	 * call frecip using single precision
	 **/
	public static final void recipInSitu(float[] v) {
		intelFrecip(v);
	}
    public static final void Div3(float[] srca, float[] srcb, float[] dest) {
        // indexing past the end throws when srcb or dest is shorter than srca
        if (srca.length > srcb.length) {
            float f = srca[srca.length];
        }
        if (srca.length > dest.length) {
            float f = srca[srca.length];
        }
        intelDiv3(srca, srcb, dest, srca.length);
    }

    public static final void Div3(float[] srca, float[] srcb, float[] dest, int len) {
        intelDiv3(srca, srcb, dest, len);
    }

    public static final void Mpy3(float[] srca, float[] srcb, float[] dest) {
        // indexing past the end throws when srcb or dest is shorter than srca
        if (srca.length > srcb.length) {
            float f = srca[srca.length];
        }
        if (srca.length > dest.length) {
            float f = srca[srca.length];
        }
        intelMpy3(srca, srcb, dest, srca.length);
    }

    public static final void Mpy3(float[] srca, float[] srcb, float[] dest, int len) {
        // indexing past the end throws when srcb or dest is shorter than len
        if (len > srcb.length) {
            float f = srca[srca.length];
        }
        if (len > dest.length) {
            float f = srca[srca.length];
        }
        intelMpy3(srca, srcb, dest, len);
    }

    static native void intelFrecip(float[] v);
    static native void intelMpy3(float[] srca, float[] srcb, float[] dest, int len);
    static native void intelDiv3(float[] srca, float[] srcb, float[] dest, int len);
}
