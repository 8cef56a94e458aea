/*
 * Combines several renderables into one by wrapping each in an Entry that adds its own x,y offset.
 * Drawing, face counting and animation go to the entries in array order, so the caller's buffers
 * must hold the sum of the entries' faces. Flip and Rotate turn every entry into a new Entry and
 * build a new group, whose bounding box ComputeSize recomputes from the entries' offsets and
 * sizes.
 */
package com.dorvaren.glUtils;

import java.nio.FloatBuffer;

public class SpriteGroup extends IRenderable
{
	private float _offsetX;
	private float _offsetY;
	private float _width;
	private float _height;
	private Entry[] _entries;
	private String _name;
	
	/**
	 * Takes the union of entry boxes from offset and size; e.g. one entry at x 0 with width 2 and
	 * another at x 3 with width 1 give offset 0 and width 4. An empty array yields all zeros,
	 * since the sentinels would otherwise leave a width of -200000.
	 */
	private void ComputeSize()
	{
		if(_entries.length < 1)
		{
			_offsetX = 0;
			_offsetY = 0;
			_width = 0;
			_height = 0;
			return;
		}
		
		float minX = 100000;
		float maxX = -100000;
		float minY = 100000;
		float maxY = -100000;
		for(Entry e : _entries)
		{
			float ofs = e.getOffsetX();
			if(ofs < minX) minX = ofs;
			ofs += e.getWidth();
			if(ofs > maxX) maxX = ofs;
			ofs = e.getOffsetY();
			if(ofs < minY) minY = ofs;
			ofs += e.getHeight();
			if(ofs > maxY) maxY = ofs;
		}
		_offsetX = minX;
		_offsetY = minY;
		_width = maxX - minX;
		_height = maxY - minY;
	}
	
	public SpriteGroup(String name, Entry[] entries)
	{
		super(name, 0, 0);
		_name = name;
		_entries = entries;
		ComputeSize();
	}
	
	public SpriteGroup(SpriteSheet.GroupDef def, SpriteSheet source)
	{
		super(def, source);
		_name = def.Name;
		// One Entry per group entry definition, in definition order.
		_entries = new Entry[def.entries.size()];
		for(int i = 0; i < def.entries.size(); ++i)
		{
			_entries[i] = new Entry(def.entries.get(i), source);
		}
		ComputeSize();
	}

	public static class Entry extends IRenderable
	{
		private boolean _hasSize = true;
		private IRenderable _sprite;
		
		public Entry(SpriteSheet.GroupEntry def, SpriteSheet source)
		{
			super(def, source);
			// Flips are applied before the rotation.
			_sprite = def.getRenderable(source);
			if(def.FlipX)
				_sprite = _sprite.Flip(def.FlipX, false);
			if(def.FlipY)
				_sprite = _sprite.Flip(false, def.FlipY);
			if(def.Rotation != SpriteSheet.SpriteRotation.None)
				_sprite = _sprite.Rotate(def.Rotation);
			// The definition's pixel offset is scaled to sheet units and shifted back by half the
			// sprite's size, so it names the sprite's centre; e.g. 32 px with unit 16 and width 2
			// gives 1. The y offset is negated, inverting the sheet's axis.
			_xOffset = def._xOffset / source.SheetUnitSize - _sprite.getWidth() / 2;
			_yOffset = -(def._yOffset / source.SheetUnitSize) - _sprite.getHeight() / 2;
		}
		
		public Entry(String name, IRenderable sprite, float xOffset, float yOffset, boolean hasSize)
		{
			super(name, xOffset, yOffset);
			_sprite = sprite;
			_hasSize = hasSize;
		}
		
		@Override
		public void putVertices(float x, float y, FloatBuffer vertexCoords, FloatBuffer textureCoords)
		{
			// The entry offset is added to the caller's position before the wrapped renderable
			// adds its own offset.
			_sprite.putVertices(_xOffset + x, _yOffset + y, vertexCoords, textureCoords);
		}
	
		@Override
		public int faceCount()
		{
			return _sprite.faceCount();
		}
	
		@Override
		public void Animate(int milliseconds) { _sprite.Animate(milliseconds); }
	
