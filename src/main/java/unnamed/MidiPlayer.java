package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer implements Runnable
{
	private int channelCount;
	private volatile boolean stopped;
	private GameCanvas display;
	private int[] loopCounts;
	private int[] priorities;
	private Player[] players;
	private int activeChannel;
	private int queuedChannel;
	private boolean pending;
	private Player currentPlayer;

	/**
	 * Marks this player shut down and releases every channel.
	 */
	public final synchronized void shutdown()
	{
		if ( !stopped )
		{
			stopped = true;
			release( -1 );
		}
	}

	/** Whether sound is enabled and the player has not been shut down. */
	private boolean shouldPlay()
	{
		display.refreshAudio( false );
		return !stopped && ( display.overrideAudio ? display.overrideValue : display.audioEnabled );
	}

	public final void setPlaying( boolean on )
	{
		if ( shouldPlay() == on )
		{
			return;
		}
		if ( display.overrideAudio )
		{
			display.overrideValue = on;
			return;
		}
		stopCurrent();
		if ( display.overrideAudio )
		{
			display.overrideValue = on;
		}
		else
		{
			display.audioEnabled = on;
		}
		display.refreshAudio( true );
	}

	private static String mimeTypeFor( byte fileExtension )
	{
		if ( fileExtension == 14 )
		{
			return "video/3gp";
		}

		return "audio/midi";
	}

	/**
	 * For MIDI data that plays once, measures its playing time and, when that is
	 * under ten minutes, appends near-silent events to the track that ends last
	 * so that the sequence lasts about ten minutes.
	 */
	private byte[] injectTempo( byte[] midi, byte fileExtension, boolean loopable )
	{
		// Only patch MIDI data that does not loop
		if ( ( fileExtension != 0 ) || loopable )
		{
			return midi;
		}

		final short trackCount = readShort( midi, 10 );
		final short timeDivision = readShort( midi, 12 );
		boolean ppqTiming = timeDivision >= 0;

		// tempo in microseconds per quarter note and the divisor that turns ticks into milliseconds
		int tempo = ( ppqTiming ? 500000 : 1000000 );
		final int ticksPerSecond = ( ppqTiming ? timeDivision * 1000 : ( -( timeDivision >> 8 ) == 29 ? 29970 : -( timeDivision >> 8 ) * 1000 ) * ( timeDivision & 0xFF ) );

		final int[] trackDataPos = new int[ trackCount ];
		final int[] nextEventTick = new int[ trackCount ];
		final byte[] previousType = new byte[ trackCount ];
		long ticks = 0;
		long tempoChangeTick = 0;
		long elapsedMs = 0;
		int lastTrack = 0, tracksLeft;

		trackDataPos[ 0 ] = 14;

		for ( int i = 0; i < trackDataPos.length; i++ )
		{
			final int chunkLength = readInt( midi, trackDataPos[ i ] + 4 );
			trackDataPos[ i ] += 8;

			if ( ( i + 1 ) < trackCount ) trackDataPos[ i + 1 ] = trackDataPos[ i ] + chunkLength;

			nextEventTick[ i ] = readVarInt( midi, trackDataPos[ i ] );
		}

		int advance, readLeftT;
		byte status;
		boolean trackEnded;

		// walk the tracks until every one has ended
		for ( tracksLeft = trackCount; tracksLeft > 0 && ( ticks >= 0 ); )
		{
			ticks = -1;

			// find the tick of the earliest pending event
			for ( int i = 0; i < trackCount; i++ )
			{
				if ( ( nextEventTick[ i ] >= 0 ) && ( ( ticks < 0 ) || ( nextEventTick[ i ] < ticks ) ) )
				{
					ticks = nextEventTick[ i ];
				}
			}

			for ( int i = 0; i < trackCount; i++ )
			{
				readLeftT = nextEventTick[ i ];
				trackEnded = false;

				// read the events of this track that are due at this tick
				while ( readLeftT == ticks )
				{
					advance = 2;
					
					// skip delta time
					while ( ( midi[ trackDataPos[ i ] ] & 0x80 ) != 0 ) trackDataPos[ i ]++;
					trackDataPos[ i ]++;

					// get status byte, keeping the running status when none is given
					status = midi[ trackDataPos[ i ] ];

					if ( ( status & 0x80 ) == 0 ) status = previousType[ i ];
					else previousType[ i ] = midi[ trackDataPos[ i ]++ ];

					// check the channel message type byte
					status &= 0xF0;

					if ( ( status == ( byte )0xC0 ) || ( status == ( byte )0xD0 ) )
					{
						advance = 1;
					}
					else if ( status == ( byte )0xF0 )
					{
						if ( previousType[ i ] == ( byte )0xFF )
						{
							int lengthPos = trackDataPos[ i ] + 1;

							advance = 2 + readVarInt( midi, lengthPos );

							while ( ( midi[ lengthPos ] & 0x80 ) != 0 )
							{
								advance++;
								lengthPos++;
							}
						}
						else if ( previousType[ i ] == ( byte )0xf0 )
						{
							while ( midi[ ++trackDataPos[ i ] ] != ( byte )0xf7 );
						}
						else if ( ( previousType[ i ] == ( byte )0xf1 ) || ( previousType[ i ] == ( byte )0xf3 ) )
						{
							advance = 1;
						}
						else advance = 0;
					}

					if ( previousType[ i ] == ( byte )0xff )
					{
						final byte metaByte = midi[ trackDataPos[ i ] ];
						
						if ( metaByte == ( byte )0x2f )
						{
							// end of track
							trackEnded = true;
						}
						else if ( metaByte == ( byte )0x51 )
						{
							// set tempo: add the time played at the previous tempo
							elapsedMs += ( ticks - tempoChangeTick ) * tempo / ticksPerSecond;
							
							if ( ppqTiming ) tempo = ( ( ( int )midi[ trackDataPos[ i ] + 2 ] & 0xFF ) << 16 ) | ( ( ( int )midi[ trackDataPos[ i ] + 3 ] & 0xFF ) << 8 ) | ( ( int )midi[ trackDataPos[ i ] + 4 ] & 0xFF );
							
							// mark last position to accumulate time duration next time there's a tempo change
							tempoChangeTick = ticks;
						}
					}
					
					if ( trackEnded )
					{
						// deactivate track
						trackDataPos[ i ] = -1;
						readLeftT = -1;
						nextEventTick[ i ] = -1;
						
						// remember the track that ends last
						if ( --tracksLeft == 1 )
						{
							for ( int j = 0; j < trackCount; j++ )
							{
								if ( ( trackDataPos[ j ] >= 0 ) )
								{
									lastTrack = j;
								}
							}
						}
					}
					else
					{
						trackDataPos[ i ] += advance;
						readLeftT = readVarInt( midi, trackDataPos[ i ] ) + nextEventTick[ i ];
						nextEventTick[ i ] = readLeftT;
					}
				}
			}
		}

		// total playing time in milliseconds
		final long durationMs = elapsedMs + ( ticks - tempoChangeTick ) * tempo / ticksPerSecond;
		final int ticksNeeded = ( int )( ( 600000L - durationMs ) * ticksPerSecond / 1000000L ) + 1;

		if ( ( ticksNeeded > 0 ) && ( durationMs < 600000L ) )
		{
			if ( tempo == 1000000 ) ppqTiming = false;

			final int paddingDeltaSize = varIntSize( ticksNeeded );
			final int patchedSize = midi.length + 10 + paddingDeltaSize + ( ppqTiming ? 7 : 0 );
			final byte[] out = new byte[ patchedSize ];
			int i = 14;
			int pos;

			// find last track and expand the size
			for ( int j = 0; j < lastTrack; j++ ) i += 8 + readInt( midi, i + 4 );

			// update track size
			writeInt( midi, i + 4, readInt( midi, i + 4 ) + paddingDeltaSize + 10 + ( ppqTiming ? 7 : 0 ) );

			// position of that track's end-of-track event
			readLeftT = i + 8 + readInt( midi, i + 4 ) - ( 3 + paddingDeltaSize + 10 + ( ppqTiming ? 7 : 0 ) );

			// copy existing data up to the end-of-track event
			for ( pos = 0; pos < readLeftT; pos++ ) out[ pos ] = midi[ pos ];

			if ( ppqTiming )
			{
				// set-tempo event
				out[ pos++ ] = ( byte )0xFF;
				out[ pos++ ] = ( byte )0x51;
				out[ pos++ ] = ( byte )0x03;

				// one million microseconds per quarter note
				out[ pos++ ] = ( byte )0x0F;
				out[ pos++ ] = ( byte )0x42;
				out[ pos++ ] = ( byte )0x40;

				// delta time before the next event
				out[ pos++ ] = ( byte )0;
			}

			// controller event followed by a zero delta time
			out[ pos++ ] = ( byte )0xB0;
			out[ pos++ ] = ( byte )0x07;
			out[ pos++ ] = ( byte )0x01;
			out[ pos++ ] = ( byte )0x00;

			// note-on event, followed by the padding delta time
			out[ pos++ ] = ( byte )0x90;
			out[ pos++ ] = ( byte )0x00;
			out[ pos++ ] = ( byte )0x01;

			// write delta time value
			writeVarInt( out, pos, ticksNeeded );
			pos += paddingDeltaSize;

			// note-off with running status, then a zero delta before the end-of-track event
			out[ pos++ ] = ( byte )0x00;
			out[ pos++ ] = ( byte )0x00;
			out[ pos++ ] = ( byte )0x00;

			// copy rest of data
			final int length = midi.length;
			
			do
			{
				out[ pos++ ] = midi[ readLeftT++ ];
			}
			while ( readLeftT < length );

			// assign array
			midi = out;

			if ( !pending )
			{
				pending = true;
				pending = false;
			}
		}

		return midi;
	}

	/** Read a big-endian uint16_t from data. */
	private static short readShort( byte[] buf, int off )
	{
		return ( short )( ( ( buf[ off ] & 0xFF ) << 8 ) + ( ( buf[ off + 1 ] & 0xFF ) << 0 ) );
	}

	/** Read a big-endian int32_t from data. */
	private static int readInt( byte[] buf, int off )
	{
		return ( ( buf[ off ] & 0xFF ) << 24 ) + ( ( buf[ off + 1 ] & 0xFF ) << 16 ) + ( ( buf[ off + 2 ] & 0xFF ) << 8 ) + ( ( buf[ off + 3 ] & 0xFF ) << 0 );
	}

	/** Write a big-endian int32_t into dest. */
	private static void writeInt( byte[] dest, int off, int value )
	{
		dest[ off ] = ( byte )( value >>> 24 );
		dest[ off + 1 ] = ( byte )( value >>> 16 );
		dest[ off + 2 ] = ( byte )( value >>> 8 );
		dest[ off + 3 ] = ( byte )( value >>> 0 );
	}

	/** Read a MIDI variable-length quantity starting at off. */
	private static int readVarInt( byte[] buf, int off )
	{
		int value = 0, i = -1;
		
		do
		{
			value = ( value << 7 ) | ( ( ( int )buf[ off + ++i ] ) & 0x7F );
		} while ( ( i < 3 ) && ( ( ( int )buf[ off + i ] ) & 0x80 ) != 0 );

		return value;
	}

	/** Write a MIDI variable-length quantity to dest at off. */
	private static void writeVarInt( byte[] dest, int off, int value )
	{
		int i = 0, shiftAmt = ( varIntSize( value ) - 1 ) * 7;
		
		do
		{			
			dest[ off + i++ ] = ( byte )( ( ( ( value >>> shiftAmt ) & 0x7F ) | ( ( shiftAmt > 0 ) ? 0x80 : 0x00 ) ) );
			shiftAmt -= 7;
		} while ( shiftAmt >= 0 );
	}

	/** Number of bytes needed to write value as a variable-length quantity. */
	private static int varIntSize( int value )
	{
		int shiftAmt = 21;
		int total = 4;

		while ( ( shiftAmt > 0 ) && ( ( ( value ) >>> shiftAmt ) & 0x7F ) == 0 )
		{
			shiftAmt -= 7;
			total--;
		}

		return total;
	}

	public final synchronized void run()
	{
		if ( !shouldPlay() || !display.audioEnabled )
		{
			return;
		}

		int channel = queuedChannel;
		
		if ( channel < 0 )
		{
			return;
		}

		if ( activeChannel >= 0 )
		{
			stopCurrent();
		}

		queuedChannel = -1;
		
		Player player = players[ channel ];
		
		try
		{
			player.prefetch();
		}
		catch ( Throwable t )
		{
			return;
		}
		
		try
		{
			player.setMediaTime( 0 );
		}
		catch ( Throwable t )
		{
		}
		
		try
		{
			player.setLoopCount( loopCounts[ channel ] );
		}
		catch ( Throwable t )
		{
		}
		
		try
		{
			player.start();
		}
		catch ( Throwable t )
		{
			return;
		}
		
		activeChannel = channel;
		currentPlayer = player;
	}

	public final synchronized void prepare( int channel, int soundIndex, int loopCount, int priority )
	{
		if ( stopped )
		{
			return;
		}

		if ( players[ channel ] != null )
		{
			release( channel );
		}

		loopCounts[ channel ] = loopCount;
		priorities[ channel ] = priority;

		try
		{
			byte[] data = display.loadData( soundIndex );
			
			byte type = display.soundTypes[ soundIndex & 1023 ];
			data = injectTempo( data, type, loopCounts[ channel ] != 1 );

			players[ channel ] = Manager.createPlayer( new ByteArrayInputStream( data ), mimeTypeFor( display.soundTypes[ soundIndex & 1023 ] ) );
			players[ channel ].realize();
			players[ channel ].prefetch();
		}
		catch ( Throwable t )
		{
		}
	}

	public final synchronized void release( int slot )
	{
		if ( slot == -1 )
		{
			for ( int i = 0; i < channelCount; i++ )
			{
				release( i );
			}
			return;
		}

		if ( activeChannel == slot || queuedChannel == slot )
		{
			stopCurrent();
		}
		if ( players[ slot ] != null )
		{
			players[ slot ].close();
			players[ slot ] = null;
		}
	}

	public final void queue( int channel )
	{
		if ( !shouldPlay() || !display.audioEnabled || players[ channel ] == null )
		{
			return;
		}

		// a queued channel of higher priority is not replaced
		if ( queuedChannel >= 0 )
		{
			if ( priorities[ queuedChannel ] > priorities[ channel ] )
			{
				return;
			}
		}

		// nor is one that is still playing at a higher priority
		final int active = activeChannel;
		final Player cp = currentPlayer;
		final boolean actuallyPlaying = ( cp != null ) && ( cp.getState() == Player.STARTED );
		
		if ( actuallyPlaying && priorities[ active ] > priorities[ channel ] )
		{
			return;
		}
		
		queuedChannel = channel;
	}

	public final synchronized void stopCurrent()
	{
		if ( currentPlayer != null )
		{
			try
			{
				currentPlayer.stop();
			}
			catch ( Throwable t )
			{
			}
			currentPlayer = null;
		}
		queuedChannel = -1;
		activeChannel = -1;
	}

	public MidiPlayer( GameCanvas display, int channelCount )
	{
		this.display = display;
		queuedChannel = -1;
		activeChannel = -1;
		this.channelCount = channelCount;
		this.loopCounts = new int[ channelCount ];
		this.priorities = new int[ channelCount ];
		this.players = new Player[ channelCount ];
		display.midiPlayer = this;
	}

}
