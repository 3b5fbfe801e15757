/*
 * Plays a frame sequence kept in three parallel vectors that share one index: front and back hold
 * Dialog objects, and durations holds each frame's length in milliseconds as an Integer. Nothing
 * advances or draws until running is set and while finished is false.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Animation extends Actor
{
	public boolean running, finished;
	public int elapsed, index;
	public Vector front, back, durations;
	
	public Animation()
	{
		collidable = false;
		running = false;
		finished = false;
		elapsed = 0;
		index = 0;
		finished = false;
		front = new Vector( 20 );
		back = new Vector( 20 );
		durations = new Vector( 20 );
	}
	
	public final void update( int milliSeconds, int interval )
	{
		if ( finished || !running )
		{
			return;
		}
		
		elapsed += milliSeconds;
		
		final int duration = ( ( Integer )durations.elementAt( index ) ).intValue();
		
		// At most one frame advances per call, and leftover time carries over: with duration 100
		// and elapsed 130, the next frame starts with 30.
		if ( elapsed >= duration )
		{
			elapsed -= duration;
			index++;
			
			if ( index >= front.size() )
			{
				finished = true;
			}
		}
	}
	
	public final void draw( Graphics g, GameCanvas canvas )
	{
		if ( finished || !running )
		{
			return;
		}
		
		( ( Dialog )front.elementAt( index ) ).paint( g, canvas );
		( ( Dialog )back.elementAt( index ) ).paint( g, canvas );
	}
	
}
