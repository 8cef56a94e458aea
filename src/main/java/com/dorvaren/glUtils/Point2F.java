package com.dorvaren.glUtils;

/**
 * Point2F, a simple 2d point object. Contains a getter and setter for x and y.
 * 
 */
public class Point2F {

	/**
	 * This is a view onto a float array that may be shared. Setters write straight into that
	 * array.
	 */
	private float m_PointsBuffer[];
	private int m_Offset;

	/**
	 * x, gets the x value of the point pair.
	 * 
	 * @return The x value of the pair.
	 */
	public float x() {
		return m_PointsBuffer[m_Offset];
	}

	/**
	 * y, gets the y value of the point pair.
	 * 
	 * @return The y value of the pair.
	 */
	public float y() {
		return m_PointsBuffer[m_Offset + 1];
	}

	/**
	 * setX, sets the x value.
	 * 
	 * @param x
	 *            The x value to set.
	 */
	public void setX(float x) {
		m_PointsBuffer[m_Offset] = x;
	}

	/**
	 * setY, sets the y value
	 * 
	 * @param y
	 *            The y value to set.
	 */
	public void setY(float y) {
		m_PointsBuffer[m_Offset + 1] = y;
	}

	/**
	 * Point2F, creates a stand-alone 2d point.
	 * 
	 * @param x
	 *            The x value of the point.
	 * @param y
	 *            The y value of the point.
	 */
	public Point2F(float x, float y) {
		m_PointsBuffer = new float[] { x, y };
		m_Offset = 0;
	}

	/**
	 * Point2F, maps a float array at position specified. Useful in the case
	 * where your point list is really an array of floats. This makes it easy to
	 * view the points as you tweak them.
	 * 
	 * @param x
	 *            The value of x to set.
	 * @param y
	 *            The value of y to set.
	 * @param pointBuffer
	 *            The array of floats to map into.
	 * @param position
	 *            The position to store this point pair within the Buffer.
	 */
	public Point2F(float x, float y, float[] pointBuffer, int position) {
		// position counts points, not floats. Example: position 3 uses indices 6 and 7, so the
		// array needs at least 2*position+2 floats.
		m_Offset = position * 2;
		m_PointsBuffer = pointBuffer;
		// Building the view overwrites that slot with x and y.
		m_PointsBuffer[m_Offset] = x;
		m_PointsBuffer[m_Offset + 1] = y;
	}

	/**
	 * Set, sets a point in a pointBuffer
	 * 
	 * @param x
	 *            The value of x to set.
	 * @param y
	 *            The value of y to set.
	 * @param pointBuffer
	 *            The array of floats to store this point into.
	 * @param position
	 *            The position to store this point pair within the Buffer.
	 */
	public static void Set(float x, float y, float[] pointBuffer, int position) {
		// This is the same layout as the mapping constructor, without allocating a Point2F.
		int offset = position * 2;
		pointBuffer[offset] = x;
		pointBuffer[offset + 1] = y;
	}
}
