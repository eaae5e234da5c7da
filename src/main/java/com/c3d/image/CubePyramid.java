package com.c3d.image;

// a set of constant scale collections stored in a pyramid, of a
// factorSize resolutions

public class CubePyramid {

	Jimage thisLevel;
	CubePyramid above; // sub-sampled
	boolean leaf = false;

	public CubePyramid(Jimage startImage, float scale) {
		int nw, nh, np;

		if (startImage.width * startImage.height * startImage.planes <= 1) {
			thisLevel = startImage;
			leaf = true;
			return;
		}
		nw = (int) (startImage.width / scale);
		if (nw < 1)
			nw = 1;
		nh = (int) (startImage.height / scale);

		if (nh < 1)
			nh = 1;

		np = (int) (startImage.planes / scale);
		if (np < 1)
			np = 1;

		above = new CubePyramid(startImage.getScaledInstance(nw, nh, np), scale);
		// residual image
		thisLevel = (Jimage) startImage
				.minus(above.getImage(startImage.width, startImage.height,
						startImage.planes));
	}

	public Jimage getImage(int x, int y, int z) {
		return getImage().getScaledInstance(x, y, z);
	}

	public Jimage getImage() {
		// todo: take the required scale.
		if (leaf)
			return thisLevel;
		return (Jimage) thisLevel.plus(above.getImage(thisLevel.width,
				thisLevel.height, thisLevel.planes));
	}
}
