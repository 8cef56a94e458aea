/*
 * Renders an animated gate wallpaper with OpenGL ES 1.x. Static setters store settings and raise
 * flags such as needs_reconfigure, needs_texture_reload and m_NeedsBackgroundImageRefresh, and
 * onDrawFrame acts on those flags at the start of the next frame. onSurfaceCreated sets fixed GL
 * state, loads textures and builds the meshes once through init. onSurfaceChanged records the
 * viewport size, sets projection, fog and light, and requests a background rebuild. Each frame
 * fades colors, takes the rotation angle from tick_interpolator, draws an optional background
 * image, then the outer and corner gears, a stencil-masked tunnel of inner gears, and the cover
 * while CoverHider reports it visible.
 */
package com.dorvaren.gateoftime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.Log;

import animations.FloatAnimation;
import animations.SnapFloatAnimation;

import com.dorvaren.glUtils.ColorF;
import com.dorvaren.glUtils.Material;
import com.dorvaren.glUtils.ObjectGroup;
import com.dorvaren.glUtils.RenderContext;
import com.dorvaren.glUtils.SimpleObject;
import com.dorvaren.glUtils.Sprite;
import com.dorvaren.glUtils.Texture;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * Most state is static, so the static setters work without a renderer reference. Each constructor
 * call replaces the shared m_CoverHider and m_Colors.
 */
public class GateRenderer implements GLWallpaperService.Renderer {
	
	/**
	 * Fades every target ColorF toward one source color in steps. The targets are the caller's own
	 * objects and are changed in place.
	 */
	public class ColorUpdater
	{
		private float m_Factor = 0.1f;
		private ColorF m_Source;
		/**
		 * Tick count that must build up before update takes a step; any excess carries over to the
		 * next call.
		 */
		private long m_MinFrames = 50;
		private long m_CurrentTicks = 0;
		private ColorF[] m_Targets;
		
		/**
		 * Every target is reset to opaque black (a=1, r=g=b=0) before any fade starts.
		 */
		public ColorUpdater(ColorF[] targets)
		{
			m_Targets = targets;
			for (ColorF t: targets)
			{
				t.a = 1;
				t.r = 0;
				t.g = 0;
				t.b = 0;
			}
		}
		
		public ColorUpdater(ColorF[] targets, float factor)
		{
			m_Targets = targets;
			m_Factor = factor;
			for (ColorF t: targets)
			{
				t.a = 1;
				t.r = 0;
				t.g = 0;
				t.b = 0;
			}
		}
		
		public ColorF getSource()
		{
			return m_Source;
		}
		
		public ColorF[] getTargets()
		{
			return m_Targets;
		}
		
		/**
		 * Resets the accumulator so a new fade waits a full m_MinFrames before its first step.
		 */
		public void setSource(ColorF source)
		{
			m_CurrentTicks = 0;
			m_Source = source;
		}
		
		/**
		 * Takes at most one step per call, however many ticks are added. For example, calls with
		 * 30 and then 30 ticks reach 60, take one step and keep 10. The source is cleared only
		 * when snapTo reports true for every target, so a fade toward a reached color stops.
		 */
		public void update(long ticks)
		{
			if (m_Source != null)
			{
				m_CurrentTicks += ticks;
				if (m_CurrentTicks < m_MinFrames)
				{
					return;
				}
				m_CurrentTicks -= m_MinFrames;
				boolean dest_reached = true;
				for (ColorF t: m_Targets)
				{
					dest_reached &= t.snapTo(m_Source, m_Factor);
				}
				if (dest_reached)
				{
					m_Source = null;
				}
			}
		}
	}

	private static boolean m_ScrollingEnabled = true;
	/**
	 * Horizontal scroll fraction. It places both the camera and the background image. 0.5 is the
	 * centre.
	 */
	private static float m_Offset = 0.5f;
	
	/**
	 * Produces a clock-like stepping angle. Each 2000 ms cycle moves 31 degrees forward over 1000
	 * ms, eases back 1 degree over 600 ms, then holds for 400 ms, for a net 30 degrees per cycle.
	 */
	private static class tick_interpolator
	{
		private static final int TOTAL_TICK_DURATION = 2000;
		/**
		 * 30 degrees per tick, so twelve ticks make a full turn.
		 */
		private static final float DEGREES_PER_TICK = 360f / 12f;
		private static final int FORWARD_DURATION = 1000;
		private static final int OVERSHOOT_DURATION = 600;
		private static final float OVERSHOOT_ANGLE = 1;
		
		public static boolean m_FreeSpin = true;
		/**
		 * Static, so every instance compares against the same last offset.
		 */
		private static long m_LastTickOffset = 0;
		
		private float m_BaseAngle = 0;
		private long m_StartTick;
		public tick_interpolator(int baseAngle)
		{
			m_BaseAngle = 0;
			m_StartTick = SystemClock.uptimeMillis();
			// Aligns the start to a multiple of the cycle. For example, uptime 12345 gives 12000,
			// so the first offset is 345.
			m_StartTick = m_StartTick - (m_StartTick % TOTAL_TICK_DURATION);
		}
		
