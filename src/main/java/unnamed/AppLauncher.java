package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry into the community from the game's main menu: logs in (connect), then shows GameCanvas
 * running a SettingsScreen. Leaving (Game.goBack) ends the canvas loop and gives the display back.
 */
public final class AppLauncher {
   public static MIDlet midlet;
   public static GameCanvas canvas;
   private static boolean connected;

   /** Enters the community at its home screen. */
   public static void launch(MIDlet m) {
      start(m, 0);
   }

   /** Enters the community at the game's own ranking (state 1). */
   public static void launchRanking(MIDlet m) {
      start(m, 1);
   }

   private static void start(MIDlet m, int state) {
      midlet = m;
      Game.dialogs[1] = null;
      Game.loading = false;
      // each entry reads the server afresh: the screens' static caches (null = not loaded) go
      MessageListScreen.messages = null;
      RankingScreen.topList = null;
      RankingScreen.friendList = null;
      RankingScreen.myRank = null;
      AchievementScreen.unlockedList = null;
      AchievementScreen.lockedList = null;
      AchievementScreen.friendList = null;
      GameCanvas.stopped = false;
      canvas = new GameCanvas(m);
      SettingsScreen driver = new SettingsScreen();
      driver.pendingState = state;
      GameCanvas.setScreen(driver);
      Display.getDisplay(m).setCurrent(canvas);
      new Thread(canvas).start();
   }

   /** Logs in to the community server; the result is kept for isConnected. */
   public static void connect() {
      connected = Game.login();
   }

   public static boolean isConnected() {
      return connected;
   }
}
