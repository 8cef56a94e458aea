/*
 * Represents one textured quad: four texture-coordinate corners in m_Coords, plus a world-space
 * size and offset used to place its four vertices. Constructors turn pixel or sheet-definition
 * rectangles into 0..1 texture space through init, which also copies the corners into a direct
 * native-order buffer. putVertices then writes 12 vertex floats and 8 texture floats at the
 * buffers' current positions, in matching corner order, so the caller must size and position both
 * buffers. Flip, Rotate90 and Rotate leave this sprite unchanged and return a new one with
 * remapped corners and the size and offset carried over.
 */
package com.dorvaren.glUtils;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Sprite extends IRenderable {
	
	static public String TAG = "Sprite";
	
	public int m_textureID;
	
	// texture coords
	public FloatBuffer textureCoords;
	
	/**
	 * Texture corners as x,y pairs, ordered (x1,y1),(x2,y1),(x1,y2),(x2,y2) for an unrotated rect,
	 * the same order in which putVertices emits its four positions.
	 */
	private float[] m_Coords = new float[8];
	/**
	 * World offset of the quad's first corner and its size; the z of each is stored, but
	 * putVertices always writes 0 for z.
	 */
	private float[] m_Offset = new float[3];
	private float[] m_Size = new float[3];
	
	
	public Sprite(int textureID, float x1, float y1, float x2, float y2)
	{
		super(null, 0.0f, 0.0f);
		init(textureID, x1, y1, x2, y2, false);
	}
	
	/**
	 * @param rotated - whether the texture coords are for a rotated rect
	 */
	public Sprite(int textureID, float x1, float y1, float x2, float y2, boolean rotated)
	{
		super(null, 0.0f, 0.0f);
		init(textureID, x1, y1, x2, y2, rotated);
	}
	
	/**
	 * The pixel rectangle is divided by texture_size, e.g. x1=64 on a 256 texture gives 0.25.
	 */
	public Sprite(int textureID, int x1, int y1, int x2, int y2, int texture_size)
	{
		super(null, 0.0f, 0.0f);
		init(textureID, x1/(float)texture_size, y1/(float)texture_size, x2/(float)texture_size, y2/(float)texture_size, false);
	}

	/**
	 * Takes the four points as given, in vertex order, without calling init, so textureCoords
	 * stays unset and size and offset stay zero.
	 */
	public Sprite(int textureID, Point2F p1, Point2F p2, Point2F p3, Point2F p4)
	{
		super(null, 0.0f, 0.0f);
		m_textureID = textureID;
		m_Coords[0] = p1.x(); m_Coords[1] = p1.y();
		m_Coords[2] = p2.x(); m_Coords[3] = p2.y();
		m_Coords[4] = p3.x(); m_Coords[5] = p3.y();
		m_Coords[6] = p4.x(); m_Coords[7] = p4.y();
	}
	
	public Sprite(int textureID, SpriteSheet.SpriteDef def, SpriteSheet source)
	{
		super(def, source);
		if(def != null)
		{
			// The sheet's y is subtracted from Size, inverting the axis: with Size 256, y1=0 maps
			// to 1.0 and y2=64 maps to 0.75.
			init(textureID, (float)def.x1/source.Size, (float)(source.Size - def.y1)/source.Size, (float)def.x2/source.Size, (float)(source.Size - def.y2)/source.Size, false);
			// World size is the pixel extent over SheetUnitSize, e.g. 32 px with a unit of 16
			// gives 2.
			float width = (def.x2 - def.x1)/source.SheetUnitSize;
			float height = (def.y1 - def.y2)/source.SheetUnitSize;
			setSize(width, height, 1.0f);
		}
		else
		{
			// Without a definition the sprite covers the whole texture at unit size.
			init(textureID, 0.0f, 0.0f, 1.0f, 1.0f, false);
			setSize(1.0f, 1.0f, 0.0f);
		}
	}
	
	public float[] getCoords() { return m_Coords; }
	
	/* cuts count sprites out of a texture, each one stride pixels further on;
	 * the size in world units is the pixel size divided by scale
	 */
	public static Sprite[] MakeSprites(int left, int bottom, int width, int height, int stride_width, int stride_height, int count, int texture_size, int textureID, float scale)
	{
		// Sprite i is shifted i strides from left and bottom; with left 0, width 32, stride 32 and
		// count 3, the x ranges are 0-32, 32-64 and 64-96, and width 32 at scale 16 gives size 2.
		Sprite[] result = new Sprite[count];
		for (int i = 0; i < count; ++i)
		{
			result[i] = new Sprite(textureID, left + i * stride_width, bottom + i * stride_height, i * stride_width + (left + width), i * stride_height + (bottom + height), texture_size);
			result[i].setOffset(0.0f, 0.0f, 0.0f);
			result[i].setSize(width/scale, height/scale, 0.0f);
			Log.d(TAG, String.format("sprite pos: (%d, %d) size: %fx%f", i * stride_width + left,  i * stride_height + bottom, result[i].m_Size[0], result[i].m_Size[1]));
		}
		return result;
	}
	
	public void setOffset(float x, float y, float z)
	{
		m_Offset[0] = x;
		m_Offset[1] = y;
		m_Offset[2] = z;
	}
	
	public void setSize(float x, float y, float z)
	{
		m_Size[0] = x;
		m_Size[1] = y;
		m_Size[2] = z;
	}
	
	private void init(int textureID, float x1, float y1, float x2, float y2, boolean rotated)
	{
		m_textureID = textureID;
		// The unrotated order walks x first; the rotated order walks y first, swapping the middle
		// two corners so the texture lands on the quad turned a quarter.
		if (!rotated)
		{
			m_Coords[0] = x1; m_Coords[1] = y1;
			m_Coords[2] = x2; m_Coords[3] = y1;
			m_Coords[4] = x1; m_Coords[5] = y2;
			m_Coords[6] = x2; m_Coords[7] = y2;
		}else
		{
			m_Coords[0] = x1; m_Coords[1] = y1;
			m_Coords[4] = x2; m_Coords[5] = y1;
			m_Coords[2] = x1; m_Coords[3] = y2;
			m_Coords[6] = x2; m_Coords[7] = y2;
		}
		
		// Four bytes per float, in a direct native-order buffer as OpenGL pointer calls read it;
		// resetting the position lets readers start at the first corner.
		ByteBuffer tbb = ByteBuffer.allocateDirect(m_Coords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		textureCoords = tbb.asFloatBuffer();
		textureCoords.put(m_Coords);
		((Buffer) textureCoords).position(0);
	}
	
	/**
	 * Reorders the corners so the texture turns a quarter; width and height swap, and the offset
	 * turns with it, clockwise mapping (x,y) to (y,-x).
	 */
	public Sprite Rotate90(boolean clockwise)
	{
		Sprite result;
		// get the 4 corner points of this sprite's rectangle
		Point2F p1 = new Point2F(m_Coords[0], m_Coords[1]);
		Point2F p2 = new Point2F(m_Coords[2], m_Coords[3]);
		Point2F p3 = new Point2F(m_Coords[4], m_Coords[5]);
		Point2F p4 = new Point2F(m_Coords[6], m_Coords[7]);
		
		if (clockwise)
		{
			result = new Sprite(m_textureID, p2, p4, p1, p3);
		}else
		{
			result = new Sprite(m_textureID, p3, p1, p4, p2);
		}
		result._name = (_name != null ? _name : "")+"-rotated";
		result.setSize(m_Size[1], m_Size[0], m_Size[2]);
		result.setOffset(
				clockwise ? m_Offset[1]  : -m_Offset[1], 
				clockwise ? -m_Offset[0] :  m_Offset[0],
				m_Offset[2]);
		
		return result;
	}
	
	@Override
	public Sprite Flip(boolean horizontal, boolean vertical)
	{
		Sprite result;
		if(horizontal && vertical)
		{
			// Flipping both axes is done as two single-axis flips in turn.
			result = Flip(true, false).Flip(false, true);
		}
		else
		{
			// Corners 0 and 2 differ in x only in the unrotated layout, so this picks the layout
			// to rebuild; horizontal swaps the two x values and vertical swaps the two y values.
			if(m_Coords[0] != m_Coords[2])
				result = new Sprite(m_textureID, vertical ? m_Coords[0] : m_Coords[2], horizontal ? m_Coords[1] : m_Coords[5], vertical ? m_Coords[2] : m_Coords[0], horizontal ? m_Coords[5] : m_Coords[1]);
			else
				result = new Sprite(m_textureID, vertical ? m_Coords[0] : m_Coords[4], horizontal ? m_Coords[1] : m_Coords[3], vertical ? m_Coords[4] : m_Coords[0], horizontal ? m_Coords[3] : m_Coords[1], true);
			// Size and the x,y offset carry over; the offset's z stays zero.
			result.m_Size[0] = m_Size[0];
			result.m_Size[1] = m_Size[1];
			result.m_Size[2] = m_Size[2];
			result.m_Offset[0] = m_Offset[0];
			result.m_Offset[1] = m_Offset[1];
		}
		
		return result;
	}
	
	private void putCoords(FloatBuffer target)
	{
		target.put(m_Coords);
	}

	private void putCoords(FloatBuffer target, int type)
	{
		target.put(m_Coords);
	}

	public void putVertices(float x, float y, float z, FloatBuffer target)
	{
		
	}
	
	private void putVertices(float x, float y, FloatBuffer target)
	{
		putVertices(x, y, target, 4);
	}

	/**
	 * Writes four positions (12 floats) at (x,y) plus the offset, in the same corner order as
	 * m_Coords; type is not used.
	 */
	public void putVertices(float x, float y, FloatBuffer target, int type)
	{
		// point 1
		target.put(m_Offset[0] + x);
		target.put(m_Offset[1] + y);
		target.put(0.0f);
		
		// point 2
		target.put(m_Offset[0] + x + m_Size[0]);
		target.put(m_Offset[1] + y);
		target.put(0.0f);
		
		// point 3
		target.put(m_Offset[0] + x);
		target.put(m_Offset[1] + y + m_Size[1]);
		target.put(0.0f);
		
		// point 4
		target.put(m_Offset[0] + x + m_Size[0]);
		target.put(m_Offset[1] + y + m_Size[1]);
		target.put(0.0f);
	}
	
	/**
	 * destIndex counts vertices of two floats each, so sprite n written at destIndex 4n starts at
	 * float 8n.
	 */
	public void putCoords(FloatBuffer target, int destIndex, int type)
	{
		((Buffer) target).position(destIndex * 2);
		putCoords(target, type);
	}
	
	/**
	 * target must hold destIndex*2+8 floats; destIndex 4 writes floats 8 to 15.
	 */
	public void putCoords(float[] target, int destIndex)
	{
		int index = destIndex * 2;
		for(int i = 0; i < 8; ++i)
			target[index + i] = m_Coords[i];		
	}
	
	@Override
	public void putVertices(float x, float y, FloatBuffer vertexCoords, FloatBuffer textureCoords)
	{
		putVertices(x, y, vertexCoords);
		putCoords(textureCoords);
	}

	@Override
	public int faceCount()
	{
		// One quad of four vertices makes two triangles.
		return 2;
	}
	
	@Override
	public void Animate(int milliseconds)
	{
		// nothing to do
	}
	@Override
	public IRenderable Rotate(SpriteSheet.SpriteRotation amount)
	{
		Sprite result = this;
		// _180 is two clockwise quarter turns, and _270 is one counter-clockwise turn.
		switch(amount)
		{
		case None:
			result = this;
			break;
		case _90:
			result = Rotate90(true);
			break;
		case _180:
			result = Rotate90(true).Rotate90(true);
			break;
		case _270:
			result = Rotate90(false);
			break;
		default:
			result = null;
			break;
		}
		return result;
	}

	@Override
	public IRenderable getInstance()
	{
		return this;
	}

	@Override
	public float getWidth() { return m_Size[0]; }
	@Override
	public float getHeight() { return m_Size[1]; }
	@Override
	public float getOffsetX() { return m_Offset[0]; }
	@Override
	public float getOffsetY() { return m_Offset[1]; }

	@Override
	public int getLeft()
	{
		// Centres the texture-coordinate width (corner 3 x minus corner 0 x) on _xOffset and
		// truncates the result to int.
		return (int)(_xOffset - (m_Coords[6] - m_Coords[0])/2);
	}
	
	@Override
	public int getRight()
	{
		return getLeft() + (int)(m_Coords[6] - m_Coords[0]);
	}
	
	@Override
	public int getTop()
	{
		return (int)(_yOffset - (m_Coords[7] - m_Coords[1])/2);
	}
	
	@Override
	public int getBottom()
	{
		return getTop() + (int)(m_Coords[7] - m_Coords[1]);
	}
	
	public float[] getRect()
	{
		// Returns the live corner array, so writes to it change m_Coords but not the
		// already-filled textureCoords buffer.
		return m_Coords;
	}

}
