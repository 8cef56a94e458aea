/*
 * Runs a live wallpaper that draws an OpenGL gate through GateRenderer, and every renderer setting
 * is pushed through its static setters. Each GateOfTimeEngine reads the wallpaper's
 * SharedPreferences once when it is built and again on every change. It turns touches, launcher
 * taps and home-screen offsets into gate toggles, scrolling and light movement, and it writes
 * colour presets back into the same preferences so that its own listener applies them. The service
 * and its engines share state through static fields: the live service in m_Current, the newest
 * engine in m_CurrentEngine, and the tap counter and sensor flag used by doClick and
 * onSensorChanged. A run of quick taps arms the accelerometer, and a hard shake inside that window
 * plays a sound.
 */
package com.dorvaren.gateoftime;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;

import com.dorvaren.splashscreen.ColorPreferences;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * Owns the sensor, sound and audio services and hands out engines. Engines and static helpers
 * reach the service through m_Current, which is set at the end of onCreate, so GetTexture and
 * GetContext depend on onCreate having run.
 */
public class GateWallpaper extends GLWallpaperService implements SensorEventListener
{
	private SensorManager mSensorManager;
    private Sensor mAccelerometer;
	
    /**
     * Refreshed from SETTINGS.AUTO_OPEN on every preference change, whatever the changed key is.
     */
    public static boolean m_AutoOpen = true;
    
    private static GateWallpaper m_Current = null;
    private static boolean m_SensorRegistered = false;
    private static GateOfTimeEngine m_CurrentEngine = null;
    private static final String EVENTLOG_SOURCE = "GateOfTime";
    /**
     * Uptime of the last shake that played the sound. A later shake is refused until 10 s have
     * passed since it, and every touch resets it to 0, which clears that cooldown.
     */
    private static long m_LastItemGet = 0;
    /**
     * Length in ms of the window after the arming tap during which a shake counts. onSensorChanged
     * measures it from m_LastClickTime.
     */
    private static final long MAX_ITEM_GET_DELAY = 3 * 1000;
    /**
     * Mirrors SETTINGS.SECRET. When it is false, doClick does nothing and onSensorChanged ignores
     * every event.
     */
    private static boolean m_SecretEnabled = true;
    private static long m_LastClickTime = 0;
    /**
     * Longest gap in ms between single taps that still continues a tap sequence.
     */
    private static final long MAX_CLICK_DELAY = 400;
    /**
     * Works out to 400 * 8.75 = 3500 ms. It is the longest gap accepted when doClick is told the
     * tap is a double click, and no gap above it counts in either case.
     */
    private static final long MAX_POWER_DELAY = (long)(MAX_CLICK_DELAY * 8.75);
    /**
     * Taps counted in the current sequence. It returns to 0 after a slow tap, and also after the
     * third counted tap arms the sensor.
     */
    private static int m_ClickCount = 0;
    private SoundManager m_SoundManager = null;
    private AudioManager m_AudioManager = null;
        
    /**
     * Looks up the sensor and audio services and switches the sound manager on before publishing
     * this service as m_Current, so that static helpers only ever see a fully set-up service.
     */
    public void onCreate()
	{
		super.onCreate();
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER);
        
        m_SoundManager = new SoundManager(getBaseContext());
        m_SoundManager.on();
        m_AudioManager = (AudioManager)getSystemService( Context.AUDIO_SERVICE);
        
