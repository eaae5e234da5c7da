/*
 * A YUV image type that adds nothing to IntelImage.
 */
package com.c3d.image;

class YUVImage extends IntelImage {
}
