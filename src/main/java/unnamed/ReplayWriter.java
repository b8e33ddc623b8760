/*
 * A thread drains a shared queue of timed events until recording stops. It prints each event on
 * one line as its name, the separator and then its timestamp, which is the format the replay
 * loader splits apart again.
 */
package unnamed;

import java.io.PrintStream;
import java.util.concurrent.ConcurrentLinkedQueue;

import spark.Spark;

 final class ReplayWriter extends Thread
 {
   private TimedName current;
   private PrintStream out;
   private final Spark spark;
   private ConcurrentLinkedQueue queue;
   private String separator;
 
   public ReplayWriter(PrintStream out, ConcurrentLinkedQueue queue, Spark spark)
   {
     // As a daemon thread, it does not keep the JVM running once the other threads end.
     setDaemon(true);
     this.spark = spark;
     this.out = out;
     this.queue = queue;
     this.separator = "\u00f6\u00f6\u00f6\u00f6\u00f6"; 
   }
 
   @Override
   public final void run() {
     // Stops as soon as spark.recording turns false. Events still queued at that moment are not
     // written.
     while (this.spark.recording)
     {
       this.current = ((TimedName)this.queue.poll());
       if (this.current != null)
         this.out.println(this.current.name + this.separator + this.current.timestamp);
       else
         try
         {
           // An empty queue is polled again after about 1 ms.
           sleep(1L);
         } catch (InterruptedException e) {
           throw new RuntimeException(e);
         }
     }
   }
 }
