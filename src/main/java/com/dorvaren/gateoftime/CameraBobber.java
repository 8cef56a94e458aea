/*
 * Gives a smooth camera wobble: tick advances one shared phase by the bob speed, and x, y and z
 * each return the sine of that phase times a per-axis frequency, scaled by the bob amount. The
 * three frequencies differ, so the axes drift out of step.
 */
package com.dorvaren.gateoftime;

public class CameraBobber
{
  private float _bobFactor = 0.45f;
  private float _bobSpeed = 0.066666666667f;
  /**
   * These are computed once from the initial 1/15 speed (x about 0.048, y 0.12, z 0.04) and
   * setBobSpeed leaves them unchanged.
   */
  private float _xBobFrequency = _bobSpeed * 0.72f;
  private float _yBobFrequency = _bobSpeed * 1.8f;
  private float _zBobFrequency = _bobSpeed * 0.6f;

  private float _theta = 0;

  public CameraBobber()
  {
    setBobSpeed(1.0f);
  }

  public void tick()
  {
    _theta += _bobSpeed;
  }

  public float x()
  {
    return (float) Math.sin(_theta * _xBobFrequency) * _bobFactor;
  }

  public float y()
  {
    return (float) Math.sin(_theta * _yBobFrequency) * _bobFactor;
  }

  public float z()
  {
    return (float) Math.sin(_theta * _zBobFrequency) * _bobFactor;
  }

  public String toString()
  {
    return String.format("Factor: %f  Speed: %f  Frequency: (%f, %f, %f)  Current: %f (%f, %f, %f)", 
                     _bobFactor, 
                    _bobSpeed, 
                    _xBobFrequency,
                    _yBobFrequency,
                    _zBobFrequency,
                    _theta,
                    x(),
                    y(),
                    z());
  }
  
  public void setBobSpeed(float speed)
  {
    // Base speed is 1/15 per tick, scaled by the given factor.
    _bobSpeed = 0.066666666667f * speed;
  }
  
  public void setBobAmount(float amount)
  {
    _bobFactor = amount;
  }
}
