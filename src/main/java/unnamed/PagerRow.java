package unnamed;

/**
 * The pager row that Resources.layoutList puts last in a paged list: its content's actions are
 * the "上一页" (previous) and "下一页" (next) labels. It is a MoreItem, MovementItem and DialogItem
 * too, because each list casts it to its own row kind.
 */
public class PagerRow extends MoreItem {

   public PagerRow() {
   }

   /**
    * The links draw no border of their own (the list's frame shows the row's focus), and the page
    * text and the two links share one line: set before the content is filled, it gets 3 columns.
    */
   public void setContent(DialogContent content) {
      content.bordered = false;
      if (content.entries.isEmpty()) {
         content.columns = 3;
      }
      super.setContent(content);
   }
}
