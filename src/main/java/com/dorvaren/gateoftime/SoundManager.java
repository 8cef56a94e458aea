package com.dorvaren.gateoftime;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager
{
    // number of concurrent sounds
	static final private int N_STREAMS=1;

	// index of the item_get sound
	private static final int ITEM_GET_ID=0;
	
	// tag for logging
	private static final String TAG="sounds";
	
	// application's context
	private Context mContext;

	// sound pool objects
	private int mSoundIDs[];
	private SoundPool mSoundPool;
	private int mNumSounds;

	// constructor that sets everything up for the object
	SoundManager(Context c)
	{
		mContext=c;
		mSoundIDs=null;
		mSoundPool=null;
		mNumSounds=0;
	}

	// load the sound into memory
	public void on()
	{
		// Reuses an existing pool, so on() can be called again without off().
		if(mSoundPool==null)
		{
			mSoundPool=new SoundPool(N_STREAMS,AudioManager.STREAM_NOTIFICATION,0);
		}
		// loadSounds unloads earlier IDs first, so repeated on() calls do not pile up sounds.
		loadSounds();
	}

	// unload the sound from memory
	public void off()
	{
		if(mSoundPool!=null)
		{
			mSoundPool.release();
			mSoundPool=null;
			// Reset so the next loadSounds does not unload from the released pool.
			mNumSounds=0;
		}
	}
	
	// play the item_get sound
	public void play() {
		// Does nothing before on() or after off().
		if( mSoundPool != null ) { 
		    mSoundPool.play(mSoundIDs[ITEM_GET_ID], 1, 1, 0, 0, 1.0f);
		}
	}
	
	// load the sound database from resources
	private void loadSounds()
	{
		int i;

		// unload any previously loaded sounds
		for(i=0;i<mNumSounds;++i)
		{
			mSoundPool.unload(mSoundIDs[i]);
		}
		mNumSounds=1;
		
		// make space for an ID to be stored
		mSoundIDs=new int[mNumSounds];
		
		mSoundIDs[ITEM_GET_ID] = mSoundPool.load(mContext, R.raw.item_get, 1);
	}
};
