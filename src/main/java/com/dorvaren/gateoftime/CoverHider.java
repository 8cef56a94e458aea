/*
 * Drives the timed open and close animation of the gate cover and its glyphs, along with
 * click-driven recoloring of the glyphs. start arms a run. tick, called each frame, measures the
 * milliseconds since that start and hands them to updateCover, which steps through the state
 * constants in order. updateCover writes the cover alpha, the iris aperture, the glyph alpha, the
 * Symbols color alphas and the public static MIN_GEAR. click sets a countdown that tick
 * decrements, and the gear phase waits until it runs out. Static fields such as m_Cover, m_Pulser
 * and MIN_GEAR are shared by every instance.
 */
package com.dorvaren.gateoftime;

import android.os.SystemClock;
import android.util.Log;

import com.dorvaren.glUtils.ColorF;

public class CoverHider
{
	@SuppressWarnings("unused")
	private static final String TAG = "CoverHider";
	/**
	 * Static, so setOpenMethod changes it for every instance; gates most SetAperture calls during
	 * fades.
	 */
	private static boolean m_IrisAnimation = true;
	/**
	 * When false, cover alpha is pinned to 1 after each fade step, while glyph alpha is still
	 * computed from the faded value.
	 */
	private static boolean m_FadeAnimation = true;
	
	private static final int STATE_CLOSED = 0;
	private static final int STATE_COVER_FADING_OUT = 1;
	private static final int STATE_GLYPHS_FADING_OUT = 2;
	private static final int STATE_GEARS_INCOMING = 3;
	private static final int STATE_OPEN = 4;
	private static final int STATE_GEARS_OUTGOING = 5;
	private static final int STATE_FADING_IN = 6;
	
	/**
	 * Must be set before an animation runs; updateCover and completeClose call it directly.
	 */
	public static Cover m_Cover = null;
	private static ColorPulser m_Pulser = new ColorPulser();
	private boolean direction = false;
	private boolean m_IsActive = false;
	private boolean m_IsVisible = true;
	private float m_CoverAlpha = 1.0f;
	private float m_GlyphAlpha = 0.99f;
	/**
	 * Uptime in ms when the run started; tick may move it forward to drop long gaps.
	 */
	private long m_StartTick;
	public long m_OpenTimestamp = -1;
	/**
	 * Elapsed ms at the previous tick; updateCover reads it as the current time.
	 */
	private long m_LastTickOffset = 0;
	/**
	 * Elapsed offset in ms at which the gear phase begins; 1700 by default, pushed later if a
	 * click countdown ends after that.
	 */
	private long m_GearOpeningStartTick = -1;
	private int m_CurrentState = STATE_CLOSED;
	
	private ColorF BLACK = new ColorF(0.0f, 0.0f, 0.0f, 1.0f);
	private boolean m_SymbolsAreBlack = false;

	/**
	 * Remaining ms of the click countdown; while positive, the gear phase and the symbol fade are
	 * held back.
	 */
	private long	m_ClickDelay = 0;
	private int		m_ClickCount = 0;
	private long	m_TotalClickDelay = 0;
	/**
	 * Starts at 3 and increments on each positive click, rotating which symbol color is changed
	 * first.
	 */
	private int		m_TotalClickCount = 3;
	/**
	 * Order 0, 1, 2 matches SYMBOL_COLORS, so one modulo index in click picks a renderer slot and
	 * its default color together.
	 */
	private int[] 	COLOR_INDEXES = {GateRenderer.COLOR_INDEX_DIN, GateRenderer.COLOR_INDEX_FARORE, GateRenderer.COLOR_INDEX_NAYRU};
	private ColorF[] SYMBOL_COLORS = 
	{ 
		Symbols.DefaultDinColor, 
		Symbols.DefaultFaroreColor, 
		Symbols.DefaultNayruColor 
	};
	private boolean[] m_ColorsChanged = new boolean[3];
	
