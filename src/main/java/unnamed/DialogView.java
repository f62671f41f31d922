package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A message box over the current screen. Type 0 is a message, type 1 a yes/no question. While
 * visible it takes every key: a KeyHandler or SoftKeyListener listener gets them (and hides the
 * box itself); with no listener -5, -6 and -7 close it.
 */
public final class DialogView {
   public boolean visible;
   private final GameContext owner;
   private String[] lines;
   private int type;
   private Object listener;

   private static final int BOX_X = 20;
   private static final int BOX_W = 200;

   public DialogView(GameContext owner) {
      this.owner = owner;
   }

   public final void show(String text, int type, Object listener) {
      this.lines = GraphicsUtil.wrapText(text, DramaTables.font, '/', BOX_W - 20);
      this.type = type;
      this.listener = listener;
      this.visible = true;
   }

   public final void paint(Graphics g) {
      if (!this.visible || this.lines == null) {
         return;
      }
      int lineHeight = DramaTables.lineHeight + 4;
      int h = (this.lines.length + 1) * lineHeight + 20;
      int y = (320 - h) >> 1;
      g.setClip(0, 0, 240, 320);
      this.owner.drawPanel(g, BOX_X, y, BOX_W, h);
      g.setFont(DramaTables.font);
      g.setColor(0);
      for (int i = 0; i < this.lines.length; i++) {
         g.drawString(this.lines[i], 120, y + 10 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
      }
      int labelY = y + h - 6;
      if (this.type == 1) {
         // 是 on the left soft key, 否 on the right.
         g.drawString("\u662f", BOX_X + 8, labelY, Graphics.LEFT | Graphics.BOTTOM);
         g.drawString("\u5426", BOX_X + BOX_W - 8, labelY, Graphics.RIGHT | Graphics.BOTTOM);
      } else {
         // 确定
         g.drawString("\u786e\u5b9a", 120, labelY, Graphics.HCENTER | Graphics.BOTTOM);
      }
   }

   public final void keyPressed(int key) {
      if (this.listener instanceof KeyHandler) {
         ((KeyHandler) this.listener).onKey(key);
      } else if (this.listener instanceof SoftKeyListener) {
         ((SoftKeyListener) this.listener).onSoftKey(key);
      } else if (key == -5 || key == -6 || key == -7) {
         this.visible = false;
      }
   }
}