        m_Current = this;
	}
	
    /**
     * Decodes a drawable resource for the renderer. Setting inScaled to false keeps the bitmap at
     * its stored pixel size instead of scaling it for the screen density. Returns null until
     * onCreate has run.
     */
    public static Bitmap GetTexture(int id)
    {
    	if( m_Current == null )
    		return null;
    	
    	BitmapFactory.Options opts = new BitmapFactory.Options();    	
    	opts.inScaled = false;
    	return BitmapFactory.decodeResource(m_Current.getResources(), id, opts);
    }
    
	/**
	 * Each new engine replaces m_CurrentEngine, so the static setColorPreset always reaches the
	 * most recently created engine, even while an older one is still alive.
	 */
	@Override
	public Engine onCreateEngine()
	{
		m_CurrentEngine = new GateOfTimeEngine();
		return m_CurrentEngine;
	}	

	/**
	 * Requires onCreate to have run, because m_Current is dereferenced here without a null check.
	 */
	public static Context GetContext()
	{
		return m_Current.getBaseContext();
	}

	/**
	 * One wallpaper instance. It owns a GateRenderer, listens to the preference file, and turns
	 * touches, tap commands and launcher offsets into renderer calls.
	 */
	public class GateOfTimeEngine extends GLEngine
		implements SharedPreferences.OnSharedPreferenceChangeListener  
	{
		private SharedPreferences m_Prefs = null;
		/**
		 * Set once the launcher delivers a tap command, and it never clears. From then on
		 * onTouchEvent leaves toggling to onCommand, because toggling in both places on the same
		 * tap would cancel out.
		 */
		private boolean m_ReceivingCommands = false;
		
		/**
		 * Raw screen position of the last ACTION_DOWN. Drag and tap distances are measured from
		 * it.
		 */
		private float downX = 0;
		private float downY = 0;
		private boolean m_IsMoving = false;
		/**
		 * Horizontal scroll position driven by finger drags. It is kept within 0..1 and starts
		 * centred at 0.5, and it only moves the view while no launcher offset has been accepted.
		 */
		private float m_TouchOffset = .5f;

	    GateRenderer renderer;
	    /**
	     * Construction time of the engine. onOffsetsChanged uses it to ignore offsets during the
	     * engine's first 500 ms.
	     */
	    private long _initTime = System.currentTimeMillis();
	    /**
	     * Becomes true on the first accepted launcher offset and stays true, which switches drag
	     * scrolling off for the life of the engine.
	     */
	    private boolean m_HasOffsetChanged = false;
	     
	    public GateOfTimeEngine()
		{
			super();
			// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and an
			// 8-bit stencil buffer. As with GLSurfaceView, the chooser is set before setRenderer.
			setEGLConfigChooser(8, 8, 8, 8, 16, 8);
	        renderer = new GateRenderer();
	        setRenderer(renderer);
	        // Frames are drawn continuously rather than on request, so the animation runs without
	        // explicit redraw calls.
	        setRenderMode(RENDERMODE_CONTINUOUSLY);
	        
	        // The file named by R.string.splashscreen_shared_prefs_name holds every setting read
	        // below. Registering on it makes later edits, including those made by setColorPreset,
	        // call onSharedPreferenceChanged.
	        m_Prefs = getSharedPreferences(getString(R.string.splashscreen_shared_prefs_name), Context.MODE_PRIVATE);
	        
	        m_Prefs.registerOnSharedPreferenceChangeListener(this);      
		    	
	        // If the first run time is -1 we need to set the time
	        if( m_Prefs.getLong( SETTINGS.FIRST_RUN_TIME, SETTINGS.FIRST_RUN_TIME_DEFAULT) == -1 )
	        {
		        Time now = new Time(); 
		    	now.setToNow();
		    	SharedPreferences.Editor edit = m_Prefs.edit();
                // Written only once, because later engines find the value no longer -1. commit
                // writes synchronously before construction goes on.
                edit.putLong(SETTINGS.FIRST_RUN_TIME, now.toMillis(false));
                edit.commit();
	        }
	        
	        // Without this the engine receives no onTouchEvent calls.
	        setTouchEventsEnabled( true);
	        
	        // A null key makes onSharedPreferenceChanged apply every setting, which gives the new
	        // renderer its full initial state.
	        onSharedPreferenceChanged(m_Prefs, null /* key */);
		}
		
		/**
		 * Handles only COMMAND_TAP, which toggles the gate and records that taps now arrive as
		 * commands. Always returns null, since no result is ever supplied.
		 */
		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras,
				boolean resultRequested)
		{
			if( action.equals( WallpaperManager.COMMAND_TAP))
			{
				m_ReceivingCommands = true;
				GateRenderer.ToggleGate();
			}
			return null;
		}

	    /**
	     * The listener is removed before the renderer is released and nulled, so no later
	     * preference change reaches this engine. The unlock receiver is unregistered through the
	     * service context, which needs m_Current.
	     */
	    @Override
	    public void onDestroy()
	    {
			super.onDestroy();
			m_Prefs.unregisterOnSharedPreferenceChangeListener(this);
			// Release the textures held by the renderer
			if( renderer != null )
				renderer.release();
			renderer = null;

			// Unregister the unlock receiver
			UnlockReceiver.Unregister( GetContext() );
	    }
	    
	    /**
	     * Every touch first clears the shake cooldown and reports the current pointer count to the
	     * renderer. Only after that is the action itself handled.
	     */
	    @Override
	    public void onTouchEvent(MotionEvent event)
	    {
	    	m_LastItemGet = 0;
	    	renderer.setPointerCount( event.getPointerCount() );

	                // A press records where it started, and the later MOVE and UP events measure
	                // from these raw screen coordinates.
	                if( event.getAction() == MotionEvent.ACTION_DOWN )
	                { 
	                	m_IsMoving = false;
	                    downX = event.getRawX(); 
	                    downY = event.getRawY(); 
	                }
	                else if( event.getAction() == MotionEvent.ACTION_MOVE)
	                {
	                	m_IsMoving = true;
	                	// The light follows the finger on every move, whether or not scrolling is
	                	// handled here.
	                	GateRenderer.setLightPosition(event.getRawX(), event.getRawY() );
	                    if( !m_HasOffsetChanged ) 
	                    {
	                        // Each 1000 px of horizontal drag covers the full offset range, and a
	                        // leftward drag gives a positive diff. Example: from 0.5, a 200 px
	                        // left drag gives 0.2 and an offset of 0.7, while a 700 px drag is
	                        // clipped to 0.5 so the sum stays at 1.
	                        float offsetDiff = (downX - event.getRawX())/1000f;
	                        if( m_TouchOffset + offsetDiff > 1)
	                        	offsetDiff = 1-m_TouchOffset;
	                        else if( m_TouchOffset + (offsetDiff) < 0)
	                        	offsetDiff = -m_TouchOffset;
	                        // This only previews the drag on screen. m_TouchOffset itself is
	                        // updated at ACTION_UP.
	                        GateRenderer.setOffset( (m_TouchOffset + offsetDiff), 0, 0 );
	                    }
	                }	                
	                else if( event.getAction() == MotionEvent.ACTION_UP )
	                {
	                	float moveDistanceX = downX - event.getRawX();
	                	float moveDistanceY = downY - event.getRawY();

	                	// Commits the drag into the stored offset with the same clamp to 0..1.
	                	// This happens even after launcher offsets have taken over.
	                	m_TouchOffset += moveDistanceX / 1000f;
	                    if( m_TouchOffset > 1 )
	                    	m_TouchOffset = 1;
	                    else if( m_TouchOffset < 0 )
	                    	m_TouchOffset = 0;

	                	// A release more than 10 px from the press (squared distance over 100) is
	                	// a drag, not a tap, and returns without calling super. Example: moves of
	                	// 6 px and 8 px give 36 + 64 = 100, which still counts as a tap.
	                	if( (moveDistanceX*moveDistanceX + moveDistanceY*moveDistanceY) > 100 )
	                		return;
	                		
	                	// Every tap feeds the tap sequence. The gate is toggled here only when no
	                	// tap commands have arrived; otherwise the method returns and
	                	// super.onTouchEvent is skipped.
	                	doClick( false );
	                	if( m_ReceivingCommands ) return;
	                    GateRenderer.ToggleGate();
	                }
	                
	        super.onTouchEvent(event);
	    }
	    
		/**
		 * Once accepted, launcher offsets drive the renderer instead of drags. Offsets are ignored
		 * in preview mode and during the engine's first 500 ms, and in those cases
		 * m_HasOffsetChanged stays false so drags keep scrolling.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{
			if( isPreview() )
				return;
			
			long engineAge = System.currentTimeMillis() - _initTime;
			if( engineAge < 500 )
				return;
			m_HasOffsetChanged = true;
			
	    	GateRenderer.setOffset( xOffset, yOffset, xOffsetStep );
		}

		/**
		 * A null key, as sent from the constructor, applies every setting. Some blocks run only
		 * for their own key. The flags from free spin through camera distance, the frame delay,
		 * auto-open and the shake setting are reread on every call whatever the key.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
    	    if( key == null || key.equals( SETTINGS.BACKGROUND_IMAGE ) )
    	    {
    	        // Passes an empty string when no background image is stored.
    	        String texture = prefs.getString( SETTINGS.BACKGROUND_IMAGE, "" );
    	        GateRenderer.setBackgroundImage( texture );
    	    }
    	    
    	    if( key == null || SETTINGS.GATE_DEPTH.equals( key ) )
    	        {
    	    	String depth = prefs.getString( SETTINGS.GATE_DEPTH, SETTINGS.GATE_DEPTH_DEFAULT );
        	    // Stored as a string, so a value that is not an integer makes parseInt throw
        	    // NumberFormatException out of the listener. The same holds for the float and
        	    // integer parses further down.
        	    GateRenderer.setGateDepth( Integer.parseInt(depth) );		    
    	        }
    	    if( key == null || SETTINGS.GATE_OPEN_METHOD.equals( key ) )
	        {
	    	String openBy = prefs.getString( SETTINGS.GATE_OPEN_METHOD, SETTINGS.GATE_OPEN_METHOD_DEFAULT );
    	    // Maps the stored method to two flags. Iris gives iris only, Fade gives fade only,
    	    // Both gives both, and any other string gives neither.
    	    boolean fade = false;
	    	if( openBy.equals("Both") || openBy.equals("Fade" ) )
	    		fade = true;
    	    GateRenderer.setOpenMethod( openBy.equals("Iris") || openBy.equals("Both"), fade );
	        }
    	    GateRenderer.setFreeSpin(  prefs.getBoolean( SETTINGS.FREE_SPIN, SETTINGS.FREE_SPIN_DEFAULT ) );
    	    GateRenderer.setQuickClose( prefs.getBoolean( SETTINGS.QUICK_CLOSE, SETTINGS.QUICK_CLOSE_DEFAULT ) );
    	    GateRenderer.setQuality(  prefs.getBoolean( SETTINGS.QUALITY, SETTINGS.QUALITY_DEFAULT ) );
	    	GateRenderer.setCPUSaving(  prefs.getBoolean( SETTINGS.AGGRESSIVE_CPU_SAVING, SETTINGS.AGGRESSIVE_CPU_SAVING_DEFAULT ) );
    	    GateRenderer.setScrollingEnabled( prefs.getBoolean( SETTINGS.SCROLLING, SETTINGS.SCROLLING_DEFAULT ) );
    	    
    	    GateRenderer.setLightingEnabled(prefs.getBoolean( SETTINGS.LIGHTING, SETTINGS.LIGHTING_DEFAULT ) );
    	    GateRenderer.setAutoCloseEnabled( prefs.getBoolean( SETTINGS.AUTO_CLOSE, SETTINGS.AUTO_CLOSE_DEFAULT ) );
    	    GateRenderer.setClockwise(prefs.getBoolean( SETTINGS.CLOCKWISE, SETTINGS.CLOCKWISE_DEFAULT ) );
    	    GateRenderer.setCameraDistance( Float.parseFloat(prefs.getString( SETTINGS.CAMERA_DISTANCE, SETTINGS.CAMERA_DISTANCE_DEFAULT )) );

    	    if( key == null || SETTINGS.DETAIL_LEVEL.equals( key ) )
    	    {
    	    	String detail = prefs.getString( SETTINGS.DETAIL_LEVEL, SETTINGS.DETAIL_LEVEL_DEFAULT );
    	    	// Any value other than these three names leaves the renderer's detail level
    	    	// unchanged.
    	    	if( detail.equals( "High" ) )
    	    		GateRenderer.setDetailLevel( GateRenderer.HIGH_DETAIL );
    	    	else if( detail.equals( "Medium" ) )
    	    		GateRenderer.setDetailLevel( GateRenderer.MEDIUM_DETAIL );
    	    	else if( detail.equals( "Low" ) )
    	    		GateRenderer.setDetailLevel( GateRenderer.LOW_DETAIL );
    	    }
    	    
    	    if( key == null || SETTINGS.BOB_ENABLED.equals( key ) )
    	    {
    	    	boolean bobEnabled = prefs.getBoolean(SETTINGS.BOB_ENABLED, SETTINGS.BOB_ENABLED_DEFAULT );
    	    	GateRenderer.setBobEnabled( bobEnabled );
    	    	// When bob is enabled, the stored amount is pushed along with the flag. When it is
    	    	// disabled, the renderer's amount is left as it was.
    	    	if( bobEnabled )
    	    		GateRenderer.setBobAmount( Float.parseFloat(prefs.getString( SETTINGS.BOB_AMOUNT, SETTINGS.BOB_AMOUNT_DEFAULT)) );
    	    }
    	    
    	    if( key == null || SETTINGS.BOB_AMOUNT.equals( key ) )
    	    {
    	    	GateRenderer.setBobAmount( Float.parseFloat(prefs.getString( SETTINGS.BOB_AMOUNT, SETTINGS.BOB_AMOUNT_DEFAULT)) );
    	    }
    	    
    	    if( key == null || SETTINGS.BOB_SPEED.equals( key ) )
    	    {
    	    	GateRenderer.setBobSpeed( Float.parseFloat(prefs.getString( SETTINGS.BOB_SPEED, SETTINGS.BOB_SPEED_DEFAULT)) );
    	    }
			
			// The frame delay comes from the max-framerate string parsed as an integer, whose
			// default is 0.
			GateRenderer.setFrameDelay( Integer.parseInt( prefs.getString(SETTINGS.MAX_FRAMERATE, SETTINGS.MAX_FRAMERATE_DEFAULT) ) );
			m_AutoOpen = prefs.getBoolean(SETTINGS.AUTO_OPEN, SETTINGS.AUTO_OPEN_DEFAULT);

    	    // Colors are always taken from the preferences
    	    boolean override_colors = true;
    	    // Only a null key or the override key pushes all six colors; a single color key below
    	    // pushes just that one color.
    	    if( key == null || SETTINGS.OVERRIDE_COLORS.equals( key ) ) {
    	        if( override_colors) {
    	            GateRenderer.setColor(prefs.getInt(SETTINGS.GATE_COLOR, SETTINGS.GATE_COLOR_DEFAULT), GateRenderer.COLOR_INDEX_GEAR);
    	            GateRenderer.setColor(prefs.getInt(SETTINGS.GLYPH_COLOR, SETTINGS.GLYPH_COLOR_DEFAULT), GateRenderer.COLOR_INDEX_GLYPHS);
    	            GateRenderer.setColor(prefs.getInt(SETTINGS.INNER_GEAR_COLOR, SETTINGS.INNER_GEAR_COLOR_DEFAULT), GateRenderer.COLOR_INDEX_INNER_GEAR);
    	            GateRenderer.setColor(prefs.getInt(SETTINGS.CORNER_GEAR_COLOR, SETTINGS
    	                    .CORNER_GEAR_COLOR_DEFAULT), GateRenderer.COLOR_INDEX_CORNER_GEAR);
    	            GateRenderer.setColor(prefs.getInt(SETTINGS.CORNER_GEAR_GLYPH_COLOR, SETTINGS
    	                    .CORNER_GEAR_GLYPH_COLOR_DEFAULT), GateRenderer.COLOR_INDEX_CORNER_GEAR_GLYPHS);
    	            GateRenderer.setColor(prefs.getInt(SETTINGS.BACKGROUND_COLOR, SETTINGS.BACKGROUND_COLOR_DEFAULT), GateRenderer.COLOR_INDEX_BACKGROUND);
    	        } else {
                    GateRenderer.setColor(SETTINGS.GATE_COLOR_DEFAULT, GateRenderer.COLOR_INDEX_GEAR);
                    GateRenderer.setColor(SETTINGS.GLYPH_COLOR_DEFAULT, GateRenderer.COLOR_INDEX_GLYPHS);
                    GateRenderer.setColor(SETTINGS.INNER_GEAR_COLOR_DEFAULT, GateRenderer.COLOR_INDEX_INNER_GEAR);
                    GateRenderer.setColor(SETTINGS.CORNER_GEAR_COLOR_DEFAULT, GateRenderer.COLOR_INDEX_CORNER_GEAR);
                    GateRenderer.setColor(SETTINGS.CORNER_GEAR_GLYPH_COLOR_DEFAULT, GateRenderer.COLOR_INDEX_CORNER_GEAR_GLYPHS);
                    GateRenderer.setColor(SETTINGS.BACKGROUND_COLOR_DEFAULT, GateRenderer.COLOR_INDEX_BACKGROUND);
    	        }
    	    }
    	    // Single colour keys each update only their own renderer slot. This includes the keys
    	    // written one by one when setColorPreset commits.
    	    if( SETTINGS.GATE_COLOR.equals( key ) ) {
    	        int gateColor = SETTINGS.GATE_COLOR_DEFAULT;
    	        if( override_colors)
    	            gateColor = prefs.getInt(SETTINGS.GATE_COLOR, SETTINGS.GATE_COLOR_DEFAULT);
                GateRenderer.setColor(gateColor, GateRenderer.COLOR_INDEX_GEAR);
            }
    	    if( SETTINGS.GLYPH_COLOR.equals( key ) ) {
                int glyphColor = SETTINGS.GLYPH_COLOR_DEFAULT;
                if( override_colors)
                    glyphColor = prefs.getInt(SETTINGS.GLYPH_COLOR, SETTINGS.GLYPH_COLOR_DEFAULT);
                GateRenderer.setColor(glyphColor, GateRenderer.COLOR_INDEX_GLYPHS);
            }
            if( SETTINGS.INNER_GEAR_COLOR.equals( key ) ) {
                int innerGearColor = SETTINGS.INNER_GEAR_COLOR_DEFAULT;
                if( override_colors)
                    innerGearColor = prefs.getInt(SETTINGS.INNER_GEAR_COLOR, SETTINGS.INNER_GEAR_COLOR_DEFAULT);
                GateRenderer.setColor(innerGearColor, GateRenderer.COLOR_INDEX_INNER_GEAR);
            }
            if( SETTINGS.CORNER_GEAR_COLOR.equals( key ) ) {
                int cornerGearColor = SETTINGS.CORNER_GEAR_COLOR_DEFAULT;
                if( override_colors)
                    cornerGearColor = prefs.getInt(SETTINGS.CORNER_GEAR_COLOR, SETTINGS.CORNER_GEAR_COLOR_DEFAULT);
                GateRenderer.setColor(cornerGearColor, GateRenderer.COLOR_INDEX_CORNER_GEAR);
            }
            if( SETTINGS.CORNER_GEAR_GLYPH_COLOR.equals( key ) ) {
                int cornerGearGlyphColor = SETTINGS.CORNER_GEAR_GLYPH_COLOR_DEFAULT;
                if( override_colors)
                    cornerGearGlyphColor = prefs.getInt(SETTINGS.CORNER_GEAR_GLYPH_COLOR, SETTINGS.CORNER_GEAR_GLYPH_COLOR_DEFAULT);
                GateRenderer.setColor(cornerGearGlyphColor, GateRenderer.COLOR_INDEX_CORNER_GEAR_GLYPHS);
            }
            if( SETTINGS.BACKGROUND_COLOR.equals( key ) ) {
                int backgroundColor = SETTINGS.BACKGROUND_COLOR_DEFAULT;
                if( override_colors)
                    backgroundColor = prefs.getInt(SETTINGS.BACKGROUND_COLOR, SETTINGS.BACKGROUND_COLOR_DEFAULT);
                GateRenderer.setColor(backgroundColor, GateRenderer.COLOR_INDEX_BACKGROUND);
            }

			// Reread on every change. Turning it off stops new tap sequences, but onSensorChanged
			// then returns early without removing a listener that is already registered.
			m_SecretEnabled = prefs.getBoolean(SETTINGS.SECRET, SETTINGS.SECRET_DEFAULT);
		}
		
        /**
         * Writes all six colours of preset id in one commit, and the change listener then pushes
         * each changed colour to the renderer. Ids outside 0..9 are logged and ignored. The bound
         * comes from AllPresetNames, which must keep the same length and order as Presets.
         */
        public void setColorPreset( int id )
        {     	
        	Log.d( EVENTLOG_SOURCE, String.format("Loading preset %d", id));
        	if( id < 0 || id >= SETTINGS.AllPresetNames.length )
        		return;
        	// Stored, so this engine's listener recolours the renderer and the colour screen
        	// shows the preset.
        	SharedPreferences.Editor edit = m_Prefs.edit();
        	for( ColorPreferences.ColorPreset color : SETTINGS.Presets[id].m_Colors )
        		edit.putInt( color.Name, color.Color );
        	edit.commit();
        }
	}
	
	/**
	 * Drops the engine reference, switches the sound off and removes any armed accelerometer
	 * listener.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		m_CurrentEngine = null;
		m_SoundManager.off();
        UnregisterSensorListener();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		// We don't care about this
		
	}

	/**
	 * Receives events only after a tap sequence has registered the accelerometer. A shake counts
	 * if it comes within 3 s of the arming tap, the ringer is in normal mode and the acceleration
	 * magnitude reaches 13. It then plays the sound once, resets the renderer's click display and
	 * stops listening.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if( m_SecretEnabled == false )
			return;
		
		if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER )
        {
			long currentTime = SystemClock.uptimeMillis();
			// After 3 s from the arming tap the window closes: the click display resets and the
			// listener is removed, even with no shake.
			if( currentTime - m_LastClickTime > MAX_ITEM_GET_DELAY )
	        {
				GateRenderer.setClicks(0, 1);
				UnregisterSensorListener();
				return;
	        }
			
			// In silent or vibrate mode the events are dropped, but the listener stays registered
			// until the window runs out.
			if( m_AudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL )
				return;
			// Magnitude of the acceleration vector in m/s², gravity included. At rest this is
			// about 9.8, so reaching 13 takes a deliberate shake.
			double acceleration = Math.sqrt(Math.pow(event.values[0], 2) +
	                Math.pow(event.values[1], 2) +
	                Math.pow(event.values[2], 2));
			
	        if (acceleration >= 13)
	        {
	        	// Locks on the sound manager so that only one event at a time can pass the 10 s
	        	// check and set m_LastItemGet.
	        	synchronized( m_SoundManager )
	        	{
	        		// Example: a shake 4 s after the last sound returns here, unless a touch has
	        		// reset m_LastItemGet to 0 since then.
	        		if( currentTime - m_LastItemGet < 10 * 1000  )
	        		{
	        			Log.d( EVENTLOG_SOURCE, "Too soon for another item get");
	        			return;
	        		}
	        		m_LastItemGet = currentTime;
	        		m_SoundManager.play();
	        		GateRenderer.setClicks(0, 1);
	        		UnregisterSensorListener();
	        	}
	        }
        }
		
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE )
        {
        	Log.d( EVENTLOG_SOURCE, String.format("Y rot: %f", event.values[1]));
        }
	}
	
	/**
	 * The flag check makes repeated calls harmless. The listener is removed from m_Current's
	 * sensor manager, which is the same one doClick registers with.
	 */
	private void UnregisterSensorListener()
	{
        if ( m_SensorRegistered )
        {
        	m_SensorRegistered = false;
        	m_Current.mSensorManager.unregisterListener( this );
        }
	}

	/**
	 * Counts taps whose gap from the previous tap is at most 400 ms, or at most 3500 ms when
	 * doubleClick is true, and any longer gap resets the count. The first tap only starts the
	 * timer. Example: after an idle spell, taps at 0, 300, 650 and 1000 ms give counts 0, 1, 2 and
	 * then 3, and the last one registers the accelerometer. Nothing happens while the feature is
	 * off or the sensor is already listening.
	 */
	public static void doClick( boolean doubleClick )
	{
		if( m_SecretEnabled && !m_SensorRegistered )
		{
			long currentTime = SystemClock.uptimeMillis();
			long clickDelay = currentTime - m_LastClickTime;
			// Stored before the test, so the next tap is timed from this one, and the arming tap
			// opens onSensorChanged's 3 s window.
			m_LastClickTime = currentTime; 
	
			// Are we in the middle of a power hold
			if( ( clickDelay <= MAX_CLICK_DELAY || doubleClick) && clickDelay <= MAX_POWER_DELAY )
			{
				m_ClickCount++;
				if( m_ClickCount < 3 )
				{
					// Passes the count together with the gap that still continues the sequence:
					// 3500 ms for a double click, 400 ms otherwise.
					GateRenderer.setClicks(m_ClickCount, doubleClick?MAX_POWER_DELAY:MAX_CLICK_DELAY);
				}
				else
				{
					// Enough clicks, start listening for movement. 
					GateRenderer.setClicks(3,MAX_ITEM_GET_DELAY);
					m_ClickCount = 0;
					// m_Current is the listener, matching the unregister call. SENSOR_DELAY_GAME
					// asks for a fairly fast event rate, so a brief shake is not missed.
					m_Current.mSensorManager.registerListener(m_Current, m_Current.mAccelerometer, SensorManager.SENSOR_DELAY_GAME );
					m_SensorRegistered = true;
				}
			}			
			else
				m_ClickCount = 0;
		}
	}

	/**
	 * Forwards to the newest engine. Does nothing when no engine exists or the service has been
	 * destroyed.
	 */
	public static void setColorPreset( int id )
	{
		if( m_CurrentEngine != null )
			m_CurrentEngine.setColorPreset( id );
	}
	
	/* User preferences */
	public static class SETTINGS {
		/**
		 * Preference keys paired with their defaults. List-style settings such as depth, camera
		 * distance, bob and frame rate are stored as strings and parsed when they are read.
		 */
		public static final boolean FREE_SPIN_DEFAULT = false;
		public static final String FREE_SPIN = "free_spin";
		
		public static final boolean LIGHTING_DEFAULT = true;
		public static final String LIGHTING = "lighting";
		
		public static final boolean SCROLLING_DEFAULT = true;
		public static final String SCROLLING = "scrolling";
		
		public static final boolean SECRET_DEFAULT = true;
		public static final String SECRET = "secret";
		
		public static final String CAMERA_DISTANCE = "camera_distance";
		public static final String CAMERA_DISTANCE_DEFAULT = "5";
		
		public static final String GATE_DEPTH = "gate_depth";
		public static final String GATE_DEPTH_DEFAULT = "15";
		
		public static final boolean QUALITY_DEFAULT = true;
		public static final String QUALITY = "quality";
		
		private static final boolean QUICK_CLOSE_DEFAULT = false;
		public static final String QUICK_CLOSE = "quick_close";
		
		public static final String GATE_OPEN_METHOD = "door_style";
		public static final String GATE_OPEN_METHOD_DEFAULT = "Iris";

        public static final String DETAIL_LEVEL = "detail";
        public static final String DETAIL_LEVEL_DEFAULT = "High";
	
		private static final boolean AGGRESSIVE_CPU_SAVING_DEFAULT = false;
		public static final String AGGRESSIVE_CPU_SAVING = "aggressive_savings";
	
		public static final boolean AUTO_CLOSE_DEFAULT = true;
		public static final String AUTO_CLOSE = "auto_close";

        public static final boolean CLOCKWISE_DEFAULT = true;
        public static final String CLOCKWISE = "clockwise";

		public static final String BOB_ENABLED = "bob_enabled";
		public static final boolean BOB_ENABLED_DEFAULT = true;

		public static final String BOB_AMOUNT = "bob_amount";
		public static final String BOB_AMOUNT_DEFAULT = "0.5";

		public static final String BOB_SPEED = "bob_speed";
		public static final String BOB_SPEED_DEFAULT = "1";
        
		/**
		 * -1 marks a first run that has not been recorded yet. The engine constructor replaces it
		 * with the current time.
		 */
		public static final long FIRST_RUN_TIME_DEFAULT = -1;
		public static final String FIRST_RUN_TIME = "first_run";
				
		public static final String DONATE = "donate";
		
		public static final String BACKGROUND_IMAGE = "background_image";
		
		public final static String CATEGORY_BEHAVIORS = "behaviors";		
		public final static String CATEGORY_COLORS = "colors";
		public final static String CATEGORY_PERFORMANCE = "performance";
		
		public final static String COLOR_PRESET_DEFAULT = "colors_default";
		public final static String COLOR_PRESET_GRAYSCALE = "colors_grayscale";
		public final static String COLOR_PRESET_CRISTOPHER = "colors_cristopher";
		public final static String COLOR_PRESET_PEPTO = "colors_pepto";
		public final static String COLOR_PRESET_MIDNA = "colors_midna";
		public final static String COLOR_PRESET_NAVI = "colors_navi";
		public final static String COLOR_PRESET_KING = "colors_king";
		public final static String COLOR_PRESET_WHITE_GOLD = "colors_white_gold";
		public final static String COLOR_PRESET_BLACKEST_NIGHT = "colors_blackest_night";
		public final static String COLOR_PRESET_THE_BRAT = "colors_brat";

		public static final boolean AUTO_OPEN_DEFAULT = true;
		public static final String AUTO_OPEN = "auto_open";
		
		/**
		 * These six colour defaults match the first entry of Presets.
		 */
		public static final int GATE_COLOR_DEFAULT = 0x765591;
		public static final String GATE_COLOR = "gate_color";
		
		public static final int GLYPH_COLOR_DEFAULT = 0x00ffff;
		public static final String GLYPH_COLOR = "glyph_color";
		
		public static final int INNER_GEAR_COLOR_DEFAULT = 0x00ffff;
		public static final String INNER_GEAR_COLOR = "inner_gear_color";
		
		public static final int CORNER_GEAR_COLOR_DEFAULT = 0x1b465d;
		public static final String CORNER_GEAR_COLOR = "corner_gear_color";
		
		public static final int CORNER_GEAR_GLYPH_COLOR_DEFAULT = 0xffffff;
		public static final String CORNER_GEAR_GLYPH_COLOR = "corner_gear_glyph_color";

		public static final String MAX_FRAMERATE = "max_framerate";
		public static final String MAX_FRAMERATE_DEFAULT = "0";

		public static final int BACKGROUND_COLOR_DEFAULT = 0x222222;
		public static final String BACKGROUND_COLOR = "background_color";
		
		public static final String OVERRIDE_COLORS = "override_colors";
		public static final boolean OVERRIDE_COLORS_DEFAULT = false;

		public static final String CHOOSE_BACKGROUND_IMAGE = "choose_file";
		public static final String CLEAR_BACKGROUND_IMAGE = "clear_background_image";

		/**
		 * One definition per colour setting, pairing each key and its default with title and
		 * summary string resources for ColorPreferences.
		 */
		private static ColorPreferences.PreferenceDefinition[] Colors = new ColorPreferences.PreferenceDefinition[] {
				new ColorPreferences.PreferenceDefinition(SETTINGS.GATE_COLOR, SETTINGS.GATE_COLOR_DEFAULT, R.string
						.gate_color, R.string.gate_color_summary),
				new ColorPreferences.PreferenceDefinition(SETTINGS.GLYPH_COLOR, SETTINGS.GLYPH_COLOR_DEFAULT, R.string
						.glyph_color, R.string.glyph_color_summary), new ColorPreferences.PreferenceDefinition(SETTINGS
						.INNER_GEAR_COLOR, SETTINGS.INNER_GEAR_COLOR_DEFAULT, R.string.inner_gear_color,
						R.string.inner_gear_color_summary), new ColorPreferences.PreferenceDefinition(SETTINGS.CORNER_GEAR_COLOR,
						SETTINGS.CORNER_GEAR_COLOR_DEFAULT, R.string.corner_gear_color, R.string
						.corner_gear_color_summary), new ColorPreferences.PreferenceDefinition(SETTINGS.CORNER_GEAR_GLYPH_COLOR,
						SETTINGS.CORNER_GEAR_GLYPH_COLOR_DEFAULT, R.string.corner_gear_glyph_color, R
						.string.corner_gear_glyph_color_summary), new ColorPreferences.PreferenceDefinition(SETTINGS.BACKGROUND_COLOR,
						SETTINGS.BACKGROUND_COLOR_DEFAULT, R.string.background_color, R.string
						.background_color_summary)
		};
		
		/**
		 * Ten presets, each setting all six colour keys. A preset's index here is the id that
		 * setColorPreset takes, and it must line up with AllPresetNames.
		 */
		private static ColorPreferences.PresetDefinition[] Presets = new ColorPreferences.PresetDefinition[] {
			new ColorPreferences.PresetDefinition(R.string.preset_default, R.string.preset_blank_summary, new ColorPreferences.ColorPreset[] {
        		new ColorPreferences.ColorPreset( SETTINGS.GATE_COLOR, 0x765591 ),
        		new ColorPreferences.ColorPreset( SETTINGS.GLYPH_COLOR, 0x00ffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.INNER_GEAR_COLOR, 0x00ffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_COLOR, 0x1b465d ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_GLYPH_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.BACKGROUND_COLOR, 0x222222 ),
        	}),
        	new ColorPreferences.PresetDefinition(R.string.preset_grayscale, R.string.preset_blank_summary, new ColorPreferences.ColorPreset[] {
        		new ColorPreferences.ColorPreset( SETTINGS.GATE_COLOR, 0x555555 ),
        		new ColorPreferences.ColorPreset( SETTINGS.GLYPH_COLOR, 0xaaaaaa ),
        		new ColorPreferences.ColorPreset( SETTINGS.INNER_GEAR_COLOR, 0x999999 ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_COLOR, 0x333333 ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_GLYPH_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.BACKGROUND_COLOR, 0x111111 ),
        	}),
        	new ColorPreferences.PresetDefinition(R.string.preset_cristopher, R.string.preset_blank_summary, new ColorPreferences.ColorPreset[] {
        		new ColorPreferences.ColorPreset( SETTINGS.GATE_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.GLYPH_COLOR, 0x636161 ),
        		new ColorPreferences.ColorPreset( SETTINGS.INNER_GEAR_COLOR, 0xfff8f1 ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_COLOR, 0xa0959f ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_GLYPH_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.BACKGROUND_COLOR, 0xbcbcbc ),
        	}),
        	new ColorPreferences.PresetDefinition(R.string.preset_pepto, R.string.preset_blank_summary, new ColorPreferences.ColorPreset[] {
        		new ColorPreferences.ColorPreset( SETTINGS.GATE_COLOR, 0xb400d0 ),
        		new ColorPreferences.ColorPreset( SETTINGS.GLYPH_COLOR, 0 ),
        		new ColorPreferences.ColorPreset( SETTINGS.INNER_GEAR_COLOR, 0x590096 ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_COLOR, 0xb100c4 ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_GLYPH_COLOR, 0 ),
        		new ColorPreferences.ColorPreset( SETTINGS.BACKGROUND_COLOR, 0x61005d ),
        	}),
        	new ColorPreferences.PresetDefinition(R.string.preset_midna, R.string.preset_blank_summary, new ColorPreferences.ColorPreset[] {
        		new ColorPreferences.ColorPreset( SETTINGS.GATE_COLOR, 0x393c3a ),
        		new ColorPreferences.ColorPreset( SETTINGS.GLYPH_COLOR, 0x18ba9d ),
        		new ColorPreferences.ColorPreset( SETTINGS.INNER_GEAR_COLOR, 0xd15d24 ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_COLOR, 0x545a5b ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_GLYPH_COLOR, 0xffa40c ),
        		new ColorPreferences.ColorPreset( SETTINGS.BACKGROUND_COLOR, 0 ),
        	}),
        	new ColorPreferences.PresetDefinition(R.string.preset_navi, R.string.preset_blank_summary, new ColorPreferences.ColorPreset[] {
        		new ColorPreferences.ColorPreset( SETTINGS.GATE_COLOR, 0x5fa3d4 ),
        		new ColorPreferences.ColorPreset( SETTINGS.GLYPH_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.INNER_GEAR_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_COLOR, 0xa7b3b5 ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_GLYPH_COLOR, 0x52c7ff ),
        		new ColorPreferences.ColorPreset( SETTINGS.BACKGROUND_COLOR, 0 ),
        	}),
        	new ColorPreferences.PresetDefinition(R.string.preset_king, R.string.preset_blank_summary, new ColorPreferences.ColorPreset[] {
        		new ColorPreferences.ColorPreset( SETTINGS.GATE_COLOR, 0xb9260d ),
        		new ColorPreferences.ColorPreset( SETTINGS.GLYPH_COLOR, 0xfff101 ),
        		new ColorPreferences.ColorPreset( SETTINGS.INNER_GEAR_COLOR, 0xf8faff ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_COLOR, 0xf8faff ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_GLYPH_COLOR, 0xe9d353 ),
        		new ColorPreferences.ColorPreset( SETTINGS.BACKGROUND_COLOR, 0x2e489a ),
        	}),
        	new ColorPreferences.PresetDefinition(R.string.preset_white_gold, R.string.preset_blank_summary, new ColorPreferences.ColorPreset[] {
        		new ColorPreferences.ColorPreset( SETTINGS.GATE_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.GLYPH_COLOR, 0xffff00 ),
        		new ColorPreferences.ColorPreset( SETTINGS.INNER_GEAR_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_GLYPH_COLOR, 0xffff00 ),
        		new ColorPreferences.ColorPreset( SETTINGS.BACKGROUND_COLOR, 0x000000 ),
        	}),
        	new ColorPreferences.PresetDefinition(R.string.preset_blackest_night, R.string.preset_blank_summary, new ColorPreferences.ColorPreset[] {
        		new ColorPreferences.ColorPreset( SETTINGS.GATE_COLOR, 0x000000 ),
        		new ColorPreferences.ColorPreset( SETTINGS.GLYPH_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.INNER_GEAR_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_COLOR, 0 ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_GLYPH_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.BACKGROUND_COLOR, 0xffffff ),
        	}),
        	new ColorPreferences.PresetDefinition(R.string.preset_the_brat, R.string.preset_blank_summary, new ColorPreferences.ColorPreset[] {
        		new ColorPreferences.ColorPreset( SETTINGS.GATE_COLOR, 0x808297 ),
        		new ColorPreferences.ColorPreset( SETTINGS.GLYPH_COLOR, 0xff0008 ),
        		new ColorPreferences.ColorPreset( SETTINGS.INNER_GEAR_COLOR, 0xffffff ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_COLOR, 0xcdfffe ),
        		new ColorPreferences.ColorPreset( SETTINGS.CORNER_GEAR_GLYPH_COLOR, 0x22ff00 ),
        		new ColorPreferences.ColorPreset( SETTINGS.BACKGROUND_COLOR, 0xffffff ),
        	}),
		};

		/**
		 * Preset keys in the same order as Presets. setColorPreset uses this array's length as the
		 * upper bound for ids.
		 */
		public final static String[] AllPresetNames = {
			SETTINGS.COLOR_PRESET_DEFAULT,
			SETTINGS.COLOR_PRESET_GRAYSCALE,
			SETTINGS.COLOR_PRESET_CRISTOPHER,
			SETTINGS.COLOR_PRESET_PEPTO,
			SETTINGS.COLOR_PRESET_MIDNA,
			SETTINGS.COLOR_PRESET_NAVI,
			SETTINGS.COLOR_PRESET_KING,
			SETTINGS.COLOR_PRESET_WHITE_GOLD,
			SETTINGS.COLOR_PRESET_BLACKEST_NIGHT,
			SETTINGS.COLOR_PRESET_THE_BRAT,
		};

		/**
		 * Gathers setting, category and preset key strings, plus entries such as about,
		 * choose_file and clear_background_image that hold no stored value.
		 */
		public final static String[] AllPrefs = {
			SETTINGS.AGGRESSIVE_CPU_SAVING,
			SETTINGS.GATE_DEPTH,
			SETTINGS.FREE_SPIN,
			SETTINGS.QUALITY,
			SETTINGS.QUICK_CLOSE,			
			SETTINGS.DONATE,
			SETTINGS.SCROLLING,
			SETTINGS.LIGHTING,
			SETTINGS.AUTO_OPEN,
			SETTINGS.AUTO_CLOSE,
            SETTINGS.CLOCKWISE,
			SETTINGS.MAX_FRAMERATE,
			SETTINGS.CAMERA_DISTANCE,
			SETTINGS.GLYPH_COLOR,
			SETTINGS.OVERRIDE_COLORS,
			SETTINGS.GATE_COLOR,
			SETTINGS.INNER_GEAR_COLOR,
			SETTINGS.CORNER_GEAR_COLOR,
			SETTINGS.CORNER_GEAR_GLYPH_COLOR,
			SETTINGS.BACKGROUND_COLOR,
			SETTINGS.GATE_OPEN_METHOD,
			SETTINGS.CATEGORY_BEHAVIORS,
			SETTINGS.CATEGORY_COLORS,
			SETTINGS.CATEGORY_PERFORMANCE,
			SETTINGS.COLOR_PRESET_DEFAULT,			
			SETTINGS.COLOR_PRESET_GRAYSCALE,
			SETTINGS.COLOR_PRESET_CRISTOPHER,
			SETTINGS.COLOR_PRESET_PEPTO,
			SETTINGS.COLOR_PRESET_MIDNA,
			SETTINGS.COLOR_PRESET_NAVI,
			SETTINGS.COLOR_PRESET_KING,
			SETTINGS.COLOR_PRESET_WHITE_GOLD,
			SETTINGS.COLOR_PRESET_BLACKEST_NIGHT,
			SETTINGS.COLOR_PRESET_THE_BRAT,
			"about",
			SETTINGS.CHOOSE_BACKGROUND_IMAGE,
			SETTINGS.CLEAR_BACKGROUND_IMAGE
	};		
	}
}
