package unnamed;

import javax.microedition.lcdui.Graphics;

/** A list row wrapping one DialogContent; its height follows the content. */
public class DialogItem extends Item {
   public DialogContent content;

   public DialogItem() {
   }

   /** Sets the content (again after it was filled): the content takes the row's width. */
   public void setContent(DialogContent content) {
      this.content = content;
      content.setBounds(this.x, this.y + 2, this.width, content.contentHeight);
      this.height = content.contentHeight + 4;
   }

   public void paint(Graphics g) {
      if (this.content == null) {
         return;
      }
      this.content.x = this.x;
      this.content.y = this.y + 2;
      this.content.paint(g);
      g.setColor(0xD5D6D5);
      g.drawLine(this.x, this.y + this.height - 1, this.x + this.width - 1, this.y + this.height - 1);
   }
}
