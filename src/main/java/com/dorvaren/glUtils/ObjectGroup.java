package com.dorvaren.glUtils;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * ObjectGroup, represents a group of objects to render. This includes a set of
 * vertices and SimpleObjects which contain the face rendering information, the
 * detail level and the Material to render.
 * 
 */
public class ObjectGroup {
	static final String TAG = "glUtils.ObjectGroup";

	/**
	 * This gates only the dumpCoords logging.
	 */
	public static boolean DEBUG = true;

	public static interface AnimatedObject{
		
		/**
		 * render, code to render the object.
		 * 
		 * @param gl
		 *            The GL10 context from GLSurfaceView
		 */
		public abstract void render(GL10 gl, RenderContext context);
		
		public abstract float getX();
		public abstract float getY();
		
		public abstract void click(int n);
		public abstract boolean canClick();
		public abstract boolean isAlive();
		
		/**
		 * tick, animation priming info.
		 * 
		 * @param milliseconds
		 *            The number of milliseconds since the last frame was
		 *            rendered
		 */
		public abstract void tick(int milliseconds);
	}

	/**
	 * The detail level is static, so one setting applies to every group at once.
	 */
	private static int m_DetailLevel = 100;

	/**
	 * The vertices this group uses
	 */
	public FloatBuffer vertices;
	/**
	 * The texture coordinates this group uses
	 */
	public FloatBuffer textureCoords;
	/**
	 * The SimpleObjects which hold the faces used by this group
	 */
	public SimpleObject[] Objects;

	/**
	 * Sets the detail level for drawing.
	 * 
	 * @param level
	 *            The detail level. Materials and SimpleObjects with a higher
	 *            detail level will not be displayed.
	 */
	public static void setDetailLevel(int level) {
		m_DetailLevel = level;
	}

	/**
	 * MakeVertices, prepares a direct buffer of vertices.
	 * 
	 * @param VertexCoords
	 *            The array of vertices.
	 */
	public void MakeVertices(float[] VertexCoords) {
		// 4 bytes per float. GL reads the direct, native-order buffer from position 0, so the
		// position is reset after the put. Example: 12 floats need 48 bytes.
		ByteBuffer sbb = ByteBuffer.allocateDirect(VertexCoords.length * 4);
		sbb.order(ByteOrder.nativeOrder());
		vertices = sbb.asFloatBuffer();
		vertices.put(VertexCoords);
		vertices.position(0);
	}

	/**
	 * MakeTexCoords, prepares a direct buffer of texture coordinates.
	 * 
	 * @param texCoords
	 *            The array of texture coordinates.
	 */
	public void MakeTexCoords(float[] texCoords) {
		// The layout is two floats per vertex, matching the size 2 passed to glTexCoordPointer.
		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		textureCoords = tbb.asFloatBuffer();
		textureCoords.put(texCoords);
		textureCoords.position(0);
	}

	/**
	 * dumpCoords, outputs a log of x, y, z coordinates for debugging.
	 * 
	 * @param name
	 *            The name of the coordinate list for debugging.
	 * @param points
	 *            The list of coordinates.
	 */
	public void dumpCoords(String name, float[] points) {
		if (DEBUG) {
			Log.d(TAG, String.format("Coordinates for %s --------", name));
			// Points are read as x,y,z triples, and any trailing extra floats are skipped.
			// texCoords must hold two floats for each triple.
			for (int i = 0; i < points.length / 3; i++) {
				Log.d(TAG, String.format("%d: (%f, %f, %f)", i,
						points[i * 3], points[i * 3 + 1], points[i * 3 + 2]));
			}
		}
	}

	/**
	 * dumpCoords, outputs a log of x, y, z, u, v coordinates for debugging.
	 * 
	 * @param name
	 *            The name of the coordinate list for debugging.
	 * @param points
	 *            The list of coordinates.
	 * @param texCoords
	 *            The list of texture coordinates
	 */
	public void dumpCoords(String name, float[] points, float[] texCoords) {
		if (DEBUG) {
			Log.d(TAG, String.format("Coordinates for %s --------", name));
			for (int i = 0; i < points.length / 3; i++) {
				Log.d(TAG, String.format("%d: (%f, %f, %f), (%f, %f)", i,
						points[i * 3], points[i * 3 + 1], points[i * 3 + 2],
						texCoords[i * 2], texCoords[i * 2 + 1]));
			}
		}
	}

	/**
	 * SimpleRender, quickly renders the entire set of objects without
	 * materials, colors or textures.
	 * 
	 * @param gl
	 *            The GL10 class associated with GLSurface view.
	 */
	public void SimpleRender(GL10 gl) {
		// This sets the pointers directly without updating RenderContext. The cached pointers
		// there may then no longer match GL.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoords);
		for (int obj = 0; obj < Objects.length; obj++) {
			gl.glDrawElements(Objects[obj].faceType, Objects[obj].faceCount, 
					GL10.GL_UNSIGNED_SHORT, Objects[obj].faces);
		}
	}

