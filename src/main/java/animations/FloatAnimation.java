/*
 * Base for animations of one float value, keeping the start, current and target values and a
 * finished flag. Subclasses move the value toward the target in tick. setTarget and Reset clear
 * the flag so ticking resumes, and Reset also restores the starting value but not the target.
 */
package animations;

public abstract class FloatAnimation
{
    protected float _target;
    protected float _value;
    protected float _original;
    protected boolean _finished;
    
    public FloatAnimation(float value)
    {
        _original = value;
        _value = value;
        _target = value;
        _finished = false;
    }
    
    public FloatAnimation(float value, float target)
    {
        _original = value;
        _value = value;
        _target = target;
        _finished = false;
    }
    
    public void Reset()
    {
        _value = _original;
        _finished = false;
    }
    
    public void setTarget(float target)
    {
        _target = target;
        _finished = false;
    }
    
    public void setValue(float value)
    {
        _value = value;
    }
    
    public float Value()
    {
        return _value;
    }
    
    public boolean Finished()
    {
        return _finished;
    }
    
    public void tick()
    {
        _finished = true;
        _value = _target;
    }
}
