package unnamed;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentLinkedQueue;

import spark.Spark;

 /**
  * Plays a recorded file back by feeding its commands into the connection's pending queue,
  * sleeping each stored delay.
  */
 public final class ReplayPlayer extends Thread
 {
   public static float maxSpeed = 50.0F;
   public static boolean speedChanged = false;
   // What the server sends back to the sender too: its copy alone is played, so each plays once.
   private static final List<String> ECHOED = Arrays.asList("turrethit", "drop", "restartgame", "alert", "pause", "lockgame", "unlockgame", "respawns", "settimer");
   private long seekTarget;
   // counts the backward seeks, which reload the events
   private int reloads;
   private boolean wasPaused;
   private final String separator;
   private long elapsed = 0L;
   ConcurrentLinkedQueue events;
   private static ReplayPlayer instance;
   private long totalDuration = 0L;
   private static boolean created = false;
   private final Spark spark;
   private BufferedReader reader;
   private String path;
   private boolean wasVisible;
 
   private ReplayPlayer(Spark spark, String path)
   {
     this.events = new ConcurrentLinkedQueue();
     this.spark = spark;
     // Must match the separator ReplayWriter puts between a command and its timestamp.
     this.separator = "\u00f6\u00f6\u00f6\u00f6\u00f6"; 
     // no replay to watch: a live game
     if (path == null)
       return;
     this.path = (Spark.dataDirectory + "replays/" + path);
     try {
       this.reader = new BufferedReader(new FileReader(this.path));
       System.err.println(new StringBuilder("Opened: ").append(this.path).toString());
     } catch (FileNotFoundException ex) {
       System.err.println(new StringBuilder("Error opening replay file: ").append(this.path).toString());
       ex.printStackTrace();
       // the game goes on live without it
       spark.settings.replayFile = null;
     }
     if (this.reader != null) {
       load(true);
 	}
   }
 
   /**
    * Only the first call builds a player; later calls return null.
    */
   public static ReplayPlayer create(Spark spark, String file) {
     if (!created) {
       created = true;
       instance = new ReplayPlayer(spark, file);
       return instance;
     }
     return null;
   }
 
   // reads the replay file into the event queue, storing the delay since the previous event
   private void load(boolean startThread) {
     boolean first = true;
     long lastTime = 0L;
     long time = 0L;
     try {
       String line;
       while ((line = this.reader.readLine()) != null) {
         if ((line.startsWith("mapname")) || (line.startsWith("mapdescription"))) {
           // The replay's map is loaded at once, as the server's line would load it; a reload
           // for a seek keeps the map that is loaded.
           if (startThread && line.startsWith("mapname"))
             this.spark.connection.pending.add(line.split(this.separator)[0]);
           continue;
         }
         String command = line.split(this.separator)[0];
         // Each stored event keeps the delay since the previous kept event, not the absolute time.
         // For timestamps 1000, 1250 and 1900 the delays are 0, 250 and 650.
         long timestamp = Long.parseLong(line.split(this.separator)[1]);
         StringTokenizer tokenizer = new StringTokenizer(command);
         String type = tokenizer.nextToken();
         if ((type.contains("TCPSENT")) || (type.contains("PLAYERSENT"))) {
           if ((command = parseLine(command)) != null)
             type = new StringTokenizer(command).nextToken();
         }
         type = type.toLowerCase();
         // Filtered line types are skipped before lastTime is updated, so their gap is added to
         // the next kept event's delay.
         if ((command != null) && (!type.contains("pong")) && (!type.contains("ping"))
           && (!type.equals("recharge")) && (!type.equals("joingame"))
           && (!type.equals("addcharge")) && (!type.contains("udp"))) {
           long elapsed;
           if (first) {
             elapsed = 0L;
             first = false;
             lastTime = timestamp;
           } else {
             elapsed = timestamp - lastTime;
             lastTime = timestamp;
           }
           StringTokenizer tokens = new StringTokenizer(command);
           // Re-joins the tokens with single spaces and lowercases only the first token.
           String joined = new StringBuilder(String.valueOf(tokens.nextToken().toLowerCase())).append(" ").toString();
           while (tokens.hasMoreTokens())
             joined = new StringBuilder(String.valueOf(joined)).append(tokens.nextToken()).append(" ").toString();
           line = joined.trim();
           TimedName timedName = new TimedName(line, elapsed);
           this.events.add(timedName);
           time += elapsed;
         }
       }
       this.reader.close();
     } catch (Exception e) {
       e.printStackTrace();
     }
     this.totalDuration = time;
     if (startThread)
       start();
   }
 
   // turns a sent packet line into "<command> <second token> <rest>", or null if it is to be skipped
   private static String parseLine(String line) {
     StringTokenizer sTok = new StringTokenizer(line);
     String result;
     if (sTok.hasMoreTokens()) {
       sTok.nextToken();
       if (sTok.hasMoreTokens()) {
         String second = sTok.nextToken();
         try {
           String name = sTok.nextToken().toLowerCase();
           if ((!name.equals("version")) && (!name.contains("ping"))
             && (!name.contains("timestamp")) && (!name.contains("pong"))
             && (!name.contains("joingame")) && (!name.contains("udp"))
             && (!name.contains("netreport")) && (!ECHOED.contains(name))) {
             result = new StringBuilder(String.valueOf(name)).append(" ").append(second).append(" ").toString();
             int count = sTok.countTokens();
             for (int i = 0; i < count; i++) {
               result = new StringBuilder(String.valueOf(result)).append(sTok.nextToken()).toString();
               if (i + 1 == count)
                 continue;
               result = new StringBuilder(String.valueOf(result)).append(" ").toString();
             }
           }
           else {
             return null;
           }
         } catch (Exception e) {
           System.err.println(e);
           return null;
         }
       }
       else {
         return null;
       }
     }
     else {
       return null;
     }
     return result;
   }
 
   public final boolean setSpeed(float speed) {
     // Speed can't be changed while a seek is running, because jumpTo holds maxSpeed until the
     // target is reached.
     if (this.spark.replaySeeking)
       return false;
     if ((speed > 0.0F) && (speed <= maxSpeed)) {
       this.spark.replaySpeed = speed;
       // Any speed other than 1 is flagged as changed.
       speedChanged = speed != 1.0F;
       return true;
     }
     return false;
   }
 
   public final void setMaxSpeed(float maxSpeed)
   {
     ReplayPlayer.maxSpeed = maxSpeed;
   }
 
   public final void seek(String time)
   {
     String[] tokens = time.split(" ");
     if ((tokens.length > 3) || (tokens.length == 0)) {
       throw new NumberFormatException();
     }
     int hours = 0; int mins = 0; int secs = 0;
     try {
       if (tokens.length == 3) {
         secs = Integer.parseInt(tokens[2]);
         mins = Integer.parseInt(tokens[1]);
         hours = Integer.parseInt(tokens[0]);
       } else if (tokens.length == 2) {
         secs = Integer.parseInt(tokens[1]);
         mins = Integer.parseInt(tokens[0]);
       } else {
         secs = Integer.parseInt(tokens[0]);
       }
     } catch (Exception e) {
       throw new NumberFormatException();
     }
     // 1 2 3 gives 3600000 + 120000 + 3000 = 3723000 ms. Targets of zero or past the total
     // duration are rejected.
     long seekTarget = hours * 3600 * 1000 + mins * 60 * 1000 + secs * 1000;
     if ((seekTarget > this.totalDuration) || (seekTarget <= 0L)) {
       throw new NumberFormatException("Time entered too high/low");
     }
     jumpTo(seekTarget);
   }
 
   private void jumpTo(long seekTarget)
   {
     this.seekTarget = seekTarget;
     // A target at or before the current position can only be reached by replaying from the start,
     // because events are consumed as they play.
     boolean backwards = seekTarget <= this.elapsed;
     // Pausing here holds run() in its debug wait loop while the queue is rebuilt. A seek made
     // while an earlier one runs keeps the state that one saved.
     this.wasPaused = this.wasPaused || this.spark.replayPaused;
     this.spark.replayPaused = true;
     // seeking backwards resets the state and reloads the replay from the start
     if (backwards) {
       this.reloads++;
       // Removes the other players still in the game, releasing their movement so none drive on
       // after the reset; replaying from the start adds them again.
       for (int i = 0; i < 64; i++)
         if ((this.spark.inputState.players[i].active) && (this.spark.inputState.players[i].slot != this.spark.gameState.playerId))
         {
           this.spark.inputState.setPlayerMove(this.spark.inputState.players[i].slot, 0, 0);
           this.spark.inputState.removePlayer(this.spark.inputState.players[i].slot);
         }
       // the map as at the replay's start: flags home, switches unowned, turrets whole, scores,
       // counters and the round clock at 0
       this.spark.currentLevel.resetRound();

       this.spark.connection.pending.clear();
       this.events.clear();
       this.elapsed = 0L;
       this.totalDuration = 0L;
       try {
         this.reader = new BufferedReader(new FileReader(this.path));
       } catch (FileNotFoundException e) {
         System.err.println(new StringBuilder("Replay file '").append(this.path).append("' not found.").toString());
       }
       if (this.reader != null)
         load(false);
     }
 
     // Plays at maxSpeed with the HUD hidden until run() sees the target reached and restores the
     // saved state.
     setSpeed(maxSpeed);
     if (!this.spark.replaySeeking)
       this.wasVisible = this.spark.settings.interfaceOn;
     this.spark.replaySeeking = true;
     this.spark.settings.interfaceOn = false;
     this.spark.replayPaused = false;
   }
 
   public final long getTotalDuration() {
     return this.totalDuration;
   }
 
   public final long getElapsed() {
     return this.elapsed;
   }
 
   /**
    * Hours appear only when nonzero. For example, 3723000 gives "1:02:03" and 65000 gives "1:05".
    */
   public static String formatTime(long ms) {
     long hours = ms / 3600000L;
     long mins = (ms - hours * 3600000L) / 60000L;
     long secs = (ms - (hours * 3600000L + mins * 60000L)) / 1000L;
     String res = "";
     if (hours > 0L)
       res = new StringBuilder(String.valueOf(res)).append(hours).append(":").toString();
     if ((hours > 0L) && (mins < 10L))
       res = new StringBuilder(String.valueOf(res)).append("0").toString();
     res = new StringBuilder(String.valueOf(res)).append(mins).append(":").toString();
     if (secs < 10L)
       res = new StringBuilder(String.valueOf(res)).append("0").toString();
     res = new StringBuilder(String.valueOf(res)).append(secs).toString();
     return res;
   }
 
   @Override
   public final void run()
   {
     // Playback waits until spectating starts and a map is loaded, then gives up unless the game
     // is a replay.
     while ((!this.spark.spectating) || (this.spark.currentLevel == null))
       try {
         sleep(1000L);
       } catch (InterruptedException e) {
         throw new RuntimeException(e);
       }
     if (!this.spark.currentScreen.isReplay()) {
       this.spark.replayPlaying = false; return;
     }
 
     try
     {
       sleep(4000L);
     } catch (InterruptedException e) {
       throw new RuntimeException(e);
     }
 
     this.spark.replayPlaying = true;
     this.spark.recording = false;
 
     TimedName event = (TimedName)this.events.poll();
     while (event != null) {
       // Spark.replayPaused is the pause. The event is queued first, then playback blocks until the
       // pause ends.
       this.spark.connection.pending.add(event.name);
       if (this.spark.replayPaused) {
         try {
           while (this.spark.replayPaused)
             sleep(100L);
       }
         catch (InterruptedException e) {
           throw new RuntimeException(e);
         }
 	}
       try {
         // After the last line the player waits for a seek to fill the events again. A backward
         // seek during the delay reloads the events: the line taken before it is dropped.
         int reloads;
         do {
           while ((event = (TimedName)this.events.poll()) == null)
             sleep(100L);
           reloads = this.reloads;
           // The delay is divided by the speed scale. At scale 2, a 650 ms delay sleeps 325 ms,
           // while elapsed still advances by the full 650.
           long time = (long)Math.floor(event.timestamp / this.spark.replaySpeed);
           sleep(time);
         } while (reloads != this.reloads);
         if (event != null) {
           this.elapsed += event.timestamp;
           this.spark.hud.tickClock((int)event.timestamp);
           // seek target reached: restore the state saved in jumpTo
           if ((this.spark.replaySeeking) && (this.elapsed >= this.seekTarget)) {
             this.spark.replaySeeking = false;
             this.spark.settings.interfaceOn = this.wasVisible;
             if (this.wasPaused) {
               this.wasPaused = false;
               this.spark.replayPaused = true;
             }
             this.seekTarget = 0L;
             setSpeed(1.0F);
         	}
         }
       } catch (InterruptedException e) {
         throw new RuntimeException(e);
       }
     }
   }
 }
