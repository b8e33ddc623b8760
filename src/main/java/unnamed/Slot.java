/*
 * Base type that stores only an integer id given at construction.
 */
package unnamed;

public class Slot {
   public int id;

   public Slot(int id) { this.id = id; }
}
