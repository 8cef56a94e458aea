package com.dorvaren.gateoftime;

import javax.microedition.khronos.opengles.GL10;

import com.dorvaren.glUtils.ColorF;
import com.dorvaren.glUtils.Material;
import com.dorvaren.glUtils.ObjectGroup;
import com.dorvaren.glUtils.SimpleObject;

public class Shade extends ObjectGroup {
    public static ColorF Color = new ColorF(0.0f, 0.0f, 0.0f, 1.0f);
	
	public void setColor(ColorF color) {
		// Replaces the color on the one material; the static Color only sets the value used at
		// construction.
		Objects[0].materials[0].color = color; 
	}

	public Shade(int tooth_count, float inner_radius, float outer_radius)
	{
		SimpleObject obj;

		// the shade consists of a single object
		Objects = new SimpleObject[1];
		obj = new SimpleObject(1);
		Objects[0] = obj;
		
		// single material in the shade color
		obj.materials = new Material[1];
		obj.materials[0] = new Material(1, Color, false);
				
		// One step per tooth, so 8 teeth give PI/4, a 45 degree step.
		float angle = (float)Math.PI * 2.0f / tooth_count;
		// Two vertices per tooth, one inner and one outer, with three floats each.
		float gearCoords[] = new float[(3 * 2) * tooth_count];
		float texCoords[] = new float[(2 * 2) * tooth_count];
		// Indices are shorts, so tooth_count * 2 must stay within short range. The two extra
		// entries close the ring.
		short faceList[] = new short[tooth_count * 2 + 2];

		// draw as a triangle strip
		obj.faceCount = tooth_count * 2 + 2;
		// Alternating inner and outer points make each pair of strip triangles one quad of the
		// ring.
		obj.faceType = GL10.GL_TRIANGLE_STRIP;
		
		for(int i=0;i<tooth_count;++i)
		{
			// first co-ord is the inner radius
			gearCoords[i * 3 * 2    ] = inner_radius * (float) Math.cos(i * angle);
			gearCoords[i * 3 * 2 + 1] = inner_radius * (float) Math.sin(i * angle);
			gearCoords[i * 3 * 2 + 2] = 0.0f;
			// second co-ord is the outer radius
			gearCoords[i * 3 * 2 + 3] = outer_radius * (float) Math.cos(i * angle);
			gearCoords[i * 3 * 2 + 4] = outer_radius * (float) Math.sin(i * angle);
			gearCoords[i * 3 * 2 + 5] = 0.0f;
			// keep the texture coordiantes on a uniform scale
			texCoords[i * 2 * 2    ] = inner_radius * (float) Math.cos(i * angle);
			texCoords[i * 2 * 2 + 1] = inner_radius * (float) Math.sin(i * angle);
			texCoords[i * 2 * 2 + 2] = outer_radius * (float) Math.cos(i * angle);
			texCoords[i * 2 * 2 + 3] = outer_radius * (float) Math.sin(i * angle);
		}
		// list of points to draw
		for(short i=0;i<tooth_count*2; ++i)
		{
			faceList[i] = i;
		}
		// 1st and 2nd points need to be repeated to correctly connect the strip
		faceList[tooth_count*2    ] = 0;
		// For example, 4 teeth give indices 0..7 followed by 0,1, which is 10 entries and matches
		// faceCount.
		faceList[tooth_count*2 + 1] = 1;
		
		MakeTexCoords( texCoords );
		MakeVertices( gearCoords );
		obj.MakeFaces( faceList );
	}

};
