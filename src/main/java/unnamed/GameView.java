package unnamed;

import spark.Spark;
import spark.engines.slick.SlickEngine;

/**
 * Draws player markers and announces flag events for Spark.
 */
public class GameView
{
	/**
	 * The parent object of this view.
	 */
	protected Spark game;
	
	/**
	 * Width of the "(Lagging)" label last drawn over a player.
	 */
	private int lagLabelWidth = 0;
	
	/** 
	 * Constructor
	 *
	 * @param game The Spark instance to render.
	 */
	public GameView(Spark game)
	{
		this.game = game;
	}
	
	/**
	 * Draws the messages over one particular player.
	 * @param mob The player we're currently drawing.
	 */
	public final void drawMarker(Mob mob)
	{
		if ((mob.active) && (!mob.dead) && (mob.name != null))
		{
			// Converts world to screen coordinates. The flip factor mirrors an axis when it is -1.
			int offsetX = game.engine.getFlipX() * (int) mob.posX - game.engine.getFlipX() * (int) game.gameState.cameraX + game.gameState.offsetX;
			int offsetY = game.engine.getFlipY() * (int) mob.posY - game.engine.getFlipY() * (int) game.gameState.cameraY + game.gameState.offsetY;

			// Shifts the label right by 15 and left by half of mob.labelWidth.
			int offsetX2 = offsetX + 15 - mob.labelWidth / 2;
			int offsetY2 = offsetY + 32;
			
			float alpha = 1.0F;
			
			// Fades markers with distance only under fog of war while something is selected.
			if ((this.game.currentLevel.fogOfWar == 1) && ((game.gameState.team >= 0) || (game.gameState.targetIndex != -1)))
			{
				// Picks which squared half-extent to divide by, depending on whether the mob is
				// within half a screen vertically.
				float partOfScreen = Math.abs(game.gameState.cameraY - mob.posY);
				
				if (partOfScreen < game.halfHeight)
					alpha = 1.0F - mob.distSq / game.halfWidthSquared;
				else
					alpha = 1.0F - mob.distSq / game.halfHeightSquared;
				
				// The clamp keeps far mobs at zero, so nothing is drawn for them.
				if (alpha < 0.0F)
					alpha = 0.0F;
			}
			
			if (alpha > 0.0F)
			{
				// Maps alpha 0..1 to 0..255. For example, 0.5 gives 127.
				int opacity = (int) (alpha * 255.0F);
				
				game.engine.drawShadowedText(mob.label, offsetX2, offsetY2, 222, 170, 0, opacity);
				
				// Health above 100 adds a dot. Above 300 it is red, above 200 blue, otherwise
				// yellow.
				if (mob.level > 100)
				{
					game.engine.setColorRgba(0, 0, 0, opacity);
					// The 5-pixel black oval sits under the 4-pixel coloured one as an outline.
					game.engine.fillOval(offsetX2 - 8, offsetY2 + 6, 5.0F, 5.0F);
					
					if (mob.level > 300)
						game.engine.setColorRgba(255, 0, 0, opacity);
					else if (mob.level > 200)
						game.engine.setColorRgba(0, 146, 255, opacity);
					else if (mob.level > 100)
						game.engine.setColorRgba(255, 255, 0, opacity);
					
					game.engine.fillOval(offsetX2 - 8, offsetY2 + 6, 4.0F, 4.0F);
				}
				
				if (mob.team != game.gameState.team)
				{
					// Enemy players with no update for over 2000 are labelled lagging, unless
					// debug is on.
					if ((game.startTime - mob.timeStamp > 2000L) && (!game.replayPaused))
					{
						game.engine.setColorRgba(0, 0, 0, opacity);
						game.engine.fillOval(offsetX2 - 7, offsetY2 + 3, 3.0F, 3.0F);
						
						String waitLabel = "(Lagging)";
						this.lagLabelWidth = game.engine.textWidth(waitLabel);
						
						// Centres the label on offsetX + 16 using the measured width.
						int xPos = offsetX + 16 - this.lagLabelWidth / 2;
						int yPos = offsetY + 46;
						
						game.engine.drawShadowedText(waitLabel, xPos, yPos, 255, 0, 0, opacity);
						
						// Resets the colour for later drawing.
						game.engine.setPaletteColor(2);
					}
				}
			}
		}
	}

	/**
	 * Function to draw health bar over player
	 */
	public final void drawProgressBar(Mob mob)
	{
		if (mob.dead)
			return;
		
		int offsetX = (game.engine.getFlipX() * (int) mob.posX) - (game.engine.getFlipX() * (int) game.gameState.cameraX) + game.gameState.offsetX;
		int offsetY = (game.engine.getFlipY() * (int) mob.posY) - (game.engine.getFlipY() * (int) game.gameState.cameraY) + game.gameState.offsetY;

		game.engine.setColorRgba(0, 0, 0, 64);
		game.engine.fillRect(offsetX, offsetY + 32, 32.0F, 2.0F);

		game.engine.setColorRgba(255, 0, 0, 150);
		// Scales health so that 225 fills the 32-pixel bar. For example, health 112.5 gives 16.
		float heatVal = mob.health / 225.0F * 32.0F;

		// The filled part is right-aligned and grows leftward.
		game.engine.fillRect(offsetX + (32.0F - heatVal), offsetY + 32, heatVal, 2.0F);
	}

