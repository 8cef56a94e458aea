/*
 * Builds an extruded gear mesh from two child objects: a front face drawn as a triangle fan around
 * the centre, and a side wall drawn as a triangle strip between the front and back outlines. For
 * each tooth it places six outline points on the plane z = 0 and copies of them at z = -0.5, adds
 * one centre vertex, and maps every point into the unit texture square. Both index lists refer to
 * the single vertex numbering handed to the group, and only the wall gets normals.
 */
package com.dorvaren.gateoftime;

import com.dorvaren.glUtils.ColorF;
import com.dorvaren.glUtils.Material;
import com.dorvaren.glUtils.ObjectGroup;
import com.dorvaren.glUtils.SimpleObject;

import javax.microedition.khronos.opengles.GL10;

public class CornerGear extends ObjectGroup
{ 
  static ColorF Color = new ColorF(0.106f, 0.275f, 0.369f, 1.0f);
  static ColorF GlyphColor = new ColorF(1.0f, 1.0f, 1.0f, 0.99f);
  public static final int TEXTURE = 4;
  
  public Material litColor = new Material(1, Color, true);
  
  
  

  public CornerGear(int tooth_count, float outer_radius, float mid_radius, float tooth_width)
  {
    SimpleObject gear_face = new SimpleObject(1);
    SimpleObject gear_outline = new SimpleObject(4);
    
    gear_face.materials = new Material[] {new Material(1, Color, false), new Material(2, TEXTURE, GlyphColor)};
    // The wall's only material is the same object held in the public litColor field.
    gear_outline.materials = new Material[] {litColor};
    
    Objects = new SimpleObject[] {gear_face, gear_outline};
    
    // Half the spacing between tooth centres (the spacing is 2π/n), so angle ± gear_angle falls
    // midway between neighbouring teeth; with 8 teeth it is π/8, about 0.393 rad.
    float gear_angle = (float)Math.PI / tooth_count;
    // tooth_width is the tooth's base half-width as a fraction of that half-gap, so 1.0 makes the
    // base fill the whole spacing; the tip uses 0.6 of this angle, so the flanks taper.
    float tooth_angle = gear_angle * tooth_width;
    
    // 12 vertices per tooth plus the centre, 3 floats each: 8 teeth give 97 vertices and 291
    // floats.
    float gearCoords[] = new float[((tooth_count * 4 * 3) + 1) * 3];
    float texCoords[] = new float[((tooth_count * 4 * 3) + 1) * 2];
    short[] face_list = new short[((tooth_count * 2) * 3) + 2];
    
    // The centre plus 6 rim indices per tooth; the last rim index is rewritten below to close the
    // loop.
    gear_face.faceCount = ((tooth_count * 2) * 3) + 1;
    // Two indices, one front and one back, for each of the 6 outline points of every tooth.
    gear_outline.faceCount = tooth_count * 6 * 2;
    gear_face.faceType = GL10.GL_TRIANGLE_FAN;
    gear_outline.faceType = GL10.GL_TRIANGLE_STRIP;
    
    // The outer radius maps to the circle inscribed in the unit texture square, so mid-radius
    // points are pulled in by this ratio; mid 0.8 and outer 1.0 at angle 0 gives u = (0.8 + 1) / 2
    // = 0.9.
    float mid_tex_ratio = mid_radius / outer_radius;
    
    face_list[0] = 0;
    
    for(short i = 0; i < tooth_count; i ++)
    {
      
      
      // Only front-plane vertices i*12+1 to i*12+6 go into the fan; the back copies i*12+7 to
      // i*12+12 are skipped.
      for(short j = 1; j <= 6; j ++)
        face_list[(i * 6) + j] = (short) ((i * 12) + j);
    }
    
    // This overwrites the last tooth's final rim index with vertex 1. Both lie at the same radius
    // and angle (2π − π/n matches −π/n), so the fan closes on the very first rim vertex.
    face_list[tooth_count * 6] = 1;
    face_list[tooth_count * 6 + 1] = 1;
    
    
    // Center/Start
    gearCoords[0] = 0;
    gearCoords[1] = 0;
    gearCoords[2] = 0;
    texCoords[0] = 0.5f;
    texCoords[1] = 0.5f;
    
    // Points go in rising angle: gap midpoint, base flank, tip, tip, base flank, next gap
    // midpoint; the front copies fill slots i*12+1 to i*12+6 and the back copies fill i*12+7 to
    // i*12+12.
    for(int i = 0; i < tooth_count; i++)
    {
      // Mid + SeperationAngle
      float angle = (float)(2 * Math.PI) / tooth_count * i;
      
      // Front point k (0 to 5) is written at (i*12+1)*3 + 3k, which is vertex i*12+1+k; its back
      // copy is vertex i*12+7+k.
      gearCoords[(i * 12 + 1) * 3] = (float)Math.cos(angle - gear_angle) * mid_radius;
      gearCoords[(i * 12 + 1) * 3 + 1] = (float)Math.sin(angle - gear_angle) * mid_radius;
      gearCoords[(i * 12 + 1) * 3 + 2] = 0f;
      texCoords[(i * 12 + 1) * 2] = (((float)Math.cos(angle - gear_angle) * mid_tex_ratio) + 1) / 2;
      texCoords[(i * 12 + 1) * 2 + 1] = (((float)Math.sin(angle - gear_angle) * mid_tex_ratio) + 1) / 2;
      
      // Mid + SeperationAngle
      gearCoords[(i * 12 + 7) * 3] = (float)Math.cos(angle - gear_angle) * mid_radius;
      // The back copy sits 0.5 units behind the front face, which gives the wall its depth.
      gearCoords[(i * 12 + 7) * 3 + 1] = (float)Math.sin(angle - gear_angle) * mid_radius;
      gearCoords[(i * 12 + 7) * 3 + 2] = -0.5f;
      texCoords[(i * 12 + 7) * 2] = (((float)Math.cos(angle - gear_angle) * mid_tex_ratio) + 1) / 2;
      texCoords[(i * 12 + 7) * 2 + 1] = (((float)Math.sin(angle - gear_angle) * mid_tex_ratio) + 1) / 2;
      
      // Mid + ToothAngle
      gearCoords[(i * 12 + 1) * 3 + 3] = (float)Math.cos(angle - tooth_angle) * mid_radius ;
      gearCoords[(i * 12 + 1) * 3 + 4] = (float)Math.sin(angle - tooth_angle) * mid_radius ;
      gearCoords[(i * 12 + 1) * 3 + 5] = 0f;
      texCoords[(i * 12 + 1) * 2 + 2] = (((float)Math.cos(angle - tooth_angle) * mid_tex_ratio) + 1) / 2;
      texCoords[(i * 12 + 1) * 2 + 3] = (((float)Math.sin(angle - tooth_angle) * mid_tex_ratio) + 1) / 2;
      
      
      // Mid + ToothAngle
      gearCoords[(i * 12 + 8) * 3] = (float)Math.cos(angle - tooth_angle) * mid_radius;
      gearCoords[(i * 12 + 8) * 3 + 1] = (float)Math.sin(angle - tooth_angle) * mid_radius;
      gearCoords[(i * 12 + 8) * 3 + 2] = -0.5f;
      texCoords[(i * 12 + 8) * 2] = (((float)Math.cos(angle - tooth_angle) * mid_tex_ratio) + 1) / 2;
      texCoords[(i * 12 + 8) * 2 + 1] = (((float)Math.sin(angle - tooth_angle) * mid_tex_ratio) + 1) / 2;
      
      
      // Outer + ToothAngle
      gearCoords[(i * 12 + 1) * 3 + 6] = (float)Math.cos(angle - (tooth_angle * 0.6)) * outer_radius;
      // Tip points use the full outer radius at 0.6 of tooth_angle, so the tip is narrower than
      // the base; their texture coordinates need no ratio because the outer radius already maps to
      // the texture circle's edge.
      gearCoords[(i * 12 + 1) * 3 + 7] = (float)Math.sin(angle - (tooth_angle * 0.6)) * outer_radius;
      gearCoords[(i * 12 + 1) * 3 + 8] = 0f;
      texCoords[(i * 12 + 1) * 2 + 4] = ((float)Math.cos(angle - (tooth_angle * 0.6)) + 1) / 2;
      texCoords[(i * 12 + 1) * 2 + 5] = ((float)Math.sin(angle - (tooth_angle * 0.6)) + 1) / 2;
      
      // Outer + ToothAngle
      gearCoords[(i * 12 + 9) * 3] = (float)Math.cos(angle - (tooth_angle * 0.6)) * outer_radius;
      gearCoords[(i * 12 + 9) * 3 + 1] = (float)Math.sin(angle - (tooth_angle * 0.6)) * outer_radius;
      gearCoords[(i * 12 + 9) * 3 + 2] = -0.5f;
      texCoords[(i * 12 + 9) * 2] = ((float)Math.cos(angle - (tooth_angle * 0.6)) + 1) / 2;
      texCoords[(i * 12 + 9) * 2 + 1] = ((float)Math.sin(angle - (tooth_angle * 0.6)) + 1) / 2;
      
      
      // Outer + ToothAngle
      gearCoords[(i * 12 + 1) * 3 + 9] = (float)Math.cos(angle + (tooth_angle * 0.6)) * outer_radius;
      gearCoords[(i * 12 + 1) * 3 + 10] = (float)Math.sin(angle + (tooth_angle * 0.6)) * outer_radius;
      gearCoords[(i * 12 + 1) * 3 + 11] = 0f;
      texCoords[(i * 12 + 1) * 2 + 6] = ((float)Math.cos(angle + (tooth_angle * 0.6)) + 1) / 2;
      texCoords[(i * 12 + 1) * 2 + 7] = ((float)Math.sin(angle + (tooth_angle * 0.6)) + 1) / 2;
      
      // Outer + ToothAngle
      gearCoords[(i * 12 + 10) * 3] = (float)Math.cos(angle + (tooth_angle * 0.6)) * outer_radius;
      gearCoords[(i * 12 + 10) * 3 + 1] = (float)Math.sin(angle + (tooth_angle * 0.6)) * outer_radius;
      gearCoords[(i * 12 + 10) * 3 + 2] = -0.5f;
      texCoords[(i * 12 + 10) * 2] = ((float)Math.cos(angle + (tooth_angle * 0.6)) + 1) / 2;
      texCoords[(i * 12 + 10) * 2 + 1] = ((float)Math.sin(angle + (tooth_angle * 0.6)) + 1) / 2;
      
      
      // Mid + ToothAngle
      gearCoords[(i * 12 + 1) * 3 + 12] = (float)Math.cos(angle + tooth_angle) * mid_radius ;
      gearCoords[(i * 12 + 1) * 3 + 13] = (float)Math.sin(angle + tooth_angle) * mid_radius ;
      gearCoords[(i * 12 + 1) * 3 + 14] = 0f;
      texCoords[(i * 12 + 1) * 2 + 8] = (((float)Math.cos(angle + tooth_angle) * mid_tex_ratio) + 1) / 2;
      texCoords[(i * 12 + 1) * 2 + 9] = (((float)Math.sin(angle + tooth_angle) * mid_tex_ratio) + 1) / 2;
      
      
      // Mid + ToothAngle
      gearCoords[(i * 12 + 11) * 3] = (float)Math.cos(angle + tooth_angle) * mid_radius;
      gearCoords[(i * 12 + 11) * 3 + 1] = (float)Math.sin(angle + tooth_angle) * mid_radius;
      gearCoords[(i * 12 + 11) * 3 + 2] = -0.5f;
      texCoords[(i * 12 + 11) * 2] = (((float)Math.cos(angle + tooth_angle) * mid_tex_ratio) + 1) / 2;
      texCoords[(i * 12 + 11) * 2 + 1] = (((float)Math.sin(angle + tooth_angle) * mid_tex_ratio) + 1) / 2;
      
      // Mid + SeperationAngle
      gearCoords[(i * 12 + 1) * 3 + 15] = (float)Math.cos(angle + gear_angle) * mid_radius;
      // This gap midpoint is at the same angle as the next tooth's first point, so consecutive
      // teeth meet without a gap in the outline.
      gearCoords[(i * 12 + 1) * 3 + 16] = (float)Math.sin(angle + gear_angle) * mid_radius;
      gearCoords[(i * 12 + 1) * 3 + 17] = 0f;
      texCoords[(i * 12 + 1) * 2 + 10] = (((float)Math.cos(angle + gear_angle) * mid_tex_ratio) + 1) / 2;
      texCoords[(i * 12 + 1) * 2 + 11] = (((float)Math.sin(angle + gear_angle) * mid_tex_ratio) + 1) / 2;
      
      // Mid + SeperationAngle
      gearCoords[(i * 12 + 12) * 3] = (float)Math.cos(angle + gear_angle) * mid_radius;
      gearCoords[(i * 12 + 12) * 3 + 1] = (float)Math.sin(angle + gear_angle) * mid_radius;
      gearCoords[(i * 12 + 12) * 3 + 2] = -0.5f;
      texCoords[(i * 12 + 12) * 2] = (((float)Math.cos(angle + gear_angle) * mid_tex_ratio) + 1) / 2;
      texCoords[(i * 12 + 12) * 2 + 1] = (((float)Math.sin(angle + gear_angle) * mid_tex_ratio) + 1) / 2;
    }
    
    short[] outer_faces = new short[gear_outline.faceCount];
    
    // The strip alternates front and back copies of each outline point, so each pair of triangles
    // spans the wall between z = 0 and z = -0.5.
    for(int i = 0; i < tooth_count; i++)
      for(int j = 0; j < 6; j++)
      {
        // There are two slots per point and 12 per tooth; tooth 1, point 2 gives index 16, which
        // holds vertices 15 and 21.
        int index = (i * (6 * 2)) + (j * 2);
                        
        outer_faces[index] = (short) ((i * 12) + 1 + j);
        // Between teeth the strip steps from one tooth's last pair to the next tooth's first pair,
        // which sit at the same positions, so the joining triangles have no area.
        outer_faces[index + 1] = (short) ((i * 12) + j + 7);
      }
    
    dumpCoords("Corner Gear", gearCoords, texCoords);
      
    // The vertex and texture arrays go to the group once, and both face lists index into this
    // single numbering.
    MakeVertices(gearCoords);
    MakeTexCoords(texCoords);
    gear_face.MakeFaces(face_list);
    gear_outline.MakeFaces(outer_faces);
    // Normals are computed only for the wall, from its strip indices and the shared coordinates.
    gear_outline.CalcNormals(outer_faces, gearCoords);
  }
}