	/**
	 * Render, Renders the entire object group
	 * @param gl The GL10 class associated with the GLSurfaceView 
	 * @param context The object tracking the current GL state
	 */
	public void Render(GL10 gl, RenderContext context) {
		// RenderContext mirrors GL state so that redundant GL calls are skipped. Any GL state
		// change made elsewhere must be recorded there too.
		if (context.m_CurrentVertices != vertices) {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
			context.m_CurrentVertices = vertices;
		}
		for (int obj = 0; obj < Objects.length; obj++) {
			SimpleObject o = Objects[obj];
			if (o.detail_level <= m_DetailLevel) {
				for (int i = 0; i < o.materials.length; i++) {
					Material mat = o.materials[i];
					if (mat.detail_level <= m_DetailLevel
							&& (mat.higher_detail_material == null || mat.higher_detail_material.detail_level > m_DetailLevel))
					{
						// texID indexes context.m_TextureIDs and is not a GL texture name. A
						// negative value means untextured.
						if (mat.texID >= 0 && textureCoords != null) {
							if (!context.m_TexturesOn) {
								gl.glEnable(GL10.GL_TEXTURE_2D);
								gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
								context.m_TexturesOn = true;
							}
							if (context.m_BoundTexture != mat.texID) {
								
								gl.glBindTexture(GL10.GL_TEXTURE_2D, context.m_TextureIDs[mat.texID]);
								
								context.m_BoundTexture = mat.texID;
							}
							if (context.m_CurrentTextureCoords != textureCoords) {
								gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
										textureCoords);
								context.m_CurrentTextureCoords = textureCoords;
							}
						} else if (context.m_TexturesOn) {
							gl.glDisable(GL10.GL_TEXTURE_2D);
							gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
							context.m_TexturesOn = false;
							// This forgets the bound texture so the next textured material rebinds
							// after textures are switched back on.
							context.m_BoundTexture = -1;
						}
						// Per-vertex colors take precedence over the material color. MODULATE
						// multiplies the texture by those colors.
						if (o.colors != null) {
							if (!context.m_BlendOn) {
								gl.glEnable(GL10.GL_BLEND);
								gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
								context.m_BlendOn = true;
							}
						    // The color array state is not cached and is set on every draw.
						    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
							gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
							gl.glColorPointer(4, GL10.GL_FLOAT, 0, o.colors);
						} else if (mat.color != null) {
							gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
							gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
							gl.glColor4f(mat.color.r, mat.color.g, mat.color.b, mat.color.a);
							// The blend function is set only when blending is first switched on. A
							// later material needing the other function keeps whichever is active.
							if (mat.color.a != 1.0f){
								if (!context.m_BlendOn) {
									gl.glEnable(GL10.GL_BLEND);
									gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
									context.m_BlendOn = true;
								}
							}else if (mat.hasAlpha()){
								if (!context.m_BlendOn) {
									gl.glEnable(GL10.GL_BLEND);
									gl.glBlendFunc(GL10.GL_SRC_COLOR, GL10.GL_ONE_MINUS_SRC_COLOR);
									context.m_BlendOn = true;
								}								
							}else if (context.m_BlendOn) {
								gl.glDisable(GL10.GL_BLEND);
								context.m_BlendOn = false;
							}	
						} else {
							gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
							if (context.m_BlendOn) {
								gl.glDisable(GL10.GL_BLEND);
								context.m_BlendOn = false;
							}
							// REPLACE draws the texture as-is, ignoring the current color.
							gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
						}

						if ((mat.lighted) && context.m_LightingEnabled){
							if (!context.m_LightingOn){
								gl.glEnable(GL10.GL_LIGHT0);
								gl.glEnable(GL10.GL_LIGHTING);
								context.m_LightingOn=true;
							}

							// One buffer serves ambient, diffuse and specular. 128 is the largest
							// shininess GL ES accepts.
							FloatBuffer ambient = o.materials[i].getAmbient();								
							gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,	GL10.GL_AMBIENT, ambient);
							gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,	GL10.GL_DIFFUSE, ambient);
							gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,	GL10.GL_SPECULAR, ambient);
							gl.glMaterialf(GL10.GL_FRONT_AND_BACK, 
									GL10.GL_SHININESS, 128);
							
							if (o.normals != null){
								gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
								gl.glNormalPointer(GL10.GL_FLOAT,0,o.normals);
							}		
						}else{
							// The normal array is disabled on every unlit draw and re-enabled per
							// lit object that has normals.
							gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
							if (context.m_LightingOn){
								gl.glDisable(GL10.GL_LIGHT0);
								gl.glDisable(GL10.GL_LIGHTING);
								context.m_LightingOn=false;
							}
						}
						gl.glDrawElements(o.faceType, o.faceCount, GL10.GL_UNSIGNED_SHORT, o.faces);
					}
				}
			}
		}
	}

	/**
	 * FastRender, renders the entire group without anything other than the
	 * triangles.
	 * 
	 * @param gl
	 *            The GL10 class associated with the GLSurfaceView.
	 */
	public void FastRender(GL10 gl) {
		// No pointers are set here. It relies on the vertex and texture pointers from an earlier
		// Render or SimpleRender call.
		for (int i = 0; i < Objects.length; i++) {
			gl.glDrawElements(Objects[i].faceType, Objects[i].faceCount, 
					GL10.GL_UNSIGNED_SHORT, Objects[i].faces);
		}
	}
}
