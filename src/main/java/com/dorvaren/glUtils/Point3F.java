/*
 * Writes one x, y, z point into a flat float array at a point index.
 */
package com.dorvaren.glUtils;

/**
 * Point3F, helpers for 3d points stored as x, y, z triples in a float array.
 */
public class Point3F {

	/**
	 * Set, sets a point in a pointBuffer
	 * 
	 * @param x
	 *            The value of x to set.
	 * @param y
	 *            The value of y to set.
	 * @param z
	 *            The value of z to set.
	 * @param pointBuffer
	 *            The array of floats to store this point into.
	 * @param position
	 *            The position to store this point triple within the Buffer.
	 */
	public static void Set(float x, float y, float z, float[] pointBuffer, int position) {
		// position counts points, not floats: position 3 uses indices 9, 10 and 11.
		int offset = position * 3;
		// There is no bounds check: the array needs at least (position + 1) * 3 floats, or an
		// ArrayIndexOutOfBoundsException is thrown.
		pointBuffer[offset] = x;
		pointBuffer[offset + 1] = y;
		pointBuffer[offset + 2] = z;
	}
}
