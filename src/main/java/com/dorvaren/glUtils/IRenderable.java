package com.dorvaren.glUtils;

import java.nio.FloatBuffer;

/**
 * The base class for a portion of a sheet that can be rendered onto a quad.
 * 
 */
public abstract class IRenderable {
	
	/**
	 * These offsets are stored only. Subclasses report their own offsets through getOffsetX and
	 * getOffsetY. Animation passes zero here.
	 */
	protected float _xOffset=0f;
	protected float _yOffset=0f;
	
	/**
	 * Animation declares its own _name, which hides this field. Code in Animation reads that one
	 * instead.
	 */
	protected String _name;
	
	/**
	 * The sheet is not used here. It is passed so subclasses can resolve their image data.
	 */
	public IRenderable(SpriteSheet.RenderableDef def, SpriteSheet sheet){
		_name=def.Name;
		_xOffset=def._xOffset;
		_yOffset=def._yOffset;
	}
	
	/**
	 * This is used for renderables built in code, not from a sheet definition. Flipped and rotated
	 * Animation copies use this path.
	 */
	public IRenderable(String name, float xOffset, float yOffset){
		_name=name;
		_xOffset=xOffset;
		_yOffset=yOffset;
	}

	/**
	 * Fills vertexCoords and textureCoords with the values associated with this
	 * frame/sprite.
	 * 
	 * @param x
	 *            The x location to place this sprite/frame.
	 * @param y
	 *            The y location to place this sprite/frame.
	 * @param vertexCoords
	 *            The buffer that will hold vertex coordinates.
	 * @param textureCoords
	 *            The buffer that will hold texture coordinates.
	 */
	public abstract void putVertices(float x, float y, FloatBuffer vertexCoords,
			FloatBuffer textureCoords);

	/**
	 * @return The number of vertices this frame/sprite requires.
	 */
	public abstract int faceCount();
	
	/**
	 * 
	 * @return A new instance of this renderable.
	 */
	public abstract IRenderable getInstance();
	
	/**
	 * Advances any animation by the given number of milliseconds.
	 */
	public abstract void Animate(int milliseconds);
	
	/**
	 * Returns the width of the renderable.
	 */
	public abstract float getWidth();
	
	/**
	 * Returns the height of the renderable.
	 */
	public abstract float getHeight();
	
	/**
	 * Returns the x offset of the renderable's origin, for instance:
	 * On a sprite that was 100 pixels in width and in the center, the x
	 * offset would be -50. This way you can tell a renderable to draw
	 * at 500 and it will show up at "500", but actually cover pixels
	 * 450 - 550;
	 */
	public abstract float getOffsetX();
	
	/**
	 * Returns the y offset of the renderable's origin.
	 */
	public abstract float getOffsetY();
	
	/**
	 * Returns the left of the renderable.
	 */
	public abstract int getLeft();
	
	/**
	 * Returns the right of the renderable.
	 */
	public abstract int getRight();
	
	/**
	 * Returns the top of the renderable.
	 */
	public abstract int getTop();
	
	/**
	 * Returns the bottom of the renderable.
	 */
	public abstract int getBottom();
	
	/**
	 * Returns a flipped version of this renderable.
	 * @return A new IRenderable of this object flipped.
	 */
	public abstract IRenderable Flip(boolean horizontal, boolean vertical);
	
	/**
	 * Returns a rotated version of this renderable.
	 */
	public abstract IRenderable Rotate(SpriteSheet.SpriteRotation amount);
}
