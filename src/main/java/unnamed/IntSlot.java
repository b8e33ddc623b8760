/*
 * Keeps Slot's id plus one int value set at construction.
 */
package unnamed;

public final class IntSlot extends Slot {
   public int value;

   public IntSlot(int id, int value, int extra1, int extra2) {
      super(id);
      this.value = value;
   }
}