	/**
	 * Draws the player's icon on the minimap.
	 */
	public final void drawMinimapIcon(Mob mob)
	{
		if ((mob.active) && (mob.name != null) && (!mob.dead) && (!mob.hidden))
		{
			int offsetX = (int) ((game.engine.getFlipX() * mob.posX) - (game.engine.getFlipX() * game.gameState.cameraX));
			int offsetY = (int) ((game.engine.getFlipY() * mob.posY) - (game.engine.getFlipY() * game.gameState.cameraY));

			// The minimap shows 5/100 of world distance. For example, offsetX 200 moves the icon
			// 10 pixels.
			int x = game.displayWidth - 89 + offsetX * 5 / 100 + 29;
			int y = 66 + offsetY * 5 / 100 - 18;

			// Icons outside the minimap rectangle are not drawn.
			if (x > game.displayWidth - 104 && x < game.displayWidth - 8 && y > 6 && y < 96)
			{
				SlickEngine engine = game.engine;

				engine.setPaletteColor(game.chat.teamColorIndex(mob.team));
				engine.fillOval(x, y, 6.0F, 6.0F);
				engine.setPaletteColor(2);
				engine.drawOval(x, y, 6.0F, 6.0F);

				if (mob.carryingFlag)
				{
					Overlay overlay = game.scoreboard;
				}

				if (mob.carryingFlag)
				{
					int index = mob.flagIndex;
					
					Flag gameEvent = game.currentLevel.flags.get(index);

					// Recomputed with the same formula as above.
					offsetX = (int) ((game.engine.getFlipX() * mob.posX) - (game.engine.getFlipX() * game.gameState.cameraX));
					offsetY = (int) ((game.engine.getFlipY() * mob.posY) - (game.engine.getFlipY() * game.gameState.cameraY));

					int iconX = game.displayWidth - 89 + offsetX * 5 / 100 + 33;
					int iconY = 66 + offsetY * 5 / 100 - 20;
					
					// Each flag team selects a source row 32 pixels lower. For example, team 2
					// reads y 375..391.
					engine.drawSheetSprite(1, iconX, iconY, iconX + 8, iconY + 8, 288, 311 + (gameEvent.team << 5), 304, 311 + (gameEvent.team << 5) + 16);
				}
			}
		}
	}

	/**
	 * Returns the verb used to describe the event at the given index.
	 * @param index The index the event refers to.
	 * @return A word describing what happened.
	 */
	public String describeEvent(int index)
	{
		// Default verb. Subclasses override it.
		return "destroyed";
	}

	/**
	 * Creates the text message related to a flag event, e.g. "... grabbed the green team's flag."
	 * @param sourceIndex The player whose team is passed on with the event.
	 * @param gameEvent The flag event.
	 */
	public void announceEvent(int sourceIndex, Flag gameEvent)
	{
		int colorCodeA;
		int colorCodeB;

		// Types 0..3 name the flag's team, and type 4 is the white flag. Any other type queues no
		// message, but the camera event below still fires.
		switch (gameEvent.team)
		{
			case 0:
				colorCodeA = game.chat.teamColorIndex(game.inputState.getTeam(gameEvent.playerId));
				// The flag's team gives the colour.
				colorCodeB = game.chat.teamColorIndex(gameEvent.team);

				game.chat.addQuadMessage(game.inputState.getName(gameEvent.playerId), " grabbed the ", "green team's ", "flag.", colorCodeA, 1, colorCodeB, 1);
				break;

			case 1:
				colorCodeA = game.chat.teamColorIndex(game.inputState.getTeam(gameEvent.playerId));
				colorCodeB = game.chat.teamColorIndex(gameEvent.team);

				game.chat.addQuadMessage(game.inputState.getName(gameEvent.playerId), " grabbed the ", "red team's ", "flag.", colorCodeA, 1, colorCodeB, 1);
				break;

			case 2:
				colorCodeA = game.chat.teamColorIndex(game.inputState.getTeam(gameEvent.playerId));
				colorCodeB = game.chat.teamColorIndex(gameEvent.team);

				game.chat.addQuadMessage(game.inputState.getName(gameEvent.playerId), " grabbed the ", "blue team's ", "flag.", colorCodeA, 1, colorCodeB, 1);
				break;

			case 3:
				colorCodeA = game.chat.teamColorIndex(game.inputState.getTeam(gameEvent.playerId));
				colorCodeB = game.chat.teamColorIndex(gameEvent.team);

				game.chat.addQuadMessage(game.inputState.getName(gameEvent.playerId), " grabbed the ", "yellow team's ", "flag.", colorCodeA, 1, colorCodeB, 1);
				break;

			case 4:
				colorCodeA = game.chat.teamColorIndex(game.inputState.getTeam(gameEvent.playerId));

				game.chat.addDualMessage(game.inputState.getName(gameEvent.playerId), " grabbed the white flag.", colorCodeA, 1);
				break;
		}

		// Uses sourceIndex's team, which can differ from the grabbing player's.
		this.game.soundPlayer.onFlagEvent(gameEvent.team, this.game.inputState.getTeam(sourceIndex));
	}
	
	public void tick()
	{
		// meant to be overridden by the objects using this as a base class
	}
	
	/**
	 * Plays the sounds associated with a player joining a team.
	 * @param index The player whose team is looked up.
	 */
	public void playTeamSound(int index)
	{
		// Sound 29 plays first and sound 24 last, with the team sound in between. Teams outside
		// 0..3 get only those two.
		this.game.soundPlayer.playSound(29);

		switch (this.game.inputState.getTeam(index))
		{
		case 0: // joined green team
			this.game.soundPlayer.playSound(31); 
			break;
		
		case 1: // joined red team
			this.game.soundPlayer.playSound(30); 
			break;
		
		case 2: // joined blue team
			this.game.soundPlayer.playSound(32); 
			break;
		
		case 3: // joined yellow team
			this.game.soundPlayer.playSound(33); 
			break;
		}

		this.game.soundPlayer.playSound(24);
	}
}
