/*
 * Plays a sequence of frames, each a renderable held for a delay in milliseconds, and shows the
 * current frame as itself. Animate gathers elapsed time and moves the frame index, looping or
 * stopping on the last frame depending on the repeat flag. Drawing and face counts go to the
 * current frame's renderable. The reported size and offsets cover all frames and are computed at
 * construction. Flip and Rotate build a new Animation from transformed frames.
 */
package com.dorvaren.glUtils;

import java.nio.FloatBuffer;

/**
 * The object that contains the animation frames.
 * 
 * This should be created by the SpriteSheet class. It has helper classes that
 * are used to represent the frame of animation. They include the renderable to
 * display and its delay.
 * 
 */
public class Animation extends IRenderable {
	private Frame[] _frames;
	private int frame;
	private float _offsetX;
	private float _offsetY;
	private float _width;
	private float _height;
	// Hides IRenderable._name; both constructors set it, so copies made below keep the name.
	private String _name;
	private boolean _repeat = true;
	private boolean _finished = false;
	private int _frameMS = 0;

	public Animation(SpriteSheet.AnimationDef def, SpriteSheet source) {
		super(def, source);
		_name = def.Name;
		_frames = new Frame[def.Frames.size()];
		for (int i = 0; i < def.Frames.size(); i++) {
			_frames[i] = new Frame(def.Frames.get(i), source);
		}
		ComputeSize();
	}

	public Animation(String name, Frame[] frames) {
		super(name, 0f,0f);
		_name = name;
		_frames = frames;
		ComputeSize();
	}
	
	/**
	 * Builds a box around every frame from the smallest left/top offset and the largest
	 * right/bottom edge, so frames spanning x -8..8 and -4..20 give offsetX -8 and width 28. The
	 * first frame replaces the large starting values, and with no frames the box is all zeros.
	 */
	private void ComputeSize(){
		if (_frames.length >= 1){
			float offY=100000f;
			float offX=100000f;
			float width=-100000f;
			float height=-100000f;
			float ofs;
			for(Frame f: _frames){
				ofs=f._renderable.getOffsetX();
				if (ofs<offX){offX=ofs;}
				ofs+=f._renderable.getWidth();
				if (ofs>width){width=ofs;}
				ofs=f._renderable.getOffsetY();
				if (ofs<offY){offY=ofs;}
				ofs+=f._renderable.getHeight();
				if (ofs>height){height=ofs;}
			}
			
			_offsetX=offX;
			_offsetY=offY;
			_width=width-offX;
			_height=height-offY;
		}else{
			_offsetX=0f;
			_offsetY=0f;
			_width=0f;
			_height=0f;
		}
	}

	@Override
	public void putVertices(float x, float y, FloatBuffer vertexCoords, FloatBuffer textureCoords) {
		_frames[frame]._renderable.putVertices(x, y, vertexCoords, textureCoords);
	}

	@Override
	public int faceCount() {
		return _frames[frame]._renderable.faceCount();
	}
	
	/**
	 * Past the last frame, a repeating animation wraps to 0; otherwise it stays on the last frame
	 * and reports finished. setRepeat does not clear the finished flag.
	 */
	private void nextFrame(){
		frame++;
		if (frame>=_frames.length){
			if (!_repeat){
				_finished=true;
				frame=_frames.length-1;
			}else{
				frame=0;
			}
		}
	}
	
	public void setRepeat(boolean repeat){
		_repeat=repeat;
	}
	
	public boolean isFinished(){
		return _finished;
	}

	/**
	 * Animate, which animates the current frame and transitions to the next if
	 * the animation delay is reached.
	 */
	@Override
	public void Animate(int milliseconds) {
		// Time carries over between calls, and a frame advances only once its delay is strictly
		// exceeded: with delay 100, 90 ms pending and a 30 ms call, 120 > 100 leaves 20 ms and
		// moves on.
		_frameMS+=milliseconds;
		if (_frames[frame]._delay<_frameMS){
			_frameMS-=_frames[frame]._delay;
			nextFrame();
			// A leftover that already exceeds the new frame's delay is dropped, so one call
			// advances at most one frame.
			if (_frames[frame]._delay<_frameMS){
				_frameMS=0;
			}
			// Only the newly shown frame's renderable receives time, and only when a switch
			// happens.
			_frames[frame].Animate(milliseconds);
		}
	}
	
	@Override
	public IRenderable Flip(boolean horizontal, boolean vertical){
		Frame[] frames=new Frame[_frames.length];
		for(int i=0;i<_frames.length;i++){
			frames[i]=new Frame(_frames[i]._name, _frames[i]._delay, _frames[i]._renderable.Flip(horizontal, vertical));
		}
		return new Animation(_name, frames);
	}

	@Override
	public IRenderable Rotate(SpriteSheet.SpriteRotation amount) {
		Frame[] frames=new Frame[_frames.length];
		for(int i=0;i<_frames.length;i++){
			frames[i]=new Frame(_frames[i]._name, _frames[i]._delay, _frames[i]._renderable.Rotate(amount));
		}
		return new Animation(_name, frames);
	}


	/**
	 * The copy shares this frame array but has its own index, timer and flags, and starts at frame
	 * 0.
	 */
	@Override
	public IRenderable getInstance() {
		return new Animation(_name, _frames);
	}
	
	/**
	 * An unknown name leaves the state unchanged; a match restarts the timer but leaves finished
	 * as it was.
	 */
	public void SetFrame(String name){
		for(int i=0;i<_frames.length;i++){
			if (_frames[i]._name.equals(name)){
				_frameMS=0;
				frame=i;
				break;
			}
		}
	}

	@Override
	public float getWidth() {
		return this._width;
	}

	@Override
	public float getHeight() {
		return this._height;
	}

	@Override
	public float getOffsetX() {
		return this._offsetX;
	}

	@Override
	public float getOffsetY() {
		return this._offsetY;
	}

	@Override
	public int getLeft() {
		return 0;
	}

	@Override
	public int getRight() {
		return 0;
	}

	@Override
	public int getTop() {
		return 0;
	}

	@Override
	public int getBottom() {
		return 0;
	}

	/**
	 * A single frame of animation. Includes the sprite name, the delay, and the
	 * IRenderable
	 * 
	 */
	public static class Frame {
		private String _name;
		private int _delay;
		private IRenderable _renderable;

		public Frame(String name, int delay, IRenderable renderable) {
			_name = name;
			_delay = delay;
			_renderable = renderable;
		}

		public Frame(SpriteSheet.AnimationFrameDef def, SpriteSheet source) {
			_name = def.Name;
			_delay = def.delay;
			_renderable = def.getRenderable(source);
		}
		
		public void Animate(int milliseconds){
			_renderable.Animate(milliseconds);
		}
	}
}
