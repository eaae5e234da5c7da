/*
 * Applies a 3x3 matrix to planes 0, 1 and 2 of an image: each output plane is a weighted sum of
 * the three input planes using one matrix row, and the three results are concatenated into a
 * three-plane image.
 */
package com.c3d.image;

import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Universal;

public class ColourTwist extends Moperator {

    double mat[][];

    public ColourTwist (double dm[][])
    {
        mat = dm;
    }

    public Universal apply (Universal a)
    {
            return apply((Jimage) a);
    }

    public Jimage apply(Jimage a)
    {
            Jimage R = (Jimage) a.subscript(0);
            Jimage G = (Jimage) a.subscript(1);
            Jimage B = (Jimage) a.subscript(2);

            Jimage X = (Jimage) R.times(mat[0][0]).plus(G.times(mat[0][1]).plus(B.times(mat[0][2])));
            Jimage Y = (Jimage) R.times(mat[1][0]).plus(G.times(mat[1][1]).plus(B.times(mat[1][2])));
            Jimage Z = (Jimage) R.times(mat[2][0]).plus(G.times(mat[2][1]).plus(B.times(mat[2][2])));
            return (Jimage) (X.concat(Y).concat(Z));
    }
}
