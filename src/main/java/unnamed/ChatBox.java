package unnamed;

import org.lwjgl.input.Keyboard;

import spark.Spark;

/**
 * The in-game "quit the game?" box. While it is active, InputHandler sends every key and click
 * here instead of to the game. Enter or a click inside the box quits; Escape or a click outside
 * dismisses it.
 */
public final class ChatBox
{
	private final Spark spark;

	/** Set while the box is shown; input is routed here and the HUD cursor reacts to its bounds. */
	public boolean active;

	public ChatBox(Spark spark)
	{
		this.spark = spark;
	}

	public final int width()
	{
		return 240;
	}

	public final int height()
	{
		return 60;
	}

	/** The box is centred on the display. */
	public final int x()
	{
		return (this.spark.displayWidth - this.width()) / 2;
	}

	public final int y()
	{
		return (this.spark.displayHeight - this.height()) / 2;
	}

	/** Shows the box, asking whether to close the game. */
	public final void close()
	{
		this.active = true;
	}

	/** Hides the box without quitting. */
	public final void cancel()
	{
		this.active = false;
	}

	public final void handleKey(int key, boolean pressed)
	{
		if (!pressed)
			return;
		if (key == Keyboard.KEY_RETURN || key == Keyboard.KEY_NUMPADENTER)
			Spark.requestShutdown();
		else if (key == Keyboard.KEY_ESCAPE)
			this.cancel();
	}

	public final void handleClick(int mouseX, int mouseY)
	{
		if (mouseX > this.x() && mouseY > this.y() && mouseX < this.x() + this.width() && mouseY < this.y() + this.height())
			Spark.requestShutdown();
		else
			this.cancel();
	}
}
