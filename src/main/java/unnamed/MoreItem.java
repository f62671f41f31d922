package unnamed;

/** A row whose actions page a list (the ranking tables). */
public class MoreItem extends MovementItem {

   public MoreItem() {
   }
}
