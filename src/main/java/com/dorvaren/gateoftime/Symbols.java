/*
 * Builds four flat textured quads, one SimpleObject per symbol, each with a single material that
 * uses the shared symbol texture (GateRenderer.texSymbols) tinted with its own color. All four
 * share one array of sixteen vertices and one texture coordinate array, loaded once on the group.
 * Each object then picks out its own four vertices through its face list and draws them as a
 * four-index triangle strip. The colors are read from the static fields when the materials are
 * built.
 */
package com.dorvaren.gateoftime;

import javax.microedition.khronos.opengles.GL10;

import com.dorvaren.glUtils.ColorF;
import com.dorvaren.glUtils.Material;
import com.dorvaren.glUtils.ObjectGroup;
import com.dorvaren.glUtils.SimpleObject;

public class Symbols extends ObjectGroup {
	// define the colors
	static public ColorF DefaultTriforceColor = new ColorF(1.0f, 1.0f, 0.0f, 0.99f);
	static public ColorF DefaultDinColor = new ColorF(1.0f, 0.3f, 0.1f, 0.99f);
	static public ColorF DefaultFaroreColor = new ColorF(0.3f, 1.0f, 0.3f, 0.99f);
	static public ColorF DefaultNayruColor = new ColorF(0.4f, 0.4f, 1.0f, 0.99f);

	
	/**
	 * These public static colors are the ones handed to the materials; the Default fields start
	 * with the same values.
	 */
	static public ColorF TriforceColor = new ColorF(1.0f, 1.0f, 0.0f, 0.99f);
	static public ColorF DinColor = new ColorF(1.0f, 0.3f, 0.1f, 0.99f);
	static public ColorF FaroreColor = new ColorF(0.3f, 1.0f, 0.3f, 0.99f);
	static public ColorF NayruColor = new ColorF(0.4f, 0.4f, 1.0f, 0.99f);

	public Symbols() {
		Objects = new SimpleObject[4];
		Objects[0] = new SimpleObject(1);
		Objects[1] = new SimpleObject(1);
		Objects[2] = new SimpleObject(1);
		Objects[3] = new SimpleObject(1);

		SimpleObject obj = Objects[0];
		obj.materials = new Material[1];
		obj.materials[0] = new Material(1, GateRenderer.texSymbols, TriforceColor);
		Objects[1].materials = new Material[1];
		Objects[1].materials[0] = new Material(1, GateRenderer.texSymbols, NayruColor);
		Objects[2].materials = new Material[1];
		Objects[2].materials[0] = new Material(1, GateRenderer.texSymbols, DinColor);
		Objects[3].materials = new Material[1];
		Objects[3].materials[0] = new Material(1, GateRenderer.texSymbols, FaroreColor);
		
		Objects[0].faceType = GL10.GL_TRIANGLE_STRIP;
		Objects[0].faceCount = 4;
		Objects[1].faceType = GL10.GL_TRIANGLE_STRIP;
		Objects[1].faceCount = 4;
		Objects[2].faceType = GL10.GL_TRIANGLE_STRIP;
		Objects[2].faceCount = 4;
		Objects[3].faceType = GL10.GL_TRIANGLE_STRIP;
		Objects[3].faceCount = 4;

		// Each vertex is x, y, z with z always 0, four vertices per symbol, so symbol k owns
		// vertices 4k to 4k+3. For the first symbol, the four vertices are bottom-left, top-left,
		// bottom-right and top-right.
		float gearCoords[] = {
			// the triforce symbol
			-0.28f, -0.195f,0.0f,
			-0.28f,  0.365f,0.0f,
			 0.28f, -0.195f,0.0f,
			 0.28f,  0.365f,0.0f,
			-1.14f, -0.82f,0.0f,
			-1.14f, -0.08f,0.0f,
			-0.4f,  -0.82f,0.0f,
			-0.4f,  -0.08f,0.0f,
		    -0.37f,  0.53f,0.0f,
		    -0.37f,  1.27f,0.0f,
		     0.37f,  0.53f,0.0f,
		     0.37f,  1.27f,0.0f,
			 0.4f,  -0.82f,0.0f,
			 0.4f,  -0.08f,0.0f,
			 1.14f, -0.82f,0.0f,
			 1.14f, -0.08f,0.0f,
		};
		// texture coordinates
		float texCoords[] = {
				// the triforce symbol
				0.55f, 0.55f,
				0.55f, 0.95f,
				0.95f, 0.55f,
				0.95f, 0.95f,
				0.00f, 0.00f,
				0.00f, 0.50f,
				0.50f, 0.00f,
				0.50f, 0.50f,
				0.00f, 0.50f,
				0.00f, 1.00f,
				0.50f, 0.50f,
				0.50f, 1.00f,
				0.50f, 0.00f,
				1.00f, 0.00f,
				0.50f, 0.50f,
				1.00f, 0.50f,
		};
		
		MakeTexCoords( texCoords );
		MakeVertices( gearCoords );
		// The order top-left, bottom-left, top-right, bottom-right makes the strip two triangles
		// covering the quad; e.g. for symbol 1 the same pattern shifted by 4 gives 5,4,7,6.
		short faceList[] = { 1,0,3,2 };
		obj.MakeFaces( faceList );
		// symbol 1
		short faceList1[] = { 5,4,7,6 };
		Objects[1].MakeFaces( faceList1 );
		// symbol 2
		short faceList2[] = { 9,8,11,10 };
		Objects[2].MakeFaces( faceList2 );
		// symbol 3
		short faceList3[] = { 13,12,15,14 };
		Objects[3].MakeFaces( faceList3 );

		dumpCoords( "Symbols", gearCoords, texCoords );
	}
};