	/**
	 * Uptime in ms when gears first start coming in; written once per opening.
	 */
	public static long GEAR_CREATE_START_TICK = 0;
	public final static int GEAR_CREATE_DELAY = 50;
	public final static int GATE_FADE_TIME = 1500;
	public final static int GLYPH_FADE_TIME = 200;
	public final static int GLYPH_FADE_IN_DELAY = 400;
	public final static int GLYPH_FADE_IN_TIME = 600;
	public final static int IRIS_OPEN_TIME = 1000;
	public final static int AUTO_CLOSE_DELAY = 10000;
	public final static int QUICK_CLOSE_DELAY = 400;
	/**
	 * MIN_GEAR sweeps between 0 and MAX_INNER_GEARS + 1; with 20 gears at 50 ms each, the gear
	 * phase lasts 1000 ms.
	 */
	public static int MAX_INNER_GEARS = 20;
	public static int MIN_GEAR = 0;
	
	
	public void start(boolean open)
	{
		start(open, false);		
	}

	
	/**
	 * Opening is accepted only from STATE_CLOSED and closing only from STATE_OPEN; an active run
	 * restarts only when force_start is true, and elapsed time resets to zero.
	 */
	public void start(boolean open, boolean force_start)
	{
		if ((!m_IsActive || force_start) && (open || m_CurrentState == STATE_OPEN) && (!open || m_CurrentState == STATE_CLOSED))
		{
			m_StartTick = SystemClock.uptimeMillis();
			m_GearOpeningStartTick = GATE_FADE_TIME + GLYPH_FADE_TIME;
			m_IsActive = true;
			direction = open;
			if (direction)
				m_OpenTimestamp = m_StartTick;
			m_LastTickOffset = 0;
		}
	}
		
	
	/**
	 * False in exactly the three states where the cover is gone and gears show.
	 */
	public boolean visible()
	{
		return m_CurrentState != STATE_OPEN && m_CurrentState != STATE_GEARS_INCOMING && m_CurrentState != STATE_GEARS_OUTGOING;
	}
	
	
	public float glyphAlpha()
	{
		return m_GlyphAlpha;
	}
	
	
	public float coverAlpha()
	{
		return m_CoverAlpha;
	}
	
	
	public void tick()
	{
		// Nothing to animate once the gate is fully open and idle.
		if (!m_IsVisible && !m_IsActive)
			return;
		
		m_Pulser.tick();
		
		long now = SystemClock.uptimeMillis();
		long timeoffset = now - m_StartTick;
		// Gaps over 500 ms are dropped by shifting the start tick so elapsed time resumes where it
		// stopped: last offset 800 and offset now 2300 moves m_StartTick by 1500 and keeps
		// timeoffset at 800.
		if (timeoffset - m_LastTickOffset > 500)
		{
			m_StartTick = now - m_LastTickOffset;
			timeoffset = m_LastTickOffset;
		}		
		
		if (m_ClickDelay > 0)
		{
			long lastDelay = m_ClickDelay;
			// Counts down by the frame's elapsed ms, even while the gate is idle.
			m_ClickDelay -= (timeoffset - m_LastTickOffset);
			Symbols.TriforceColor.a = 0.99f;
			if (m_ClickDelay <= 0)
			{
				// If the countdown ends after the glyph fade (1700 ms), the gear phase starts now
				// instead of jumping ahead by the time already spent.
				if (timeoffset > GATE_FADE_TIME + GLYPH_FADE_TIME)
					m_GearOpeningStartTick = timeoffset;
			}
			else if (m_ClickDelay <= GLYPH_FADE_TIME)
			{
				// Runs once, on the tick the countdown crosses into its last 200 ms; symbols turn
				// black if the opening is past the cover fade, otherwise back to the glyph color.
				if (lastDelay > GLYPH_FADE_TIME)
				{
					m_SymbolsAreBlack = m_IsActive && timeoffset > GATE_FADE_TIME;
					ColorF color;
					if (m_SymbolsAreBlack)
						color = BLACK;
					else
						color = OuterGear.GlyphColor;
					GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_DIN].setSource(color);
					GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_NAYRU].setSource(color);
					GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_FARORE].setSource(color);
					// The triforce is recolored only on a triple click, which is also the only
					// case where click() tints it.
					if (m_ClickCount == 3)
						GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_TRIFORCE].setSource(color);
				}
			}
		}
		
		
		// Stored before updateCover, which reads it as now.
		m_LastTickOffset = timeoffset;	

		// When idle, the glyphs simply follow the pulse.
		if (m_IsActive)
		{
			updateCover();
		}
		else
			m_GlyphAlpha = m_Pulser.Color().a;
	}
	

	private void updateCover()
	{
		// Elapsed ms since start, not wall time; in the gear phase it is reduced to time since
		// that phase began.
		long now = m_LastTickOffset;
		if (direction)
		{
			// Opening phases: 0–1000 cover and iris fade, 1000–1500 hold, 1500–1700 glyph fade,
			// then gears until MAX_INNER_GEARS * 50 ms past m_GearOpeningStartTick.
			if (m_LastTickOffset < GATE_FADE_TIME)
			{
				if (m_LastTickOffset < IRIS_OPEN_TIME)
				{
					m_CurrentState = STATE_COVER_FADING_OUT;	
					MIN_GEAR = MAX_INNER_GEARS + 1;
					// t=250 gives cover alpha 0.75 and aperture 0.25.
					m_CoverAlpha = 1.0f - (float) m_LastTickOffset / IRIS_OPEN_TIME;
					if (m_IrisAnimation)
						m_Cover.SetAperture(1.0f - m_CoverAlpha);

					// Glyphs rise from the pulse alpha toward 0.999 as the cover vanishes; pulse
					// 0.65 at t=250 gives 0.999 - 0.349*0.75 ≈ 0.737.
					m_GlyphAlpha = 0.999f - (0.999f - m_Pulser.Color().a) * m_CoverAlpha;
					if (!m_FadeAnimation)
						m_CoverAlpha = 1.0f;
				}
				else
				{
					m_Cover.SetAperture(1.0f);
					m_CoverAlpha = 0.0f;
					m_GlyphAlpha = 0.999f;
				}
			}
			else if (m_LastTickOffset < GATE_FADE_TIME + GLYPH_FADE_TIME)
			{
				if (m_IrisAnimation)
					m_Cover.SetAperture(1.0f);
				m_CurrentState = STATE_GLYPHS_FADING_OUT;
				// Linear from 0.999 to about 0 over 200 ms; t=1600 gives 0.499.
				m_GlyphAlpha = 0.999f - (float) (now - GATE_FADE_TIME) / (float) GLYPH_FADE_TIME;
				// While a click countdown runs, the symbol alphas are left alone and the gear
				// phase waits.
				if (m_ClickDelay <= 0)
				{
					Symbols.TriforceColor.a = m_GlyphAlpha;
					Symbols.DinColor.a = m_GlyphAlpha;
					Symbols.FaroreColor.a = m_GlyphAlpha;
					Symbols.NayruColor.a = m_GlyphAlpha;
				}
			}
			else
			{
				m_GlyphAlpha = 0.0f;
				if (m_ClickDelay <= 0)
				{
					// now becomes ms since the gear phase began.
					now -= m_GearOpeningStartTick;
					if (now < MAX_INNER_GEARS * GEAR_CREATE_DELAY)
					{
						m_CurrentState = STATE_GEARS_INCOMING;
						if (m_IsVisible)
						{
							// Clearing the flag makes this run once per opening, so the start tick
							// is recorded once.
							m_IsVisible = false;
							GEAR_CREATE_START_TICK = SystemClock.uptimeMillis();
						}
						MIN_GEAR = 0;
						// One gear is removed every 50 ms from the top: now=230 gives 20 - 4 = 16.
						if (now < MAX_INNER_GEARS * GEAR_CREATE_DELAY)
							MIN_GEAR = MAX_INNER_GEARS - (int) now / GEAR_CREATE_DELAY;
					}
					else
					{
						m_Cover.SetAperture(0.0f);
						m_CurrentState = STATE_OPEN;
						MIN_GEAR = 0;
						m_CoverAlpha = 0.0f;
						m_GlyphAlpha = 0.0f;
						// Inactive with m_IsVisible false makes tick return early until the next
						// start.
						m_IsActive = false;
						// Replaces the value set in start with the moment the opening finished.
						m_OpenTimestamp = SystemClock.uptimeMillis();
						Symbols.TriforceColor.a = 0.0f;
						Symbols.DinColor.a = 0.0f;
						Symbols.FaroreColor.a = 0.0f;
						Symbols.NayruColor.a = 0.0f;
					}
				}
			}
		}
		else // close
		if (!GateRenderer.m_QuickClose)
		{
			// Normal close: 0–400 ms gears leave with the cover hidden, 400–1000 ms cover and
			// symbols fade in, then completeClose.
			if (now < QUICK_CLOSE_DELAY)
			{
				m_CurrentState = STATE_GEARS_OUTGOING;
				// Steps 0 to 7 over this span, one per 50 ms.
				MIN_GEAR = (int) (now / GEAR_CREATE_DELAY);
				m_CoverAlpha = 0.0f;
				m_GlyphAlpha = 0.0f;
				Symbols.TriforceColor.a = 0.0f;
				Symbols.DinColor.a = 0.0f;
				Symbols.FaroreColor.a = 0.0f;
				Symbols.NayruColor.a = 0.0f;
				if (m_SymbolsAreBlack)
				{
					// Undoes the black symbols set by the click handling in tick.
					GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_TRIFORCE].setSource(OuterGear.GlyphColor);
					GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_DIN].setSource(OuterGear.GlyphColor);
					GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_NAYRU].setSource(OuterGear.GlyphColor);
					GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_FARORE].setSource(OuterGear.GlyphColor);
					m_SymbolsAreBlack = false;
				}
			}
			else if (now < QUICK_CLOSE_DELAY + GLYPH_FADE_IN_TIME)
			{
				m_IsVisible = true;
				m_CurrentState = STATE_FADING_IN;
				// now=700 gives 0.5, so aperture 0.5 and glyph alpha half the pulse.
				m_CoverAlpha = (float) (now - QUICK_CLOSE_DELAY) / GLYPH_FADE_IN_TIME;
				if (m_IrisAnimation)
					m_Cover.SetAperture(1.0f - m_CoverAlpha);
				m_GlyphAlpha = m_CoverAlpha * m_Pulser.Color().a;
				Symbols.TriforceColor.a = m_CoverAlpha;
				Symbols.DinColor.a = m_CoverAlpha;
				Symbols.FaroreColor.a = m_CoverAlpha;
				Symbols.NayruColor.a = m_CoverAlpha;
				// Continues the count from 8 up to 19.
				MIN_GEAR = (int) (now / GEAR_CREATE_DELAY);
				if (!m_FadeAnimation)
					m_CoverAlpha = 1.0f;
			}
			else
				completeClose();
		}
		else // quick close
		{
			// Quick close skips gears leaving and fades the cover in over 400 ms alone; now=100
			// gives cover alpha 0.25.
			if (now < QUICK_CLOSE_DELAY)
			{
				MIN_GEAR = (int) (now / GEAR_CREATE_DELAY);
				m_IsVisible = true;
				m_CurrentState = STATE_FADING_IN;
				Log.d(TAG, String.format("now: %d", now));
				m_CoverAlpha = (float) now / QUICK_CLOSE_DELAY;
				if (m_IrisAnimation)
					m_Cover.SetAperture(1.0f - m_CoverAlpha);
				m_GlyphAlpha = m_CoverAlpha * m_Pulser.Color().a;
				Symbols.TriforceColor.a = m_CoverAlpha;
				Symbols.DinColor.a = m_CoverAlpha;
				Symbols.FaroreColor.a = m_CoverAlpha;
				Symbols.NayruColor.a = m_CoverAlpha;
				if (m_SymbolsAreBlack)
				{
					GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_TRIFORCE].setSource(OuterGear.GlyphColor);
					GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_DIN].setSource(OuterGear.GlyphColor);
					GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_NAYRU].setSource(OuterGear.GlyphColor);
					GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_FARORE].setSource(OuterGear.GlyphColor);
					m_SymbolsAreBlack = false;
				}
				if (!m_FadeAnimation)
					m_CoverAlpha = 1.0f;
			}
			else
				completeClose();
		}
	}

	
	/**
	 * Snaps every value to its closed resting state whatever phase was reached, so the next
	 * start(true) begins from a consistent state.
	 */
	private void completeClose()
	{
		m_CurrentState = STATE_CLOSED;
		// Same value the opening sets during its cover fade.
		MIN_GEAR = MAX_INNER_GEARS + 1;
		m_GlyphAlpha = m_Pulser.Color().a;
		if (m_SymbolsAreBlack)
		{
			GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_TRIFORCE].setSource(OuterGear.GlyphColor);
			GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_DIN].setSource(OuterGear.GlyphColor);
			GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_NAYRU].setSource(OuterGear.GlyphColor);
			GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_FARORE].setSource(OuterGear.GlyphColor);
			m_SymbolsAreBlack = false;
		}
		Symbols.TriforceColor.a = 0.99f;
		Symbols.DinColor.a = 0.99f;
		Symbols.FaroreColor.a = 0.99f;
		Symbols.NayruColor.a = 0.99f;
		m_Cover.SetAperture(0.0f);
		m_CoverAlpha = 1.0f;
		m_IsVisible = true;
		m_IsActive = false;
	}
	
	
	public boolean active()
	{
		return m_IsActive;
	}
	
	
	public void click(int clickCount, long duration)
	{
		// Clicks count only while closed, while the cover fades, or while an earlier countdown
		// runs; once the glyph fade starts without one, they are ignored.
		if (!(m_CurrentState == STATE_CLOSED || m_CurrentState == STATE_COVER_FADING_OUT || m_ClickDelay > 0))
			return;
		
		m_ClickCount = clickCount;
		m_TotalClickDelay = duration;
		// tick decrements this; symbols change color when 200 ms remain.
		m_ClickDelay = duration;
		
		ColorF[] source;
		ColorF target;

		float factor;
		
		if (m_ClickCount > 0)
		{
			m_TotalClickCount++;
			// 1, 2 and 3 clicks give 0.1, 0.4 and 1.0; any other positive count keeps 0.1.
			factor = 0.1f;
			if (m_ClickCount == 2)
				factor = 0.4f;
			else if (m_ClickCount == 3)
			{
				GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_TRIFORCE].setSource(Symbols.DefaultTriforceColor);
				factor = 1.0f;
			}
	
			for (int i = 0; i < m_ClickCount; i++)
			{
				// The total was just incremented, so successive clicks start on a different
				// symbol: total 4 with two clicks touches index 1 (Farore), then 0 (Din).
				int index = (m_TotalClickCount - i) % 3;
				source = GateRenderer.m_Colors[COLOR_INDEXES[index]].getTargets();
				// Builds a new ColorF from the slot's first target, then interpolates it by factor
				// between the glyph color and the symbol default.
				target = new ColorF(source[0]);
				target.interpolate(OuterGear.GlyphColor, SYMBOL_COLORS[index], factor);
				GateRenderer.m_Colors[COLOR_INDEXES[index]].setSource(target);
				m_ColorsChanged[index] = true;
			}
		}
		else
		{
			// A zero or negative count cancels the countdown and resets all four colors.
			m_ClickDelay = 0;
			GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_DIN].setSource(OuterGear.GlyphColor);
			GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_NAYRU].setSource(OuterGear.GlyphColor);
			GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_FARORE].setSource(OuterGear.GlyphColor);
			GateRenderer.m_Colors[GateRenderer.COLOR_INDEX_TRIFORCE].setSource(OuterGear.GlyphColor);
		}
	}
	
	
	public float pulseAlpha()
	{
		return m_Pulser.Color().a;
	}
	
	
	/**
	 * One instance is shared by all through the static m_Pulser.
	 */
	private static class ColorPulser
	{
		private final static int PULSE_TIME = 2500;
		private static float MINIMUM_ALPHA = 0.5f;
		private static float PULSE_AMOUNT = 0.15f;
		private ColorF m_Color = new ColorF(0, 0, 0, 1.0f);
		
		
		public void tick()
		{
			long now = SystemClock.uptimeMillis();
			// Ranges 0.5 to 0.8; sin(pi*t/2500) repeats every 5000 ms, so PULSE_TIME is half a
			// cycle.
			m_Color.a = MINIMUM_ALPHA + ((float) Math.sin(Math.PI * now / PULSE_TIME) + 1) * PULSE_AMOUNT;
		}
		
		
		public ColorF Color()
		{
			return m_Color;
		}
	}


	/**
	 * Static, so it affects every instance; turning the iris off closes the aperture at once when
	 * a cover exists.
	 */
	public static void setOpenMethod(boolean iris, boolean fade) 
	{
		m_IrisAnimation = iris;
		if (!m_IrisAnimation && m_Cover != null)
			m_Cover.SetAperture(0.0f);
		m_FadeAnimation = fade;
	}
	
}