		public float currentAngle()
		{
			long now = SystemClock.uptimeMillis();
			long timeoffset = now - m_StartTick;
			// After a gap of more than 500 ms since the last call, m_StartTick is moved so the
			// elapsed time equals the last offset. The animation then resumes where it stopped
			// instead of jumping. On the first call the last offset is 0, so the cycle restarts at
			// 0.
			if (timeoffset - m_LastTickOffset > 500)
			{
				// Don't do the math if it's been a long time;
				// just start over.
				m_StartTick = now - m_LastTickOffset;
				timeoffset = m_LastTickOffset;
			}
			m_LastTickOffset = timeoffset;
			float newAngle;
			// In free spin the angle grows at 31 degrees per second from m_StartTick. The wrap and
			// the reset in the last branch are never reached in this mode.
			if (m_FreeSpin)
			{
				newAngle = m_BaseAngle + ((DEGREES_PER_TICK + OVERSHOOT_ANGLE) * timeoffset / FORWARD_DURATION);
			}
			else if (timeoffset < FORWARD_DURATION)
			{
				// we're moving forward at a linear rate.
				newAngle = m_BaseAngle + ((DEGREES_PER_TICK + OVERSHOOT_ANGLE) * timeoffset / FORWARD_DURATION);
			}
			else if (timeoffset < FORWARD_DURATION + OVERSHOOT_DURATION)
			{
				// we're overshooting backwards at a linear rate.
				float angleOffset = OVERSHOOT_ANGLE * (timeoffset - FORWARD_DURATION) / OVERSHOOT_DURATION;
				// For example, at offset 1300 angleOffset is 300/600 = 0.5, so the angle is base +
				// 30.5.
				newAngle = m_BaseAngle + DEGREES_PER_TICK + OVERSHOOT_ANGLE - angleOffset;
			}
			else if (timeoffset < TOTAL_TICK_DURATION)
			{
				// we're waiting for the next tick pulse.
				newAngle = m_BaseAngle + DEGREES_PER_TICK;
			}
			else
			{
				// this time offset has been fully consumed - reset.
				m_BaseAngle += DEGREES_PER_TICK;
				// Keeps the base angle in [0, 360).
				if (m_BaseAngle >= 360)
				{
					m_BaseAngle = 0;
				}
				newAngle = m_BaseAngle;
				// Keeps the part of the cycle already used. For example, offset 2100 sets the
				// start to now - 100, so the next call continues 100 ms into the new cycle.
				m_StartTick = now - (timeoffset % TOTAL_TICK_DURATION);
			}
			return newAngle;
			
		}
	}
	
	private static final String TAG = "com.dorvaren.gateoftime.Renderer";
	public static final int LOW_DETAIL = 1;
	public static final int MEDIUM_DETAIL = 2;
	public static final int HIGH_DETAIL = 10;
	/**
	 * Indices into m_Colors. They must match the order of the array built in the constructor.
	 */
	public static final int
	     COLOR_INDEX_TRIFORCE = 0,
	     COLOR_INDEX_DIN = 1,
	     COLOR_INDEX_FARORE = 2,
	     COLOR_INDEX_NAYRU = 3,
	     COLOR_INDEX_GEAR = 4,
	     COLOR_INDEX_GLYPHS = 5,
	     COLOR_INDEX_BACKGROUND = 6,
	     COLOR_INDEX_CORNER_GEAR = 7,
	     COLOR_INDEX_CORNER_GEAR_GLYPHS = 8,
	     COLOR_INDEX_INNER_GEAR = 9;

	private static boolean m_Clockwise;
	private static CoverHider m_CoverHider;
	private static boolean m_HQTextures;
	/**
	 * Fixed slots in textureIDs; the other slots come from the OuterGear, Cover and CornerGear
	 * constants.
	 */
	public static final int texSymbols = 5;
	public static final int texInner[] = {1, 2};
	private static final int BACKGROUND_TEXTURE = 6;
	/**
	 * Segments per gear ring; the corner gear uses half as many.
	 */
	private static final int GEAR_COUNT = 12;
	/**
	 * Set by the static setters and cleared by onDrawFrame after it acts on them.
	 */
	private static boolean needs_reconfigure = false;
	private static boolean needs_texture_reload = false;
	public static boolean m_QuickClose = false;
	private static boolean m_SaveCPU = false;
	private static boolean needs_camera_move = false;
	public static float m_CameraDistance = 5.0f;
	/**
	 * Minimum milliseconds per frame; onDrawFrame sleeps for whatever remains after drawing.
	 */
	public static int m_FrameDelay = 0;
	private static boolean m_NeedsBackgroundImageRefresh = false;
	private static String m_BackgroundImagePath = null;
	
	// OUTER EDGE
	// 1.95					
	
	// mask grip
	// 1.35
	
	// fill hole
	// 0.55
	
	private static boolean m_BobEnabled = true;
	/**
	 * Eased by tick() inside moveCamera toward the targets set by setBobAmount and setBobSpeed.
	 */
	private static FloatAnimation m_BobAmount = new SnapFloatAnimation(0f, 0.1f);
	private static FloatAnimation m_BobSpeed = new SnapFloatAnimation(1f, 0.1f);
	
	// These hold this class' private instances of the gear objects to render.
	private OuterGear outerGear;
	private Gear innerGear;
	private Shade shade;
	private Shade innerShade;
	private Shade stencil;
	private CornerGear cornerGear;
	
	// Set these values on start-up and don't change them.
	final float INNER_GEAR_DEPTH_OFFSET = 1.8f;
	final float INITIAL_GEAR_DEPTH = 6.0f;
	private float CAMERA_RANGE = 3.0f;
	/**
	 * Camera x runs from -1.5 at offset 0 to 1.5 at offset 1.
	 */
	private float CAMERA_OFFSET = CAMERA_RANGE * -0.5f;	
	static final float GEAR_DEPTH = -0.5f;
	
	/**
	 * Static, and replaced by each constructor call. setColor indexes it with the COLOR_INDEX
	 * constants.
	 */
	public static com.dorvaren.glUtils.ColorUpdater m_Colors[] = null;
	
	private RenderContext m_RenderContext = new RenderContext();
	
	private ColorF m_BackgroundColor = new ColorF(0x222222);  
	
	private FloatBuffer lightAmbient;
	private FloatBuffer lightDiffuse;
	private FloatBuffer lightSpecular;
	/**
	 * Two single-material arrays, one per inner texture slot, filled by LoadTextures.
	 */
	private Material[][] innerMaterials = new Material[2][];
	
