package unnamed;

import com.sinovoice.game.CarMidlet;

/**
 * Prepares a screen off the frame loop's thread, then raises canExit, which the closing
 * transition waits for. For the stage (8) that is its heavy load, StageScreen.load().
 */
public final class WorkerTask implements Runnable {
   private final int state;

   public WorkerTask(int state) {
      this.state = state;
   }

   public final void run() {
      GameContext context = CarMidlet.instance.context;
      try {
         if (this.state == 8) {
            context.stage.load();
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }
      context.canExit = true;
   }
}
