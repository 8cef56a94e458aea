/*
 * Loads a small XML sprite sheet from memory and checks how SpriteSheet turns it into sprites,
 * groups and animations, and how Sprite and SpriteGroup cut texture coordinates, rotate, flip and
 * write vertex data. The sheet is 256 pixels square, so pixel edges become fractions of 256.
 * Lookups go by name: sprites and groups are cached, animations are built fresh on each call, and
 * unknown names get a fallback. The last two tests build sprites by hand so the geometry can be
 * traced with small numbers.
 */
package com.dorvaren.glUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteSheetTest {
	/**
	 * Holds a duplicate name a, a sprite c nested under an element the loader skips, a group of
	 * two entries with one flipped, and a three-frame animation whose last frame has no Delay.
	 */
	private static final String SHEET =
		"<?xml version=\"1.0\"?>\n"
		+ "<Sprites size=\"256\">\n"
		+ "  <Sprite Name=\"a\" x1=\"0\" y1=\"64\" x2=\"64\" y2=\"0\" />\n"
		+ "  <Sprite Name=\"b\" x1=\"64\" y1=\"64\" x2=\"128\" y2=\"32\" />\n"
		+ "  <Sprite Name=\"a\" x1=\"1\" y1=\"1\" x2=\"2\" y2=\"2\" />\n"
		+ "  <Unknown><Sprite Name=\"c\" /></Unknown>\n"
		+ "  <Groups>\n"
		+ "    <SpriteGroup Name=\"g\">\n"
		+ "      <Entry Sprite=\"a\" OffsetX=\"64\" OffsetY=\"0\" />\n"
		+ "      <Entry Sprite=\"b\" OffsetX=\"0\" OffsetY=\"64\" FlipX=\"true\" />\n"
		+ "    </SpriteGroup>\n"
		+ "  </Groups>\n"
		+ "  <Animations>\n"
		+ "    <Animation Name=\"walk\">\n"
		+ "      <Frame Name=\"one\" Sprite=\"a\" Delay=\"100\" />\n"
		+ "      <Frame Name=\"two\" SpriteGroup=\"g\" Delay=\"50\" />\n"
		+ "      <Frame Name=\"three\" Sprite=\"b\" />\n"
		+ "    </Animation>\n"
		+ "  </Animations>\n"
		+ "</Sprites>\n";

	private static SpriteSheet load(String xml) {
		return SpriteSheet.Load(new ByteArrayInputStream(xml.getBytes()), 1);
	}

	@Test
	public void aSheetLoadsSpritesGroupsAndAnimationsWithItsFallbacks() {
		SpriteSheet sheet = load(SHEET);
		assertEquals(256, sheet.Size);
		Sprite a = sheet.LoadSprite("a");
		assertSame(a, sheet.LoadSprite("a"));
		// The first a wins over the later duplicate: x 0..64 of 256 gives 0..0.25, and y 0..64
		// gives 0.75..1, counted down from 1.
		assertArrayEquals(new float[] {0f, 0.75f, 0.25f, 0.75f, 0f, 1f, 0.25f, 1f}, a.getCoords(), 0f);
		assertEquals(1f, a.getWidth(), 0f);
		// c sits inside an unknown element, so it is never loaded.
		assertNull(sheet.LoadSprite("c"));

		SpriteGroup group = sheet.LoadGroup("g");
		assertSame(group, sheet.LoadGroup("g"));
		// Two entries of one quad each give four faces; the bounds take in both entries' offsets.
		assertEquals(4, group.faceCount());
		assertEquals(-0.5f, group.getOffsetX(), 0f);
		assertEquals(2f, group.getWidth(), 0f);
		assertEquals(-1.25f, group.getOffsetY(), 0f);
		assertEquals(1.75f, group.getHeight(), 0f);
		assertNull(sheet.LoadGroup("nothing"));

		// Each LoadAnimation call returns a new instance, so each holder keeps its own frame
		// position.
		assertNotSame(sheet.LoadAnimation("walk"), sheet.LoadAnimation("walk"));
		assertTrue(sheet.LoadRenderable("walk") instanceof Animation);
		assertTrue(sheet.LoadRenderable("g") instanceof SpriteGroup);
		assertSame(a, sheet.LoadRenderable("a"));
		// Every unknown name returns the same fallback renderable, one unit wide.
		IRenderable fallback = sheet.LoadRenderable("nothing");
		assertSame(fallback, sheet.LoadRenderable("missing"));
		assertEquals(1f, fallback.getWidth(), 0f);

		// The unclosed Sprite makes the XML malformed: the size falls back to 1024 and no sprite
		// loads.
		SpriteSheet broken = load("<Sprites><Sprite Name=\"x\"></Sprites>");
		assertEquals(1024, broken.Size);
		assertNull(broken.LoadSprite("x"));
	}

	@Test
	public void animationsAdvanceAfterTheirDelayAndRepeatOrHold() {
		Animation walk = load(SHEET).LoadAnimation("walk");
		assertEquals(2, walk.faceCount());
		// Exactly 100 ms does not pass frame one's 100 ms delay; one more does, and frame two is
		// the four-face group.
		walk.Animate(100);
		assertEquals(2, walk.faceCount());
		walk.Animate(1);
		assertEquals(4, walk.faceCount());
		// One frame a call: the time past the next delay is dropped.
		walk.Animate(200);
		walk.Animate(1);
		assertEquals(2, walk.faceCount());
		// SetFrame jumps by frame name; an unknown name leaves the frame where it is.
		walk.SetFrame("two");
		assertEquals(4, walk.faceCount());
		walk.SetFrame("none");
		assertEquals(4, walk.faceCount());

		// Without repeat the animation finishes on its last frame and holds it however much time
		// passes.
		walk.setRepeat(false);
		walk.Animate(51);
		walk.Animate(1);
		assertTrue(walk.isFinished());
		walk.Animate(1000);
		assertEquals(2, walk.faceCount());
		// A fresh load is unaffected by the finished one.
		assertFalse(load(SHEET).LoadAnimation("walk").isFinished());
	}

	@Test
	public void spritesAreCutRotatedFlippedAndWritten() {
		// The pixel constructor divides by the sheet size without inverting y: 64, 128 and 32 over
		// 256 give 0.25, 0.5 and 0.125.
		Sprite pixels = new Sprite(7, 64, 0, 128, 32, 256);
		assertArrayEquals(new float[] {0.25f, 0f, 0.5f, 0f, 0.25f, 0.125f, 0.5f, 0.125f}, pixels.getCoords(), 0f);

		// Three sprites 32 px apart: the third spans 64 to 96 of 256, and its width of 2 matches
		// 32 px over the 16f argument.
		Sprite[] cut = Sprite.MakeSprites(0, 0, 32, 32, 32, 0, 3, 256, 1, 16f);
		assertEquals(3, cut.length);
		assertEquals(0.25f, cut[2].getCoords()[0], 0f);
		assertEquals(0.375f, cut[2].getCoords()[2], 0f);
		assertEquals(2f, cut[2].getWidth(), 0f);

		Sprite s = new Sprite(3, 0f, 0f, 1f, 0.5f);
		s.setSize(4f, 2f, 0f);
		s.setOffset(1f, 2f, 0f);
		// A quarter turn keeps the texture id, swaps width and height, moves offset (1, 2) to (2,
		// -1) and reorders the corners.
		Sprite turned = s.Rotate90(true);
		assertEquals(3, turned.m_textureID);
		assertEquals(2f, turned.getWidth(), 0f);
		assertEquals(4f, turned.getHeight(), 0f);
		assertEquals(2f, turned.getOffsetX(), 0f);
		assertEquals(-1f, turned.getOffsetY(), 0f);
		float[] c = s.getCoords();
		assertArrayEquals(new float[] {c[2], c[3], c[6], c[7], c[0], c[1], c[4], c[5]}, turned.getCoords(), 0f);
		assertArrayEquals(new float[] {c[6], c[7], c[4], c[5], c[2], c[3], c[0], c[1]},
				((Sprite) s.Rotate(SpriteSheet.SpriteRotation._180)).getCoords(), 0f);
		// Three more quarter turns bring the corners back to their start.
		assertArrayEquals(c, ((Sprite) turned.Rotate(SpriteSheet.SpriteRotation._270)).getCoords(), 0f);

		// Flips mirror the coordinates within the sprite's 0..1 by 0..0.5 texture rectangle.
		assertArrayEquals(new float[] {1f, 0f, 0f, 0f, 1f, 0.5f, 0f, 0.5f}, s.Flip(true, false).getCoords(), 0f);
		assertArrayEquals(new float[] {0f, 0.5f, 1f, 0.5f, 0f, 0f, 1f, 0f}, s.Flip(false, true).getCoords(), 0f);
		assertArrayEquals(new float[] {1f, 0.5f, 0f, 0.5f, 1f, 0f, 0f, 0f}, s.Flip(true, true).getCoords(), 0f);

		FloatBuffer vertices = FloatBuffer.allocate(12);
		FloatBuffer texture = FloatBuffer.allocate(8);
		// Corners run from position plus offset, (11, 22), across the 4 by 2 size to (15, 24),
		// each with z 0; the texture coordinates go out unchanged.
		s.putVertices(10f, 20f, vertices, texture);
		assertArrayEquals(new float[] {11f, 22f, 0f, 15f, 22f, 0f, 11f, 24f, 0f, 15f, 24f, 0f}, vertices.array(), 0f);
		assertArrayEquals(c, texture.array(), 0f);
	}

	@Test
	public void groupEntriesMoveWithFlipsAndQuarterTurns() {
		Sprite unit = new Sprite(1, 0f, 0f, 1f, 1f);
		unit.setSize(1f, 1f, 0f);
		// A group of one unit sprite placed at (0, 2).
		SpriteGroup group = new SpriteGroup("g", new SpriteGroup.Entry[] {
				new SpriteGroup.Entry("e", unit, 0f, 2f, true)});
		assertEquals(2f, group.getOffsetY(), 0f);
		// A vertical flip negates the offset to -2; a quarter turn maps (0, 2) to (2, 0), three
		// quarters to (-2, 0), and 90 then 270 returns to (0, 2).
		SpriteGroup flipped = (SpriteGroup) group.Flip(false, true);
		assertEquals(-2f, flipped.getOffsetY(), 0f);
		SpriteGroup quarter = (SpriteGroup) group.Rotate(SpriteSheet.SpriteRotation._90);
		assertEquals(2f, quarter.getOffsetX(), 0f);
		assertEquals(0f, quarter.getOffsetY(), 0f);
		SpriteGroup threeQuarters = (SpriteGroup) group.Rotate(SpriteSheet.SpriteRotation._270);
		assertEquals(-2f, threeQuarters.getOffsetX(), 0f);
		SpriteGroup back = (SpriteGroup) quarter.Rotate(SpriteSheet.SpriteRotation._270);
		assertEquals(0f, back.getOffsetX(), 0f);
		assertEquals(2f, back.getOffsetY(), 0f);

		FloatBuffer vertices = FloatBuffer.allocate(12);
		// At position (1, 1) the first vertex lands at (1, 3), with the entry's offset added.
		group.putVertices(1f, 1f, vertices, FloatBuffer.allocate(8));
		assertEquals(1f, vertices.get(0), 0f);
		assertEquals(3f, vertices.get(1), 0f);
	}
}
