/*
 * Builds a gear mesh with tooth_count teeth as three index lists over one vertex array: a textured
 * band between mid and outer radius, textured teeth reaching in to inner_radius, and a black side
 * wall joining front and back. One tooth of 13 vertices is written by hand, 8 on the front at z=0
 * and 5 copies at z=-0.5. It is then rotated tooth_count - 1 times to fill the circle, and the
 * arrays go to MakeVertices, MakeTexCoords and each part's MakeFaces.
 */
package com.dorvaren.gateoftime;

import javax.microedition.khronos.opengles.GL10;

import android.graphics.Matrix;

import com.dorvaren.glUtils.ColorF;
import com.dorvaren.glUtils.Material;
import com.dorvaren.glUtils.ObjectGroup;
import com.dorvaren.glUtils.SimpleObject;

public class Gear extends ObjectGroup
{
	/**
	 * Indices are shorts, so 13 * tooth_count must stay below 32768, and tooth_count must be
	 * positive.
	 */
	public Gear(int tooth_count, float outer_radius, float inner_radius, float mid_radius)
	{
		SimpleObject	ring = new SimpleObject(1);
		SimpleObject	teeth = new SimpleObject(1);
		SimpleObject	perimeter = new SimpleObject(3);
		
		Objects = new SimpleObject[3];
		Objects[0] = ring;
		Objects[1] = teeth;
		Objects[2] = perimeter;

		// Ring and teeth share this one material.
		Material tex = new Material(1, GateRenderer.texInner[0], GateRenderer.InnerGearColor);

		ring.materials = new Material[] { tex };
		teeth.materials = new Material[] { tex };
		perimeter.materials = new Material[] { new Material(1, new ColorF(0.0f, 0.0f, 0.0f, 1.0f), false) };

		// 2π radians split per tooth; 20 teeth give about 0.314 rad (18°).
		float gear_angle = 6.2831855f / tooth_count;
		// 13 vertices per tooth at three floats each; texture coordinates take two per vertex.
		float[] GearCoords = new float[13 * tooth_count * 3];
		float[] TexCoords = new float[13 * tooth_count * 2];
		short[] FaceList = new short[6 * tooth_count];
		short[] ToothFaceList = new short[6 * tooth_count];
		short[] PerimeterFaceList = new short[10 * tooth_count];
	
		// These counts are indices, not triangles.
		ring.faceCount =  6 * tooth_count;
		teeth.faceCount =  6 * tooth_count;
		perimeter.faceCount = 10 * tooth_count;
		ring.faceType = GL10.GL_TRIANGLE_STRIP;
		teeth.faceType = GL10.GL_TRIANGLES;
		perimeter.faceType = GL10.GL_TRIANGLE_STRIP;
		
		Matrix rot = new Matrix();
		
		// first gear base
		GearCoords[0] = outer_radius;
		GearCoords[1] = 0;
		GearCoords[2] = 0;
		TexCoords[0] = 0f;
		TexCoords[1] = .0125f;
		GearCoords[3] = mid_radius;
		GearCoords[4] = 0;
		GearCoords[5] = 0;
		TexCoords[2] = 0f;
		TexCoords[3] = .5f;
		// Outer vertices sit at 0, 0.5 and 1 of the tooth angle, mid vertices at 0, 0.4 and 1, and
		// the inner tip at 0.5 and 0.9.
		GearCoords[6] = (float) Math.cos(gear_angle * .5f) * outer_radius;
		GearCoords[7] = (float) Math.sin(gear_angle * .5f) * outer_radius;
		GearCoords[8] = 0;
		TexCoords[4] = .5f;
		TexCoords[5] = .025f;
		GearCoords[9] = (float) Math.cos(gear_angle * .4f) * mid_radius;
		GearCoords[10] = (float) Math.sin(gear_angle * .4f) * mid_radius;
		GearCoords[11] = 0;
		TexCoords[6] = .5f;
		TexCoords[7] = .5f;
		GearCoords[12] = (float) Math.cos(gear_angle) * outer_radius;
		GearCoords[13] = (float) Math.sin(gear_angle) * outer_radius;
		GearCoords[14] = 0;
		TexCoords[8] = 1f;
		TexCoords[9] = .025f;
		GearCoords[15] = (float) Math.cos(gear_angle) * mid_radius;
		GearCoords[16] = (float) Math.sin(gear_angle) * mid_radius;
		GearCoords[17] = 0;
		TexCoords[10] = 1f;
		TexCoords[11] = .5f;
		GearCoords[18] = (float) Math.cos(gear_angle * .5f) * inner_radius;
		GearCoords[19] = (float) Math.sin(gear_angle * .5f) * inner_radius;
		GearCoords[20] = 0;
		TexCoords[12] = .56f;
		TexCoords[13] = 1f;
		GearCoords[21] = (float) Math.cos(gear_angle * .9f) * inner_radius;
		GearCoords[22] = (float) Math.sin(gear_angle * .9f) * inner_radius;
		GearCoords[23] = 0;
		TexCoords[14] = .9f;
		TexCoords[15] = 1f;

		// second gear base
		GearCoords[24] = mid_radius;
		GearCoords[25] = 0;
		// Vertices 8–12 repeat front vertices 1, 3, 5, 6 and 7 at depth -0.5 with zero texture
		// coordinates.
		GearCoords[26] = -.5f;
		TexCoords[16] = 0f;
		TexCoords[17] = 0f;
		GearCoords[27] = (float) Math.cos(gear_angle * .4f) * mid_radius;
		GearCoords[28] = (float) Math.sin(gear_angle * .4f) * mid_radius;
		GearCoords[29] = -.5f;
		TexCoords[18] = 0f;
		TexCoords[19] = 0f;
		GearCoords[30] = (float) Math.cos(gear_angle) * mid_radius;
		GearCoords[31] = (float) Math.sin(gear_angle) * mid_radius;
		GearCoords[32] = -.5f;
		TexCoords[20] = 0f;
		TexCoords[21] = 0f;
		GearCoords[33] = (float) Math.cos(gear_angle * .5f) * inner_radius;
		GearCoords[34] = (float) Math.sin(gear_angle * .5f) * inner_radius;
		GearCoords[35] = -.5f;
		TexCoords[22] = 0f;
		TexCoords[23] = 0f;
		GearCoords[36] = (float) Math.cos(gear_angle * .9f) * inner_radius;
		GearCoords[37] = (float) Math.sin(gear_angle * .9f) * inner_radius;
		GearCoords[38] = -.5f;
		TexCoords[24] = 0f;
		TexCoords[25] = 0f;
		 
		// The strip alternates mid (1, 3, 5) and outer (0, 2, 4) vertices; each tooth's last pair
		// lies where the next tooth's first pair does, so the copies join into one strip.
		FaceList[0] = 1;
		FaceList[1] = 0;
		FaceList[2] = 3;
		FaceList[3] = 2;
		FaceList[4] = 5;
		FaceList[5] = 4;
		
		// Two triangles spanning the mid edge (3, 5) and the inner tip (6, 7).
		ToothFaceList[0] = 3;
		ToothFaceList[1] = 5;
		ToothFaceList[2] = 6;
		ToothFaceList[3] = 5;
		ToothFaceList[4] = 7;
		ToothFaceList[5] = 6;
		
		// Pairs each back vertex with its front twin, 8↔1, 9↔3, 11↔6, 12↔7, 10↔5, tracing mid to
		// tip to mid.
		PerimeterFaceList[0] = 8;
		PerimeterFaceList[1] = 1;
		
		PerimeterFaceList[2] = 9;
		PerimeterFaceList[3] = 3;
		
		PerimeterFaceList[4] = 11;
		PerimeterFaceList[5] = 6;
		
		PerimeterFaceList[6] = 12;
		PerimeterFaceList[7] = 7;
		
		PerimeterFaceList[8] = 10;
		PerimeterFaceList[9] = 5;
		
		for(int i=1;i<tooth_count;i++)
		{
			// postRotate accumulates, so copy i turns i * 360/tooth_count degrees, since Matrix
			// takes degrees while gear_angle is in radians.
			rot.postRotate(360.0f / tooth_count);
			for(int j=0;j<13;j++)
			{
				// Matrix maps 2D points, so only x and y are written; z keeps the array default 0,
				// and the next line moves back vertices to -0.5.
				rot.mapPoints(GearCoords, (i * 13 + j) * 3, GearCoords, j * 3, 1);
				if(j>7) GearCoords[(i * 13 + j) * 3 + 2] = -.5f;
				TexCoords[i * 13 * 2 + j * 2] = TexCoords[j * 2];
				TexCoords[i * 13 * 2 + j * 2 + 1] = TexCoords[j * 2 + 1];
			}
			// Each copy's indices shift by 13 to address its own vertices.
			for(int j=0;j<6;j++) FaceList[i * 6 + j] = (short) (FaceList[j] + i * 13);
			for(int j=0;j<6;j++) ToothFaceList[i * 6 + j] = (short) (ToothFaceList[j] + i * 13);
			for(int j=0;j<10;j++) PerimeterFaceList[i * 10 + j] = (short) (PerimeterFaceList[j] + i * 13);
		}
		
		dumpCoords("Inner Gear", GearCoords, TexCoords);
		
		
		MakeVertices(GearCoords);
		MakeTexCoords(TexCoords);
		ring.MakeFaces(FaceList);
		teeth.MakeFaces(ToothFaceList);
		perimeter.MakeFaces(PerimeterFaceList);
	}
}
