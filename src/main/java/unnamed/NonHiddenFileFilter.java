/*
 * Accepts a file name unless it starts with a dot; the directory argument is not consulted.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

 final class NonHiddenFileFilter
   implements FilenameFilter
 {
   NonHiddenFileFilter(ReplayRecorder recorder)
   {
   }
 
   @Override
   public final boolean accept(File dir, String name)
   {
     if (!name.startsWith(".")) {
       return true;
     }
     return false;
   }
 }
