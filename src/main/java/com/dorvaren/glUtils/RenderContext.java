/*
 * Holds mutable GL state flags that ObjectGroup.Render shares across draws, plus the texture-name
 * table that Material.texID indexes.
 */
package com.dorvaren.glUtils;

import java.nio.FloatBuffer;

/**
 * RenderContext, the GL state that ObjectGroup.Render last set, so that it can skip redundant GL
 * calls, and the table of GL texture names that materials index.
 */
public class RenderContext {
	public FloatBuffer m_CurrentVertices = null;
	public FloatBuffer m_CurrentTextureCoords = null;
	public boolean m_TexturesOn = false;
	/**
	 * The material texture slot last bound, -1 for none.
	 */
	public int m_BoundTexture = -1;
	/**
	 * This stays empty until setTextureIDs is called, so any texture slot index throws before
	 * then.
	 */
	public int[] m_TextureIDs = new int[0];
	public boolean m_BlendOn = false;
	public boolean m_LightingOn = false;
	/**
	 * Whether lit materials may switch lighting on at all.
	 */
	public boolean m_LightingEnabled = false;

	/**
	 * The array is kept, not copied, so later reloads into it are seen. The bound texture is
	 * forgotten, since the names behind the slots may have changed.
	 */
	public void setTextureIDs(int[] textureIDs) {
		m_TextureIDs = textureIDs;
		m_BoundTexture = -1;
	}

	/**
	 * Only the permission changes; m_LightingOn, the current GL state, is left as it is.
	 */
	public void setLightingEnabled(boolean enabled) {
		m_LightingEnabled = enabled;
	}
}
