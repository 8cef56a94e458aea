/*
 * Uploads Android bitmaps as OpenGL ES 1.x 2D textures, optionally replacing an earlier texture
 * name. newTextureID deletes the old name, then retries generation and keeps a shared static
 * failure count; after more than 1000 failed attempts in a row it sets texturesFailed, and from
 * then on every loadTexture call returns -1. The main loader flips each supplied level vertically,
 * uploads it, and then builds the remaining mip levels by repeatedly halving the last one down to
 * 1x1. There is also a letterboxing helper, a variant that uploads bitmaps as given, and a helper
 * that rewrites the pixels of a translucent mask before uploading it.
 */
package com.dorvaren.glUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class Texture {
	private static final String EVENTLOG_SOURCE	= "Texture";
	public static boolean DEBUG_TEXTURES = true;

	/**
	 * Static state shared by all loads: textureTries counts consecutive failed generations, and
	 * texturesFailed stays set once the limit has been exceeded.
	 */
	private static int textureTries = 0;
	private static boolean texturesFailed = false;
    /**
     * The array starts at -1, so a negative value after glGenTextures means no usable name was
     * produced. A positive oldTextureID is deleted first, so the caller's old handle becomes
     * invalid.
     */
    private static int newTextureID(GL10 gl, int oldTextureID) {
    	int[] textureName = new int[]{-1};
    	if(oldTextureID > 0) {
    		Log.d(EVENTLOG_SOURCE, String.format("Releasing texture %d", oldTextureID));
            textureName[0] = oldTextureID;
            gl.glDeleteTextures(1, textureName, 0);
    	}
        gl.glGenTextures(1, textureName, 0);
        // A failed attempt returns the negative value, and the callers' while loops call again
        // until a name arrives or texturesFailed is set.
        if(textureName[0] < 0) {
        	int errorID = gl.glGetError();
            gl.glDeleteTextures(1, textureName, 0);
            textureTries++;
            if(textureTries > 1000) {
            	Log.e(EVENTLOG_SOURCE, String.format("Unable to generate texture ID: error ID %d", errorID));
            	texturesFailed = true;
            }
        } else {
        	textureTries = 0;
        }
        Log.d(EVENTLOG_SOURCE, String.format("Generated Texture ID 0x%x", textureName[0]));
        return textureName[0];
    }
    
	/**
	 * Letterboxes the source into a Res by Res ARGB bitmap while keeping its aspect ratio. For a
	 * 200x100 source and Res 64, the aspect is 2, the bar height is (64 - 32) / 2 = 16, and the
	 * image is drawn into (0, 16, 64, 48).
	 */
	public static Bitmap makeSquare(Bitmap source, int Res) {
		Bitmap result = Bitmap.createBitmap(Res, Res, Bitmap.Config.ARGB_8888);
		float aspect = (float)source.getWidth() / (float)source.getHeight();
		Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
		Rect dst;
		if(aspect >= (1)) {
			float height = ((float)Res - (float)Res * (1/aspect)) / 2.0F;
			dst = new Rect(0, (int)height, Res, Res-(int)height);
		} else {
			float wid = ((float)Res - ((float)Res * aspect)) / 2.0F;
			dst = new Rect((int)wid, 0, Res-(int)wid, Res);
		}
		Canvas c = new Canvas(result);
		c.drawBitmap(source, src, dst, new Paint(Paint.ANTI_ALIAS_FLAG));
		// The source is recycled, so the caller must not use it after this call.
		source.recycle();
		return result;
	}

	/**
	 * Logs the milliseconds since construction or since the last start call.
	 */
	private static class Timer {
		String _name;
		long _start;
		public Timer(String name) {
			_name = name;
			_start = System.currentTimeMillis();
		}
		public void start() {
			_start = System.currentTimeMillis();
		}
		public void log() {
			Log.d("glUtils.Texture", String.format("Timer %s took %d ms", _name, System.currentTimeMillis() - _start));
		}
	}
	private static Timer _textureTimer = new Timer("Texture load");
	/**
	 * Works on a mutable copy, so the source bitmap is not modified, then uploads it with the same
	 * filter and wrap settings as the plain loadTexture.
	 */
	public static int loadPremultipliedTextureMask(GL10 gl, Bitmap source, int oldTextureID) {

		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int pix;
		int R;
		int G;
		int B;
		int alpha;
        for(int i=0; i<bitmap.getWidth(); i++) {
        	for(int j=0; j<bitmap.getHeight(); j++) {
        		pix = bitmap.getPixel(i, j);
        		// Fully opaque pixels are left as they are; only pixels whose alpha byte is not
        		// 0xFF are rewritten.
        		if((pix & 0xFF000000) != 0xFF000000) {
        			alpha = (pix & 0xFF000000) >> 24;
        			pix = (0xFFFFFF) | (((i+j)&0xFF) << 24);
        			R = (((((pix & 0x00FF0000) >> 16)) * alpha) & 0x0000FF00) << 8;
        			G = (((((pix & 0x0000FF00) >> 8)) * alpha) & 0x0000FF00);
        			B = 0;
        			bitmap.setPixel(i, j, R | G | B | (alpha << 24));
        		}
        	}
        }
        
		return loadTexture(gl, bitmap, oldTextureID
            , GL10.GL_LINEAR_MIPMAP_LINEAR
            , GL10.GL_LINEAR
            , GL10.GL_REPEAT
            , GL10.GL_CLAMP_TO_EDGE);
	}

	public static int loadTexture(GL10 gl, Bitmap source, int oldTextureID) {
		return loadTexture(gl, source, oldTextureID
            , GL10.GL_LINEAR_MIPMAP_LINEAR
            , GL10.GL_LINEAR
            , GL10.GL_REPEAT
            , GL10.GL_CLAMP_TO_EDGE);
	}
	
	public static int loadTexture(GL10 gl, Bitmap source, int oldTextureID, int minFilter, int magFilter, int WrapS, int WrapT) {
		return loadTexture(gl, new Bitmap[]{source}, oldTextureID, minFilter, magFilter, WrapS, WrapT);
	}
	
	/**
	 * The source array must hold at least one bitmap, because the mip loop below reads the last
	 * flipped copy. The source bitmaps themselves are not recycled, only the flipped and scaled
	 * copies made from them.
	 */
	public static int loadTexture(GL10 gl, Bitmap[] source, int oldTextureID, int minFilter, int magFilter, int WrapS, int WrapT) {
		int textureID = -1;
        while(textureID < 0 && !texturesFailed) {
	        textureID = newTextureID(gl, oldTextureID);
        }
        if(texturesFailed)
        	return -1;
        
    	// Flip vertically to match GL texture coordinates
        Matrix transform = new Matrix();
    	// A vertical flip so that the first bitmap row ends up at texture coordinate t = 0.
    	transform.postScale(1.f, -1.f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);

	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter);

	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, WrapS);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, WrapT);

        Bitmap bmp = null;
		int level;
		for(level=0; level<source.length; level++) {
        	if(bmp != null)
        		bmp.recycle();

	        bmp = Bitmap.createBitmap(source[level], 0, 0, source[level].getWidth(), source[level].getHeight(), transform, true);
        	if(DEBUG_TEXTURES)
	      		Log.d(EVENTLOG_SOURCE, String.format("source: %d - %dx%d", level, source[level].getWidth(), source[level].getHeight()));
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bmp, 0);
		}
    	boolean skip = false;
		int bmpHeight = bmp.getHeight();
		int bmpWidth = bmp.getWidth();

		// Generate the remaining mip levels by halving the last bitmap down to 1x1
		while(true) {
			bmpWidth >>= 1;
			bmpHeight >>= 1;
			if(bmpWidth < 1) {
				bmpWidth = 1;
			}
			if(bmpHeight < 1) {
				bmpHeight = 1;
			}

			Bitmap scaled = Bitmap.createScaledBitmap(bmp, bmpWidth, bmpHeight, true);
			bmp.recycle();
			bmp = scaled;
			
	        if(DEBUG_TEXTURES)
	        	Log.d(EVENTLOG_SOURCE, String.format("resized level - %d : %dx%d", level, bmpWidth, bmpHeight));

	        if(!skip) {
		        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bmp, 0);
	        } else {
        		Log.d("Texture", "Loading LQ texture");
        		level--;
        		skip = false;
	        }
			if(bmpHeight == 1 && bmpWidth == 1) {
				break;
			}
			level++;
		}
        bmp.recycle();
        
        return textureID;
	}
	
	/**
	 * Uploads each bitmap exactly as given, without flipping, copying, recycling or generating
	 * extra mip levels, and logs how long each upload took. It always requests a fresh texture
	 * name and releases none.
	 */
	public static int loadTexture(GL10 gl, Bitmap[] source, int minFilter, int magFilter, int WrapS, int WrapT) {
		int textureID = -1;
        while(textureID < 0 && !texturesFailed) {
	        textureID = newTextureID(gl, -1);
        }
        if(texturesFailed)
        	return -1;
        
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);

	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter);

	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, WrapS);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, WrapT);

		int level;
		for(level=0; level<source.length; level++) {
			_textureTimer.start();
        	Bitmap bmp = source[level];
        	if(DEBUG_TEXTURES)
	      		Log.d(EVENTLOG_SOURCE, String.format("source: %d - %dx%d", level, source[level].getWidth(), source[level].getHeight()));

	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bmp, 0);
			_textureTimer.log();
		}
        
        return textureID;
	}
}
