/*
 * Parses a tree of typed chunks from a byte array. Each chunk begins with a short type;
 * createChunk accepts only known types, and readBody reads the body for that type, recursing into
 * nested chunks. Container chunks hold children, type 1 builds an Entity from data bytes plus
 * property children, type 2 pairs a property id with a value chunk, and the rest hold one value or
 * an actor reference.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class Chunk
{
	public Vector children;
	private short type;
	public Object value;
	
	private Chunk( short type )
	{
		this.type = type;
		children = new Vector( 4 );
	}
	
	private void addChild( Chunk chunk )
	{
		children.addElement( chunk );
	}
	
	/**
	 * Returns null when the first type is not accepted. Any IOException ends parsing silently, and
	 * the root is returned holding whatever was read.
	 */
	public static Chunk parse( byte[] src )
	{
		Chunk root = null;
		
		ByteReader reader = new ByteReader( src );
		
		try
		{
			if ( ( root = createChunk( reader.readShort() ) ) != null )
			{
				root.readBody( reader );
			}
		}
		catch ( IOException e )
		{
		}
		finally
		{
			reader.close();
		}
		
		return root;
	}
	
	private void readBody( ByteReader reader ) throws IOException
	{
		Chunk chunk;
		short propertyId, childType;
		int i, len;
		
		switch ( type )
		{
			case -205:
				// container chunk: read child chunks until the data runs out
				while ( !reader.atEnd() )
				{
					childType = reader.readShort();
					
					if ( ( chunk = createChunk( childType ) ) != null )
					{
						addChild( chunk );
						chunk.readBody( reader );
					}
				}
				break;
			
			case 1:
				Entity ent;
				short entityID, layer, numRefs;
				int dataLen;
				byte[] data = null;
						
				// Layout: entity id, layer, child count, an int length and that many data bytes,
				// then the child chunks.
				entityID = reader.readShort();
				layer = reader.readShort();
				
				numRefs = reader.readShort();
				
				// read data chunk
				dataLen = reader.readInt();
				
				// read data bytes
				if ( dataLen > 0 )
				{
					data = new byte[ dataLen ];
					
					for ( i = 0; i < dataLen; i++ )
					{
						data[ i ] = reader.readByte();
					}
				}
				
				// read "object" chunks
				for ( i = 0; i < numRefs; i++ )
				{
					childType = reader.readShort();
					chunk = createChunk( childType );
				
					// Each child must be type 1 or 2; anything else throws, which abandons the
					// whole parse.
					if ( chunk != null && ( childType == 2 || childType == 1 ) )
					{
						addChild( chunk );
						chunk.readBody( reader );
					}
					else
					{
						throw new IOException( "1" );
					}
				}
				
				// The entity is created only after all children are read, and it is filled from
				// its data bytes before the properties are set.
				ent = Entity.createEntity( entityID );
				ent.layer = layer;
				
				if ( data != null )
				{
					ent.readFromBytes( data );
				}
				
				/* add properties */
				for ( i = 0; i < children.size(); i++ )
				{
					chunk = ( Chunk )children.elementAt( i );
				
					switch ( chunk.type )
					{
						// Only type 2 children become properties; type 1 children stay in children
						// without being attached.
						case 2:
							/* add property */
							Object[] property;
							property = ( Object[] )chunk.value;
					
							ent.setProperty( ( ( Short )property[ 0 ] ).shortValue(), ( ( Chunk )property[ 1 ] ).value );
							break;
					}
				}
				
				value = ent;
				break;
			
			case 2:
				// A property is a short id followed by one nested chunk of any accepted type, and
				// value becomes an array of the id and that chunk.
				propertyId = reader.readShort();
			
				/* always read data chunk */
				childType = reader.readShort();
				chunk = createChunk( childType );

				if ( chunk != null )
				{
					addChild( chunk );
					chunk.readBody( reader );
				}
				else
				{
					throw new IOException( "2" );
				}
				
				value = new Object[] { new Short( propertyId ), chunk };
				
				break;
			
				case 7:
					value	= new Boolean( reader.readByte() != 0 );
					break;
					
				case 3:
					value	= new Byte( reader.readByte() );
					break;
					
				case 4:
					value	= new Short( reader.readShort() );
					break;
					
				case 5:
					value	= new Integer( reader.readInt() );
					break;
					
				case 6:
					final int first = reader.readInt();
					final int second = reader.readInt();
					
					value	= new int[] { first, second };
					break;
					
				case 8:
					// A string is a short length followed by that many chars.
					len = reader.readShort();
			
					char[] buffer = new char[ len ];
					
					for ( i = 0; i < len; i++ )
					{
						buffer[ i ] = reader.readChar();
					}
		
					value	= new String( buffer );
					break;
					
				case 10:
					final short actorSetId = reader.readShort();
					final short actorTag = reader.readShort();
					
					Actor ref = GameScreen.assets.createInstance( actorSetId, actorTag );
					
					// Position and facing are read even when createInstance returns null, so the
					// following bytes stay aligned.
					final short refX = reader.readShort();
					final short refY = reader.readShort();
					final byte refFacing = reader.readByte();

					if ( ref != null )
					{
						ref.setProperty( 58, new int[] { ( refX ), ( refY ) } );
						ref.facing = refFacing;
					}
					
					value = ref;
					break;
				
			default:
				new StringBuffer( "parsing chunk type not implemetned, type: " ).append( type ).toString();
				break;
		}
	}
	
	/**
	 * Unlisted types return null, and callers either skip them or throw.
	 */
	private static Chunk createChunk( short type )
	{
		Chunk chunk = null;
		
		switch ( type )
		{
			case -205:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 10:
				chunk = new Chunk( type );
				break;
			
			default:
				new StringBuffer( "creatChunk doesn't handle chunks of ID: " ).append( type ).toString();
				break;
		
		}
		
		return chunk;
	}
}