	private CameraBobber _bobber = new CameraBobber();
	
	private static FloatBuffer lightPosition = null;
	private static boolean m_AutoClose = true;
	private static boolean m_NeedsLightMove = true;
	FloatBuffer m_FogColor;
	/**
	 * Eased camera x. moveCamera moves it toward the target by 30% of the remaining gap per call.
	 */
	private float m_LastCameraPosition = 0.5f;
	/**
	 * Starts at 0, so the camera eases out to m_CameraDistance over the first frames.
	 */
	private float m_LastCameraDistance = 0.0f;
	private tick_interpolator m_CurrentTick = new tick_interpolator(0);
	/**
	 * Angle of the previous frame, reused while two or more pointers are down.
	 */
	private float last_angle = -1000;
	private Symbols symbols = new Symbols();
	private boolean m_Started = false;
	long m_LastTick = -1;
	Sprite m_BackgroundImageSprite = null;
	private ObjectGroup m_BackgroundImage = null;
	/**
	 * Edge length of the square background texture, chosen in RefreshBackgroundImage.
	 */
	private int m_MaxBackgroundImageDetail = 1024;
	private static Cover m_Cover;
	private int m_PointerCount;
	/**
	 * Pixels of scaled image width beyond the screen width; m_Offset selects how much of it to
	 * scroll past.
	 */
	private float m_BackgroundImageXOffset = 1f;
	public static ColorF InnerGearColor = new ColorF(0,1,1,1);
	
	/**
	 * m_CoverHider is assigned only in the constructor, so these calls need a GateRenderer to
	 * exist first.
	 */
	public static void OpenGate()
	{
		m_CoverHider.start(true);
	}
	
	public static void CloseGate()
	{
		m_CoverHider.start(false);
	}
	
	/**
	 * Ignored while a cover animation is running. A visible cover opens; a hidden one closes.
	 */
	public static void ToggleGate()
	{
		if (!m_CoverHider.active())
		{
			if (m_CoverHider.visible())
			{
				GateRenderer.OpenGate();
			}
			else
			{
				GateRenderer.CloseGate();
			}
		}
	}
	
	/**
	 * Fog range is recomputed on the next frame. The cover hider is restarted with the same
	 * two-argument start used on the first frame.
	 */
	public static void setGateDepth(int depth)
	{
		CoverHider.MAX_INNER_GEARS = depth;
		needs_reconfigure = true;
		if (m_CoverHider != null)
		{
			m_CoverHider.start(true, true);
		}
	}
	public static void setFreeSpin(boolean freespin)
	{
		// Static, so it changes the mode of every tick_interpolator at once.
		tick_interpolator.m_FreeSpin = freespin;
	}

	public static void setQuickClose(boolean quickclose)
	{
		m_QuickClose = quickclose;
	}
	
	/**
	 * Flags a reload only on a real change, so repeated calls with the same value do not reupload
	 * textures.
	 */
	public static void setQuality(boolean HQ)
	{
		if (HQ != m_HQTextures)
		{
			m_HQTextures = HQ;
			needs_texture_reload = true;
		}
	}
	
	public static void setCPUSaving(boolean save)
	{
		m_SaveCPU = save;
	}

	public static void setScrollingEnabled(boolean scrolling)
	{
		if (scrolling != m_ScrollingEnabled)
		{
			m_ScrollingEnabled = scrolling;
			needs_camera_move = true;
		}
	}
	
	/**
	 * Only x is stored; y and z are not used.
	 */
	public static void setOffset(float x, float y, float z)
	{
		m_Offset = x;
		needs_camera_move = true;
	}
	
	public static void setLightingEnabled(boolean lighting)
	{
	}
	public static void setAutoCloseEnabled(boolean enabled)
	{
		m_AutoClose = enabled;
	}
	
	public static void setDetailLevel(int level)
	{
		ObjectGroup.setDetailLevel(level);
	}
	
	public static void setClockwise(boolean clockwise)
	{
		m_Clockwise = clockwise;
	}
	
	public static void setFrameDelay(int delay)
	{
		m_FrameDelay = delay;
	}
	
	public static void setCameraDistance(float distance)
	{
		m_CameraDistance= distance;
		needs_camera_move = true;
	}

	/**
	 * which must be a COLOR_INDEX value. A glyph color also becomes the fade target of the four
	 * symbol colors.
	 */
	public static void setColor(int color, int which)
	{
		ColorF col = new ColorF(color);
		m_Colors[which].setSource(col);
		if (which == COLOR_INDEX_GLYPHS)
		{
			m_Colors[COLOR_INDEX_DIN].setSource(col);
			m_Colors[COLOR_INDEX_NAYRU].setSource(col);
			m_Colors[COLOR_INDEX_FARORE].setSource(col);
			m_Colors[COLOR_INDEX_TRIFORCE].setSource(col);
		}
	}
	
	/**
	 * delta_ticks is the milliseconds since the previous frame.
	 */
	private void updateColors(long delta_ticks)
	{
		for (com.dorvaren.glUtils.ColorUpdater c: m_Colors)
		{
			c.update(delta_ticks);
		}
	}

	public static void setClicks(int clicks, long max_delay)
	{
		m_CoverHider.click(clicks, max_delay);
	}
	
	/**
	 * Maps a screen pixel to a light position from -2 to 2 on each axis, with y flipped. For
	 * example, on a 1080-wide screen x=540 gives 0, and y=0 gives 2. The buffer is written in
	 * place and rewound so GL reads it from the start. Before onSurfaceChanged creates the buffer,
	 * the call changes nothing.
	 */
	public static void setLightPosition(float x, float y)
	{
		x = (x / m_CurrentWidth) * 4.0f - 2.0f;
		y = (y / m_CurrentHeight) * -4.0f + 2.0f;
		if (lightPosition != null)
		{
			lightPosition.position(0);
			lightPosition.put(new float[] {x, y, 5f, 1.0f});
			lightPosition.position(0);
			m_NeedsLightMove = true;
		}
	}
	
