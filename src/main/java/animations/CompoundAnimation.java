/*
 * Plays child animations in sequence, with tick and Value going to the current one. On the tick
 * after a child finishes, the index moves to the next child. With repeat set, each finished child
 * is reset and the list wraps forever. Otherwise the compound is marked finished when the index
 * wraps past the last child.
 */
package animations;

public class CompoundAnimation extends FloatAnimation
{
    private FloatAnimation[] _animations;
    private boolean _repeat = true;
    private int _current = 0;

    public CompoundAnimation(FloatAnimation[] animations, boolean repeat)
    {
        super(0);

        _animations = animations;
        _repeat = repeat;
    }
    
    public FloatAnimation[] getAnimations()
    {
        return _animations;
    }

    @Override
    public void tick()
    {
        if(_animations[_current].Finished())
        {
            if(_repeat)
                _animations[_current].Reset();
            
            _current++;
            
            if(_current == _animations.length)
            {
                _current = 0;
                
                _finished = !_repeat;
            }
        }
        
        _animations[_current].tick();
    }
    
    @Override
    public float Value()
    {
        return _animations[_current].Value();
    }
}
