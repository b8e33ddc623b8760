/*
 * Keeps the on-screen chat log, draws it with the typed input line and status banners each frame,
 * and turns submitted input into either a local command or a chat line sent to the server.
 * Messages go in at index 0 of a shared list capped at 50, and render walks at most the first
 * eight, deleting expired ones as it passes them. Incoming lines are dropped in addMessage when
 * their sender or the sender's team is on the ignore lists, which the ignore commands in
 * handleCommand maintain. submitInput is the single entry for typed text: it dispatches slash or
 * backslash input to handleCommand, otherwise filters, gates and echoes the text before sending
 * it, and finally clears input. render also uses lastUpdate, the time of its previous call, to
 * push running timers forward while the game is halted.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

import spark.Spark;

public final class ChatManager
{

	/**
	 * Shared game object through which every draw call, setting, game state field and server
	 * command in this class is reached.
	 */
	private final Spark spark;
	
	/**
	 * Holds lowercased player names as Strings, so every lookup lowercases its argument first.
	 */
	private ArrayList ignoredPlayers = new ArrayList();
	/**
	 * Holds boxed Integer team ids; contains(team) autoboxes, while removal must pass an Integer
	 * object so ArrayList does not treat the value as an index.
	 */
	private ArrayList ignoredTeams = new ArrayList();
	private String input = "";  //E Current chat input
	public String lastPmSender = null;
	/**
	 * Newest message at index 0; each add method inserts at 0 and drops the last entry once the
	 * size passes 50.
	 */
	private final ArrayList messages = new ArrayList();
	/**
	 * Time of the previous render; the gap to the current startTime is the frame delta used to
	 * stretch timers while the game is halted.
	 */
	private long lastUpdate;

	/**
	 * Cached particle total, refreshed at most once per 100 ms by render.
	 */
	private int particleCount = 0;
	private long nextParticleCountTime = 0;

	/**
	 * Compared directly against nearestShipDistSq, so it acts as a squared-distance threshold (256
	 * * 100 = 25600).
	 */
	public float fadeDistance = 256 * 100;

	public ChatManager(final Spark spark) {
		super();
		
		this.spark = spark;
		// Starting from the current time keeps the first frame delta in render small instead of
		// spanning from zero.
		lastUpdate = spark.startTime;
	}


	/**
	 * Draws up to eight message rows, the typed input line, the pause countdown, one centered
	 * status banner and an optional particle counter, in that order, then records the frame time
	 * in lastUpdate.
	 */
	public final void render()
	{
		//E Render Chat
		int y;
		 
		int i = 0;
		// Five pixels of padding between rows; every row position below is a multiple of this.
		final int rowSpacing = spark.engine.getLineHeight() + 5;
		float chatScale = 1;
		if (spark.settings.scaleChat == true)
		{
			if (spark.inputState.nearestShipDistSq < fadeDistance)
			{
				// Chat shrinks while nearestShipDistSq is below fadeDistance. For example, with
				// fadeDistance 25600 and nearestShipDistSq 12800 the scale is .20 + .5 = .70. The
				// check below caps it at 1.0.
				chatScale = .20f + (spark.inputState.nearestShipDistSq / fadeDistance);
			}
		}

		if (chatScale > 1.0f)  chatScale = 1.0f;

		// The newest message gets the largest y and each older one sits one row lower in y; with
		// more than eight messages only eight rows are drawn, so the start is capped at row 7.
		// Example: line height 15 gives rowSpacing 20, and three messages land at y 42, 22 and 2.
		if (this.messages.size() > 8) y = (int)(2 + 7 * rowSpacing);
		else y = (int)(2 + (this.messages.size() - 1) * rowSpacing);

		//E When spectating, let player know how to get back in
		if (spark.gameState.team == -1)
		{
			// Palette index 1 is used for all system text in this method.
			spark.engine.setPaletteColor(1);
			if  (spark.replayPlaying)spark.engine.drawText("Watching " + spark.settings.replayFile , 4 , 2, chatScale);
			else spark.engine.drawText("You are spectating.  To join a team, press " + spark.settings.joinKey + ".", 4, 2, chatScale);
			// The spectator line occupies y = 2, so every chat row moves one row further along.
			y += rowSpacing;
		}
			
			i = 0;
			// A ListIterator is used so expired entries can be removed with it.remove() during the
			// walk without a concurrent modification error.
			for (final ListIterator it = this.messages.listIterator(); it.hasNext();)
			{
				// addMessage leaves sequence unset and stores the text in label with palette
				// count; the dual, triple and quad adders set sequence to 2, 3 and 4 and fill the
				// segment fields.
				final GameUtils msg = (GameUtils) it.next();
	
				// timestamp holds the expiry time, so a message is live while the current time is
				// still before it.
				if (spark.startTime < msg.timestamp)
				{
					//E Reformat message if alternate type
					//E Primary Message
					if (msg.sequence == 0)
					{
						spark.engine.setPaletteColor(msg.count);
						spark.engine.drawText(msg.label, 4, (int)y, chatScale);
					}
					//E Dual Message
					else
					{
						spark.engine.setPaletteColor(msg.index);
						spark.engine.drawText(msg.text, 4, (int)y, chatScale);
						// The second segment starts right after the first: size is the first
						// segment's text width, plus the 4 px left margin.
						int xShift = msg.size + 4;
						spark.engine.setPaletteColor(msg.width);
						spark.engine.drawText(msg.name, xShift, (int)y, chatScale);
						if (msg.sequence > 2)
						{
							// Each further segment advances by the width of the one before it;
							// example: widths 40 and 30 put segments two and three at x 44 and 74.
							xShift += msg.height;
							spark.engine.setPaletteColor(msg.rank);
							spark.engine.drawText(msg.tag, xShift, (int)y, chatScale);
						}
						if (msg.sequence > 3)
						{
							xShift += msg.level;
							spark.engine.setPaletteColor(msg.score);
							spark.engine.drawText(msg.title, xShift, (int)y, chatScale);
						}
					}
				}
				else
				{ //display time of the message has passed; remove it
					// An entry removed here still advances y and the row counter below.
					it.remove();
				}
	
				y -= rowSpacing;
				i++;
				// Only the first eight entries are visited, so entries beyond them are never drawn
				// and are removed only by the 50 cap or a clear.
				if (i > 7) break;
			}

			// The input line sits at the bottom, one line height plus 6 px above displayHeight,
			// and uses the settings chat scale rather than the distance-based one.
			if (input.length() > 0)
			{
				
				//E Show Chat Function if active
				if (spark.input.typingMode)
				{
			
					
					spark.engine.setPaletteColor(1);
					spark.engine.drawText("> " + input, 4, spark.displayHeight - spark.engine.getLineHeight() - 6, spark.settings.chatScale);
				}
				else
				{
					spark.engine.setPaletteColor(1);
					spark.engine.drawText(input, 4, spark.displayHeight - spark.engine.getLineHeight() - 6, spark.settings.chatScale);
				}
			}
			else
			//E Hint, way to talk.
			if (spark.input.typingMode)
			{
				spark.engine.setPaletteColor(1);
				spark.engine.drawText("> ", 4, spark.displayHeight - spark.engine.getLineHeight() - 6, spark.settings.chatScale);
			}

			if (spark.gameHalted)
			{
				// Font 4 is used only for the countdown; font 1 is restored at the end of the
				// block.
				spark.engine.setFont(4);
				if (spark.resumeTime > 0 )
				{
					// Integer division truncates toward zero, then 1 is added: 2500 ms left shows
					// 3, -500 ms shows 1, -1500 ms shows 0, and only at -2000 ms or beyond does
					// Timer go negative and clear resumeTime.
					int Timer = (int) ((spark.resumeTime - spark.startTime) / 1000) + 1;
					//Clear the resume time once it has passed
					if (Timer < 0 )	spark.resumeTime = 0;
					// Drops the plural s only when Timer is exactly 1.
					String timeString = "Game is resuming in " + Timer + " second" + (Timer==1 ? "" : "s") + "!";
					// Centers the text horizontally by subtracting half its measured width.
					int timeX = (int)spark.displayWidth / 2 - spark.engine.textWidth(timeString) / 2;
					int timeY = (int)spark.displayHeight/2 - 40;
					spark.engine.setPaletteColor(4);
					spark.engine.drawText(timeString, timeX, timeY,	spark.settings.chatScale);

				}
				spark.engine.setFont(1);
			}

			//E Show Holding Pen and Game Lock Info
			
			String  str = "";
			// Only one banner is shown: lock beats halt, and halt beats the holding-pen notice.
			if (spark.gameLocked)
			{
				 str = "The game has been locked by an admin!";
			}
			else if (spark.gameHalted)
			{
			
				str = "The game has been paused by an admin!";
				//Extend running timers by the time spent paused
				if ((spark.gameState.holdEndTime > spark.startTime))spark.gameState.holdEndTime += (spark.startTime - lastUpdate);
				// The same shift is applied to this player's own nextCheckTime, indexed by
				// playerId.
				if ((spark.inputState.players[spark.gameState.playerId].nextCheckTime > spark.startTime))spark.inputState.players[spark.gameState.playerId].nextCheckTime += (spark.startTime - lastUpdate);
					
			}
			else if (spark.gameState.holdingPen && spark.gameState.team >= 0)
			{
				
				if (spark.gameState.respawnAllowed == false)
				{
					str = "You cannot respawn due to game settings!";
				}
				else 
				{
					// Whole seconds left, truncated: 4999 ms gives 4, and anything from -999 to -1
					// ms still gives 0, so the countdown shows 0 for up to a second.
					int HPTimerLeft = (int)((spark.gameState.holdEndTime - spark.startTime) / 1000);
				
					if (HPTimerLeft >= 0) str = "Holding Time Left:  " + HPTimerLeft;
						else str = "Move to Exit the Holding Pen!";
						
						if ((spark.gameState.team == -1) && (HPTimerLeft <= 0)) spark.gameState.holdingPen = false;
				}
		
			}
	
			
			// An empty str means no banner this frame.
			if (str.equals("") == false)
			{
				// The backing box extends 15 px past the text on each side and is 26 px tall,
				// sitting 5 px above the text's baseline y.
				int textLeft =  spark.displayWidth/2 - spark.engine.textWidth(str)/2;
				spark.engine.setColorRgba(13, 13, 13, 84);
				spark.engine.fillRect(textLeft - 15, (int)spark.displayHeight/2 - 75, spark.engine.textWidth(str) + 30, 26.0f);		
				spark.engine.setPaletteColor(1);
				spark.engine.drawText(str, textLeft, (int)spark.displayHeight/2 - 70, spark.settings.chatScale);
			}
			
			
			// Draw particle count
			if (spark.settings.testEmitter && spark.settings.showParticleCount)
			{
				// Polling the particle system only every 100 ms keeps the per-frame cost low;
				// between refreshes the cached value is drawn.
				if (spark.startTime > nextParticleCountTime)
				{
					nextParticleCountTime = spark.startTime+100;

					particleCount = spark.particles.getParticleCount();
				}

				spark.engine.setPaletteColor(1);
				// Anchored 240 px in from the right edge of the display.
				spark.engine.drawText("Particle count: " + particleCount, spark.displayWidth - 240, 4, spark.settings.chatScale);
			}

		// Must stay the last step so the next frame's delta covers exactly one frame.
		lastUpdate = spark.startTime;

	}

	/**
	 * A sender counts as ignored if the lowercased name is listed, or if the player's current team
	 * is listed; any exception from the team lookup is caught and treated as not ignored.
	 */
	private boolean isIgnored(final String player)
	{
		if (ignoredPlayers.contains(player.toLowerCase())) return true;
	
		try
		{
			// The team check needs the player to be found in the current player list; the
			// name-only check above does not.
			final int playeridx = spark.inputState.findPlayerIndex(player.toLowerCase());
			final int playerTeam = spark.inputState.getTeam(playeridx);
			if(!ignoredTeams.contains(playerTeam)) return false;
			
			return true;
		}
		catch (final Exception e) { }
		
		return false;
	}

	/**
	 * Stores the name lowercased but echoes it in the case the user typed, so "Bob" and "bob" are
	 * one entry.
	 */
	private void ignorePlayer(final String player)
	{
		// Check if you've already ignored the user.
		if (ignoredPlayers.contains(player.toLowerCase()))
		{
			addMessage("" + player + " is already ignored!", 1);
		}
		else
		{
			ignoredPlayers.add(player.toLowerCase());
			addMessage(player + " is now ignored!", 1);
		}
	}

	/**
	 * Works on names whether or not the player is online, unlike /ignore, which checks presence
	 * before calling ignorePlayer.
	 */
	private void unignorePlayer(final String player)
	{
		// Unignore a player that is currently ignored, giving a message if they
		// weren't already.
		if (ignoredPlayers.contains(player.toLowerCase()))
		{
			// remove(Object) matches by String equality, so the lowercased form must be used.
			ignoredPlayers.remove(player.toLowerCase());
			addMessage(player + " is now unignored!", 1);
		}
		else
		{
			addMessage("" + player + " wasn't ignored!", 1);
		}
	}

	private void clearIgnores()
	{
		// Clear both arraylists for ignoredPlayers and ignoredTeams.
		ignoredTeams.clear();
		ignoredPlayers.clear();
	}

	/**
	 * teamName supplies only the display text; the list itself stores the numeric id.
	 */
	private void ignoreTeam(final int team)
	{
		final String teamS = teamName(team);
		
		// Check if you've already ignored the team.
		if (ignoredTeams.contains(team))
		{
			addMessage("" + teamS + " team is already ignored!", 1);
		
		}
		else
		{
			ignoredTeams.add(team);
			addMessage(teamS + " team is ignored!", 1);
		}

	}

	/**
	 * Returns null for any id outside -1..3, which would then appear as the text null in messages.
	 */
	static String teamName(final int team) {
		switch (team){
		case 0: return "Green";
		case 1: return "Red";
		case 2: return "Blue";
		case 3: return "Yellow";
		case -1: return "Spectator";
		default: return null;
		}
	}


	/**
	 * Case-insensitive; spec is accepted as a short form of spectator, and the thrown message is
	 * shown to the user by callers via getMessage.
	 */
	private static int parseTeam(final String t) throws Exception
	{
		if(t.toLowerCase().equals("spectator") || t.toLowerCase().equals("spec")) return -1;
		else if(t.toLowerCase().equals("green")) return 0;
		else if(t.toLowerCase().equals("red")) return 1;
		else if(t.toLowerCase().equals("blue")) return 2;
		else if(t.toLowerCase().equals("yellow")) return 3;
		
		throw new Exception("Incorrect teamname! Valid teamnames are: spectator, green, red, blue, yellow.");
	}
	
	private boolean playerExists(final String name)
	{
		// Check if a player in the game has the same exact name.
		// If not, then the player isn't online so there is nobody to ignore.
		// If the player is in the game, return true.
		final int result;
		// findPlayerIndex signals absence with -1, and the name is lowercased first to match the
		// ignore lists.
		if((result = spark.inputState.findPlayerIndex(name.toLowerCase())) == -1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private void unignoreTeam(final int team)
	{	
	    final String teamS = teamName(team);
		
		// Check if you've already ignored the team.
		if (ignoredTeams.contains(team))
		{
			// new Integer(team) forces remove(Object); remove(int) would delete whatever sits at
			// that index instead.
			ignoredTeams.remove(new Integer(team));
			addMessage(teamS + " team is now unignored!", 1);
		}
		else
		{
			addMessage(teamS + " team wasn't ignored!", 1);
		}
	}

	/** Add a message to the list */
	public final void addMessage(final String msg, final int style)
	{
		
	
		  // Any exception while building or inserting the entry is printed and the message is
		  // dropped.
		  try{
		// Chat lines echoed by submitInput have the forms name > text and name (TO TEAM) > text;
		// split on single spaces, the > lands at index 1 or index 3.
		String[] split = msg.split(" ");
		try{
		// Example: "bob > hi there" splits to [bob, >, hi, there]; split[1] is ">", so the line is
		// dropped if bob is ignored. A team line has "(TO" and "TEAM)" first, putting > at index
		// 3.
		if(split.length > 3 && (split[1].equals(">") || split[3].equals(">")) && isIgnored(split[0])) return;
		// A three-token public line such as "bob > hi" needs its own test because the check above
		// requires more than three tokens.
		if(split.length == 3 && (split[1].equals(">")) && isIgnored(split[0])) return;
		}
		catch (final ArrayIndexOutOfBoundsException e) { addMessage("Internal error occured when printing message.", 1); }
		
		  GameUtils msgo = new GameUtils();
		  msgo.label= msg;
		  msgo.count=style;
		
		
		
		// Expiry is messageDuration seconds ahead; a duration of 10 gives startTime + 10000 ms.
		msgo.timestamp = spark.startTime + (1000 * spark.settings.messageDuration);
		// Insertion and trimming happen together under the instance lock.
		synchronized (this)
		{
			messages.add(0, msgo);
			// Once the list passes 50 entries, the oldest entry at the end is dropped.
			if (messages.size() > 50)
			{
				messages.remove(messages.size() - 1);
			}
		}
		  }
		  catch (Exception e) { e.printStackTrace(); }
		}

	/** Add a dual message to the list */
	public final void addDualMessage(final String name,   final String b, final int idx ,final int dwStyle)
	{
		// Failures here go to spark.handleCrash instead of being printed.
		try
		{
		GameUtils msgo = new GameUtils();	
		// With sequence 2, render draws text in palette index, then name in palette width.
		msgo.sequence = 2;
		msgo.text = name;
	
		// size is the x offset of the second segment in render; when name is null it is left as it
		// was.
		if (name != null) msgo.size = spark.engine.textWidth(name);
		msgo.name = b;
		msgo.index = idx;
		msgo.width = dwStyle;
		msgo.timestamp = spark.startTime + (1000 * spark.settings.messageDuration);
		messages.add(0, msgo);
		if (messages.size() > 50) {	messages.remove(messages.size() - 1); }
		}
			  catch (Exception e)
			  	{ spark.handleCrash(e); }
		}

	/** Add a triple message to the list */
	public final void addTripleMessage(final String name,   final String b, final String c, final int idx ,final int dwStyle,final int rnkStyle)
	{
		// Failures here go to spark.handleCrash instead of being printed.
		try
		{
		GameUtils msgo = new GameUtils();
		
		msgo.sequence = 3;
		msgo.text = name;
		
		if (name != null) msgo.size = spark.engine.textWidth(name);
		msgo.name = b;
		// height is the width of the second segment and offsets the third one in render.
		if (b != null) msgo.height = spark.engine.textWidth(b);
		msgo.tag = c;
		msgo.index = idx;
		msgo.width = dwStyle;
		// rank is the palette index of the third segment.
		msgo.rank = rnkStyle;
		msgo.timestamp = spark.startTime + (1000 * spark.settings.messageDuration);
		messages.add(0, msgo);
		if (messages.size() > 50) {	messages.remove(messages.size() - 1); }
		}
			  catch (Exception e)
			  	{ spark.handleCrash(e); }
		}

	/** Add a quad message to the list */
	public final void addQuadMessage(final String name,   final String b, final String c, final String d, final int idx ,final int dwStyle,final int rnkStyle,final int scrStyle )
	{
		// Failures here go to spark.handleCrash instead of being printed.
		try
		{
		GameUtils msgo = new GameUtils();
		
		msgo.sequence = 4;
		msgo.text = name;
		if (name != null) msgo.size = spark.engine.textWidth(name);
		msgo.name = b;
		msgo.height = spark.engine.textWidth(b);
		msgo.tag = c;
		// level is the width of the third segment and offsets the fourth, which is drawn in
		// palette score.
		if (c != null) msgo.level = spark.engine.textWidth(c);
		msgo.title =d;
		msgo.index = idx;
		msgo.width = dwStyle;
		msgo.rank = rnkStyle;
		msgo.score = scrStyle;
		msgo.timestamp = spark.startTime + (1000 * spark.settings.messageDuration);
		messages.add(0, msgo);
		if (messages.size() > 50) {	messages.remove(messages.size() - 1); }
		}
			  catch (Exception e)
			  	{ spark.handleCrash(e); }
		}

	/** Append input to the current text */
	public final void appendInput(final String Text)
	{
		//E Limit length of text
		if (spark.engine.textWidth(input) < 525) input += Text;

	}
	
	/** Clear the current text */
	public final void clearInput()
	{
		input = "";
		// With autoCloseChat set, clearing also leaves typing mode.
		if (spark.settings.autoCloseChat && spark.input.typingMode) spark.input.typingMode = false;
	}

	/** See if the given string is at the start of the current input */
	public final boolean inputMatchesPrefix(final String Text)
	{
		final int startPos = 0;
		// An empty input always fails, even for an empty prefix; otherwise this behaves like
		// startsWith. Example: input "/pm bob hi" against "/pm" compares substring(0, 3), which is
		// equal.
		if (input.length() > 0 && input.length() >= Text.length())
		{
			final String PrefixTest = input.substring(startPos, Text.length());
			if (PrefixTest.compareTo(Text) == 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
			
	
	}

	
	/** Set the input to these contents */
	public final void setInput(final String Text)
	{
		this.input = Text;
	}
	
	/** See if the input is "blank" (zero or spaces) */
	public final boolean isInputBlank()
	{
		// trim strips leading and trailing characters up to space, so input of only spaces counts
		// as blank.
		if (input.trim().compareTo("") == 0)
		{
			return true;
		}
	return false;
	}
	
	/** Delete the previous character, closing typing mode if the input is already empty */
	public final void deleteLastChar()
	{
		// A delete on already empty input acts as a close request when autoCloseChat is set.
		if (input.length() <= 0 )
		{
			input = "";
			if (spark.settings.autoCloseChat && spark.input.typingMode) spark.input.typingMode = false;
		}
		else input = input.substring(0,input.length() - 1);
	}
		
	/** Process the current contents of the input, whether it be a command or
	 validation of the validity of player input. */
	public final void submitInput()
	{
		if (input.length() > 0 )
		{
			// Check for commands
			if (input.charAt(0) == '/' || input.charAt(0) == '\\') 
			{
				// Input starting with a slash or backslash is a command; a backslash token matches
				// no case label and so reaches handleCommand's default branch.
				try
				{
					handleCommand();
				}
				//E Error with a command
				catch (final Exception e)
				{
					// Any exception escaping a command, such as a failed integer parse, is only
					// logged; the clear at the end of this method still runs.
					System.err.println ("Bad command - " + input);
				}
			}
			else
			{ //E Filter the message

				// While a replay plays, plain chat is neither echoed nor sent. The input is
				// kept, because this return skips the clear at line 602.
				if (spark.replayPlaying)
				{
						return;
				}
					
				// Filtering works on a copy that is written back to input afterwards.
				String in = input;
	
				// Replacement lines; each filtered match is swapped for one of them, picked at
				// random.
				final String[] stuff = {
				"Fact: Thornbyte is the best player on Spark!",
				"I'm surrounded by your embrace--Baby I can see your halow--You know you're my saving grace",
				"I'd rather be on a losing football team than a winning soccer team",
				"Shocking Facts about Spark: Quillmark was once considered a top player",
				"...i'm ticklish btw...",
				"This beat is sick!",
				"I want to rub chicken on your bodice.  Is this odd?  Y/N?",
				 "Call me Al.",
				  "ra ra ra ah ah ah, roma ro ma ma, gaga ooh la la",
				  "perhaps we could relocate to a more relaxed setting",
				  "Brambleton is mediocre looking, at best."
				  
				};
				// nextInt(11) below must match the array's eleven entries.
				final Random r =  new Random();
	
				in = in.replaceAll("(?i)\\b(_)*(n+?((gg.*\\b)|((i|1|!|l)+(g+(\\b|(s|(e|3)r\\w|g[0-9a-zA-Z]*|g?a[0-9a-zA-Z]*|g?uh[0-9a-zA-Z]*|g?+(l|1)(3|e)t[0-9a-zA-Z]*|e)\\b)|(q|g)(q|g)+)[0-9a-zA-Z]*)))",stuff[r.nextInt(11)]);
				
				in = in.replaceAll("(?i)(f[A|a|4]gg?[o|0]t)",stuff[r.nextInt(11)]);
						in = in.replaceAll("(?i)(f[A|a|4]gg?$)",stuff[r.nextInt(11)]);
	
	
					input = in;
					
				if (input.equals("")) return; // last safety-catch :)
				String dualPlayerMessageCommand;
				// A leading semicolon followed by text selects team chat; a bare semicolon is sent
				// as public chat.
				if((input.charAt(0) == ';') && input.length() > 1)
				{
					// Team chat is refused for spectators who requested to quit, for globally
					// muted players and while paused; input is cleared so the text is not resent.
					if ((spark.gameState.team < 0  && spark.quitRequested) || spark.gameState.mutedGlobal || spark.paused == true)
					{ 
						addMessage("You are not allowed to talk right now!", 1);
						input = "";
						return;
					}
					// The semicolon is stripped before echoing and sending.
					input = input.substring(1);
					// The local echo uses the name (TO TEAM) > text form that addMessage's ignore
					// check parses, colored by the sender's team.
					addMessage(spark.gameState.playerName + " (TO TEAM) > " + input,teamColorIndex(spark.gameState.team));
					dualPlayerMessageCommand = "teamchat ";
				}
				else
				{
					// Public chat has stricter gates than team chat: public mutes, game over, and
					// spectators with the HUD showing are also refused.
					if ((spark.gameState.team < 0 && (spark.quitRequested || spark.hudVisible)) || spark.gameState.mutedGlobal || spark.gameState.mutedPublic || spark.paused || spark.gameOver == true)
					{
						addMessage("You are not allowed to talk right now!", 1);
						input = "";
						return;
					}
					addMessage(spark.gameState.playerName + " > " + input, teamColorIndex(spark.gameState.team));
					dualPlayerMessageCommand = "broadcast "; //E To public chat
				}
	
			final NetClient connection = spark.connection;
	
			// Sent as one server command: "teamchat text" or "broadcast text".
			spark.connection.sendCommand(dualPlayerMessageCommand + input);	
			}
		
				// Clears input after both commands and chat, including command branches that
				// return without clearing.
				input = "";
		
		}
		
	
	}
			/**
			 * Maps a team id to a palette color: -1 and 4 use 1, teams 0..3 use 3..6, and any other
			 * id uses 2.
			 */
			public static int teamColorIndex(final int teamId) {
				switch (teamId) {
				case -1: return 1; //spectator
				case  0: return 3; //green
				case  1: return 4; //red
				case  2: return 5; //blue
				case  3: return 6; //yellow
				case  4: return 1;
				default: return 2;
				}
			}

	
	
	/**
	 * Take the current contents of the input and parse it as a command.
	 */
	private void handleCommand()
	{
		
		 // Create a tokenizer to separate the parts
		final StringTokenizer st = new StringTokenizer(input);
		// The first whitespace-delimited token picks the branch; submitInput only calls this for
		// non-empty input, so at least one token exists.
		final String cmd = st.nextToken();

		// The String switch is case-sensitive, so /Help falls through to the default branch and is
		// sent to the server as typed.
		switch(cmd)
		{
		case "/?":
		case "/help":
				addMessage("Available commands:", 1);
				addMessage("Game: /spectate, /clear, /mapinfo, /mapflip", 1);
				addMessage("Social: /find, /pm, /w, /r, /cm, /cc (or \\ for clan chat)", 1);
				addMessage("Ignore: /ignore, /ignoreteam, /unignore, /unignoreteam, /unignoreall", 1);
				addMessage("Toggles: /toggle patchfix, pm, interface, farplane, antialiasing", 1);
				input = "";
				return;
		// An unrecognized option is forwarded to the server as the full input line.
		case "/toggle":
			if(st.hasMoreTokens())
			{
				// There is another token; this should be the command part.
				final String toggle = st.nextToken();
				switch (toggle)
				{
				case "patchfix":
					// patchfix and interfaceOn are always left equal after this toggle.
					if (spark.settings.patchfix)
					{
						spark.settings.patchfix= false;
						spark.settings.interfaceOn= false;
					}
					else
					{
						spark.settings.patchfix = true;
						spark.settings.interfaceOn = true;
					}	
					break; 
				case "pm":
					spark.settings.privateMessages = !spark.settings.privateMessages;
					if (spark.settings.privateMessages) addMessage("Private messages unblocked.", 1);
					else addMessage("Private messages blocked.", 1);
					break;
				case "testemitter":
					spark.settings.testEmitter = !spark.settings.testEmitter;
					// Emitters are cleared whenever showParticleCount is set, regardless of the
					// new testEmitter value.
					if (spark.settings.showParticleCount) spark.particles.removeAllEmitters();
					break;
				case "interface":
					spark.settings. interfaceOn = ! spark.settings.interfaceOn;
					break;
				case "farplane":
					spark.settings.solidBackground = !spark.settings.solidBackground;
					break;
				case "antialiasing":
					spark.settings.antialiasing = !spark.settings.antialiasing;
					break;
				case "radarguidebox":
					spark.settings.radarGuideBox = !spark.settings.radarGuideBox;
					break;
				case "pagebackground":
					spark.settings.transparentPanels = !spark.settings.transparentPanels;
					break;
				case "hidetabs":
					spark.settings.autoHideTabs = !spark.settings.autoHideTabs;
					break;
				case "turretsonradar":
					spark.settings.turretsOnRadar = !spark.settings.turretsOnRadar;
					break;

				default:
					spark.connection.sendCommand(input);

				}
				input = "";
				return;
			}
			// Reached only when /toggle has no option.
			addMessage("Toggle options: interface, farplane, antialiasing, radarguidebox, pagebackground, hidetabs, turretsonradar, patchfix",1);
			input = "";
			return;
		case "/alert":
		{
			// Tokens are rejoined with single spaces, so runs of whitespace in the alert collapse.
			if(st.hasMoreTokens())
			{
				// Get the string args
				String toalert = "";
				while(st.hasMoreTokens()) toalert = toalert + st.nextToken() + " ";

				// Trim off the last space
				toalert = toalert.trim();

				// Send the alert
				spark.connection.sendCommand("alert " + toalert);
				input = "";
				return;
			}
			addMessage("Usage: /alert (message)", 1);
			return;
		}
		case "/p":
		case "/pause":
		{
			final NetClient connection = spark.connection;
			// Chooses pause or unpause from the local paused flag without changing it; the flag is
			// left for the server round trip to update.
			if (spark.paused)
			{
				spark.connection.sendCommand("unpause");
			}
			else
			{
				spark.connection.sendCommand("pause");
			}

	
			input = "";
			return;
			}
		case "/pm":
		case "/w":
		case "/tell":
			// Needs a name and at least one message word; otherwise the usage line names whichever
			// alias was typed.
			if (st.hasMoreTokens()) {
				// Get the player's name
				String to = st.nextToken();
				
				if (st.hasMoreTokens()) {
					// Message!
					String toSend = "";
					while(st.hasMoreTokens()) {
						toSend = toSend + st.nextToken() + " ";
					}
					
					toSend = toSend.trim();
					
							// Send the actual pm
							spark.connection.sendCommand("privatemessage "+to+" "+toSend);
					
					input = "";
					return;
				}
			}
			
			addMessage("Usage: "+cmd+" (name) (message)", 1);
			return;
		case "/cm":
		case "/cc":
			// cmd is always /cm or /cc here, so the test reduces to input shorter than 4
			// characters: "/cc" prompts for a message, "/cc hi" does not.
			if(input.length() < 2 || ((cmd.equals("/cm") || cmd.equals("/cc"))&&input.length() < 4)) addMessage("Clan Chat:  Please specify a message to send.", 1);
			input = "";
			return;
		case "/ignoreteam":
			// The outer catch handles a missing team word from nextToken; the inner one shows
			// parseTeam's list of valid names.
			try {
				String teamS = st.nextToken();
				
				try{
					int team = parseTeam(teamS);
					ignoreTeam(team);
				}
				catch (Exception e){
					addMessage(e.getMessage(), 1);
				}
			}
			
			catch (Exception e)
			{
				addMessage("Error: Please enter the name of the team you wish to ignore.", 1); 
			}
			input = "";
			return;
		case "/unignoreteam":
			try {
				String teamS = st.nextToken();
				
				try {
					int team = parseTeam(teamS);
					unignoreTeam(team);
				}
				catch (Exception e) {
					addMessage(e.getMessage(), 1);
				}
			}
			
		
			catch (Exception e)
			{
				addMessage("Error: Please enter the name of the team you wish to unignore.", 1); 
			}
			input = "";
			return;
		// Unlike /unignore, a player must be online to be ignored, checked through playerExists.
		case "/ignore":
			try {
				final String player = st.nextToken();

				try
				{
					if (playerExists(player))
					{
						ignorePlayer(player);
					}
					else
					{
						addMessage("Player "+player+" not found!", 1);
					}

				}
				catch (Exception e)
				{

				}
				finally
				{
					input = "";
				}

			}
			

			catch(Exception e)
			{
				addMessage("Error: Please enter the name of the player you wish to ignore.", 1); 
			}
			input = "";
			return;

		case "/unignore":
			try
			{
				unignorePlayer(st.nextToken());
			}
			
		
			catch(Exception e)
			{
				addMessage("Error: Please enter the name of the player you wish to unignore.", 1); 
			}
			input = "";
			return;
		case "/unignoreall":
			clearIgnores();
			addMessage("Everyone is unignored!", 1);
			input = "";
			return;
		case "/replayspeed":
		case "/rs":
			// player and team are declared in the switch block's scope, so later cases such as
			// /move and /score reuse team.
			String player = "";
			int team;
			try {
				float rspeed;
				player = st.nextToken();
				
				try{
					rspeed = Float.parseFloat(player);
					// setSpeed returns false for a speed it rejects, and the user is shown the
					// accepted range 1 to maxSpeed.
					if(!spark.replayPlayer.setSpeed(rspeed)) {
						
						addMessage("Please enter a number between 1-"+ReplayPlayer.maxSpeed, 1);
						input = "";
						return;
					}
					else {
						
						addMessage("Replay-speed set to: "+rspeed+".", 1);
					}
					
				}
				catch (Exception e){
					// A non-numeric speed lands here; a missing speed lands in the outer catch.
					addMessage("Invalid syntax. Please enter a number.", 1);
				}
			}
			
			catch (Exception e)
			{
				addMessage("Replayspeed: Please specify a speed.", 1); 
			}
			input = "";
			return;
		case "/stoprecording":
			spark.recording = false;
			addMessage("Stopped recording.", 1);
			input = "";
			return;
		// An unknown or missing subcommand, or a bad maxspeed number, ends in the catch below,
		// which lists the subcommands.
		case "/replay":
		case "/re":
			try {
				final String command = st.nextToken();
				if(command.equals("maxspeed")) {
					if(st.hasMoreTokens()) {
						final float newMaxSpeed = Float.parseFloat(st.nextToken());
						// A max speed below 1 is ignored without a message.
						if(newMaxSpeed >= 1) {
							spark.replayPlayer.setMaxSpeed(newMaxSpeed);
							addMessage("Max replay speed changed to "+newMaxSpeed+".",1);
						}
					}
					return;
				}
				else if(command.equals("pause") || command.equals("p")) {
					spark.replayPaused = true;
					addMessage("Paused.", 1);
					input = "";
					return;
				}
				else if(command.equals("unpause") || command.equals("up")) {
					spark.replayPaused = false;
					addMessage("Unpaused.", 1);
					input = "";
					return;
				}
				else if(command.equals("length")) {
					final long length = spark.replayPlayer.getTotalDuration();
					if(length > 0) {
						String str = "This replay is " +ReplayPlayer.formatTime(length);
						addMessage(str+" long.", 1);
					} 
					return;
				}
				else if(command.equals("at")) {
					final long current = spark.replayPlayer.getElapsed();
					String str = "Replay currently at " +ReplayPlayer.formatTime(current);
					addMessage(str+".", 1);
					return;
				}
				else if(command.equals("goto")) {
					String time = "";
					// The remaining tokens are joined with trailing spaces and parsed by seek; a
					// NumberFormatException from it shows the syntax help.
					while(st.hasMoreTokens()) { time += st.nextToken();time+=" ";}
					
					
					try {
					spark.replayPlayer.seek(time);
					} 
					catch (NumberFormatException e){
						addMessage("Invalid syntax. Correct format is '/replay goto <h> <m> <s>, with h and m being optional.", 1);
						addMessage("Example: '/replay goto 35 22' would take you to 35 minutes and 22 seconds in the replay.", 1);
					}
					return;
				}
				// Thrown on purpose so an unknown subcommand shares the help listing in the catch.
				throw new NoSuchElementException();
	
			}
			
			
			catch(Exception e) {
				addMessage("Valid commands in /replay are:",1);
				addMessage("pause ",1);
				addMessage("unpause ",1);
				addMessage("length - Returns length of this replay.",1);
				addMessage("at - Returns current time-position in replay.",1);
				addMessage("goto - Syntax: /replay goto <h> <m> <s>, h and m being optional. Takes you to specified point in the replay.",1);
				addMessage("maxspeed <speed> -- Change max replay speed",1);
				return;
			}

		case "/find":
			try {
				final Spark spark = this.spark;
			}
			catch(final Exception e) { addMessage("Find:  Please specify a player to find.", 1); }
			input = "";
			return;
		case "/c":
		case "/clear":
			// clearMessages also empties input and resets the connection's message count.
			clearMessages();
			return;
		case "/UDPPingxxx": // hidden commands (no help entry)
			addMessage("UDP Ping:  "+spark.connection.udpPing,1);
			input = "";
			return;
		// Sets the connection's UDP fields locally before asking the server to disable UDP.
		case "/disableUDPxxx":
		{
			addMessage("Disabling UDP", 1);
			spark.connection.udpMode = 0;
			spark.connection.udpRate = 100.0f;
			spark.connection.messageCount =10000000;
			final NetClient connection = spark.connection;
			spark.connection.sendCommand("disableudp");
			input = "";
			return;
		}
		case "/mapflip":
			String flipDirection = "";
			// Only the last token counts, so "/mapflip y x" flips x.
			while (st.hasMoreTokens())
			{
				flipDirection= st.nextToken().toLowerCase();
			}
			if(flipDirection.equals("x"))
			{
				// Negating the current factor means repeating a flip undoes it; clear sets both
				// axes back to 1.
				spark.engine.setFlipX(-spark.engine.getFlipX());
			}
			else if(flipDirection.equals("y"))
			{
				spark.engine.setFlipY(-spark.engine.getFlipY());
			}
			
			else if(flipDirection.equals("xy"))
			{
				spark.engine.setFlipX(-spark.engine.getFlipX());
				spark.engine.setFlipY(-spark.engine.getFlipY());
			}
			else if(flipDirection.equals("clear"))
			{
				spark.engine.setFlipX(1);
				spark.engine.setFlipY(1);
			}

			else addMessage("/mapflip x for flipping horizontally, y for vertically, xy for diagonally, or clear to reset",1);
			// break instead of return; input is cleared by submitInput afterwards.
			break;
		case "/specall":
				try
				{
					spark.connection.sendCommand("specall");
				}
				
				catch (Exception e)
				{
					addMessage(e.getMessage(), 1);
				}			
				input = "";
				return;
		case "/spectate":
		case "/spec":
			// Team changes are rate limited: a successful switch locks further changes for 7000
			// ms.
			if (spark.startTime > spark.gameState.teamLockUntil)
			{
				if (spark.gameState.team >= 0)
				{
					// Local team and target are reset before the server is told, so the HUD
					// switches to spectator at once.
					spark.gameState.teamLockUntil = spark.startTime + 7000;				
					spark.gameState.targetIndex = -1;
					spark.gameState.team = -1;
					//E Change the actual team.
					final NetClient connection = spark.connection;
					spark.connection.sendCommand("changeteam -1");
				}
				else addMessage("You are already spectating!",1);
			}
			else spark.chat.addMessage("It is too soon to change teams again!",1);
			input = "";
			return;
		case "/mapinfo":
			// Palette 15 for the map name and 16 for the description lines below.
			spark.chat.addMessage("Map: " + spark.currentLevel.mapdata.mapName,15);
			// A fixed marker string is removed from the description before splitting it into
			// words.
			final String[] words= spark.currentLevel.mapdata.description.replace("sedit v2","").trim().split(" ");
            String line = "";
            int numOfChars = 0;
            for (String w: words){
            	line = line.concat(w+" ");
            	numOfChars+=w.length()+1;
            	// The running count includes one space per word, and a line is flushed only after
            	// passing 100, so lines can run slightly over 100 characters.
            	if(numOfChars>100)
            	{
            		spark.chat.addMessage(line,16);
            		numOfChars=0;
            		line="";
            	}
            }
            // The last partial line is always printed, even when it is empty because the final
            // word triggered a flush.
            spark.chat.addMessage(line,16);
			input = "";
			return;
			// MOD COMMANDS
			
			
		case "/coinflip":
		case "/coin":
		case "/flip":	
			try
			{
				spark.connection.sendCommand("coinflip");
			}
			
			catch (Exception e)
			{
				addMessage(e.getMessage() , 1);
			}			
			input = "";
			return;
			
		case "/debug":
			if(st.hasMoreTokens()) 
			{
				String option = st.nextToken();
				if(option.equalsIgnoreCase("tile")) {
					addMessage(spark.gameState.tileX + ", "+spark.gameState.tileY+": "+spark.gameState.tileValue, 1); 
				}
				if(option.equalsIgnoreCase("switchwin")) {
					addMessage(spark.currentLevel.switchWin+"",1);
				}
			}
			input = "";
			return;
		case "/kick":	
			if(st.hasMoreTokens()) 
			{
				final String target = st.nextToken();
				final PlayerManager mwr = spark.inputState;				
				final int desiredIndex = spark.gameState.playerId;
				final int currentIndex;
				
				// findPlayerByPrefix returns a negative index when no player matches the typed
				// prefix.
				if((currentIndex=mwr.findPlayerByPrefix(target))>=0) {
					if(st.hasMoreTokens()) //make sure second word (reason) isn't blank
					{
						// The reason is everything after "/kick target " and assumes single
						// spaces; example: "/kick bo spam bots" gives offset 5 + 2 + 2 = 9, which
						// yields "spam bots".
						final String reason = input.substring(cmd.length() + target.length() + 2);
						final String playername = spark.inputState.getName(currentIndex);
						spark.connection.sendCommand("kickplayer " + currentIndex + " " + playername + " " + reason);
					}
					else addMessage("Kick:  You must give a reason!", 1);
				}
				else addMessage("Kick:  Player not found!", 1);
			}
			else addMessage("Kick:  You must enter a player.", 1);
			input = "";
			return;
		// With no argument the server toggles; "green" needs a third word on or off, and "green"
		// alone sends nothing and prints nothing.
		case "/lms":
			if(st.hasMoreTokens())
			{
				final String option = st.nextToken();
				if(option.equalsIgnoreCase("green"))
				{
					if(st.hasMoreTokens()) {
						final String onOff = st.nextToken();
						if(onOff.equalsIgnoreCase("on")) {
							try {
								spark.connection.sendCommand("lms green on");
							}
							catch (Exception e) { }
						}
						else if(onOff.equalsIgnoreCase("off")) {
							try {
								spark.connection.sendCommand("lms green off");
							}
							catch (Exception e) { }
						}
						else addMessage("Error:  Must be either on or off", 1);
					}
				}
				else if(option.equalsIgnoreCase("on"))
				{
					try {
						spark.connection.sendCommand("lms on");
					}
					catch (Exception e) { }
				}
				else if(option.equalsIgnoreCase("off"))
				{
					try {
						spark.connection.sendCommand("lms off");
					}
						
					catch (Exception e) { }
				}
				else addMessage("Error:  Must be either on or off", 1);
			}
			else
			{
				try {
					spark.connection.sendCommand("lms toggle");
				}
				catch (Exception e) { }
			}
			input = "";
			return;
		case "/lock":
			try {
				spark.connection.sendCommand("lockgame");
			}
			
			catch (Exception e) { }
			input = "";
			return;
		case "/move":
			if(st.hasMoreTokens())
			{
				final String toMove = st.nextToken();
				if(st.hasMoreTokens())
				{
					String team1 = st.nextToken();
					try
					{
						// The team word is turned into its numeric id; the player name is sent
						// without a local presence check.
						team = parseTeam(team1);
					
						spark.connection.sendCommand("moveplayer " + toMove + " " + team);
					}
					
					catch (Exception e)
					{
						addMessage(e.getMessage(), 1);
					}			
				}
				else addMessage("Error:  Please specify a team (red,green,blue,yellow,spec)", 1);
			}
			else addMessage("Error:  Please specify a player to move.", 1);
			input = "";
			return;
		case "/mute":
			if(st.hasMoreTokens()) {
				final String name = st.nextToken();
				// clearall and list are passed straight through without a mute type.
				if(name.equals("clearall") || name.equals("list")) {
					spark.connection.sendCommand("muteplayer "+name);
					return;
				}
				if(st.hasMoreTokens()) {
					final String muteType = st.nextToken();
					if(muteType.equals("public") || muteType.equals("global")) {
							spark.connection.sendCommand("muteplayer " + name + " " + muteType);
						return;
					}
					else {
						addMessage("Error:  Mute type must be public or global.", 1);
					}
				}
				else if(name.equals("all") || name.equals("spec")) {
					// all and spec with no mute type default to a global mute.
					spark.connection.sendCommand("muteplayer " + name + " global");
				}
				else if(spark.inputState.findPlayerIndex(name) == -1) {
					addMessage("Error:  Player " + name + " not in game!", 1);
				}
				else {
					spark.connection.sendCommand("muteplayer " + name + " global");
				}
				return;
			}
			addMessage("Error:  You must enter either all, spec, or player name", 1);
			return;
		case "/pass":
			if(st.hasMoreTokens())
			{
				final String newPass = st.nextToken();
				final NetClient connection = spark.connection;
				spark.connection.sendCommand("changepass " + newPass);
				input = "";
			}
			else addMessage("Error:  You must enter a new password.", 1);
			return;
		case "/rating":
			// Forwards the remaining tokens to the server joined by single spaces; /deaths, /teams
			// and /timer below use the same pattern.
			String rating = "rating";
			while (st.hasMoreTokens())
			{
				final String sComp = st.nextToken();
				rating = rating.concat(" " + sComp);
			}
			
			try
			{
				
				spark.connection.sendCommand(rating);
			}
	
			catch(Exception e)
			{
				e.printStackTrace();
			}
			input = "";
			return;
		case "/deaths":
			String deathsStr = "deaths";
			while (st.hasMoreTokens())
			{
				final String sComp = st.nextToken();
				deathsStr = deathsStr.concat(" " + sComp);
			}
			
			try
			{

				spark.connection.sendCommand(deathsStr);
			}
	
			catch(Exception e)
			{
				e.printStackTrace();
			}

			input = "";
			return;
		case "/respawns":
			int respawns;
			if(st.hasMoreTokens()) {
				// A non-numeric count throws out to submitInput's catch; negative counts are
				// raised to 0.
				respawns = Integer.parseInt(st.nextToken());
				if(respawns < 0) respawns = 0;
			
				try
				{
					spark.connection.sendCommand("respawns "+respawns);
				}
				
				catch(Exception e)
				{
					addMessage(e.getMessage(),1);
				}				
			}
			else addMessage("Usage: /mod respawns (0-9999)",1);
			input = "";
			return;
		case "/restart":
			spark.connection.sendCommand("restartgame");
			input = "";
			return;
		case "/score":
			if(st.hasMoreTokens()) {
				team = -1;
				try {
					team = parseTeam(st.nextToken());
				}
				catch(Exception e){
					addMessage(e.getMessage(), 1);
				}
				// Only teams 0..3 accept a score, so spectator and a failed parse both reach the
				// error; a non-numeric score throws out to submitInput.
				if(st.hasMoreTokens() && team >= 0 && team < 4) {
					final int newTeamScore = Integer.parseInt(st.nextToken());
					try {
						spark.connection.sendCommand("changescore "+team+" "+newTeamScore);
					}
					catch(Exception e){
						addMessage(e.getMessage(), 1);
					}
				}
				else addMessage("Error:  Please specify a team and score.", 1);
			}
			else addMessage("Error:  Please specify a team and score.", 1);
			input = "";
			return;
		case "/shutdown":
			spark.connection.sendCommand("shutdown");
			input = "";
			return;

		case "/swapteams":
			
			try
			{
				spark.connection.sendCommand("swapteams");
			}
			
			catch (Exception e)
			{
				addMessage(e.getMessage(), 1);
			}			
			input = "";
			return;
	
		
		case "/switching":
			if(st.hasMoreTokens()) {
				final String command = st.nextToken();
				// enable/on and disable/off are matched case-insensitively.
				if(command.compareToIgnoreCase("enable")==0 ||
						command.compareToIgnoreCase("on")==0) {
					try {
						spark.connection.sendCommand("switchingenabled");
					}
					catch(Exception e){
						addMessage(e.getMessage(),1);
					}
				}
				else if(command.compareToIgnoreCase("disable")==0 ||
						command.compareToIgnoreCase("off")==0) {
					try {
						spark.connection.sendCommand("switchingdisabled");
					}
					catch(Exception e){
						addMessage(e.getMessage(),1);
					}
				}
				else
					addMessage("Usage: /mod switching (on/off)",1);
			}
			else
				addMessage("Usage: /mod switching (on/off)",1);
			input = "";
			return;

		case "/teams":
			String team2 = "setteams";
			while(st.hasMoreTokens()) {
				team2 = team2.concat(" "+ st.nextToken());
			}

			try {
				spark.connection.sendCommand(team2);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			input = "";
			return;

		case "/timeout":
			String time = "";
		
			if (st.hasMoreTokens()) {
				time = (st.nextToken());				
				try
				{
					// Values above 180 are rejected and any non-integer shows the default note;
					// negative numbers pass this check.
					if(Integer.parseInt(time)>180)
					{
						addMessage("Timeout: Highest allowed value is 180 seconds", 1);
						input = "";
						return;
					}
				
				}			
			
				catch(Exception e)
				{
					addMessage("Timeout: Enter a digit (seconds), else it will default to 120 seconds", 1);
					input = "";
					return;
				}				
				
				
			}
			
			
			try
			{
				String set2 = "settimeout"; //Setting Timer
				String broadcastStr = "**TIMEOUT STARTING NOW: "; //Bcast
				String timeOutStr = "Timeout: Timeout set to ";	//main chat

				// Example: "/timeout 90" sends "settimeout 90" and broadcasts that 90 seconds are
				// starting; with no value "settimeout" goes alone while the messages say 120
				// seconds.
				if (!time.equals(""))
				{
					set2 = set2.concat(" " +  time);
					broadcastStr =broadcastStr.concat(time + " SECONDS.**");
					timeOutStr = timeOutStr.concat(time + " seconds.");
					
				}
				else
				{
					broadcastStr =broadcastStr.concat("120 SECONDS.**");
					timeOutStr = timeOutStr.concat("120 seconds.");

				}
				
				spark.connection.sendCommand(set2);
				spark.connection.sendCommand("broadcast " + broadcastStr);
				addMessage(timeOutStr,1);
			}
			
	
			catch(Exception e)
			{
			}
			
			input = "";
			return;
		
		case "/timer":
			String timer = "settimer";
			while (st.hasMoreTokens())
			{
				final String sComp = st.nextToken();
				timer = timer.concat(" " + sComp);
			}
			
			try
			{
			
				spark.connection.sendCommand(timer);
			}
	
			catch(Exception e)
			{
				e.printStackTrace();
			}
			input = "";
			return;
		//Turret switch on/off syntax.
		case "/turrets":
			// on and off are checked case-insensitively and sent in the case typed.
			if(st.hasMoreTokens())	{
				final String onOrOff = st.nextToken();
				if (onOrOff.equalsIgnoreCase("on") || onOrOff.equalsIgnoreCase("off"))	{
					spark.connection.sendCommand("turrets "+onOrOff);
				}
				else addMessage("You must specify \"on\" or \"off\".",1);
			}
			else addMessage("You must specify \"on\" or \"off\".",1);
			input = "";
			return;

		case "/unlock":
			spark.connection.sendCommand("unlockgame");
			input = "";
			return;
		case "/unmute":
			if(st.hasMoreTokens()) {
				final String name = st.nextToken();
				// all and spec skip the presence check that a single player name needs.
				if(!(name.equals("all") || name.equals("spec"))) {
					if(spark.inputState.findPlayerIndex(name) == -1) {
						addMessage("Error:  Player " + name + " not in game!", 1);
						return;
					}
				}
				spark.connection.sendCommand("muteplayer " + name + " clear");
				return;
			}
			addMessage("Error:  You must enter either all, spec, or player name", 1);
			return;
		
	//E Warn Player
		case "/warn":
			try
			{
				final String warnPlayer = st.nextToken();
				try
				{
					final String warnMsg = st.nextToken();
					final Spark spark=this.spark;					
				}
				catch(Exception e)
				{
						addMessage("WARN:  Please specify a message to send.", 1);
				}					
			
			}
			
			catch(Exception e)
			{
					addMessage("WARN:  Please specify a player to private message.", 1);
			}	
			input = "";
			return;
		
	
		default:
			
			
			// Unknown commands go to the server verbatim, leading slash included.
			spark.connection.sendCommand(input);
		
			input = "";
			return;
		
		}
		
		

	}
	
	public final void printStats()
	{
		// Reports the frame rate and the connection's average and last ping as one system line.
		addMessage("FPS: " + spark.fps + "    Avg Ping: " + spark.connection.avgPing + "    Last Ping: " + spark.connection.lastPing, 1);
	}

	public final void clearMessages()
	{
		messages.clear();
		// Clearing the log also resets the connection's message count and drops any typed input.
		spark.connection.messageCount = 0;
		input = "";
	}

}
