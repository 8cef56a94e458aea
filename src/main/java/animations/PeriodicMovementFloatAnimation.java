/*
 * Produces an endless sine wave: each tick adds speed to the phase, Value returns sin(phase) times
 * factor, and it never marks itself finished.
 */
package animations;

public class PeriodicMovementFloatAnimation extends FloatAnimation
{
    private float _speed = 0;
    private float _tick = 0;
    private float _factor = 1.0f;

    public PeriodicMovementFloatAnimation(float speed, float factor)
    {
        super(0);
        
        _speed = speed;
        _factor = factor;
    }
    
    public void tick()
    { 
        _tick += _speed;
    }
    
    public float Value()
    {
        return (float) Math.sin(_tick) * _factor;
    }
}
