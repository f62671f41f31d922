package unnamed;

/** A row of the challenge lists (one DialogContent with its actions). */
public class MovementItem extends DialogItem {

   public MovementItem() {
   }
}
