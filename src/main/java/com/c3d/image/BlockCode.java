/*
 * Record of four int values narrowed to short, a rotation, a contrast and a link to the next
 * record.
 */
package com.c3d.image;

class BlockCode {
	short sx,sy,tx,ty,rot;

	float contrast;
	BlockCode next;

	BlockCode(int sx_, int sy_, int tx_, int ty_, int r, float con, BlockCode n) {
		sx = (short) sx_;
		sy = (short) sy_;
		tx = (short) tx_;
		ty = (short) ty_;
		contrast = con;
		next = n;
		rot = (short) r;
	}
}
