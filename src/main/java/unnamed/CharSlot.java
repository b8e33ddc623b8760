/*
 * Holds an int value and a char alongside Slot's id.
 */
package unnamed;

public final class CharSlot extends Slot {
   public int value;
   public char ch;

   public CharSlot(int id, int value, char ch) {
      super(id);
      this.value = value;
      this.ch = ch;
   }
}