		@Override
		public IRenderable Flip(boolean horizontal, boolean vertical)
		{
			IRenderable flipped = _sprite.Flip(horizontal, vertical);
			// Mirroring negates the entry offset on each flipped axis, along with flipping the
			// content.
			float xofs = horizontal ? -_xOffset : _xOffset;
			float yofs = vertical ? -_yOffset : _yOffset;
			return new Entry(_name, flipped, xofs, yofs, _hasSize);
		}
	
		@Override
		public IRenderable Rotate(SpriteSheet.SpriteRotation amount)
		{
			IRenderable rotated = _sprite.Rotate(amount);
			float xofs = _xOffset;
			float yofs = _yOffset;
			// Turns the offset the same way as the content: a quarter turn maps (x,y) to (y,-x), a
			// half turn to (-x,-y) and three quarters to (-y,x), the same mapping Sprite.Rotate90
			// uses clockwise.
			switch(amount)
			{
			case _90:
				xofs = _yOffset;
				yofs = -_xOffset;
				break;
			case _180:
				xofs = -_xOffset;
				yofs = -_yOffset;
				break;
			case _270:
				xofs = -_yOffset;
				yofs = _xOffset;
				break;
			default:
				break;
			}
			return new Entry(_name, rotated, xofs, yofs, _hasSize);
		}
	
		@Override
		public IRenderable getInstance() { return this; }
	
		@Override
		public float getWidth()
		{
			return _sprite.getWidth();
		}
	
		@Override
		public float getHeight()
		{
			return _sprite.getHeight();
		}
	
		@Override
		public float getOffsetX()
		{
			// Adds the wrapped renderable's own offset, giving the corner that ComputeSize uses
			// for this entry's box.
			return _xOffset + _sprite.getOffsetX();
		}
	
		@Override
		public float getOffsetY()
		{
			return _yOffset + _sprite.getOffsetY();
		}
		
		@Override
		public int getLeft()
		{
			return (int)getOffsetX();
		}
		
		@Override
		public int getRight()
		{
			return (int)(getLeft() + getWidth());
		}
		
		@Override
		public int getTop()
		{
			return (int)getOffsetY();
		}
		
		@Override
		public int getBottom()
		{
			return getTop() + (int)getHeight();
		}
	}
	
	@Override
	public void putVertices(float x, float y, FloatBuffer vertexCoords, FloatBuffer textureCoords)
	{
		// Entries write in array order, each advancing the shared buffers.
		for(Entry e : _entries)
		{
			e.putVertices(x, y, vertexCoords, textureCoords);
		}
	}

	@Override
	public int faceCount()
	{
		int count = 0;
		for(Entry e : _entries)
			count += e.faceCount();
		return count;
	}

	@Override
	public void Animate(int milliseconds)
	{
		for(Entry e : _entries)
			e.Animate(milliseconds);
	}

	@Override
	public IRenderable Flip(boolean horizontal, boolean vertical)
	{
		Entry[] flipped = new Entry[_entries.length];
		for(int i = 0; i < _entries.length; ++i)
		{
			// The cast holds because Entry.Flip always returns a new Entry; the new group
			// recomputes its bounding box.
			flipped[i] = (Entry)_entries[i].Flip(horizontal, vertical);
		}
		return new SpriteGroup(_name, flipped);
	}

	@Override
	public IRenderable Rotate(SpriteSheet.SpriteRotation amount)
	{
		Entry[] rotated = new Entry[_entries.length];
		for(int i = 0; i < _entries.length; ++i)
		{
			// Entry.Rotate also returns a new Entry, so the cast holds here as well.
			rotated[i] = (Entry)_entries[i].Rotate(amount);
		}
		return new SpriteGroup(_name, rotated);
	}

	@Override
	public IRenderable getInstance() { return this; }

	@Override
	public float getWidth()
	{
		return _width;
	}

	@Override
	public float getHeight()
	{
		return _height;
	}

	@Override
	public float getOffsetX()
	{
		return _offsetX;
	}

	@Override
	public float getOffsetY()
	{
		return _offsetY;
	}
	
	@Override
	public int getLeft()
	{
		return 0;
	}
	
	@Override
	public int getRight()
	{
		return 0;
	}
	
	@Override
	public int getTop()
	{
		return 0;
	}
	
	@Override
	public int getBottom()
	{
		return 0;
	}
}
