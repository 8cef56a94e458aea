/*
 * Moves a fixed fraction of the remaining gap each tick (factor 0.5, from 0 toward 1: 0.5, 0.75,
 * 0.875) and lands exactly on the target once within 0.01.
 */
package animations;

public class SnapFloatAnimation extends FloatAnimation
{   
  private float _factor;


  public SnapFloatAnimation(float value, float factor)
  {
    super(value);

    _factor = factor;
    
    _target = value;
    
    _finished = false;
  }

  public void tick()
  {
    if(!_finished)
    {
      float rDist = _target - _value;

      if(rDist < 0.01f && rDist > -0.01f)
      {
        _finished = true;
        _value = _target;
      }
      else
        _value += _factor * rDist; 
    }
 }
}
