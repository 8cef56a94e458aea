/*
 * Stand-in for the outside GLWallpaperService library (a jar no registry here serves). It keeps
 * only what this project calls: the GLEngine with its EGL config chooser, renderer and render
 * mode, and the Renderer interface. There is no EGL and no GPU: the renderer draws into
 * GL10StandIn. It drives the renderer as the library does: surface created, surface changed with
 * its size, then frame after frame while the engine is visible and the mode is continuous. Frames
 * run on the engine's looper, about 60 a second.
 */
package net.rbgrn.android.glwallpaperservice;

import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}

	public class GLEngine extends Engine {
		public static final int RENDERMODE_CONTINUOUSLY = 1;
		private static final long FRAME_DELAY = 16;

		/** The GPU this engine draws on. */
		public final GL10StandIn glStandIn = new GL10StandIn();
		private final Handler m_Handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
		private Renderer m_Renderer;
		private int m_RenderMode = RENDERMODE_CONTINUOUSLY;
		private boolean m_HasSurface = false;
		private boolean m_Visible = false;
		private int m_FramesDrawn = 0;

		private final Runnable m_Frame = new Runnable() {
			public void run() {
				if (!canDraw())
					return;
				m_Renderer.onDrawFrame(glStandIn.gl);
				m_FramesDrawn++;
				if (m_RenderMode == RENDERMODE_CONTINUOUSLY)
					m_Handler.postDelayed(this, FRAME_DELAY);
			}
		};

		public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
			// No EGL here: every requested configuration is accepted as it is.
		}

		public void setRenderer(Renderer renderer) {
			m_Renderer = renderer;
		}

		public void setRenderMode(int renderMode) {
			m_RenderMode = renderMode;
			restartFrames();
		}

		/** Frames the renderer has drawn so far. */
		public int getFramesDrawn() {
			return m_FramesDrawn;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			// The config passed is always null here, where the library hands the renderer the
			// EGLConfig it chose.
			m_Renderer.onSurfaceCreated(glStandIn.gl, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			m_Renderer.onSurfaceChanged(glStandIn.gl, width, height);
			m_HasSurface = true;
			restartFrames();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			m_HasSurface = false;
			restartFrames();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			m_Visible = visible;
			restartFrames();
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onDestroy() {
			m_HasSurface = false;
			restartFrames();
			super.onDestroy();
		}

		private boolean canDraw() {
			return m_Renderer != null && m_HasSurface && m_Visible;
		}

		private void restartFrames() {
			m_Handler.removeCallbacks(m_Frame);
			if (canDraw())
				m_Handler.post(m_Frame);
		}
	}
}
