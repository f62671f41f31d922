package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A backdrop cloud of the stages before 17: StageScreen drifts it left by speed and wraps it over
 * the 550 px backdrop. The image is shared by all clouds and loaded by the first one.
 */
public final class CoinSprite {
   public static Image image;
   public static int width;

   public int x;
   public int y;
   public int speed;
   public GameContext context;

   public CoinSprite(GameContext context) {
      this.context = context;
      if (image == null) {
         image = GraphicsUtil.loadImage("/item/cloud.png");
         width = image.getWidth();
      }
   }
}
