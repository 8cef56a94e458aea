/*
 * Describes how one drawable is drawn: its detail level, texture slot, colour, lighting and an
 * optional fallback material; getAmbient turns the colour into a reusable GL buffer on each call.
 */
package com.dorvaren.glUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Material, how ObjectGroup.Render draws a SimpleObject: an optional texture slot, an optional
 * color and whether lighting applies. The color is held by reference, so changes to a shared
 * ColorF show on the next frame.
 */
public class Material {
	/**
	 * Materials render only while this is at or below ObjectGroup's detail level.
	 */
	public int detail_level = 1;
	/**
	 * Index into RenderContext's texture IDs; -1 means untextured.
	 */
	public int texID = -1;
	public ColorF color = null;
	public boolean lighted = false;
	/**
	 * When set, this material is a fallback, drawn only while the higher detail one is above the
	 * detail level and so is not drawn.
	 */
	public Material higher_detail_material = null;

	private FloatBuffer m_Ambient = null;

	/**
	 * Leaves color null, so getAmbient reports white, and leaves lighting off.
	 */
	public Material(int detail, int textureID) {
		detail_level = detail;
		texID = textureID;
	}

	public Material(int detail, int textureID, ColorF theColor) {
		this(detail, textureID);
		color = theColor;
	}

	/**
	 * texID stays -1, so this material is untextured and hasAlpha is false.
	 */
	public Material(int detail, ColorF theColor, boolean isLighted) {
		detail_level = detail;
		color = theColor;
		lighted = isLighted;
	}

	/**
	 * A textured material blends its texture over what lies behind it.
	 */
	public boolean hasAlpha() {
		// Only the texture decides; a color whose alpha is below 1 does not make this true.
		return texID >= 0;
	}

	/**
	 * getAmbient, the current color as a direct buffer of r, g, b, a for glMaterialfv; white when
	 * the material has no color.
	 */
	public FloatBuffer getAmbient() {
		if (m_Ambient == null) {
			// The 16 bytes hold four floats, and native byte order is what GL expects from a
			// direct buffer. The buffer is made once and reused, so every caller gets the same
			// object, which the next call overwrites.
			m_Ambient = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		// Absolute puts leave the position at 0 and allocate nothing on the per-draw path.
		if (color == null) {
			m_Ambient.put(0, 1f).put(1, 1f).put(2, 1f).put(3, 1f);
		} else {
			m_Ambient.put(0, color.r).put(1, color.g).put(2, color.b).put(3, color.a);
		}
		return m_Ambient;
	}
}