	/**
	 * Written by onSurfaceChanged; read by the static setLightPosition and by background sizing.
	 */
	static int m_CurrentWidth = 0;
	static int m_CurrentHeight = 0;
	public static void setOpenMethod(boolean iris, boolean fade)
	{
		CoverHider.setOpenMethod(iris, fade);
	}
	
	/**
	 * With two or more pointers, onDrawFrame freezes the angle and stops ticking the cover hider.
	 */
	public void setPointerCount(int pointerCount)
	{
		m_PointerCount = pointerCount;
	}
	
	public static void setBackgroundImage(String path)
	{
		m_BackgroundImagePath = path;
		m_NeedsBackgroundImageRefresh = true;
	}
	
	public static void setBobEnabled(boolean enabled)
	{
		m_BobEnabled = enabled;
		// Disabling drives the amount to 0. moveCamera keeps applying the bobber until the amount
		// has fallen to 0.
		if (!enabled)
		{
			m_BobAmount.setTarget(0f);
		}
	}
	
	/**
	 * Sets the magnitude of the camera bobbing effect.
	 * 
	 * @param amount
	 */
	public static void setBobAmount(float amount)
	{
		if (m_BobEnabled)
		{
			m_BobAmount.setTarget(amount);
		}
		else
		{
			m_BobAmount.setTarget(0f);
		}
	}
	
	public static void setBobSpeed(float speed)
	{
		m_BobSpeed.setTarget(speed);
	}
	
	/**
	 * Called whenever the surface changes. This occurs during in these cases:
	 * 
	 * <ul>
	 * <li>At startup, after onSurfaceCreated is called</li>
	 * <li>When the device wakes up</li>
	 * <li>When an application is placed on top</li>
	 * <li>When returning from a task manager</li>
	 * </ul>
	 * 
	 * In short events that cause an application's surface to lose and regain context
	 * 
	 * @param gl the OpenGL ES context
	 * @param width width of the updated viewport
	 * @param height height of the updated viewport
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		gl.glViewport(0, 0, width, height);
		m_CurrentWidth = width;
		m_CurrentHeight = height;
		// Must follow the width and height assignments, because moveCamera derives the aspect
		// ratio from them.
		moveCamera(gl);
		gl.glLoadIdentity();
		gl.glTranslatef(0.0f, 0.0f, -5.0f);
		
		// Sets the fog start and end used by the linear fog enabled below.
		glConfig(gl);

		
		// GL needs direct, native-order buffers. Each buffer is created once and kept across
		// surface changes.
		if (m_FogColor == null)
		{
			ByteBuffer fb = ByteBuffer.allocateDirect(16); //4 floats x4 bytes each
			fb.order(ByteOrder.nativeOrder());
			m_FogColor = fb.asFloatBuffer();
			m_FogColor.put(new float[] {0.0f, 0.0f, 0.0f, 1.0f});
			m_FogColor.position(0);
		}
		
        gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR); //Fog Mode
        gl.glFogfv(GL10.GL_FOG_COLOR, m_FogColor); //Set Fog Color
        gl.glEnable(GL10.GL_FOG); //Enable Fog
		
		if (lightPosition == null)
		{
			lightPosition = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder()).asFloatBuffer(); 
			lightPosition.put(new float[] {2.0f, 2.0f, -5.0f, 1.0f});
			lightPosition.position(0);
		}

		if (lightAmbient == null)
		{
			lightAmbient = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder()).asFloatBuffer();
			lightAmbient.put(new float[] {0.2f, 0.2f, 0.2f, 1.0f});
			lightAmbient.position(0);
		}
		
		if (lightDiffuse == null)
		{
			lightDiffuse = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder()).asFloatBuffer();
			lightDiffuse.put(new float[] {1.0f, 1.0f, 1.0f, 1.0f});
			lightDiffuse.position(0);
		}
		
		if (lightSpecular == null)
		{
			lightSpecular = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder()).asFloatBuffer();
			lightSpecular.put(new float[] {0.0f, 0.0f, 1.0f, 1.0f});
			lightSpecular.position(0);
		}
		
		// GL transforms the light position by the current modelview, which is the -5 z translation
		// loaded above.
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition);
		
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, lightSpecular);
		
        // The background sprite size depends on the viewport, so it is rebuilt on the next frame.
        m_NeedsBackgroundImageRefresh = true;
        
	}

	/**
	 * Resets the projection with a 35 degree field of view in landscape or 45 degrees in portrait,
	 * then applies the eased camera. The look-at is multiplied into the projection matrix, so the
	 * modelview loads in onDrawFrame do not undo the camera.
	 */
	private void moveCamera(GL10 gl)
	{
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		float ratio = (float) m_CurrentWidth / m_CurrentHeight;
		if (m_CurrentWidth > m_CurrentHeight)
		{
			GLU.gluPerspective(gl, 35f, ratio, 1f	, 100f);
		}
		else
		{
			GLU.gluPerspective(gl, 45f, ratio, 1.f, 100f);
		}
		// With scrolling off the camera stays at x=0.
		float newcampos = 0.5f * CAMERA_RANGE + CAMERA_OFFSET;
		if (m_ScrollingEnabled)
		{
			newcampos = CAMERA_RANGE * m_Offset + CAMERA_OFFSET;
		}
		if (newcampos != m_LastCameraPosition)
		{
			if (Math.abs(newcampos - m_LastCameraPosition) < 0.025)
			{
				m_LastCameraPosition = newcampos;
			}
			else
			{
				// Moves 30% of the remaining gap per call. For example, from 0 toward 1.5 the
				// positions are 0.45, then 0.765. Once the gap is under 0.025 the value snaps to
				// the target.
				m_LastCameraPosition = newcampos - 0.7f * (newcampos - m_LastCameraPosition);
			}
		}
		if (m_LastCameraDistance != m_CameraDistance)
		{
			if (Math.abs(m_CameraDistance - m_LastCameraDistance) < 0.025)
			{
				m_LastCameraDistance = m_CameraDistance;
			}
			else
			{
				m_LastCameraDistance = m_CameraDistance - 0.7f * (m_CameraDistance - m_LastCameraDistance);
			}
		}

		// Stays true while either eased value is still short of its target, and is forced true
		// while bobbing.
		needs_camera_move = ((m_LastCameraPosition != newcampos) || (m_LastCameraDistance != m_CameraDistance));
		// TODO: parameterize this.
		if (!(m_BobEnabled || (m_BobAmount.Value() > 0)))
		{
			GLU.gluLookAt(gl,
					m_LastCameraPosition, 0, m_LastCameraDistance,
					0, 0, -10 - m_LastCameraDistance,
					0, 1.0f, 0);
		}
		else
		{
			m_BobAmount.tick();
			m_BobSpeed.tick();
			_bobber.setBobAmount(m_BobAmount.Value());
			_bobber.setBobSpeed(m_BobSpeed.Value());
			_bobber.tick();
			GLU.gluLookAt(gl,
					m_LastCameraPosition + _bobber.x(), _bobber.y(), m_LastCameraDistance + _bobber.z(),
					0, 0, -10 - m_LastCameraDistance,
					0, 1.0f, 0);
			needs_camera_move = true;
		}
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}
	
