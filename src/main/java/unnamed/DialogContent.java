package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of text and action elements laid out in lines, inside a row or a dialog. Elements are
 * placed when added, relative to the block's own x/y:
 * - text (addText) goes into the next of `columns` columns; text wider than a column takes a
 *   line of its own; text given its font (addText with a Font) follows as add places it;
 * - other elements (add) follow the last element on the same line, or start a new line when they
 *   do not fit.
 * `actions` is the focusable subset (callers push entries.lastElement() into it); LEFT/RIGHT move among
 * them and FIRE calls listener.onAction(this, selectedIndex).
 */
public class DialogContent extends Item {
   /** Every element, in the order added. */
   public Vector entries = new Vector();
   /** The focusable elements. */
   public Vector actions = new Vector();
   public int selectedIndex = -1;
   /** Left inset of the first column. */
   public int indent;
   /** Columns per line for text (0 or 1 = one per line). */
   public int columns;
   /** Vertical gap between lines. */
   public int spacing;
   /** Draws a border round the block while it is focused (and has actions to choose from). */
   public boolean bordered = true;
   public int marginX;
   public int marginY;
   /** A FIRE on an action also takes the focus away (the dialog closes). */
   public boolean closeable;
   /** Height of the laid-out lines. */
   public int contentHeight;

   /** How far a block taller than its height is scrolled (1/6 while focused). */
   private int scrollY;
   private int lineY;
   private int lineHeight;
   private int column;
   private Item last;
   /** The current line holds a text of its own; the next element starts a new line. */
   private boolean lineFull;

   public DialogContent() {
      this.font = DefaultFonts.font;
      this.focused = true;
   }

   /** A block holding `text` wrapped to wrapW. */
   public static DialogContent create(String text, int wrapW, Font font) {
      DialogContent content = new DialogContent();
      content.font = font;
      content.width = wrapW;
      content.addLines(Resources.wrapText(text, wrapW, font), 0);
      return content;
   }

   public static DialogContent create(String text, int wrapW, int rgb) {
      DialogContent content = new DialogContent();
      content.width = wrapW;
      content.addLines(Resources.wrapText(text, wrapW, content.font), rgb);
      return content;
   }

   /** Text in the running line, as add places an element. */
   public TextItem addText(String text, int rgb, Font f) {
      TextItem item = new TextItem(text, rgb, f);
      add(item);
      return item;
   }

   public TextItem addText(String text, int rgb) {
      TextItem item = new TextItem(text, rgb, this.font);
      int left = this.indent + this.marginX;
      int columns = this.columns > 1 ? this.columns : 1;
      int cell = (this.width - left - this.marginX) / columns;
      if (columns == 1 || item.width > cell) {
         // a line of its own
         newLineIfUsed();
         item.x = left;
         place(item);
         this.column = columns;
         this.lineFull = true;
      } else {
         if (this.column >= columns) {
            newLine();
         }
         item.x = left + this.column * cell;
         place(item);
         this.lineFull = false;
         this.column++;
      }
      return item;
   }

   /** One text line per element. */
   public void addLines(String[] lines, int rgb) {
      if (lines == null) {
         return;
      }
      for (int i = 0; i < lines.length; i++) {
         newLineIfUsed();
         addText(lines[i], rgb);
      }
   }

   /** Appends an element after the last one on the current line, or on a new line. */
   public void add(Item item) {
      if (this.lineFull) {
         newLine();
      }
      int nextX = this.last == null || this.lineHeight == 0 ? this.indent + this.marginX : this.last.x + this.last.width;
      if (this.lineHeight > 0 && nextX + item.width > this.width - this.marginX) {
         newLine();
         nextX = this.indent + this.marginX;
      }
      if (item.font == null) {
         item.font = this.font;
      }
      item.x = nextX;
      place(item);
      this.column = this.columns > 1 ? this.columns : 1;
   }

   private void newLineIfUsed() {
      if (this.lineHeight > 0) {
         newLine();
      }
   }

   private void newLine() {
      this.lineY += this.lineHeight + this.spacing;
      this.lineHeight = 0;
      this.column = 0;
      this.lineFull = false;
   }

   private void place(Item item) {
      item.y = this.marginY + this.lineY;
      if (item.height > this.lineHeight) {
         this.lineHeight = item.height;
      }
      this.entries.addElement(item);
      this.last = item;
      this.contentHeight = this.marginY + this.lineY + this.lineHeight + this.marginY;
   }

   /** Selects action i (-1 = none) and clamps it to the actions. */
   public void select(int i) {
      this.selectedIndex = i;
      if (i >= 0) {
         refresh();
      }
   }

   /** Clamps selectedIndex after callers stepped it. */
   public void refresh() {
      if (this.selectedIndex >= this.actions.size()) {
         this.selectedIndex = this.actions.size() - 1;
      }
      if (this.selectedIndex < 0 && this.actions.size() > 0) {
         this.selectedIndex = 0;
      }
   }

   public void handleKey() {
      if (!this.focused) {
         return;
      }
      int key = GameCanvas.pressedAction;
      int overflow = this.height > 0 ? this.contentHeight - this.height : 0;
      if (key == Canvas.DOWN && this.scrollY < overflow) {
         this.scrollY = Math.min(overflow, this.scrollY + this.font.getHeight() + this.spacing);
      } else if (key == Canvas.UP && this.scrollY > 0) {
         this.scrollY = Math.max(0, this.scrollY - this.font.getHeight() - this.spacing);
      } else if (key == Canvas.LEFT && this.selectedIndex > 0) {
         this.selectedIndex--;
      } else if (key == Canvas.RIGHT && this.selectedIndex < this.actions.size() - 1) {
         this.selectedIndex++;
      } else if (key == Canvas.FIRE && this.selectedIndex >= 0 && this.selectedIndex < this.actions.size()) {
         if (this.closeable) {
            this.focused = false;
         }
         if (this.listener != null) {
            this.listener.onAction(this, this.selectedIndex);
         }
      }
   }

   public void paint(Graphics g) {
      int cx = g.getClipX();
      int cy = g.getClipY();
      int cw = g.getClipWidth();
      int ch = g.getClipHeight();
      if (this.height > 0) {
         g.clipRect(this.x, this.y, this.width, this.height);
      }
      g.translate(this.x, this.y - this.scrollY);
      Item selected = null;
      if (this.focused && this.selectedIndex >= 0 && this.selectedIndex < this.actions.size()) {
         selected = (Item) this.actions.elementAt(this.selectedIndex);
      }
      for (int i = 0; i < this.entries.size(); i++) {
         Item item = (Item) this.entries.elementAt(i);
         g.setFont(item.font != null ? item.font : this.font);
         if (item == selected) {
            item.paintSelected(g);
         } else {
            item.paint(g);
         }
      }
      if (this.focused && this.bordered && !this.actions.isEmpty()) {
         g.setColor(0x3F760A);
         g.drawRect(0, 0, this.width - 1, this.contentHeight - 1);
      }
      g.translate(-this.x, -(this.y - this.scrollY));
      g.setClip(cx, cy, cw, ch);
   }
}
