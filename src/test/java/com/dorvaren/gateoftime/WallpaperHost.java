/*
 * Plays the system's part for the wallpaper in Robolectric tests. The constructor builds and
 * starts an engine, and run moves the main looper's clock so that queued frames draw. tap sends a
 * touch pair, and destroy tears things down in reverse order. Static helpers read private fields
 * by reflection, including the renderer's CoverHider.
 */
package com.dorvaren.gateoftime;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * Does Android's part for the wallpaper: creates the service and its engine, gives the engine a
 * 480x800 surface, makes it visible, and lets the main looper's clock run the frames.
 */
class WallpaperHost {
	final GateWallpaper service = Robolectric.setupService(GateWallpaper.class);
	final GateWallpaper.GateOfTimeEngine engine = (GateWallpaper.GateOfTimeEngine) service.onCreateEngine();

	WallpaperHost() {
		// A new process starts with the click counter at rest.
		try {
			for (String name : new String[] {"m_LastClickTime", "m_ClickCount"}) {
				Field field = GateWallpaper.class.getDeclaredField(name);
				field.setAccessible(true);
				// Field.set needs a box of the field's own type: a Long for the long timestamp and
				// an Integer for the count.
				field.set(null, field.getType() == long.class ? (Object) 0L : (Object) 0);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// The engine calls follow Android's order: create, surface created, surface size, then
		// visible.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
	}

	void run(long millis) {
		// idleFor advances the looper's clock and runs every message due in that time, so frames
		// posted with delays run as the time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are both now, and no meta state is set; each call builds a
		// new event.
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** The renderer's cover hider: visible() is a closed gate, active() an animation running. */
	static CoverHider hider() {
		return (CoverHider) get(GateRenderer.class, null, "m_CoverHider");
	}

	/** Attaches the engine as Android does, which is what isPreview() reads. */
	void attach() throws Exception {
		Class<?> wrapper = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		// allocateInstance builds the wrapper without running any constructor, so its fields stay
		// at their defaults.
		Object instance = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapper);
		Field field = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
		field.setAccessible(true);
		field.set(engine, instance);
	}

	void destroy() {
		// Visibility goes off before the engine and then the service are destroyed, the reverse of
		// the set-up order.
		engine.onVisibilityChanged(false);
		engine.onDestroy();
		service.onDestroy();
	}

	static Object get(Class<?> type, Object owner, String name) {
		try {
			// getDeclaredField sees only fields declared on type itself, not inherited ones, and
			// owner is null for static fields. A missing field becomes an AssertionError, so
			// callers need no throws clause.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
