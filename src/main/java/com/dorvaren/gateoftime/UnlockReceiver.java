/*
 * Drives the gate from system broadcasts: unlocking opens it when GateWallpaper.m_AutoOpen is set,
 * and any screen on or off calls GateWallpaper.doClick(true) and closes it. One static receiver is
 * registered and unregistered under the class lock.
 */
package com.dorvaren.gateoftime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class UnlockReceiver extends BroadcastReceiver {
	// the registered receiver, null when not registered
	private static UnlockReceiver m_Receiver = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if( action.equals(Intent.ACTION_USER_PRESENT))
		{
			// open the gate if auto open is enabled!
			if( GateWallpaper.m_AutoOpen )
			{
				GateRenderer.OpenGate();
			}
		}
		else if((action.equals(Intent.ACTION_SCREEN_ON)) || (action.equals(Intent.ACTION_SCREEN_OFF))) {
			// screen turned on or off, close the gate
			GateWallpaper.doClick(true); 
			GateRenderer.CloseGate();
		}
	} 
	
	public static synchronized void Register(Context ctx)
	{
		// The null check stops repeated calls from adding duplicates; one instance is registered
		// under three filters, so the single unregisterReceiver call in Unregister removes all of
		// them.
		if( m_Receiver == null )
		{
			m_Receiver = new UnlockReceiver();
			// register for the events
			IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
			ctx.registerReceiver(m_Receiver, filter);
			IntentFilter screen_on = new IntentFilter(Intent.ACTION_SCREEN_ON);
			ctx.registerReceiver(m_Receiver, screen_on);
			IntentFilter screen_off = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			ctx.registerReceiver(m_Receiver, screen_off);
		}
	}

	public static synchronized void Unregister(Context ctx)
	{
		if(m_Receiver != null)
		{
			ctx.unregisterReceiver(m_Receiver);
			m_Receiver = null;
		}
		
	}
};