	/**
	 * Called when the surface is created or recreated.
	 * 
	 * Called when the rendering thread starts and whenever the EGL context is lost. The EGL
	 * context will typically be lost when the Android device awakes after going to sleep.
	 *
	 * Since this method is called at the beginning of rendering, as well as 
	 * every time the EGL context is lost, this method is a convenient place to put
	 * code to create resources that need to be created when the rendering starts, and
	 * again if they are lost for some reason.
	 *
	 * @param gl the GL interface. Use <code>instanceof</code> to test if the
	 * interface supports GL11 or higher interfaces.
	 * @param config the EGLConfig of the created surface. Can be used
	 * to create matching pbuffers.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Textures are reloaded below, so the failure flag starts clear for the new context.
		texturesFailed = false;
	    gl.glClearDepthf(1.0f);         //Setup The Depth Buffer
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glEnable(GL10.GL_DEPTH_TEST); //Enables Depth Testing
		gl.glDepthFunc(GL10.GL_LEQUAL); //The Type Of Depth Testing To Do
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_CULL_FACE);
		
		// Fragments with alpha 0 are discarded.
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);
		
		m_RenderContext.setLightingEnabled(true);
		
		// Textures load before init. init builds meshes only when outerGear is null, so a
		// recreated surface keeps the existing meshes.
		LoadTextures(gl);
		
		init();
		
	}
	
	/**
	 * One slot per texture constant. Each entry is passed back to Texture.loadTexture as that
	 * slot's previous id.
	 */
	private int[] textureIDs = new int[7];
	
	/**
	 * The Renderer constructor.
	 */
	public GateRenderer()
	{
		ObjectGroup.DEBUG = false;
		// The order of m_Colors must match the COLOR_INDEX constants, because setColor and
		// updateColors address it by position.
		m_CoverHider = new CoverHider();
		m_Colors = new com.dorvaren.glUtils.ColorUpdater[] {
				// COLOR_INDEX_TRIFORCE
				new com.dorvaren.glUtils.ColorUpdater(new ColorF[]{Symbols.TriforceColor}, 0.4f),
				// COLOR_INDEX_DIN
				new com.dorvaren.glUtils.ColorUpdater(new ColorF[]{Symbols.DinColor}, 0.4f),
				// COLOR_INDEX_FARORE
				new com.dorvaren.glUtils.ColorUpdater(new ColorF[]{Symbols.FaroreColor}, 0.4f),
				// COLOR_INDEX_NAYRU
				new com.dorvaren.glUtils.ColorUpdater(new ColorF[]{Symbols.NayruColor}, 0.4f),
				// COLOR_INDEX_GEAR
				new com.dorvaren.glUtils.ColorUpdater(new ColorF[]{Cover.Color, OuterGear.GearColor}),
				// COLOR_INDEX_GLYPHS
				new com.dorvaren.glUtils.ColorUpdater(new ColorF[]{Cover.GlyphColor, OuterGear.GlyphColor}, 0.4f),
				// COLOR_INDEX_BACKGROUND
				new com.dorvaren.glUtils.ColorUpdater(new ColorF[]{m_BackgroundColor}),
				// COLOR_INDEX_CORNER_GEAR
				new com.dorvaren.glUtils.ColorUpdater(new ColorF[]{CornerGear.Color}),
				// COLOR_INDEX_CORNER_GEAR_GLYPHS
				new com.dorvaren.glUtils.ColorUpdater(new ColorF[]{CornerGear.GlyphColor}, 0.4f),
				// COLOR_INDEX_INNER_GEAR
				new com.dorvaren.glUtils.ColorUpdater(new ColorF[]{InnerGearColor})
		};
		// Corner gear glyphs are kept slightly translucent.
		CornerGear.GlyphColor.a = 0.99f;
	}
	
	private static Boolean texturesFailed = false;
	
