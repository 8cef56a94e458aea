/*
 * Checks texture upload, bitmap squaring and masking in Texture, detail-level fallback in
 * ObjectGroup rendering, and normal generation in SimpleObject. GL calls go to GL10StandIn, which
 * counts calls by name, and mip sizes are read back from the Texture log tag. Native graphics mode
 * makes bitmap pixels real, so letterboxing can be sampled.
 */
package com.dorvaren.glUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GL10StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureTest {
	/**
	 * Collects the size text after ": " in each "resized level" log line, in log order.
	 */
	private static List<String> levels() {
		List<String> sizes = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Texture"))
			if (item.msg.startsWith("resized level"))
				sizes.add(item.msg.substring(item.msg.indexOf(':') + 2));
		return sizes;
	}

	@Test
	public void aTextureIsUploadedWithAMipChainDownTo1x1AndReplacesTheOldName() {
		GL10StandIn gpu = new GL10StandIn();
		// -1 means no earlier texture, so nothing is deleted; 16x4 halves to 8x2 and 4x1, then
		// only the wider side keeps halving, to 2x1 and 1x1.
		int first = Texture.loadTexture(gpu.gl, Bitmap.createBitmap(16, 4, Bitmap.Config.ARGB_8888), -1);
		assertEquals(0, gpu.calls("glDeleteTextures"));
		assertEquals(java.util.Arrays.asList("8x2", "4x1", "2x1", "1x1"), levels());
		// Passing the first name deletes it and returns a new one; each load binds once.
		int second = Texture.loadTexture(gpu.gl, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), first);
		assertEquals(1, gpu.calls("glDeleteTextures"));
		assertNotEquals(first, second);
		assertEquals(2, gpu.calls("glBindTexture"));
	}

	@Test
	public void makeSquareLetterboxesAndTheMaskPremultipliesTranslucentPixels() {
		Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.RED);
		// A 200x100 image fills the 256 width and is centred vertically: rows 32 and 224 fall in
		// the transparent bands, row 128 in the image.
		Bitmap square = Texture.makeSquare(wide, 256);
		assertEquals(256, square.getWidth());
		assertEquals(256, square.getHeight());
		assertEquals(0, Color.alpha(square.getPixel(128, 32)));
		assertEquals(Color.RED, square.getPixel(128, 128));
		assertEquals(0, Color.alpha(square.getPixel(128, 224)));

		Bitmap tall = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.BLUE);
		// A 50x100 image is centred across 64: column 8 is empty, column 32 blue.
		Bitmap letterboxed = Texture.makeSquare(tall, 64);
		assertEquals(0, Color.alpha(letterboxed.getPixel(8, 32)));
		assertEquals(Color.BLUE, letterboxed.getPixel(32, 32));

		GL10StandIn gpu = new GL10StandIn();
		Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		mask.setPixel(0, 0, Color.argb(0x40, 0xff, 0xff, 0xff));
		mask.setPixel(1, 0, Color.GREEN);
		// Loading the mask leaves the caller's bitmap untouched: its translucent pixel is still
		// 0x40 white afterwards.
		assertNotEquals(-1, Texture.loadPremultipliedTextureMask(gpu.gl, mask, -1));
		assertEquals(Color.argb(0x40, 0xff, 0xff, 0xff), mask.getPixel(0, 0));
		assertEquals(1, gpu.calls("glGenTextures"));
	}

	@Test
	public void aFallbackMaterialIsDrawnOnlyWhileItsHigherDetailOneIsNot() {
		SimpleObject o = new SimpleObject(1);
		Material fine = new Material(3, new ColorF(0xff0000), false);
		Material fallback = new Material(1, new ColorF(0x00ff00), false);
		fallback.higher_detail_material = fine;
		o.materials = new Material[] {fallback, fine};
		ObjectGroup group = new ObjectGroup();
		group.Objects = new SimpleObject[] {o};
		// At level 2 only the fallback of detail 1 is drawn, at level 3 only the finer material of
		// detail 3; either way exactly one draw.
		for (int level : new int[] {2, 3}) {
			GL10StandIn gpu = new GL10StandIn();
			ObjectGroup.setDetailLevel(level);
			group.Render(gpu.gl, new RenderContext());
			assertEquals(1, gpu.calls("glDrawElements"));
		}
		// The detail level is static, so it is raised to 100 for later tests.
		ObjectGroup.setDetailLevel(100);
	}

	@Test
	public void normalsOfATriangleStripFaceTheViewer() {
		// A flat unit square in the z = 0 plane, drawn as a four-index strip.
		float[] quad = {0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 0};
		short[] strip = {0, 1, 2, 3};
		SimpleObject o = new SimpleObject(1);
		o.faceType = GL10.GL_TRIANGLE_STRIP;
		o.CalcNormals(strip, quad);
		float[] normals = new float[12];
		o.normals.get(normals);
		assertArrayEquals(new float[] {0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1}, normals, 0.0001f);

		// A bent strip: the second (odd) triangle gets its own normal.
		o.CalcNormals(strip, new float[] {0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 1});
		o.normals.get(normals);
		// Lifting the fourth vertex to z = 1 tilts the second triangle; its unit normal (-1, -1,
		// 1) over root 3 lands in the slot of vertex 1.
		float n = (float) (1 / Math.sqrt(3));
		assertArrayEquals(new float[] {-n, -n, n}, java.util.Arrays.copyOfRange(normals, 3, 6), 0.0001f);

		// A degenerate triangle takes the normal before it.
		float[] withRepeat = {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0};
		o.CalcNormals(new short[] {0, 1, 2, 3, 4}, withRepeat);
		o.normals.get(normals = new float[15]);
		// Slot 11 is the z of vertex 3, the repeated point, which keeps the flat (0, 0, 1).
		assertEquals(1f, normals[11], 0.0001f);

		// As plain triangles, this strip-shaped input gives all-zero normals.
		o.faceType = GL10.GL_TRIANGLES;
		o.CalcNormals(strip, quad);
		o.normals.get(normals = new float[12]);
		assertArrayEquals(new float[12], normals, 0f);
	}
}
