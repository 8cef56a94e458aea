/*
 * Drives the gate live wallpaper through WallpaperHost under Robolectric and checks how touches,
 * launcher commands and offsets, screen broadcasts, stored settings and accelerometer shakes
 * change what runs. Each test calls openGate first, which builds the host and runs it three
 * seconds until the cover is gone. host.run advances simulated time, so each assertion describes
 * the state after a given span. Settings change by committing to the shared preferences the
 * running code reads, then running the host so the change lands. Private fields are read by
 * reflection through WallpaperHost.get, and tearDown destroys whatever host a test opened.
 */
package com.dorvaren.gateoftime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.dorvaren.glUtils.ColorF;
import com.dorvaren.glUtils.ObjectGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * Null until openGate builds it; tearDown destroys it only when set.
	 */
	private WallpaperHost host;
	/**
	 * The same preferences file the wallpaper reads, named by the splashscreen_shared_prefs_name
	 * string, so a commit here changes a setting while the host runs.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences(context.getString(R.string.splashscreen_shared_prefs_name), Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		if (host != null)
			host.destroy();
	}

	/**
	 * Three seconds is enough for the opening to finish, and the assertion proves it: every test
	 * starts from a fully open gate with the cover hidden.
	 */
	private WallpaperHost openGate() {
		host = new WallpaperHost();
		host.run(3000);
		assertFalse(WallpaperHost.hider().visible());
		return host;
	}

	/**
	 * Reads a private field of the live renderer by name; the cast to Float means the field must
	 * hold a float.
	 */
	private float rendererFloat(String name) {
		return (Float) WallpaperHost.get(GateRenderer.class, host.engine.renderer, name);
	}

	@Test
	public void aTapTogglesTheGateAndADragDoesNot() {
		openGate();
		// A tap on an open gate closes it, which shows as the cover becoming visible again.
		host.tap(240, 400);
		host.run(1500);
		assertTrue(WallpaperHost.hider().visible());
		// An 11 px horizontal move counts as a drag, so the closed gate stays closed after three
		// seconds.
		host.touch(MotionEvent.ACTION_DOWN, 100, 400);
		host.touch(MotionEvent.ACTION_UP, 111, 400);
		host.run(3000);
		assertTrue(WallpaperHost.hider().visible());
		// A move of (6, 8), 10 px in a straight line and under 11 on each axis, still counts as a
		// tap and opens the gate.
		host.touch(MotionEvent.ACTION_DOWN, 100, 400);
		host.touch(MotionEvent.ACTION_UP, 106, 408);
		host.run(3000);
		assertFalse(WallpaperHost.hider().visible());
	}

	@Test
	public void theLaunchersTapCommandTakesOverFromTouches() {
		openGate();
		// Once the launcher has sent a tap command, raw taps are ignored and only further commands
		// toggle the gate.
		host.engine.onCommand(WallpaperManager.COMMAND_TAP, 240, 400, 0, null, false);
		host.run(1500);
		assertTrue(WallpaperHost.hider().visible());
		host.tap(240, 400);
		host.run(3000);
		assertTrue(WallpaperHost.hider().visible());
		host.engine.onCommand(WallpaperManager.COMMAND_TAP, 240, 400, 0, null, false);
		host.run(3000);
		assertFalse(WallpaperHost.hider().visible());
	}

	@Test
	public void anOpenGateClosesByItselfAfterTenSecondsAndQuickCloseIsShorter() {
		openGate();
		// Nine seconds after openGate the cover is still hidden; a second later it is moving, and
		// a second after that it is down and still.
		host.run(9000);
		assertFalse(WallpaperHost.hider().visible());
		host.run(1000);
		assertTrue(WallpaperHost.hider().active());
		host.run(1000);
		assertTrue(WallpaperHost.hider().visible());
		assertFalse(WallpaperHost.hider().active());

		// With quick close on, the closing animation is over within half a second of the closing
		// tap.
		prefs.edit().putBoolean(GateWallpaper.SETTINGS.QUICK_CLOSE, true).commit();
		host.tap(240, 400);
		host.run(3000);
		host.tap(240, 400);
		host.run(500);
		assertTrue(WallpaperHost.hider().visible());
		assertFalse(WallpaperHost.hider().active());

		// With auto close off, a gate opened by a tap stays open through 20 s.
		prefs.edit().putBoolean(GateWallpaper.SETTINGS.AUTO_CLOSE, false).commit();
		host.tap(240, 400);
		host.run(20000);
		assertFalse(WallpaperHost.hider().visible());
	}

	@Test
	public void launcherOffsetsMoveTheCameraWhenScrollingIsOn() throws Exception {
		openGate();
		host.attach();
		// Offsets within half a second of the engine's start are dropped.
		Thread.sleep(600);
		// An x offset of 1 with a 0.25 step puts the camera at 1.5; offset 0 in the next test puts
		// it at -1.5.
		host.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
		host.run(1000);
		assertEquals(1.5f, rendererFloat("m_LastCameraPosition"), 0.001f);
		// Turning scrolling off brings the camera back to 0 although the offsets are unchanged.
		prefs.edit().putBoolean(GateWallpaper.SETTINGS.SCROLLING, false).commit();
		host.run(1000);
		assertEquals(0f, rendererFloat("m_LastCameraPosition"), 0.001f);
	}

	@Test
	public void aDragMovesTheCameraUntilOffsetsComeAndTwoFingersHoldTheAngle() throws Exception {
		openGate();
		// With no launcher offsets yet, a 300 px drag to the left moves the camera to 0.9.
		host.touch(MotionEvent.ACTION_DOWN, 400, 400);
		host.touch(MotionEvent.ACTION_MOVE, 100, 400);
		host.run(1000);
		assertEquals(0.9f, rendererFloat("m_LastCameraPosition"), 0.001f);

		host.attach();
		Thread.sleep(600);
		host.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		// After offsets arrive the drag back to x = 400 no longer steers: the camera follows
		// offset 0, which is -1.5.
		host.touch(MotionEvent.ACTION_MOVE, 400, 400);
		host.run(1000);
		assertEquals(-1.5f, rendererFloat("m_LastCameraPosition"), 0.001f);

		// Two pointers at the origin; the event below is POINTER_DOWN for the pointer at index 1.
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (boolean clockwise : new boolean[] {true, false}) {
			prefs.edit().putBoolean(GateWallpaper.SETTINGS.CLOCKWISE, clockwise).commit();
			host.run(1000);
			// A second finger going down freezes the gate's angle: three 16 ms frames leave
			// last_angle unchanged to the bit.
			host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
					2, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
			float held = rendererFloat("last_angle");
			for (int frame = 0; frame < 3; frame++) {
				host.run(16);
				assertEquals(held, rendererFloat("last_angle"), 0f);
			}
			// Lifting lets the spin resume, and the sign of the angle follows CLOCKWISE: positive
			// when it is on.
			host.touch(MotionEvent.ACTION_UP, 400, 400);
			host.run(1000);
			assertNotEquals(held, rendererFloat("last_angle"), 0f);
			assertEquals(clockwise, rendererFloat("last_angle") > 0);
		}
	}

	@Test
	public void everyStoredSettingReachesTheRunningRenderer() throws Exception {
		openGate();
		// Measured before any setting changes, as the high-detail baseline for the low-detail
		// comparison.
		int highDetailDraws = drawsPerFrame();
		// A 64x32 PNG written to the service's files directory; its path is what the background
		// image setting stores.
		Bitmap picture = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		File file = new File(host.service.getFilesDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Texture count before the change; loading the background image must add exactly one.
		int textures = host.engine.glStandIn.calls("glGenTextures");

		prefs.edit()
			.putString(GateWallpaper.SETTINGS.GATE_DEPTH, "5")
			.putString(GateWallpaper.SETTINGS.GATE_OPEN_METHOD, "Fade")
			.putString(GateWallpaper.SETTINGS.DETAIL_LEVEL, "Low")
			.putBoolean(GateWallpaper.SETTINGS.FREE_SPIN, true)
			.putBoolean(GateWallpaper.SETTINGS.CLOCKWISE, false)
			.putString(GateWallpaper.SETTINGS.CAMERA_DISTANCE, "9")
			.putString(GateWallpaper.SETTINGS.MAX_FRAMERATE, "33")
			.putBoolean(GateWallpaper.SETTINGS.BOB_ENABLED, false)
			.putString(GateWallpaper.SETTINGS.BOB_SPEED, "2")
			.putInt(GateWallpaper.SETTINGS.GATE_COLOR, 0xff0000)
			.putInt(GateWallpaper.SETTINGS.BACKGROUND_COLOR, 0x00ff00)
			.putString(GateWallpaper.SETTINGS.BACKGROUND_IMAGE, file.getPath())
			.commit();
		// Three seconds lets the running code pick up every committed value.
		host.run(3000);

		// Several results live in static fields, read by passing null as the instance to
		// WallpaperHost.get.
		assertEquals(5, CoverHider.MAX_INNER_GEARS);
		assertEquals(false, WallpaperHost.get(CoverHider.class, null, "m_IrisAnimation"));
		assertEquals(true, WallpaperHost.get(CoverHider.class, null, "m_FadeAnimation"));
		assertTrue(drawsPerFrame() < highDetailDraws);
		assertEquals(true, WallpaperHost.get(Class.forName("com.dorvaren.gateoftime.GateRenderer$tick_interpolator"), null, "m_FreeSpin"));
		assertTrue(rendererFloat("last_angle") < 0);
		assertEquals(9f, rendererFloat("m_LastCameraDistance"), 0.001f);
		assertEquals(33, GateRenderer.m_FrameDelay);
		animations.FloatAnimation bobAmount = (animations.FloatAnimation) WallpaperHost.get(GateRenderer.class, null, "m_BobAmount");
		animations.FloatAnimation bobSpeed = (animations.FloatAnimation) WallpaperHost.get(GateRenderer.class, null, "m_BobSpeed");
		// Bobbing off drives the bob amount to zero while the speed still follows the stored 2,
		// checked only as above 1.5.
		assertEquals(0f, bobAmount.Value(), 0.01f);
		assertTrue(bobSpeed.Value() > 1.5f);
		// Colours are stored as 0xRRGGBB with no alpha yet arrive opaque: 0xff0000 becomes (1, 0,
		// 0, 1).
		assertTrue(OuterGear.GearColor.equals(new ColorF(1, 0, 0, 1)));
		ColorF background = (ColorF) WallpaperHost.get(GateRenderer.class, host.engine.renderer, "m_BackgroundColor");
		assertTrue(background.equals(new ColorF(0, 1, 0, 1)));
		assertEquals(textures + 1, host.engine.glStandIn.calls("glGenTextures"));
		assertNotNull(WallpaperHost.get(GateRenderer.class, host.engine.renderer, "m_BackgroundImage"));
		// The frame delay is a static field, so the frame-rate setting is set back to "0" before
		// the test ends.
		prefs.edit().putString(GateWallpaper.SETTINGS.MAX_FRAMERATE, "0").commit();
	}

	/**
	 * Counts glDrawElements calls over half a second of simulated time and divides by the frames
	 * drawn in that span, truncating; at least one frame must be drawn or the division by zero
	 * throws.
	 */
	private int drawsPerFrame() {
		int draws = host.engine.glStandIn.calls("glDrawElements");
		int frames = host.engine.getFramesDrawn();
		host.run(500);
		return (host.engine.glStandIn.calls("glDrawElements") - draws) / (host.engine.getFramesDrawn() - frames);
	}

	@Test
	public void unlockOpensTheGateWhenAutoOpenIsOnAndTheScreenClosesIt() {
		openGate();
		// Turning the screen off closes an open gate.
		host.service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.run(1500);
		assertTrue(WallpaperHost.hider().visible());
		// Unlocking opens it again while auto open is on.
		host.service.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		host.run(3000);
		assertFalse(WallpaperHost.hider().visible());
		// Turning the screen on closes it as well.
		host.service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.run(1500);
		assertTrue(WallpaperHost.hider().visible());
		prefs.edit().putBoolean(GateWallpaper.SETTINGS.AUTO_OPEN, false).commit();
		host.service.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		host.run(3000);
		assertTrue(WallpaperHost.hider().visible());
	}

	/**
	 * Registers an accelerometer with the shadow sensor manager before openGate builds the host,
	 * so the service can find one.
	 */
	private Sensor accelerometer() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		openGate();
		// The phone has been up for more than the 10 s between two shakes.
		host.run(10000);
		return accelerometer;
	}

	/**
	 * Armed means the service itself is registered as a sensor listener; disarming unregisters it.
	 */
	private boolean armed() {
		return shadowOf((SensorManager) host.service.getSystemService(Context.SENSOR_SERVICE)).hasListener(host.service);
	}

	@Test
	public void fourQuickTapsArmTheShakeThatPlaysTheItemGetSound() {
		Sensor accelerometer = accelerometer();
		// Three taps do not arm; the fourth registers the listener.
		for (int i = 0; i < 3; i++)
			host.tap(240, 400);
		assertFalse(armed());
		host.tap(240, 400);
		assertTrue(armed());

		// This first reading, with z at 8.0, plays nothing and keeps the listener; the two
		// readings with z at 8.6 play the sound once and unregister it.
		host.service.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.8f, 8.0f}).build());
		assertTrue(armed());
		host.service.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.8f, 8.6f}).build());
		host.service.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.8f, 8.6f}).build());
		assertEquals(1, played());
		assertFalse(armed());
	}

	@Test
	public void theArmingLapsesAndTheShakeNeedsTheRingerAndTheSecretOn() {
		// One sideways reading is reused as the shake throughout.
		android.hardware.SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer(), new float[] {20f, 0f, 0f}).build();
		arm();
		// After 3.1 s the arming has lapsed, so the late shake finds no listener.
		host.run(3100);
		host.service.onSensorChanged(shake);
		assertFalse(armed());

		AudioManager audio = (AudioManager) host.service.getSystemService(Context.AUDIO_SERVICE);
		// A silent ringer blocks the sound without ending the arming: the same shake plays once
		// the ringer is back to normal.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		arm();
		host.service.onSensorChanged(shake);
		assertEquals(0, played());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		host.service.onSensorChanged(shake);
		assertEquals(1, played());

		// With the secret setting off, four taps no longer arm the shake.
		prefs.edit().putBoolean(GateWallpaper.SETTINGS.SECRET, false).commit();
		arm();
		assertFalse(armed());
	}

	private void arm() {
		// The one-second run separates these four quick taps from any earlier ones.
		host.run(1000);
		for (int i = 0; i < 4; i++)
			host.tap(240, 400);
	}

	/**
	 * Reaches the sound pool through two private fields and counts its playbacks of
	 * R.raw.item_get.
	 */
	private int played() {
		return shadowOf((android.media.SoundPool) WallpaperHost.get(SoundManager.class,
				WallpaperHost.get(GateWallpaper.class, host.service, "m_SoundManager"), "mSoundPool"))
				.getResourcePlaybacks(R.raw.item_get).size();
	}

	@Test
	public void setColorPresetAppliesThePresetAndIgnoresOtherIds() {
		openGate();
		// Id 4 is Midna in AllPresetNames; Navi follows it.
		GateWallpaper.setColorPreset(4);
		// The preset writes the gate and glyph colours to preferences at once, before the host
		// runs.
		assertEquals(0x393c3a, prefs.getInt(GateWallpaper.SETTINGS.GATE_COLOR, 0));
		assertEquals(0x18ba9d, prefs.getInt(GateWallpaper.SETTINGS.GLYPH_COLOR, 0));
		host.run(3000);
		// Once the renderer picks it up, the stored 0xRRGGBB value shows as the opaque colour.
		assertTrue(OuterGear.GearColor.equals(new ColorF(0xff393c3a)));
		// Ids below zero or at the end of AllPresetNames are ignored and leave the stored colour
		// as it was.
		GateWallpaper.setColorPreset(-1);
		GateWallpaper.setColorPreset(GateWallpaper.SETTINGS.AllPresetNames.length);
		assertEquals(0x393c3a, prefs.getInt(GateWallpaper.SETTINGS.GATE_COLOR, 0));
	}
}
