/*
 * Builds the mesh for a toothed ring gear in the xy plane, with its top face at z 0 and its bottom
 * at z -0.5. The constructor lays out 22 vertices for one tooth centred on the +x axis. It then
 * copies them around the origin numTeeth times, shifting each tooth's index lists by 22 and giving
 * each tooth its own glyph cell in the texture. The vertex and texture arrays are set on the group
 * as a whole. Four parts index into them: the textured top ring and tooth faces, and the lit inner
 * and outer side walls, which also get computed normals.
 */
package com.dorvaren.gateoftime;

import android.graphics.Matrix;

import com.dorvaren.glUtils.ColorF;
import com.dorvaren.glUtils.Material;
import com.dorvaren.glUtils.ObjectGroup;
import com.dorvaren.glUtils.SimpleObject;

import javax.microedition.khronos.opengles.GL10;

public class OuterGear extends ObjectGroup {
	/**
	 * Texture id passed to the glyph material used on the top faces.
	 */
	public final static int GLYPH_TEXTURE = 0;

	public static ColorF GearColor = new ColorF(0.462f, 0.3333f, 0.5686f, 1.0f);
	public static ColorF GlyphColor = new ColorF(0.0f, 1.0f, 1.0f, 1.0f);		//cyan
	/**
	 * Both gear materials take GearColor; litColor goes to the two side walls, which are the only
	 * parts given normals below.
	 */
	public Material outerColor = new Material(1, GearColor, false);
	public Material litColor = new Material(1, GearColor, true);

