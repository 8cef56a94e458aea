package animations;

public class LinearFloatAnimation extends FloatAnimation
{
    private int _steps;
    private int _currentStep;
    private float _step;
    
    /**
     * The step stays 0 until setTarget is called.
     */
    public LinearFloatAnimation(float value, int steps)
    {
        super(value);
        
        _steps = steps;
        _currentStep = 0;
    }
    
    public LinearFloatAnimation(float value, float target, int steps)
    {
        super(value, target);
        
        _steps = steps;
        _currentStep = 0;
        
        _step = (_target - _value)/_steps;
    }
    
    public void Reset()
    {
        super.Reset();
        _currentStep = 0;
    }
    
    public void setTarget(float target)
    {
        super.setTarget(target);
        _step = (_target - _value)/_steps;
        _currentStep = 0;
    }
    
    public void tick()
    {
        if(!_finished)
        {            
            _currentStep++;
            
            // Example: 0 to 10 in 4 steps gives a step of 2.5. Ticks yield 2.5, 5, 7.5, then
            // exactly 10, so float rounding never leaves a gap.
            if(_currentStep < _steps)
                _value += _step;
            else
            {
                _finished = true;
                _value = _target;
            }
        }
    }
    
    public void setSteps(int steps)
    {
        // Keeps progress proportional with integer division: step 2 of 4 becomes step 5 of 10. The
        // old step count must be nonzero. The step runs from where the current leg started, which
        // is the value at the last setTarget.
        float start = _value - _currentStep*_step;
        _currentStep = (_currentStep*steps)/_steps;
        
        _steps = steps;    
        
        _step = (_target - start)/_steps;
    }
}
