package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import spark.Spark;

 /**
  * Singleton that streams timed replay events to a file in the replays directory through a
  * background writer thread.
  */
 public final class ReplayRecorder
 {
   private String replayDir = Spark.dataDirectory + "replays";
   private final Spark spark;
   private final ReplayWriter writer;
   private PrintStream out;
   private volatile ConcurrentLinkedQueue queue;
   private static ReplayRecorder instance;
   private static boolean created = false;
 
   private ReplayRecorder(Spark spark)
   {
     this.spark = spark;
     this.queue = new ConcurrentLinkedQueue();
     deleteOldReplays();
     Date date = new Date();
     // Timestamp has second precision with a 12-hour clock and AM/PM marker, so a replay watched
     // soon after it was recorded is not opened again (and emptied) as the watcher's own file.
     SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh.mm.ssa");
     String stamp = format.format(date);
     String fileName = Spark.dataDirectory + "replays/" + "Replay " + stamp + ".rec";
     try {
       this.out = new PrintStream(new FileOutputStream(fileName), true);
     }
     catch (FileNotFoundException e) {
       try {
         new File(fileName);
         this.out = new PrintStream(new FileOutputStream(fileName), true);
       } catch (FileNotFoundException e2) {
         // last attempt: create the replay directory first
         try {
           File dir = new File(this.replayDir);
           if (!dir.mkdir()) throw new FileNotFoundException();
           new File(fileName);
           this.out = new PrintStream(new FileOutputStream(fileName, true));
         } catch (FileNotFoundException ex) {
           System.err.println("System failed to create file " + fileName);
           spark.recording = false;
         }
       }
     }
     // The writer is started even when every open attempt failed; it will then see spark.recording as
     // false.
     this.writer = new ReplayWriter(this.out, this.queue, spark);
     this.writer.start();
   }
 
   /**
    * Only the first call builds the recorder; every later call returns null, so callers must keep
    * the first instance.
    */
   public static ReplayRecorder create(Spark spark) {
     if (!created) {
       created = true;
       instance = new ReplayRecorder(spark);
       return instance;
     }
     return null;
   }
 
   /**
    * Events are dropped rather than queued once spark.recording is false.
    */
   public final void record(String line, long time)
   {
     if (this.spark.recording)
       enqueue(new TimedName(line, time));
   }
 
   public final void enqueue(TimedName event)
   {
     if (this.spark.recording)
       this.queue.add(event);
   }
 
   // removes replay files older than one week
   private void deleteOldReplays()
   {
     NonHiddenFileFilter filter = new NonHiddenFileFilter(this);
     // Cutoff is now minus 604800000 ms, which is 7 × 24 × 3600 × 1000, one week.
     long cutoff = System.currentTimeMillis() - 604800000L;

     File dir = new File(Spark.dataDirectory + "replays/");
     if (dir.isDirectory()) {
       // Hidden names are filtered out, and only names starting with "Replay" are deleted below.
       String[] files = dir.list(filter);
       for (int i = 0; i < files.length; i++) {
         File file = new File(dir, files[i]);
         if ((files[i].startsWith("Replay")) && 
           (file.lastModified() < cutoff))
           file.delete();
       }
     }
   }
 }
