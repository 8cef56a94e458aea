/*
 * Moves each target color toward a shared source color in fixed fractional steps, paced by elapsed
 * ticks. Once every target reaches the source, the source is cleared and updates stop.
 */
package com.dorvaren.glUtils;

public class ColorUpdater {
	private float m_Factor = 0.1f;
	private ColorF m_Source;
	private ColorF[] m_Targets;
	private long m_CurrentTicks = 0;
	private long m_MinFrames = 50;

	/**
	 * Every target starts as opaque black, overwriting the caller's values.
	 */
	public ColorUpdater(ColorF[] targets) {
		m_Targets = targets;
		for (ColorF target : targets) {
			target.a = 1f;
			target.r = target.g = target.b = 0f;
		}
	}

	public ColorUpdater(ColorF[] targets, float factor) {
		m_Targets = targets;
		m_Factor = factor;
		for (ColorF target : targets) {
			target.a = 1f;
			target.r = target.g = target.b = 0f;
		}
	}

	public ColorF getSource() {
		return m_Source;
	}

	public ColorF[] getTargets() {
		return m_Targets;
	}

	public void setFactor(float factor) {
		m_Factor = factor;
	}

	public void setSource(ColorF source) {
		m_CurrentTicks = 0;
		m_Source = source;
	}

	public void setSource(int source) {
		m_Source = new ColorF(source);
	}

	/**
	 * Each call takes at most one 50-tick step, so 120 ticks gives one step and keeps 70. The
	 * non-short-circuit & makes every target snap even after one reports it is unfinished.
	 */
	public boolean update(long ticks) {
		boolean result = false;
		if (m_Source != null) {
			m_CurrentTicks += ticks;
			if (m_CurrentTicks >= m_MinFrames) {
				m_CurrentTicks -= m_MinFrames;
				result = true;
				boolean complete = true;
				for (ColorF target : m_Targets) {
					complete = complete & target.snapTo(m_Source, m_Factor);
				}
				if (complete)
					m_Source = null;
			}
		}
		return result;
	}
	
	public boolean active(){
		return m_Source != null;
	}
}
