/*
 * Measures the distance between two images as the l2Norm of their pixelwise difference.
 */
package com.c3d.image;

public class EuclideanMetric  implements ImageComparator {

    public double difference (Jimage a, Jimage b)
    {
        return ((Jimage)(((Jimage) a.minus(b)))).l2Norm();
    }
}