	private void LoadTextures(GL10 gl)
	{
		// Outer glyphs use loadTexture's default parameters; the other textures pass mipmapped
		// minification with repeat and clamp wrapping.
		textureIDs[OuterGear.GLYPH_TEXTURE] = Texture.loadTexture(gl, GateWallpaper.GetTexture(R.drawable.outer_gate_texture), textureIDs[OuterGear.GLYPH_TEXTURE]);
		textureIDs[Cover.TEXTURE] = Texture.loadTexture(gl, GateWallpaper.GetTexture(R.drawable.shade_texture), textureIDs[Cover.TEXTURE], GL10.GL_LINEAR_MIPMAP_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT, GL10.GL_CLAMP_TO_EDGE);
		textureIDs[CornerGear.TEXTURE] = Texture.loadTexture(gl, GateWallpaper.GetTexture(R.drawable.corner_gear_texture), textureIDs[CornerGear.TEXTURE], GL10.GL_LINEAR_MIPMAP_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT, GL10.GL_CLAMP_TO_EDGE);
		textureIDs[texInner[0]] = Texture.loadTexture(gl, GateWallpaper.GetTexture(R.drawable.inner_gate_texture_mask_1), textureIDs[texInner[0]], GL10.GL_LINEAR_MIPMAP_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT, GL10.GL_CLAMP_TO_EDGE);
		
		// NB: The symbols MUST be non-mipmapped, because the glyphs may be shrunk
		// below the width of a pixel over a long distance. If they are mipmapped,
		// they fade in and out in a horrifying manner.
		textureIDs[texSymbols] = Texture.loadTexture(gl, GateWallpaper.GetTexture(R.drawable.symbols), textureIDs[texSymbols], GL10.GL_NEAREST, GL10.GL_LINEAR, GL10.GL_LINEAR_MIPMAP_LINEAR, GL10.GL_CLAMP_TO_EDGE);
		
		// Materials refer to texture slot indices, which the render context resolves through
		// textureIDs.
		innerMaterials[0] = new Material[] {new Material(1, texInner[0])};
		
		innerMaterials[1] = new Material[] {new Material(1, texInner[1])};
		
		m_RenderContext.setTextureIDs(textureIDs);
		
		// Cleared here so a setQuality change triggers exactly one reload.
		needs_texture_reload = false;
	}
	
	private void RefreshBackgroundImage(GL10 gl)
	{

		// Cleared before any early return, so a missing or undecodable file is not retried every
		// frame.
		m_NeedsBackgroundImageRefresh = false;
		
		if (textureIDs[BACKGROUND_TEXTURE] != -1)
		{
			// Deletes one texture name at index BACKGROUND_TEXTURE. On the first refresh the slot
			// still holds 0, a name GL ignores when deleting.
			gl.glDeleteTextures(1, textureIDs, BACKGROUND_TEXTURE);
		}
		
		textureIDs[BACKGROUND_TEXTURE] = -1;
		// The old quad goes with its texture, so a missing or undecodable file draws no image.
		m_BackgroundImageSprite = null;
		m_BackgroundImage = null;
		
		// TODO: Dispose of background mesh
		if (m_BackgroundImagePath == null || "".equals(m_BackgroundImagePath))
		{
			m_BackgroundImageSprite = null;
			m_BackgroundImage = null;
			return;
		}
		File testfile = new File(m_BackgroundImagePath);
		if (!testfile.exists())
		{
			return;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions into options, without allocating the bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(m_BackgroundImagePath, options);
		options.inJustDecodeBounds = false;
		// Not a decodable image.
		if (options.outWidth <= 0 || options.outHeight <= 0)
		{
			return;
		}
		int max_texture_size[] = new int[1];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, max_texture_size, 0);
		m_MaxBackgroundImageDetail = max_texture_size[0];
		// Halves the GL maximum while half still exceeds the image's long side. For example, a
		// maximum of 4096 and a 1000x700 image give 2048, then 1024.
		while ((m_MaxBackgroundImageDetail >> 1) > Math.max(options.outWidth, options.outHeight))
		{
			m_MaxBackgroundImageDetail = m_MaxBackgroundImageDetail >> 1;
		}
		float ofmax = (float)m_MaxBackgroundImageDetail / Math.max(options.outWidth, options.outHeight);
		float adjusted_width = options.outWidth * ofmax;
		float adjusted_height = options.outHeight * ofmax;
		float ratio = (float)options.outWidth / options.outHeight;
		float xscale = adjusted_width / m_CurrentWidth;
		float yscale = adjusted_height / m_CurrentHeight;
		// The smaller ratio is inverted so the scaled image covers both screen dimensions.
		// Continuing the 1000x700 example on a 1080x1920 screen: adjusted size 1024x716.8, xscale
		// 0.948, yscale 0.373, scale about 2.68. xOffset is then about 2743 - 1080 = 1663.
		float scale = (xscale < yscale) ? xscale : yscale;
		scale = 1 / scale;
    	m_BackgroundImageXOffset = options.outWidth * ofmax * scale - m_CurrentWidth;
    	Log.d(TAG, String.format("(%d, %d), ratio: %f, xscale: %f yscale: %f scale: %f xOffset: %f",
    			options.outWidth, options.outHeight, ratio, xscale, yscale, scale, m_BackgroundImageXOffset));
    	Log.d(TAG, String.format("(%f, %f)", ratio * scale, scale));
    	// The second decode loads the full bitmap, now that inJustDecodeBounds is false.
    	Bitmap squareImage = Texture.makeSquare(BitmapFactory.decodeFile(m_BackgroundImagePath, options), m_MaxBackgroundImageDetail);
    	Log.d(TAG, "Bitmap loaded");
		textureIDs[BACKGROUND_TEXTURE] = Texture.loadTexture(gl, squareImage, textureIDs[BACKGROUND_TEXTURE]);
		
		// Texture coordinates of the image inside the square texture.
		float x0 = (options.outHeight > options.outWidth) ? 0.5f - ((float) options.outWidth / options.outHeight) / 2 : 0.0f;
		float y0 = (options.outWidth > options.outHeight) ? 0.5f - ((float) options.outHeight / options.outWidth) / 2 : 0.0f;
		Log.d(TAG, String.format("sprite (x0, y0): (%f, %f)", x0, y0));
		m_BackgroundImageSprite = new Sprite(textureIDs[BACKGROUND_TEXTURE], x0, y0, 1 - x0, 1 - y0);
		// The long side takes the full square size. In the example the sprite is about 2743 x 1920
		// pixels.
		float width = ((options.outWidth > options.outHeight) ? m_MaxBackgroundImageDetail : adjusted_width) * scale;
		float height = ((options.outHeight > options.outWidth) ? m_MaxBackgroundImageDetail : adjusted_height) * scale;
		Log.d(TAG, String.format("Sprite size is (%f x %f)", width, height));
		// An image taller than the screen is shifted down by half the excess height to centre it
		// vertically.
		if (height > m_CurrentHeight)
		{
			float offset = (height - m_CurrentHeight) / 2;
			m_BackgroundImageSprite.setOffset(0, -offset, 0f);
		}
		m_BackgroundImageSprite.setSize(width, height, 0f);
		m_BackgroundImage = new ObjectGroup();
		// One quad, drawn as a four-index triangle strip. idx[0] stays 0. The 12 floats hold four
		// vertices of three coordinates each.
		SimpleObject obj = new SimpleObject(1);
		m_BackgroundImage.Objects = new SimpleObject[] {obj};
		obj.faceCount = 4;
		obj.faceType = GL10.GL_TRIANGLE_STRIP;
		short[] idx = new short[4];
		idx[1] = 1;
		idx[2] = 2;
		idx[3] = 3;
		obj.MakeFaces(idx);
		obj.materials = new Material[] {new Material(1, BACKGROUND_TEXTURE)};
		m_BackgroundImage.MakeVertices(new float[12]);
		
		// Shares the sprite's texture-coordinate buffer. putVertices fills the buffers, and both
		// are rewound so rendering reads from index 0.
		m_BackgroundImage.textureCoords = m_BackgroundImageSprite.textureCoords;
		m_BackgroundImage.vertices.position(0);
		m_BackgroundImage.textureCoords.position(0);
		m_BackgroundImageSprite.putVertices(0, 0,
				m_BackgroundImage.vertices,
				m_BackgroundImage.textureCoords);
		
		m_BackgroundImage.vertices.position(0);
		m_BackgroundImage.textureCoords.position(0);
		
	}
	
