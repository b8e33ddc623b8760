package unnamed;

import org.lwjgl.input.Keyboard;

import spark.Spark;

/**
 * The in-game menu, a "leave the game?" box that Escape opens (SlickEngine.openMenu). While it is
 * active, InputHandler sends every key and click here instead of to the game. Enter or a click
 * inside the box quits; Escape or a click outside dismisses it. A spectator is offered the map's
 * teams below, one a row: its number key or a click on its row joins it.
 */
public final class GameMenu
{
	private final Spark spark;

	/** Set while the box is shown; input is routed here and the HUD cursor reacts to its bounds. */
	public boolean active;

	public GameMenu(Spark spark)
	{
		this.spark = spark;
	}

	public final int width()
	{
		return 240;
	}

	public final int height()
	{
		// The two text lines take 60 px, plus 20 px a team row; 4 teams give a box 140 px high.
		return 60 + 20 * this.teams();
	}

	// the teams a spectator can join here: none on a team or in a replay
	private int teams()
	{
		// No team rows for a player already on a team, with no level loaded, or in a replay.
		if (this.spark.gameState.team >= 0 || this.spark.currentLevel == null || this.spark.currentScreen.isReplay())
			return 0;
		return this.spark.currentLevel.mapdata.teamCount;
	}

	/** Asks the server for the team, under the same 7 s rule as leaving one. */
	private void join(int team)
	{
		// The box closes whether or not the request goes out.
		this.active = false;
		// The time must be strictly past the lock. Only a request that is sent renews it, e.g. at
		// 10000 the next change is allowed after 17000, and a refused try does not push that back.
		if (this.spark.startTime > this.spark.gameState.teamLockUntil) {
			this.spark.gameState.teamLockUntil = this.spark.startTime + 7000L;
			this.spark.connection.send("changeteam " + team);
		} else {
			this.spark.chat.addMessage("It is too soon to change teams again!", 1);
		}
	}

	/** The box is centred on the display. */
	public final int x()
	{
		// Integer division: a 1025 px wide display puts the box at x 392.
		return (this.spark.displayWidth - this.width()) / 2;
	}

	public final int y()
	{
		return (this.spark.displayHeight - this.height()) / 2;
	}

	/** Leaves the game (also the quit key's action, without the box). */
	public final void close()
	{
		Spark.requestShutdown();
	}

	/** Hides the box without quitting. */
	public final void cancel()
	{
		this.active = false;
	}

	public final void handleKey(int key, boolean pressed)
	{
		// Releases do nothing here.
		if (!pressed)
			return;
		// Key 1 joins team 0, key 2 team 1, and so on up to the team count. With no team rows, no
		// number key matches.
		if (key == Keyboard.KEY_RETURN || key == Keyboard.KEY_NUMPADENTER)
			this.close();
		else if (key == Keyboard.KEY_ESCAPE)
			this.cancel();
		else if (key >= Keyboard.KEY_1 && key < Keyboard.KEY_1 + this.teams())
			this.join(key - Keyboard.KEY_1);
	}

	public final void handleClick(int mouseX, int mouseY)
	{
		// Bounds are exclusive, so a click on the border counts as outside. Inside, rows start 60
		// px below the top: 60 to 79 px joins team 0 and 80 to 99 px joins team 1.
		if (mouseX > this.x() && mouseY > this.y() && mouseX < this.x() + this.width() && mouseY < this.y() + this.height()) {
			// below the two lines of the box: a team's row
			if (mouseY >= this.y() + 60)
				this.join((mouseY - this.y() - 60) / 20);
			else
				this.close();
		} else
			this.cancel();
	}

	/** Draws the box while it is active; SlickGame draws it over the game, under the cursor. */
	public final void render()
	{
		if (!this.active)
			return;
		// The translucent fill comes first, then the outline and text are drawn over it.
		this.spark.engine.setColorRgba(13, 13, 13, 220);
		this.spark.engine.fillRect(this.x(), this.y(), this.width(), this.height());
		this.spark.engine.setPaletteColor(1);
		this.spark.engine.drawRect(this.x(), this.y(), this.width(), this.height());
		this.spark.engine.setFont(1);
		this.spark.engine.drawText("Leave the game?", this.x() + 12, this.y() + 10, 1.0F);
		this.spark.engine.drawText("Enter or click: quit.   Esc: back.", this.x() + 12, this.y() + 34, 1.0F);
		for (int team = 0; team < this.teams(); team++)
			this.spark.engine.drawText((team + 1) + ": join " + ChatManager.teamName(team), this.x() + 12, this.y() + 60 + 20 * team, 1.0F);
	}
}
