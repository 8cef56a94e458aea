/*
 * Declares an activity that adds no members, so all its behavior comes from SplashScreenActivity.
 */
package com.dorvaren.splashscreen;

public class About extends SplashScreenActivity {
	
}