	private void moveLight(GL10 gl)
	{
		m_NeedsLightMove = false;
	}
	
	
	/**
	 * With MAX_INNER_GEARS of 5, for example, fog_depth is 9, fog starts at 9.6 and ends at 15.
	 */
	private void glConfig(GL10 gl)
	{
		// Fog spans the depth of the inner gears.
		float fog_depth = CoverHider.MAX_INNER_GEARS * INNER_GEAR_DEPTH_OFFSET;
		gl.glFogf(GL10.GL_FOG_START, INITIAL_GEAR_DEPTH + fog_depth * 0.4f);
		gl.glFogf(GL10.GL_FOG_END, INITIAL_GEAR_DEPTH + fog_depth);
	}
	
	private void init()
	{		
		// Runs on every surface creation, while the meshes below are built only the first time.
		UnlockReceiver.Register(GateWallpaper.GetContext());
		if (outerGear == null)
		{
			outerGear = new OuterGear(GEAR_COUNT, 1.95f, 1.35f, 1.62f, 0.55f);
			
			innerGear = new Gear(GEAR_COUNT, 2.8f, 1.8f, 2.2f);
			
			shade = new Shade(GEAR_COUNT, 0, 1.4f);
			
			innerShade = new Shade(GEAR_COUNT, 0, 2.8f);
			innerShade.setColor(new ColorF(0, 0, 0, 1));
			
			stencil = new Shade(GEAR_COUNT, 0, 1.35f);
			stencil.setColor(new ColorF(1,1,1,0));
			m_Cover = new Cover(GEAR_COUNT, 1.35f, 0.55f);
			// The cover is static and shared with CoverHider.
			CoverHider.m_Cover = m_Cover;
			
			cornerGear = new CornerGear(GEAR_COUNT/2, 1.1f, 0.75f, 0.52f);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		if (texturesFailed)
		{
			// there's no point in doing anything.
			return;
		}

		if (needs_texture_reload)
		{
			LoadTextures(gl);
		}
		// On the first frame the cover starts opening, and the gear-creation start tick is
		// recorded. m_LastTick is set here so the first color delta is near zero.
		if (!m_Started)
		{
			m_CoverHider.start(true, true);
			CoverHider.GEAR_CREATE_START_TICK = SystemClock.uptimeMillis();
			m_Started = true;
			m_LastTick = SystemClock.uptimeMillis();
		}
		
		if (m_NeedsLightMove)
		{
			moveLight(gl);
		}

		if (needs_reconfigure)
		{
			glConfig(gl);
			needs_reconfigure = false;
		}
		
		if (m_NeedsBackgroundImageRefresh)
		{
			RefreshBackgroundImage(gl);
		}
		
		long now = SystemClock.uptimeMillis();
		// Color fades advance by the real milliseconds elapsed since the previous frame.
		updateColors(now - m_LastTick);
		m_LastTick = now;

		// While a multi-touch gesture is active the gate keeps its last angle.
		float angle = last_angle;
		if (m_PointerCount < 2)
		{
			angle = m_CurrentTick.currentAngle();
			m_CoverHider.tick();
			if (!m_Clockwise)
			{
				// Counter-clockwise mode negates the angle.
				angle *= -1;
			}
		}
		last_angle = angle;
		gl.glClearColor(m_BackgroundColor.r, m_BackgroundColor.g, m_BackgroundColor.b, 1);
	    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
	    // Draws in pixel coordinates. The translation scrolls across the excess width: offset 0
	    // shows the left edge and offset 1 the right edge. Depth writes are off so the gears draw
	    // over the image.
	    if (m_BackgroundImage != null)
	    {
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			
			GLU.gluOrtho2D(gl, 0, m_CurrentWidth, 0, m_CurrentHeight);
			
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			if (m_ScrollingEnabled)
			{
				gl.glTranslatef(-m_Offset * m_BackgroundImageXOffset, 0, 0);
			}
			else
			{
				gl.glTranslatef(-0.5f * m_BackgroundImageXOffset, 0, 0);
			}
			
			gl.glDepthMask(false);
			m_BackgroundImage.Render(gl, m_RenderContext);
			gl.glDepthMask(true);
	    }
		
		// Restores the perspective projection after the orthographic background and advances the
		// camera easing and bobbing.
		moveCamera(gl);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, -5f);
		gl.glRotatef(angle, 0,0,-1);
		// The outer gear's glyph alpha follows the cover hider's pulse.
		OuterGear.GlyphColor.a = m_CoverHider.pulseAlpha();
		outerGear.Render(gl, m_RenderContext);
		
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, -5f);
		// The corner gears sit at (±1.92, 1.92). They turn at twice the gate angle about the
		// opposite axis, with phase offsets of 8 and 22 degrees.
		gl.glTranslatef(1.92f, 1.92f, 0);
		gl.glRotatef((angle - 8f) * 2, 0, 0, 1);
		cornerGear.Render(gl, m_RenderContext);
		
