package com.dorvaren.glUtils;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * SimpleObject, a class that represents a collection of indexes into a list of
 * points, texture coordinates, colors and normals. Once all of these are setup,
 * we can render with it.
 * 
 */
public class SimpleObject {
	private static final String TAG = "glUtils.SimpleObject";

	public FloatBuffer colors;
	public FloatBuffer normals;

	public int faceType;

	public ShortBuffer faces;

	public int faceCount;

	public Material[] materials;

	/**
	 * Objects render only while this is at or below ObjectGroup's detail level.
	 */
	public int detail_level = 1;
	
	public SimpleObject(int detail){
		detail_level=detail;
	}

	/**
	 * MakeFaces, sets ShortBuffer faces to be a short buffer of the shorts in
	 * FaceList.
	 * 
	 * @param FaceList
	 *            List of shorts that contain vertex ids.
	 */
	public void MakeFaces(short[] FaceList) {
		// 2 bytes per index, read by glDrawElements as GL_UNSIGNED_SHORT.
		ByteBuffer fb = ByteBuffer.allocateDirect(FaceList.length * 2);
		fb.order(ByteOrder.nativeOrder());
		faces = fb.asShortBuffer();
		faces.put(FaceList);
		faces.position(0);
	}

	/**
	 * DumpFaces, dumps a list of faces for viewing.
	 * 
	 * @param FaceList
	 *            The list of shorts to dump
	 */
	public void DumpFaces(short[] FaceList) {
		int i;
		for (i = 0; i < FaceList.length; i++) {
			Log.d(TAG, String.format("Face %d: %d", i, FaceList[i]));
		}
	}

	/**
	 * MakeColors, resets the colors buffer to be an empty float buffer.
	 * 
	 * @param count
	 *            The number of floats the buffer holds.
	 */
	public void MakeColors(int count) {
		// count is floats, not vertices. Four per vertex are read by glColorPointer. Example: 10
		// vertices need count 40, which is 160 bytes. A new direct buffer starts zero-filled.
		ByteBuffer fb = ByteBuffer.allocateDirect(count * 4);
		fb.order(ByteOrder.nativeOrder());
		colors = fb.asFloatBuffer();
		colors.position(0);
	}
	
	/**
	 * CalcNormals - Calculates the surface normals for the polygons making up this object
	 */
	public void CalcNormals(short[] FaceList, float[] vertexCoords){
		// This holds one normal per vertex in the same x,y,z layout. Only triangle strips are
		// computed, so other face types get all-zero normals.
		float[] normalCoords = new float[vertexCoords.length];

		int id1, id2, id3;
		float v1x, v1y, v1z, v2x, v2y, v2z, nx, ny, nz, length;

		if (faceType == GL10.GL_TRIANGLE_STRIP){
			int i;
			boolean odd_face=false;
			// Triangle i uses strip indices i, i+1 and i+2. Its normal is stored only on its first
			// vertex.
			for (i = 0; i < FaceList.length - 2; i++) {
				id1 = FaceList[i] * 3;
				id2 = FaceList[i + 1] * 3;
				id3 = FaceList[i + 2] * 3;

				v1x = vertexCoords[id1] - vertexCoords[id2];
				v1y = vertexCoords[id1 + 1] - vertexCoords[id2 + 1];
				v1z = vertexCoords[id1 + 2] - vertexCoords[id2 + 2];

				v2x = vertexCoords[id1] - vertexCoords[id3];
				v2y = vertexCoords[id1 + 1] - vertexCoords[id3 + 1];
				v2z = vertexCoords[id1 + 2] - vertexCoords[id3 + 2];

				nx = (v1y * v2z) - (v1z * v2y);
				ny = (v1z * v2x) - (v1x * v2z);
				nz = (v1x * v2y) - (v1y * v2x);

				length = (float) Math.sqrt((nx * nx) + (ny * ny) + (nz * nz));
				// Strip winding alternates, so every second triangle's normal is negated through
				// the length.
				if (odd_face)
					length *= -1f;

				if (odd_face)
					odd_face=false;
				else
					odd_face=true;

				// A degenerate triangle has no usable normal. It copies the normal already stored
				// for the previous strip index.
				if (Math.abs(length) > 0.001f){
					normalCoords[id1] = nx / length;
					normalCoords[id1 + 1] = ny / length;
					normalCoords[id1 + 2] = nz / length;
				}else{
					normalCoords[id1] = normalCoords[FaceList[i-1] * 3];
					normalCoords[id1+1] = normalCoords[(FaceList[i-1] * 3)+1];
					normalCoords[id1+2] = normalCoords[(FaceList[i-1] * 3)+2];
				}
			}
			// The last two strip vertices begin no triangle, so they reuse the normal of the
			// third-last vertex.
			for (i = FaceList.length - 2; i < FaceList.length; i++){
				normalCoords[FaceList[i] * 3] = normalCoords[FaceList[FaceList.length - 3] * 3];
				normalCoords[FaceList[i] * 3+1] = normalCoords[(FaceList[FaceList.length - 3] * 3)+1];
				normalCoords[FaceList[i] * 3+2] = normalCoords[(FaceList[FaceList.length - 3] * 3)+2];
			}
			
		}

		// 4 bytes per float, with the same direct native-order layout as the other GL buffers.
		normals = ByteBuffer
			.allocateDirect(vertexCoords.length * 4)
			.order(ByteOrder.nativeOrder())
			.asFloatBuffer();

		normals.put(normalCoords);

		normals.position(0);		
	}
}
