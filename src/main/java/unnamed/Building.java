/*
 * Represents a placed building whose size, sprite parts and links come from an ActorTemplate. A
 * building is either built from grid coordinates and a template, or built empty and filled later
 * through loadTemplate by readFromBytes or cloneActor. Each update steps its own animation and
 * those of attached actors, dropping the finished ones. paintExtra draws the visible parts and
 * then the attached actors relative to the camera.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Building extends FlyGameActor
{
	public short actorSetId, buildingTag;
	public ActorTemplate template;
	public Vector attachedActors;
	
	public Building ( int gridX, int gridY, ActorTemplate t )
	{
		entityType = 112;

		// Grid coordinates are multiplied by Constants.scale, so gridX 3 gives posX equal to 3
		// times scale.
		posX = gridX * Constants.scale;
		posY = gridY * Constants.scale;
		
		setTemplate( t );
		setProperty( 50, new Boolean( true ) );
		setProperty( 52, new Integer( 11 ) );
		setProperty( 54, new int[] { t.width, t.height } );
		
		collidable = false;
		
		attachedActors = new Vector( 6 );
		
		animId = GameScreen.animScreen.addAnimation( ( short )38, 10240, 0 );
	}
	
	public Building()
	{
		entityType = 112;
		
		collidable = false;
		
		visible = true;
		
		paintMode = 11;
		
		attachedActors = new Vector( 6 );
		
		animId = GameScreen.animScreen.addAnimation( ( short )38, 10240, 0 );
	}
	
	/**
	 * Both arguments are ignored, because the clone reloads this building's own set id and tag.
	 * The animation made by the empty constructor is removed and replaced by a copy of this one,
	 * so the clone holds its own animation entry.
	 */
	public final Actor cloneActor( short actorSetId, short actorTag )
	{
		Building newActor = new Building();
		
		newActor.loadTemplate( this.actorSetId, this.buildingTag );
		
		newActor.posX = this.posX;
		newActor.posY = this.posY;
		newActor.collidable = this.collidable;
		GameScreen.animScreen.removeAnimation( newActor.animId );
		newActor.animId = GameScreen.animScreen.copyAnimation( this.animId );
		
		return newActor;
	}
	
	private void setTemplate( ActorTemplate t )
	{
		template = t;
		
		width = template.width;
		height = template.height;
	}
	
	/**
	 * The ids are stored even when the lookup fails, and a null template leaves the current
	 * template, width and height unchanged.
	 */
	public final void loadTemplate( short actorSetId, short buildingTag )
	{
		this.actorSetId = actorSetId;
		this.buildingTag = buildingTag;
		
		Actor t;
		
		if ( ( t = GameScreen.assets.getTemplate( actorSetId, buildingTag ) ) == null )
		{
			new StringBuffer( "(!!!!!) BUILDING TEMPLATE: " ).append( t ).append( "  actorSetId: " ).append( actorSetId ).append( "  building tag: " ).append( this.buildingTag ).toString();
		}
		else
		{
			setTemplate( ( ActorTemplate )t );
		}
	}
	
	private Vector getTemplateParts()
	{
		if ( template == null )
		{		
			return null;
		}
		
		return template.parts;
	}

	/**
	 * Unlike getTemplateParts, this returns an empty Vector rather than null, so callers can loop
	 * over it without a check.
	 */
	public final Vector getTemplateLinks()
	{
		if ( template == null )
		{
			return new Vector();
		}
		
		return template.links;
	}
	
	public final void attach( Actor actor )
	{
		attachedActors.addElement( actor );
	}
	
	/**
	 * Reads two big-endian shorts, set id then tag, and then a facing byte. If the data ends
	 * early, the IOException is swallowed and loadTemplate is not called.
	 */
	public final void readFromBytes( byte[] bytes )
	{
		DataInputStream input = new DataInputStream( new ByteArrayInputStream( bytes ) );
		
		try
		{
			final short setId = input.readShort();
			final short tag = input.readShort();
			
			facing = input.readByte();
			
			loadTemplate( setId, tag );
		}
		catch ( IOException ioe )
		{
		}
		finally
		{
			try {
				input.close();
			}
			catch (IOException ioe) { }
		}
	}
	
	public final void onUpdate()
	{
		Vector links = getTemplateLinks();
		
		Actor link;
		Actor spawn;
		
		for ( int i = 0; i < links.size(); i++ )
		{
			link = ( Actor )links.elementAt( i );
		
			// Only links whose moveMode is 2 spawn an actor. It is placed at the building position
			// plus the link offset, minus the camera position, with half the link height (in fixed
			// point) subtracted from y.
			switch ( link.moveMode )
			{
				case 2:
					spawn = FlyGameActor.createBase();

					spawn.posX = posX + link.posX - controller.cameraActor.posX;
					spawn.posY = posY + link.posY - controller.cameraActor.posY - MathUtil.fromInt( ( link.height >> 1 ) );
					
					controller.addActor( spawn, ( byte )12 );
					break;
			}
		}
	}
	
	public final void update( int deltaMs, int dte )
	{
		stepAnimation( deltaMs );

		Actor attached;
		
		for ( int i = 0; i < attachedActors.size(); i++ )
		{
			attached = ( Actor )attachedActors.elementAt( i );
			
			attached.stepAnimation( deltaMs );
			
			if ( attached.animFinished )
			{
				GameScreen.animScreen.removeAnimation( attached.animId );
				// The i-- keeps the loop on the element that shifted into the removed slot, so no
				// actor is skipped.
				attachedActors.removeElementAt( i-- );
			}
		}
	}

	public final void paintExtra( Graphics g, GameCanvas canvas, int px, int py )
	{
		// py is the building's bottom edge on screen, so y2 equals py. The visibility test checks
		// overlap with a rectangle from 0,0 to the camera's width and height.
		int top = py - height;
		int x2 = px + width;
		int y2 = top + height;
		
		int sx2 = 0 + controller.cameraActor.width;
		int sy2 = 0 + controller.cameraActor.height;
		
		// skip when the building lies outside the visible area
		if ( !( ( x2 > 0 && sx2 > px ) && ( y2 > 0 && sy2 > top ) ) )
		{
			return;
		}
		
		Vector parts = getTemplateParts();
		
		if ( parts == null )
		{
			return;
		}
	
		/* paint component sprites */
		
		Actor part;
		Dimensions spr;
		int sx, sy, cx2, cy2;
		
		for ( int i = 0; i < parts.size(); i++ )
		{
			part = ( Actor )parts.elementAt( i );
			
			if ( part == null || !part.visible )
			{
				continue;
			}
			
			sx = px + MathUtil.toInt( part.posX );
			// Part y offsets count upward from the bottom, so this reduces to py minus the part's
			// y: py 200 and part y 30 give sy 170.
			sy = top - MathUtil.toInt( part.posY ) + height;
			
			cx2 = sx + part.width;
			cy2 = sy + part.height;
			
			if ( !( ( cx2 > 0 && sx2 > sx ) && ( cy2 > 0 && sy2 > sy ) ) )
			{
				continue;
			}
		
			spr = GameScreen.gobScreen.getGob( part.gobId );
			
			if ( spr == null )
			{
				continue;
			}
			
			spr.draw( g, sx, sy, flip );
		}
		
		Vector links = getTemplateLinks();
		
		for ( int i = 0; i < links.size(); i++ )
		{
			links.elementAt( i );
		}
		
		Actor attached;
		
		// Attached actors are painted from the last added to the first. Each one's screen y comes
		// from subtracting its camera-relative y from Constants.height.
		for ( int i = attachedActors.size() - 1; i > -1; i-- )
		{
			attached = ( Actor )attachedActors.elementAt( i );
			attached.paint( g, canvas, MathUtil.toInt( attached.posX + posX - controller.cameraActor.posX ), Constants.height - MathUtil.toInt( attached.posY + posY - controller.cameraActor.posY ) );
		}
	}
}
