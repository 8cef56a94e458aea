package com.dorvaren.glUtils;

/** 
 * ColorF - A simple class to manage colors as floats.
 * 
 * This is one of the classes that has the potential to be used excessively,
 *  so it has a few custom functions to allow for reusing color objects to
 *  prevent allocations and garbage collection.
 *  
 * 
 */
public class ColorF {
	/**
	 * The red component
	 */
	public float r;
	/**
	 * The green component
	 */
	public float g;
	/**
	 * The blue component
	 */
	public float b;
	/**
	 * The alpha component
	 */
	public float a;
	
	/**
	 * Constructor from floating point components 
	 * @param red The red component
	 * @param green The green component
	 * @param blue The blue component
	 * @param alpha The alpha component
	 */
	public ColorF (float red, float green, float blue, float alpha){
		r=red;
		g=green;
		b=blue;
		a=alpha;
	}
	
	/**
	 * Constructor from an integer ARGB color
	 * @param color The integer containing the color components.
	 */
	public ColorF(int color){
		// The packing is ARGB, 8 bits per channel. The mask makes the sign of the shifted int
		// irrelevant. Example: 0x80FF0000 gives a of about 0.502, r=1, g=0, b=0.
		a = (float)((color >> 24) & 255) / 255f;
        r = (float)((color >> 16) & 255) / 255f;
        g = (float)((color >> 8) & 255) / 255f;
        b = (float)((color) & 255) / 255f;
	}
	
	/**
	 * Constructor from a ColorF object.
	 * @param source The source object to copy colors from. 
	 */
	public ColorF(ColorF source){
		a=source.a;
		r=source.r;
		g=source.g;
		b=source.b;
	}
	
	/**
	 * set, which sets the color from a source ColorF object. 
	 * @param src The source ColorF object.
	 */
	public void set(ColorF src){
		a=src.a;
		r=src.r;
		g=src.g;
		b=src.b;
	}
	
	/**
	 * interpolate which calculates an interpolated value between two other
	 *  colors.
	 * @param src The source color for the interpolation to start from
	 * @param dst The destination color for the interpolation to end at.
	 * @param position The position of the interpolation. 0=src 1=dst
	 */
	public void interpolate(ColorF src, ColorF dst, float position){
		// Positions outside 0..1 clamp to the end colors.
		if (position<=0){
			a=src.a;
			r=src.r;
			g=src.g;
			b=src.b;
		}else if(position>=1){
			a=dst.a;
			r=dst.r;
			g=dst.g;
			b=dst.b;
		}else{
			// Example: with position 0.25, src.r=0 and dst.r=1, r becomes 0.25.
			float pSrc=1-position;
			a=(dst.a*position)+(src.a*pSrc);
			r=(dst.r*position)+(src.r*pSrc);
			g=(dst.g*position)+(src.g*pSrc);
			b=(dst.b*position)+(src.b*pSrc);
		}
	}
	
	/**
	 * snapTo which snaps towards a target color. 
	 */
	public boolean snapTo(ColorF target){
		return snapTo(target, 0.1f);
	}
	
	public static ColorF randomColor(){
		return new ColorF((float)Math.random(), (float)Math.random(), (float)Math.random(), 1f);
	}
	
	public static ColorF randomColor(float base){
		// Each channel falls in base..1. Example: base 0.5 gives channels from 0.5 to 1.
		float rand=1f-base;
		return new ColorF(((float)Math.random()*rand)+base, ((float)Math.random()*rand)+base, ((float)Math.random()*rand)+base, 1f);
	}
	
	/**
	 * This moves r, g and b by factor times the remaining difference and never changes alpha.
	 * Within 0.01 of the target, it copies the target exactly and returns true. Example: with
	 * factor 0.1, a distance of 1 leaves 0.9.
	 */
	public boolean snapTo(ColorF target, float factor){
		boolean result=false;
		float rDist=target.r-r;
		float gDist=target.g-g;
		float bDist=target.b-b;
		float dist=(float)Math.sqrt((rDist*rDist)+(gDist*gDist)+(bDist*bDist));
		if (dist>0.01){
			r+=rDist*factor;
			g+=gDist*factor;
			b+=bDist*factor;
		}else{
			result=true;
			r=target.r;
			g=target.g;
			b=target.b;
		}
		return result;
		
	}
	
	/**
	 * This overloads equals(ColorF) instead of overriding equals(Object), so hash-based
	 * collections do not use it. It compares floats exactly.
	 */
	public boolean equals(ColorF dst){
		return ((r==dst.r) && (g==dst.g) && (b==dst.b) && (a==dst.a));
	}
}