	public OuterGear(int numTeeth, float RingRadius, float RingInside, float RingMid, float ToothFactor) {
		super();
		SimpleObject ringFace = new SimpleObject(1);
		SimpleObject ringCenter = new SimpleObject(4);
		SimpleObject toothFace = new SimpleObject(1);
		SimpleObject toothOutline = new SimpleObject(4);
		Objects = new SimpleObject[]{ringFace, ringCenter,
				toothFace, toothOutline};

		// The top ring and tooth faces share two materials: the plain gear colour and the glyph
		// texture tinted with GlyphColor.
		Material[] glyphMats = new Material[]{outerColor, new Material(1, GLYPH_TEXTURE, GlyphColor)};
		Material[] outerMats = new Material[]{litColor};

		ringFace.materials = glyphMats;
		toothFace.materials = glyphMats;
		ringCenter.materials = outerMats;
		toothOutline.materials = outerMats;

		// Half the angular pitch, so one tooth spans -angBetweenTeeth to +angBetweenTeeth and all
		// teeth together cover 2π. With 12 teeth this is π/12 (15°), and a ToothFactor of 0.5 puts
		// the tooth flanks at ±7.5°.
		float angBetweenTeeth = (float) Math.PI / numTeeth;
		float toothGap = angBetweenTeeth * ToothFactor;

		// There are 22 vertices per tooth, 12 on top (0-11) and 10 on the bottom (12-21). Indices
		// are stored as short, so 22 * numTeeth - 1 must stay within 32767, which allows at most
		// 1489 teeth.
		float[] gearCoords = new float[numTeeth * 22 * 3];
		float[] texCoords = new float[numTeeth * 22 * 2];
		short[] faceList = new short[numTeeth * 8];
		short[] toothFaceList = new short[numTeeth * 6];
		short[] ringFaceList = new short[numTeeth * 8];
		short[] outerFaceList = new short[numTeeth * 12];

		// These counts are index counts, equal to the length of each part's list.
		ringFace.faceCount = numTeeth * 8;
		toothFace.faceCount = numTeeth * 6;
		ringCenter.faceCount = numTeeth * 8;
		toothOutline.faceCount = numTeeth * 12;

		ringFace.faceType = GL10.GL_TRIANGLE_STRIP;
		toothFace.faceType = GL10.GL_TRIANGLES;
		ringCenter.faceType = GL10.GL_TRIANGLE_STRIP;
		toothOutline.faceType = GL10.GL_TRIANGLE_STRIP;



		// This later array sets the order of the four parts in the group.
		Objects = new SimpleObject[]{ringFace, toothFace, ringCenter,
				toothOutline};
		//faceList
		faceList[0] = 0;
		faceList[1] = 1;
		faceList[2] = 2;
		faceList[3] = 3;
		faceList[4] = 4;
		faceList[5] = 5;
		faceList[6] = 6;
		faceList[7] = 7;

		//toothFaceList
		toothFaceList[0] = 9;
		toothFaceList[1] = 11;
		toothFaceList[2] = 10;
		toothFaceList[3] = 8;
		toothFaceList[4] = 9;
		toothFaceList[5] = 10;

		//outerFaceList
		outerFaceList[0] = 1;
		outerFaceList[1] = 16;
		outerFaceList[2] = 3;
		outerFaceList[3] = 17;
		outerFaceList[4] = 8;
		outerFaceList[5] = 18;
		outerFaceList[6] = 9;
		outerFaceList[7] = 19;
		outerFaceList[8] = 5;
		outerFaceList[9] = 20;
		outerFaceList[10] = 7;
		outerFaceList[11] = 21;

		//ringFaceList
		ringFaceList[0] = 12;
		ringFaceList[1] = 0;
		ringFaceList[2] = 13;
		ringFaceList[3] = 2;
		ringFaceList[4] = 14;
		ringFaceList[5] = 4;
		ringFaceList[6] = 15;
		ringFaceList[7] = 6;


		Matrix rot = new Matrix();
		//top
		//inner inside
		gearCoords[0] = ((float) Math.cos(-angBetweenTeeth)) * RingInside;
		gearCoords[1] = ((float) Math.sin(-angBetweenTeeth)) * RingInside;
		gearCoords[2] = 0;
		texCoords[0] = 0;
		texCoords[1] = 0;
		//inner middle
		gearCoords[3] = ((float) Math.cos(-angBetweenTeeth)) * RingMid;
		gearCoords[4] = ((float) Math.sin(-angBetweenTeeth)) * RingMid;
		gearCoords[5] = 0;
		texCoords[2] = 0;
		texCoords[3] = .25f;
		//tooth inside
		gearCoords[6] = ((float) Math.cos(-toothGap)) * RingInside;
		gearCoords[7] = ((float) Math.sin(-toothGap)) * RingInside;
		gearCoords[8] = 0;
		texCoords[4] = .3f;
		texCoords[5] = 0;
		//tooth middle
		gearCoords[9] = ((float) Math.cos(-toothGap)) * RingMid;
		gearCoords[10] = ((float) Math.sin(-toothGap)) * RingMid;
		gearCoords[11] = 0;
		texCoords[6] = .3f;
		texCoords[7] = .25f;
		//other tooth inside
		gearCoords[12] = ((float) Math.cos(toothGap)) * RingInside;
		gearCoords[13] = ((float) Math.sin(toothGap)) * RingInside;
		gearCoords[14] = 0;
		texCoords[8] = .7f;
		texCoords[9] = 0;
		//other tooth middle
		gearCoords[15] = ((float) Math.cos(toothGap)) * RingMid;
		gearCoords[16] = ((float) Math.sin(toothGap)) * RingMid;
		gearCoords[17] = 0;
		texCoords[10] = .7f;
		texCoords[11] = .25f;
		//far inner inside
		gearCoords[18] = ((float) Math.cos(angBetweenTeeth)) * RingInside;
		gearCoords[19] = ((float) Math.sin(angBetweenTeeth)) * RingInside;
		gearCoords[20] = 0;
		texCoords[12] = 1;
		texCoords[13] = 0;
		//far inner middle
		gearCoords[21] = ((float) Math.cos(angBetweenTeeth)) * RingMid;
		gearCoords[22] = ((float) Math.sin(angBetweenTeeth)) * RingMid;
		gearCoords[23] = 0;
		texCoords[14] = 1;
		texCoords[15] = .25f;
		//far outer
		gearCoords[24] = RingRadius;
		gearCoords[25] = gearCoords[10] * .85f;
		gearCoords[26] = 0;
		// These texture coordinates, together with those of vertices 10 and 11, mark glyph cell 0
		// (u 0-0.25, v 0.25-0.5); the loop sets the cell for every other tooth.
		texCoords[16] = 0;
		texCoords[17] = .5f;
		//far outer
		gearCoords[27] = RingRadius;
		gearCoords[28] = gearCoords[16] * .85f;
		gearCoords[29] = 0;
		texCoords[18] = .25f;
		texCoords[19] = .5f;
		//outer tooth inside
		gearCoords[30] = ((float) Math.cos(-toothGap)) * RingMid;
		gearCoords[31] = ((float) Math.sin(-toothGap)) * RingMid;
		gearCoords[32] = 0;
		texCoords[20] = 0;
		texCoords[21] = .25f;
		//outer other tooth inside
		gearCoords[33] = ((float) Math.cos(toothGap)) * RingMid;
		gearCoords[34] = ((float) Math.sin(toothGap)) * RingMid;
		gearCoords[35] = 0;
		texCoords[22] = .25f;
		texCoords[23] = .25f;
		//bottom
		//inner inside
		gearCoords[36] = ((float) Math.cos(-angBetweenTeeth)) * RingInside;
		gearCoords[37] = ((float) Math.sin(-angBetweenTeeth)) * RingInside;
		// Bottom vertices repeat top positions at z -0.5 so the wall strips can join the two
		// levels.
		gearCoords[38] = -.5f;
		texCoords[24] = 0;
		texCoords[25] = 0;
		//tooth inside
		gearCoords[39] = ((float) Math.cos(-toothGap)) * RingInside;
		gearCoords[40] = ((float) Math.sin(-toothGap)) * RingInside;
		gearCoords[41] = -.5f;
		texCoords[26] = 0;
		texCoords[27] = 0;
		//other tooth inside
		gearCoords[42] = ((float) Math.cos(toothGap)) * RingInside;
		gearCoords[43] = ((float) Math.sin(toothGap)) * RingInside;
		gearCoords[44] = -.5f;
		texCoords[28] = 0;
		texCoords[29] = 0;
		//far inner inside
		gearCoords[45] = ((float) Math.cos(angBetweenTeeth)) * RingInside;
		gearCoords[46] = ((float) Math.sin(angBetweenTeeth)) * RingInside;
		gearCoords[47] = -.5f;
		texCoords[30] = 0;
		texCoords[31] = 0;
		//inner middle
		gearCoords[48] = ((float) Math.cos(-angBetweenTeeth)) * RingMid;
		gearCoords[49] = ((float) Math.sin(-angBetweenTeeth)) * RingMid;
		gearCoords[50] = -.5f;
		texCoords[32] = 0;
		texCoords[33] = .25f;
		//tooth middle
		gearCoords[51] = ((float) Math.cos(-toothGap)) * RingMid;
		gearCoords[52] = ((float) Math.sin(-toothGap)) * RingMid;
		gearCoords[53] = -.5f;
		texCoords[34] = 0;
		texCoords[35] = .25f;
		//far outer
		gearCoords[54] = RingRadius;
		gearCoords[55] = gearCoords[10] * .85f;
		gearCoords[56] = -.5f;
		texCoords[36] = 0;
		texCoords[37] = .5f;
		//far outer
		gearCoords[57] = RingRadius;
		gearCoords[58] = gearCoords[16] * .85f;
		gearCoords[59] = -.5f;
		texCoords[38] = .25f;
		texCoords[39] = .5f;
		//other outer tooth middle
		gearCoords[60] = ((float) Math.cos(toothGap)) * RingMid;
		gearCoords[61] = ((float) Math.sin(toothGap)) * RingMid;
		gearCoords[62] = -.5f;
		texCoords[40] = .7f;
		texCoords[41] = .25f;
		//other far inner middle
		gearCoords[63] = ((float) Math.cos(angBetweenTeeth)) * RingMid;
		gearCoords[64] = ((float) Math.sin(angBetweenTeeth)) * RingMid;
		gearCoords[65] = -.5f;
		texCoords[42] = 1;
		texCoords[43] = .25f;


		//replicate the first tooth around the gear, giving each tooth its own glyph cell
		for (int i = 1; i < numTeeth; i++) {
			// postRotate accumulates, so on pass i the matrix turns by i * 360 / numTeeth degrees
			// about the origin, and the source is always the first tooth. With 12 teeth, tooth 3
			// is turned 90°.
			rot.postRotate(360f / numTeeth);
			for (int v = 0; v < 22; v++) {
				// mapPoints reads and writes only an x,y pair at each offset, so the stride-3
				// layout works, and z is copied separately on the next line.
				rot.mapPoints(gearCoords, (i * 22 + v) * 3, gearCoords, v * 3, 1);
				gearCoords[(i * 22 + v) * 3 + 2] = gearCoords[v * 3 + 2];
				// Only vertices 0-17 take the first tooth's texture coordinates. Entries 16-23
				// (vertices 8-11) are then overwritten with this tooth's glyph cell.
				if (v < 18) {
					texCoords[i * 22 * 2 + v * 2] = texCoords[v * 2];
					texCoords[i * 22 * 2 + v * 2 + 1] = texCoords[v * 2 + 1];
				}
 			}
			// The cell column is i % 4 and the row is i / 4, each step 0.25. For i = 5, vertices 8
			// and 9 get u 0.25 and 0.5 at v 0.75, and vertices 10 and 11 get the same u at v 0.5.
			texCoords[i * 22 * 2 + 16] = (i % 4) * .25f;
			texCoords[i * 22 * 2 + 17] = .5f + (i / 4) * .25f;
			texCoords[i * 22 * 2 + 18] = .25f + (i % 4) * .25f;
			texCoords[i * 22 * 2 + 19] = .5f + (i / 4) * .25f;
			texCoords[i * 22 * 2 + 20] = (i % 4) * .25f;
			texCoords[i * 22 * 2 + 21] = .25f + (i / 4) * .25f;
			texCoords[i * 22 * 2 + 22] = .25f + (i % 4) * .25f;
			texCoords[i * 22 * 2 + 23] = .25f + (i / 4) * .25f;
			// Each copied index is shifted by 22 * i so that it points at this tooth's vertices.
			for (int p = 0; p < 8; p++) {
				faceList[i * 8 + p] = (short) (faceList[p] + i * 22);
			}
			for (int p = 0; p < 6; p++) {
				toothFaceList[i * 6 + p] = (short) (toothFaceList[p] + i * 22);
			}
			for (int p = 0; p < 8; p++) {
				ringFaceList[i * 8 + p] = (short) (ringFaceList[p] + i * 22);
			}
			for (int p = 0; p < 12; p++) {
				outerFaceList[i * 12 + p] = (short) (outerFaceList[p] + i * 22);
			}

		}

 		dumpCoords("Outer Gear", gearCoords, texCoords);
		// All four parts index into these vertex and texture arrays set on the group.
		MakeVertices(gearCoords);
		MakeTexCoords(texCoords);
		ringFace.MakeFaces(faceList);
		toothFace.MakeFaces(toothFaceList);
		ringCenter.MakeFaces(ringFaceList);
		// Normals are computed only for the two wall parts that use litColor, from their strip
		// indices and the final coordinates.
		ringCenter.CalcNormals(ringFaceList, gearCoords);
		toothOutline.MakeFaces(outerFaceList);
		toothOutline.CalcNormals(outerFaceList, gearCoords);

	}


}
