/*
 * Panel with three symbol reels that the player sets one at a time. Left and right pick the reel,
 * up and down step its symbol through 53 to 78 with wrap-around, and keys -5, 5 and -6 move the
 * screen to state 2. Each step sets spin to plus or minus 16, and paint slides the old and new
 * symbols 8 pixels per call until spin is back at 0, so the animation runs on repaints, not on
 * tick. Keys are ignored while a reel is still moving.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ReelScreen extends Panel {
   private int selected;
   private int spin;
   private byte direction;

   public ReelScreen(GameContext context) {
      super(context);
   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, 240, 320);
      super.screen.drawPanel(g, 16, 40, 208, 220);
      g.drawImage(super.screen.headerImage, 120, 80, Graphics.TOP | Graphics.HCENTER);
      super.screen.sprites.drawSprite(g, 120, 88, 2);
      g.setColor(16777215);
      g.fillRoundRect(80, 152, 80, 16, 8, 8);
      short offset;
      // direction 2 lifts sprite 35 above the selected reel by 2 pixels, and direction 1 drops
      // sprite 36 below it by 2, marking the last up or down press.
      if(this.direction == 2) {
         offset = -2;
      } else {
         offset = 0;
      }

      super.screen.sprites.drawSprite(g, 95 + this.selected * 25, offset + 150, 35);
      if(this.direction == 1) {
         offset = 2;
      } else {
         offset = 0;
      }

      super.screen.sprites.drawSprite(g, 95 + this.selected * 25, offset + 170, 36);

      for(int reel = 0; reel < 3; ++reel) {
         // While spinning, both the new symbol and the one it replaced are drawn. After up, 60
         // becomes 59 with spin 16: 59 is drawn at 144 and 60 at 160, then at 152 and 168 on the
         // next paint, then 59 alone at 160.
         if(reel == this.selected && this.spin != 0) {
            // reel symbols run from 53 to 78 and wrap around
            int symbol = super.screen.reelSymbols[reel];
            // A negative spin comes from down. The previous symbol is one lower and starts at 160,
            // while the new one starts at 176; both move up 8 pixels per paint.
            if(this.spin < 0) {
               --symbol;
               if(symbol == 52) {
                  symbol = 78;
               }

               super.screen.sprites.drawSprite(g, 95 + reel * 25, 160 - this.spin, super.screen.reelSymbols[reel]);
               super.screen.sprites.drawSprite(g, 95 + reel * 25, 160 - (this.spin + 16), symbol);
               this.spin += 8;
               if(this.spin > 0) {
                  this.spin = 0;
               }
            } else {
               ++symbol;
               if(symbol == 79) {
                  symbol = 53;
               }

               super.screen.sprites.drawSprite(g, 95 + reel * 25, 160 - this.spin, super.screen.reelSymbols[reel]);
               super.screen.sprites.drawSprite(g, 95 + reel * 25, 176 - this.spin, symbol);
               this.spin -= 8;
               if(this.spin < 0) {
                  this.spin = 0;
               }
            }
         } else {
            super.screen.sprites.drawSprite(g, 95 + reel * 25, 160, super.screen.reelSymbols[reel]);
         }
      }

      super.screen.softKeyBar.draw(g, (byte)0, (byte)-1, (byte)1);
   }

   public final void dispose() {
   }

   public final void init() {
      super.screen.reset();
      this.selected = 0;
   }

   public final void keyPressed(int key) {
      if(this.spin == 0) {
         // Keys -7 and -11 go straight to state 13; the direction update below still runs for
         // them.
         if(key != -7 && key != -11) {
            if(key != -2 && key != Canvas.KEY_NUM8) {
               if(key == -1 || key == Canvas.KEY_NUM2) {
                  if(this.spin == 0) {
                     // The reel value changes at once; spin only delays how the change is drawn.
                     --super.screen.reelSymbols[this.selected];
                     if(super.screen.reelSymbols[this.selected] < 53) {
                        super.screen.reelSymbols[this.selected] = 78;
                     }

                     this.spin = 16;
                  }
               }
            } else if(this.spin == 0) {
               ++super.screen.reelSymbols[this.selected];
               if(super.screen.reelSymbols[this.selected] > 78) {
                  super.screen.reelSymbols[this.selected] = 53;
               }

               this.spin = -16;
            }

            if(key == -3 || key == Canvas.KEY_NUM4) {
               --this.selected;
               if(this.selected < 0) {
                  this.selected = 2;
               }
            } else if(key == -4 || key == Canvas.KEY_NUM6) {
               ++this.selected;
               if(this.selected > 2) {
                  this.selected = 0;
               }
            } else if(key == -5 || key == Canvas.KEY_NUM5 || key == -6) {
               super.screen.setState(2);
               super.screen.nextScreen = -1;
            }
         } else {
            super.screen.setState(13);
         }

         // direction follows the latest key: 2 after up, 1 after down, 0 after any other key.
         if(key != -2 && key != Canvas.KEY_NUM8) {
            if(key == -1 || key == Canvas.KEY_NUM2) {
               this.direction = 2;
            } else {
               this.direction = 0;
            }
         } else {
            this.direction = 1;
         }
      }
   }

   public final void tick() {
   }
}
