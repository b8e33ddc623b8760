/*
 * Handles flag events in Election mode. announceEvent marks the player at index as elected, posts
 * a chat line in that player's team colour and plays the flag sound. describeEvent reads that
 * elected mark afterwards.
 */
package unnamed;

import spark.Spark;

/**
 * Replacement for the GameView class for Election mode
 */
public final class ElectionView extends GameView
{
	public ElectionView(Spark game)
	{
		super(game);
	}
	
	@Override
	public final String describeEvent(int index)
	{
		String message = super.describeEvent(index);
		
		// Overrides the base verb with "assassinated" for a player marked elected (setElected).
		if (this.game.inputState.players[index].elected)
			message = "assassinated";
		
		return message;
	}

	@Override
	public final void announceEvent(int index, Flag gameEvent)
	{
		this.game.inputState.setElected(index, true);
		
		final int team = this.game.inputState.getTeam(index);
		
		String teamName = null;
		
		// Only teams 0 to 3 get a name. Any other team leaves teamName null, so the message reads
		// "null team's ".
		switch (team)
		{
			case 0:
				teamName = "green";
				break;
			
			case 1:
				teamName = "red";
				break;
			
			case 2:
				teamName = "blue";
				break;
			
			case 3:
				teamName = "yellow";
				break;
		}
		
		final int teamColor = this.game.chat.teamColorIndex(team);
		
		// The name comes from gameEvent.playerId, while the elected mark and the colour come from
		// index.
		this.game.chat.addQuadMessage(this.game.inputState.getName(gameEvent.playerId), " was elected the ", teamName + " team's ", "President", teamColor, 1, teamColor, 1);
		
		this.game.soundPlayer.onFlagEvent(gameEvent.team, this.game.inputState.getTeam(index));
	}
}
