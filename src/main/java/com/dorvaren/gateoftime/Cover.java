/*
 * Builds a round cover out of wedges around the centre, plus a glyph layer over the same outline,
 * and lets the wedges open from the middle. Per tooth, six slots alternate inner and outer points.
 * A triangle strip over them draws the cover, and a fan from a separate centre vertex through the
 * outer points draws the glyphs. SetAperture moves the inner points out toward their outer
 * partners and rewrites the vertex buffer built here.
 */
package com.dorvaren.gateoftime;

import com.dorvaren.glUtils.ColorF;
import com.dorvaren.glUtils.Material;
import com.dorvaren.glUtils.ObjectGroup;
import com.dorvaren.glUtils.Point2F;
import com.dorvaren.glUtils.Point3F;
import com.dorvaren.glUtils.SimpleObject;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public class Cover extends ObjectGroup
{ 
  private static final String TAG = "Cover";

  public static final int VERTICES_PER_TOOTH = 6;
  public static final int TEXTURE = 3;

  public static ColorF Color = new ColorF(0.462f, 0.3333f, 0.5686f, 1.0f);

  public static ColorF GlyphColor = new ColorF(0.0f, 1.0f, 1.0f, 1.0f);

  public Material ColorMat = new Material(1, Color, false);

  private float gearCoords[];

  private float texCoords[];

  private int m_ToothCount;

  public Cover(int tooth_count, float outer_radius, float tooth_width)
  {
    m_ToothCount = tooth_count;

    SimpleObject cover = new SimpleObject(1);
    SimpleObject glyphs = new SimpleObject(1);

    Objects = new SimpleObject[] { cover, glyphs };

    cover.materials = new Material[] { ColorMat };

    glyphs.materials = new Material[] { new Material(1, TEXTURE, GlyphColor) };

    float gear_angle = (float) Math.PI / tooth_count;
    float tooth_angle = gear_angle * tooth_width;

    gearCoords = new float[(tooth_count * VERTICES_PER_TOOTH + 1) * 3];
    texCoords = new float[(tooth_count * VERTICES_PER_TOOTH + 1) * 2];
    short[] face_list = new short[(tooth_count * 2) * 3 + 2];

    // The strip walks all 6n slots and then 0 and 1 again, which closes the ring between the last
    // tooth and the first gap point.
    cover.faceCount = tooth_count * VERTICES_PER_TOOTH + 2;
    cover.faceType = GL10.GL_TRIANGLE_STRIP;

    glyphs.faceCount = tooth_count * 3 + 2;
    glyphs.faceType = GL10.GL_TRIANGLE_FAN;

    for (int i = 0; i < tooth_count; i++)
    {
      int index = i * VERTICES_PER_TOOTH;
      // Center/Start
      Point3F.Set(0, 0, 0, gearCoords, index);
      Point2F.Set(0.5f, 0.5f, texCoords, index);

      // Outer + SeperationAngle
      float angle = (float) (2 * Math.PI) / tooth_count * i;

      Point3F.Set((float) Math.cos(angle - gear_angle) * outer_radius, (float) Math.sin(angle - gear_angle) * outer_radius, 0f, gearCoords, index + 1);
      Point2F.Set((float) (Math.cos(angle - gear_angle) + 1) / 2, (float) (Math.sin(angle - gear_angle) + 1) / 2, texCoords, index + 1);

      // Center/Start
      Point3F.Set(0, 0, 0, gearCoords, index + 2);
      Point2F.Set(0.5f, 0.5f, texCoords, index + 2);

      // Outer + ToothAngle
      Point3F.Set((float) Math.cos(angle - tooth_angle) * outer_radius, (float) Math.sin(angle - tooth_angle) * outer_radius, 0f, gearCoords, index + 3);
      Point2F.Set(((float) Math.cos(angle - tooth_angle) + 1) / 2, ((float) Math.sin(angle - tooth_angle) + 1) / 2, texCoords, index + 3);

      // Center/Start
      Point3F.Set(0, 0, 0, gearCoords, index + 4);
      Point2F.Set(0.5f, 0.5f, texCoords, index + 4);

      // Outer + ToothAngle
      Point3F.Set((float) Math.cos(angle + tooth_angle) * outer_radius, (float) Math.sin(angle + tooth_angle) * outer_radius, 0f, gearCoords, index + 5);
      Point2F.Set(((float) Math.cos(angle + tooth_angle) + 1) / 2, ((float) Math.sin(angle + tooth_angle) + 1) / 2, texCoords, index + 5);
    }

    // Set the center
    Point3F.Set(0, 0, 0, gearCoords, tooth_count * VERTICES_PER_TOOTH);
    Point2F.Set(0.5f, 0.5f, texCoords, tooth_count * VERTICES_PER_TOOTH);

    // Along the strip every other triangle is a wedge (outer, inner, outer); the rest join two
    // inner points to one outer point and have no area while the inner points sit at the centre.
    for (int i = 0; i < tooth_count * VERTICES_PER_TOOTH; i++)
    {
      face_list[i] = (short) i;
    }

    face_list[tooth_count * VERTICES_PER_TOOTH] = 0;
    face_list[tooth_count * VERTICES_PER_TOOTH + 1] = 1;

    MakeVertices(gearCoords);
    MakeTexCoords(texCoords);

    cover.MakeFaces(face_list);

    short[] glyph_face_list = new short[tooth_count * 3 + 2];

    // The fan's hub is the extra centre slot at 6n, its rim is each tooth's three outer points,
    // and the final 1 closes the rim. SetAperture moves none of these, so the glyph layer keeps
    // its shape.
    glyph_face_list[0] = (short) (tooth_count * VERTICES_PER_TOOTH);
    glyph_face_list[glyph_face_list.length - 1] = 1;

    for (short i = 0; i < tooth_count; i++)
    {
      int index = i * 3 + 1;

      glyph_face_list[index] = (short) (i * VERTICES_PER_TOOTH + 1);
      glyph_face_list[index + 1] = (short) (i * VERTICES_PER_TOOTH + 3);
      glyph_face_list[index + 2] = (short) (i * VERTICES_PER_TOOTH + 5);
    }

    glyphs.MakeFaces(glyph_face_list);

    dumpCoords("Cover", gearCoords, texCoords);
  }

  /**
   * An amount of 0 puts every inner point at the centre, giving a closed disc, while 1 places each
   * inner point on its outer partner so every triangle collapses; 0.5 opens a hole whose corners
   * sit at half the outer radius.
   */
  public void SetAperture(float amount)
  {
    for (int i = 0; i < m_ToothCount; i++)
    {
      int index = i * VERTICES_PER_TOOTH;

      float x = gearCoords[(index + 1) * 3];
      float y = gearCoords[(index + 1) * 3 + 1];

      // Inner slots index, index+2 and index+4 follow outer slots index+1, index+3 and index+5,
      // which this method reads but never changes, so repeated calls don't compound.
      Point3F.Set(x * amount, y * amount, 0, gearCoords, index);

      x = gearCoords[(index + 3) * 3];
      y = gearCoords[(index + 3) * 3 + 1];

      Point3F.Set(x * amount, y * amount, 0, gearCoords, index + 2);

      x = gearCoords[(index + 5) * 3];
      y = gearCoords[(index + 5) * 3 + 1];

      Point3F.Set(x * amount, y * amount, 0, gearCoords, index + 4);
    }

    ((Buffer) vertices).position(0);
    // The buffer is rewound before the write so it starts at the first float, and again afterwards
    // because put leaves the position past the data.
    vertices.put(gearCoords);
    ((Buffer) vertices).position(0);
  }
}