		// The stencil shade is drawn 1 unit nearer the viewer, inside the first corner gear's
		// transform.
		gl.glTranslatef(0, 0, 1.0f);
		stencil.Render(gl, m_RenderContext);
	
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, -5f);
		gl.glTranslatef(-1.92f, 1.92f, 0);
		gl.glRotatef((angle - 22f) * 2, 0, 0, 1);
		cornerGear.Render(gl, m_RenderContext);
		
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, -5.5f);
		
		gl.glEnable(GL10.GL_STENCIL_TEST);
		gl.glClearStencil(0);
		// Define stencil operations: mark the shade area in the stencil buffer.
		gl.glStencilFunc(GL10.GL_ALWAYS, 0x1, 0x1);
		gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_REPLACE);
		gl.glDepthMask(false);
		shade.Render(gl, m_RenderContext);
		gl.glStencilFunc(GL10.GL_LESS, 0x0, 0xf);
		gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
		gl.glColorMask(true, true, true, true);
		gl.glDepthMask(true);
		
		float baseRot = angle % 60.0f - 174.0f;
		// Each gear sits on a unit circle at 30 degrees per index (0.5235988 rad) and 1.8 units
		// deeper per index. For example, i=2 gives x≈0.866, y=0.5, z=-9.6.
		for (int i = CoverHider.MIN_GEAR; i < CoverHider.MAX_INNER_GEARS; i++)
		{
			gl.glLoadIdentity();
			float ringAngle = 0.5235988f * i;
			gl.glTranslatef((float) Math.sin(ringAngle) * 1.0f, (float) Math.cos(ringAngle) * 1.0f, -INITIAL_GEAR_DEPTH - i * INNER_GEAR_DEPTH_OFFSET);
			gl.glRotatef(i * 25f + baseRot, 0,0,-1);
			// When the first gear drawn is not gear 0, innerShade adds 1 to the stencil inside the
			// shade without drawing color or depth. Reference 1 then passes only where the stencil
			// exceeds 1, inside both shades.
			if (i == CoverHider.MIN_GEAR && i > 0)
			{
				gl.glStencilFunc(GL10.GL_LESS, 0x0, 0xf);
				gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_INCR);
				gl.glColorMask(false, false, false, false);
				gl.glDepthMask(false);
				innerShade.Render(gl, m_RenderContext);
				gl.glStencilFunc(GL10.GL_LESS, 0x1, 0xf);
				gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
				gl.glColorMask(true, true, true, true);
				gl.glDepthMask(true);
			}
			innerGear.Render(gl, m_RenderContext);
		}
		
		gl.glDisable(GL10.GL_STENCIL_TEST);
		
		// The cover and symbols draw without depth testing, so they overlay everything. Their
		// alphas come from the cover hider.
		if (m_CoverHider.visible())
		{
			gl.glDisable(GL10.GL_DEPTH_TEST);
			Cover.Color.a = m_CoverHider.coverAlpha();
			Cover.GlyphColor.a = m_CoverHider.glyphAlpha();
			m_Cover.Render(gl, m_RenderContext);
			
			symbols.Render(gl, m_RenderContext);

			gl.glEnable(GL10.GL_DEPTH_TEST);

		}
		else if (m_AutoClose)
		{
			// Once the cover has been hidden longer than AUTO_CLOSE_DELAY since it opened, closing
			// starts.
			if (now - m_CoverHider.m_OpenTimestamp > CoverHider.AUTO_CLOSE_DELAY)
			{
				m_CoverHider.start(false);
			}
		}
		
		gl.glDisable(GL10.GL_STENCIL_TEST);
		
		
		if (m_FrameDelay > 0)
		{
			// Sleeps only for the unused part of the delay. For example, a delay of 33 ms and a
			// render time of 10 ms give a 23 ms sleep.
			long renderTime = SystemClock.uptimeMillis() - now;
			if (renderTime < m_FrameDelay)
			{
				try {
					Thread.sleep(m_FrameDelay - renderTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
}
	
	public void release()
	{}
		
}
