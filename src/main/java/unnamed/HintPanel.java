package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The tutorial hints of stage 1. open(page, mode) shows a group of pages; 5 / fire turns the page.
 * Group 2 (mode 0) teaches the 6 key, group 4 (mode 0) the 4 key and the rest; group 9 (mode 1)
 * ends the stage. While a hint is open the stage's keys go here first (hintShown).
 */
public final class HintPanel {
   private static final String[] PAGES = {
         null,
         null,
         "欢迎乘坐缆车！/按6键或右键推动缆车向右前进。",
         "下坡时缆车越来越快，上坡时会慢下来。/按6键继续。",
         "按4键或左键推动缆车向左。/来回推动可以让缆车荡得更高。",
         "小心轨道旁的怪物！/被撞到一次，右上角的计数就加一。",
         "被撞三次游戏就结束了。/擦身而过不会受伤。",
         "越快到达终点，得分越高。/路上的道具可以获得金币。",
         "左软键打开菜单，右软键重新开始本关。/按4键开始吧！",
         "恭喜你完成了教学关！",
         "真正的旅程现在开始。/按5键继续。"
   };
   // the last page of the group that starts at each page
   private static final int[] GROUP_END = {0, 0, 3, 3, 8, 8, 8, 8, 8, 10, 10};

   public boolean visible;

   private GameContext context;
   private int page;
   private int firstPage;
   private int mode;
   private int height;
   private String[] lines;

   public HintPanel(GameContext context) {
      this.context = context;
      context.stage.hintShown = false;
   }

   public void open(int page, int mode) {
      this.page = page;
      this.firstPage = page;
      this.mode = mode;
      this.height = 16;
      this.visible = false;
      this.lines = GraphicsUtil.wrapText(PAGES[page], DramaTables.font, '/', 176);
      context.stage.hintShown = true;
   }

   /**
    * Grows the box to its full height, then shows the text.
    */
   public void update() {
      if (!visible) {
         height += 24;
         if (height >= 100) {
            height = 100;
            visible = true;
         }
      }
   }

   public void paint(Graphics g) {
      // below the track (screen y 160..185 at the start), above the soft-key bar
      context.drawPanel(g, 20, 240 - (height >> 1), 200, height);
      if (!visible) {
         return;
      }
      g.setFont(DramaTables.font);
      g.setColor(0x6B4A2B);
      int y = 200;
      for (int i = 0; i < lines.length; i++) {
         g.drawString(lines[i], 32, y, Graphics.TOP | Graphics.LEFT);
         y += DramaTables.lineHeight + 2;
      }
      g.drawString(new StringBuffer().append(page - firstPage + 1).append("/").append(GROUP_END[firstPage] - firstPage + 1).toString(), 208, 286, Graphics.BOTTOM | Graphics.RIGHT);
   }

   /**
    * False means the key was used here. 5 / fire turn the page; on the last page they close the
    * hint, and so do 6 in group 2 and 4 in group 4.
    */
   public boolean handleKey(int key) {
      if (!visible) {
         return false;
      }
      boolean next = key == Canvas.KEY_NUM5 || key == -5;
      if (page < GROUP_END[firstPage]) {
         if (next) {
            page++;
            lines = GraphicsUtil.wrapText(PAGES[page], DramaTables.font, '/', 176);
         }
         return false;
      }
      StageScreen stage = context.stage;
      if (mode == 1) {
         if (next || key == -7) {
            // stage 1 has no result panel: go on as its result would
            visible = false;
            stage.hintShown = false;
            context.setState(DramaTables.dialogueIds[0] != -1 ? 17 : 16);
            stage.dispose();
         }
         return false;
      }
      if (firstPage == 2 && (next || key == Canvas.KEY_NUM6 || key == -4)) {
         visible = false;
         stage.hintShown = false;
         stage.tutorialMode = false;
         stage.touchOnly = true;
      } else if (firstPage != 2 && (next || key == Canvas.KEY_NUM4 || key == -3)) {
         visible = false;
         stage.hintShown = false;
         stage.touchOnly = false;
      }
      return false;
   }
}
