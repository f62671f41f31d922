package unnamed;

import com.sinovoice.game.CarMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The game half's canvas. It owns every Panel, runs the frame loop (about 100 ms a frame) and
 * switches screens by id through setState, which closes the old screen with LevelLoadingScene,
 * runs handleAction at the closed frame and opens the new one.
 *
 * Screen ids: 0 start-up prompt (SoundPromptScreen), 1 high scores (RankScreen), 2 stage map
 * (selectable; the first time from the main menu the initials reel comes first), 3 help, 4 about,
 * 5 pause menu, 6 caption (DramaScene, not active), 7 initials (ReelScreen), 8 stage, 10 quit,
 * 13 main menu, 15 after the start-up prompt (intro, then 13), 16 stage map unlock blink,
 * 17 interview (DramaScene, active).
 */
public class GameContext extends Canvas implements Runnable {

   // ---- flags shared with the menus, the login check and the score upload ----
   public static boolean showingMessage;
   public static boolean loggingIn;
   public static boolean showingInteractPrompt;
   public static boolean connected;
   public static boolean checking;
   public static boolean offline = true;
   public static boolean timedOut;
   /** Cleared by NetCheckTask when its check is over; the frame loop then ends the login screen. */
   public static boolean busy = true;
   public static boolean networkFailed;
   public static boolean uploading;
   public static boolean showingScore;
   public static boolean confirmPending = true;
   public static int loginTicks;
   public static int uploadFrames;
   /** -1 idle, 0 upload failed, 1 upload ok. */
   public static int uploadState = -1;
   public static StringBuffer loginText = new StringBuffer();
   public static StringBuffer uploadText = new StringBuffer();
   public static StringBuffer message = new StringBuffer();
   public static String[] labels = { "", "", "", "", "" };

   private static final int FRAME_MILLIS = 100;
   private static final String STORE_NAME = "carsave";
   private static final int RECORD_PROGRESS = 1;
   private static final int RECORD_SOUND = 2;
   private static final int RECORD_SCORES = 3;

   // ---- panels ----
   public SoundPromptScreen startScreen;
   public TitleMenuScreen mainMenu;
   /** The pause menu (screen 5); LevelLoadingScene calls show() on it at the closed frame. */
   public MainMenuScreen optionsMenu;
   public HelpScreen helpScreen;
   public StageSelectScene stageSelect;
   public DramaScene drama;
   public ReelScreen reelScreen;
   public StageScreen stage;
   public RankScreen rankScreen;
   public LevelLoadingScene loading;
   public Panel current;

   // ---- shared parts ----
   public FooterBar softKeyBar;
   public BackgroundTiles backdrop;
   public SoundSettings sound;
   public SpriteSheet sprites;
   public ScoreOverlay overlay;
   public Intro intro;
   public Image cursorImage;
   public Image headerImage;
   public Image bannerImage;
   /** Digit strip for GraphicsUtil.drawDigits. */
   public Image font;
   /** The cached main-menu backdrop of drawMenuBackdrop; screens that need memory drop it on entry. */
   public Image menuBackdrop;
   /** The 240x320 snapshot: the screen as last painted through refresh(). */
   public Image background;
   /** Graphics of the snapshot. Panels compare against it to skip animated extras. */
   public Graphics backBuffer;

   // ---- stage numbers (1-based) ----
   public int currentStage = 1;
   public int unlockedStage = 1;
   public int lastStage = 21;

   // ---- screen ids ----
   public int currentState = -1;
   public int previousState = -1;
   public int savedState = -1;
   public int pendingAction = -1;
   /** Carried through a transition; setScreen makes it the return target. -1 = none. */
   public int nextScreen = -1;
   /** Where help, about and the high scores go back to. */
   public int returnState = 13;

   // ---- transition and frame ----
   public boolean canExit;
   public boolean inTransition;
   public int loadingTimer;
   public int tick;
   public boolean repaintNeeded;

   // ---- scores ----
   public int[] reelSymbols = { 53, 53, 53 };
   public int[][] scoreTable = new int[10][4];
   public int selectedRow = -1;

   // ---- text box of the drama and help pages: x and width ----
   public int textLeft = 24;
   public int textWidth = 190;

   private boolean running = true;
   private boolean paused;
   private final int[] keyQueue = new int[16];
   private int keyCount;
   private final RecordStore store = new RecordStore(STORE_NAME);

   public GameContext() {
      setFullScreenMode(true);
      this.background = Image.createImage(240, 320);
      this.backBuffer = this.background.getGraphics();
      this.backBuffer.setColor(0);
      this.backBuffer.fillRect(0, 0, 240, 320);
      this.softKeyBar = new FooterBar();
      this.backdrop = new BackgroundTiles();
      this.sound = new SoundSettings(this);
      for (int i = 0; i < 10; i++) {
         this.scoreTable[i][0] = 53;
         this.scoreTable[i][1] = 53;
         this.scoreTable[i][2] = 53;
         this.scoreTable[i][3] = (10 - i) * 1000;
      }
      load();
      this.loading = new LevelLoadingScene(this);
      this.startScreen = new SoundPromptScreen(this);
      this.mainMenu = new TitleMenuScreen(this);
      this.optionsMenu = new MainMenuScreen(this);
      this.helpScreen = new HelpScreen(this);
      this.stageSelect = new StageSelectScene(this);
      this.drama = new DramaScene(this);
      this.reelScreen = new ReelScreen(this);
      this.stage = new StageScreen(this);
      this.rankScreen = new RankScreen(this);
   }

   // =====================================================================
   // Frame loop
   // =====================================================================

   public void run() {
      if (this.current == null) {
         this.currentState = 0;
         handleAction(0);
      }
      while (this.running) {
         long start = System.currentTimeMillis();
         if (!this.paused) {
            try {
               processKeys();
               tickFrame();
            } catch (Throwable t) {
               t.printStackTrace();
            }
            repaint();
            serviceRepaints();
         }
         long wait = FRAME_MILLIS - (System.currentTimeMillis() - start);
         try {
            Thread.sleep(wait > 10 ? wait : 10);
         } catch (InterruptedException e) {
         }
      }
   }

   /** Stops the frame loop for good (MIDlet destroyed). */
   public void stop() {
      this.running = false;
   }

   private void tickFrame() {
      this.tick++;
      endLoginCheck();
      if (this.sound.on != this.sound.saved) {
         this.sound.save();
      }
      if (this.inTransition) {
         this.loadingTimer++;
         // The stage loads on its own thread while the transition closes; 8 waits for canExit.
         if (this.loadingTimer == 1 && this.pendingAction == 8 && !this.canExit) {
            TitleMenuScreen.startWorker(8);
         }
         this.loading.tick();
      } else if (this.current == this.stage) {
         this.stage.tick();
      } else if (this.current != null) {
         this.current.tick();
      }
   }

   /**
    * NetCheckTask clears busy when its check is over; nothing else ends the login screen, so the
    * loop does: it clears the login and prompt screens; on failure it shows a message (返回
    * closes it) and drops the connection flag so the prompt comes again; on success in time it
    * enters the chosen network item (a time-out that still connected only ends the screen).
    */
   private void endLoginCheck() {
      if (!loggingIn || !checking || busy) {
         return;
      }
      loggingIn = false;
      showingInteractPrompt = false;
      checking = false;
      busy = true;
      if (!AppLauncher.isConnected()) {
         connected = false;
         message.setLength(0);
         message.append(timedOut ? "\u8fde\u63a5\u8d85\u65f6" : "\u8fde\u63a5\u7f51\u7edc\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
         showingMessage = true;
      } else if (!timedOut && this.current == this.mainMenu) {
         // Connected in time: the network item that asked for the check is entered now.
         this.mainMenu.enterNetworkItem();
      }
      timedOut = false;
   }

   protected void keyPressed(int keyCode) {
      synchronized (this.keyQueue) {
         if (this.keyCount < this.keyQueue.length) {
            this.keyQueue[this.keyCount++] = keyCode;
         }
      }
   }

   /** Keys are handed to the panel on the loop thread, between ticks; a transition drops them. */
   private void processKeys() {
      int[] keys;
      synchronized (this.keyQueue) {
         keys = new int[this.keyCount];
         System.arraycopy(this.keyQueue, 0, keys, 0, this.keyCount);
         this.keyCount = 0;
      }
      for (int i = 0; i < keys.length; i++) {
         if (this.inTransition || this.current == null) {
            return;
         }
         this.current.keyPressed(keys[i]);
      }
   }

   protected void showNotify() {
      this.paused = false;
   }

   protected void hideNotify() {
      this.paused = true;
   }

   /** Runs on the display's thread, beside the loop: panels become current only after init. */
   protected void paint(Graphics g) {
      if (this.inTransition) {
         this.loading.paint(g);
         return;
      }
      paintPanel(g);
      this.repaintNeeded = false;
   }

   /** The snapshot goes under the panel, so panels that do not clear (result, pause) sit on it. */
   private void paintPanel(Graphics g) {
      g.setClip(0, 0, 240, 320);
      if (g != this.backBuffer) {
         g.drawImage(this.background, 0, 0, 0);
      }
      if (this.current != null) {
         this.current.paint(g);
      }
      g.setClip(0, 0, 240, 320);
   }

   // =====================================================================
   // Screen switching
   // =====================================================================

   /** Starts the closing transition to screen id; handleAction switches at the closed frame. */
   public void setState(int id) {
      this.previousState = this.currentState;
      this.currentState = id;
      this.pendingAction = id;
      if (id == 8) {
         // 继续 keeps the paused stage loaded: nothing to load.
         this.canExit = resumesStage();
      }
      snapshot();
      this.inTransition = true;
      this.loadingTimer = 0;
      this.loading.init();
   }

   /** Switches to the panel of id: the old panel leaves (dispose), the new one enters (init). */
   public void handleAction(int id) {
      Panel next;
      switch (id) {
      case 0:
         next = this.startScreen;
         break;
      case 1:
         next = this.rankScreen;
         break;
      case 2:
         // A new game from the main menu takes the player's initials first.
         if (this.previousState == 13) {
            this.currentState = 7;
            next = this.reelScreen;
         } else {
            this.stageSelect.selectable = true;
            next = this.stageSelect;
         }
         break;
      case 3:
      case 4:
         next = this.helpScreen;
         break;
      case 5:
         next = this.optionsMenu;
         break;
      case 6:
         this.drama.interview = false;
         next = this.drama;
         break;
      case 7:
         next = this.reelScreen;
         break;
      case 8:
         next = this.stage;
         break;
      case 10:
         exitApp();
         return;
      case 15:
         // After the start-up prompt: the main menu with its intro.
         this.intro = new Intro(this);
         this.currentState = 13;
         next = this.mainMenu;
         break;
      case 13:
         next = this.mainMenu;
         break;
      case 16:
         this.stageSelect.selectable = false;
         next = this.stageSelect;
         break;
      case 17:
         this.drama.interview = true;
         next = this.drama;
         break;
      default:
         return;
      }
      // StageScreen frees itself (dispose) where it leaves for good; a pause keeps it.
      if (this.current != null && this.current != this.stage) {
         this.current.dispose();
      }
      // init first: paint runs on the display's thread and draws whatever is current.
      if (id == 8 && resumesStage()) {
         // The attempt goes on where it was: enterStage rebuilds what the pause dropped.
         this.stage.enterStage();
      } else {
         next.init();
      }
      this.savedState = -1;
      this.current = next;
      if (next == this.mainMenu) {
         // The new menu animation starts on sequence 0; put the cursor's idle sequence back.
         this.mainMenu.resetSelector();
      }
      snapshot();
   }

   /** 继续 on the pause menu (5); 重新开始 sets savedState, a retry or a new stage comes from elsewhere. */
   private boolean resumesStage() {
      return this.previousState == 5 && this.savedState == -1;
   }

   /** Makes the carried target (if any) the return target, then clears it. */
   public void setScreen(int target) {
      if (target != -1) {
         this.returnState = target;
      }
      this.nextScreen = -1;
   }

   /**
    * Puts a panel that has no id (the exit prompt) on screen at once. The old panel is not freed:
    * the main menu still resets its selector after this call; leaving the new panel by id frees it.
    */
   public void setPanel(Panel panel) {
      panel.init();
      this.current = panel;
      snapshot();
   }

   /** The caption of the chosen stage, then the stage. */
   public void startStage() {
      setState(6);
   }

   /** Called on every tick of the unlock blink: starts the next stage once. */
   public void advance() {
      if (this.inTransition) {
         return;
      }
      this.currentStage++;
      startStage();
   }

   /** Loads what the start-up prompt and every later screen draw with. */
   public void prepare() {
      if (this.sprites == null) {
         this.sprites = new SpriteSheet(this);
      }
      if (this.cursorImage == null) {
         this.cursorImage = GraphicsUtil.loadImage("/cursor.png");
      }
      if (this.headerImage == null) {
         this.headerImage = GraphicsUtil.loadImage("/ribbon.png");
         this.bannerImage = this.headerImage;
      }
      if (this.font == null) {
         this.font = GraphicsUtil.loadImage("/num.png");
      }
   }

   /** New game: the initials start at AAA, the score at 0, the map cursor on the newest stage. */
   public void reset() {
      this.reelSymbols[0] = 53;
      this.reelSymbols[1] = 53;
      this.reelSymbols[2] = 53;
      this.stage.score = 0;
      this.currentStage = this.unlockedStage;
   }

   /** RankScreen's entry: the snapshot is cleared (the table is drawn on black). */
   public void clearState() {
      clearSnapshot();
   }

   /** StageScreen's entry: a new attempt starts with no score prompt and no upload result. */
   public void resetState() {
      showingScore = false;
      uploading = false;
      uploadState = -1;
      uploadFrames = 0;
   }

   /** HelpScreen's entry: the frame counter restarts, so its arrows bob from the first frame. */
   public void restoreState() {
      this.tick = 0;
      this.repaintNeeded = true;
   }

   /** Before the exit prompt: the snapshot and the cached backdrop are dropped. */
   public void clearScreen() {
      clearSnapshot();
      this.menuBackdrop = null;
   }

   private void clearSnapshot() {
      this.backBuffer.setClip(0, 0, 240, 320);
      this.backBuffer.setColor(0);
      this.backBuffer.fillRect(0, 0, 240, 320);
      this.repaintNeeded = true;
   }

   /** Takes the snapshot of the current screen and keeps the high-score table. */
   public void refresh() {
      snapshot();
      saveScores();
   }

   private void snapshot() {
      paintPanel(this.backBuffer);
      this.repaintNeeded = true;
   }

   // =====================================================================
   // Storage (RMS store "carsave": 1 progress, 2 sound, 3 high scores)
   // =====================================================================

   private void load() {
      if (this.store.size() < 3) {
         // Written in id order, so the three records get ids 1, 2 and 3.
         this.store.addRecord(new byte[] { (byte) this.unlockedStage });
         this.store.addRecord(new byte[] { (byte) (this.sound.on ? 1 : 0) });
         this.store.addRecord(encodeScores());
         return;
      }
      byte[] data = this.store.readRecord(RECORD_PROGRESS);
      if (data != null && data[0] >= 1 && data[0] <= this.lastStage) {
         this.unlockedStage = data[0];
         this.currentStage = data[0];
      }
      data = this.store.readRecord(RECORD_SOUND);
      if (data != null) {
         this.sound.on = data[0] != 0;
         this.sound.saved = this.sound.on;
      }
      data = this.store.readRecord(RECORD_SCORES);
      if (data != null && data.length >= 160) {
         BinaryReader reader = new BinaryReader(data);
         for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 4; j++) {
               this.scoreTable[i][j] = reader.readUnsigned(4);
            }
         }
      }
   }

   private byte[] encodeScores() {
      ByteWriter writer = new ByteWriter();
      for (int i = 0; i < 10; i++) {
         for (int j = 0; j < 4; j++) {
            writer.writeInt(this.scoreTable[i][j], 4);
         }
      }
      return writer.toByteArray();
   }

   private void saveScores() {
      this.store.addRecord(RECORD_SCORES, encodeScores());
   }

   /** Keeps the highest unlocked stage. */
   public void saveProgress() {
      this.store.addRecord(RECORD_PROGRESS, new byte[] { (byte) this.unlockedStage });
   }

   // =====================================================================
   // Platform
   // =====================================================================

   public static void showDisplay(Displayable d) {
      Display.getDisplay(CarMidlet.instance).setCurrent(d);
   }

   /** Hands the page to the phone; with exitAfter the game quits afterwards. */
   public void openUrl(String url, boolean exitAfter) {
      try {
         CarMidlet.instance.platformRequest(url);
      } catch (ConnectionNotFoundException e) {
         e.printStackTrace();
      }
      if (exitAfter) {
         exitApp();
      }
   }

   public void exitApp() {
      this.running = false;
      this.sound.stop();
      CarMidlet.instance.notifyDestroyed();
   }

   /** A game event (11 = fatal hit): a short tone while sound is on. */
   public void trigger(int event) {
      if (!this.sound.on) {
         return;
      }
      try {
         Manager.playTone(60 + event, 150, this.sound.player.volume);
      } catch (Throwable t) {
         // no audio device
      }
   }

   // =====================================================================
   // Drawing
   // =====================================================================

   /** The main-menu backdrop (cached until a screen drops menuBackdrop). */
   public void drawMenuBackdrop(Graphics g) {
      if (this.menuBackdrop == null) {
         this.menuBackdrop = GraphicsUtil.loadImage("/mainBack.png");
      }
      g.drawImage(this.menuBackdrop, 0, 0, 0);
   }

   /** Full-screen background with the ribbon at ribbonY (the page label goes at ribbonY + 8). */
   public void drawBackground(Graphics g, int ribbonY) {
      g.setClip(0, 0, 240, 320);
      drawMenuBackdrop(g);
      g.drawImage(this.headerImage, 120, ribbonY, Graphics.HCENTER | Graphics.TOP);
   }

   /** A framed box. */
   public void drawPanel(Graphics g, int x, int y, int w, int h) {
      drawPanel(g, x, y, w, h, false);
   }

   /** A framed box; hilite draws it in the selection colour. h may be 0 (nothing drawn). */
   public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean hilite) {
      if (w <= 0 || h <= 0) {
         return;
      }
      g.setColor(hilite ? 0xFFCC33 : 0xF0E6C8);
      g.fillRoundRect(x, y, w, h, 8, 8);
      g.setColor(hilite ? 0xCC3300 : 0x6B4A2B);
      g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
      if (w > 4 && h > 4) {
         g.drawRoundRect(x + 2, y + 2, w - 5, h - 5, 6, 6);
      }
   }

   // =====================================================================
   // Parts
   // =====================================================================

   /** The sound setting and the player that plays it. */
   public static final class SoundSettings {
      public boolean on = true;
      /** The value last written to the store. */
      boolean saved = true;
      public SoundPlayer player = new SoundPlayer();
      private final GameContext owner;

      SoundSettings(GameContext owner) {
         this.owner = owner;
      }

      /** Stops whatever plays. */
      public void stop() {
         this.player.release();
      }

      void save() {
         this.owner.store.addRecord(RECORD_SOUND, new byte[] { (byte) (this.on ? 1 : 0) });
         this.saved = this.on;
      }
   }

   /** The shared sprite frames (letters, arrows, labels), each drawn at its own pivot. */
   public static final class SpriteSheet {
      private final FrameAnimation frames;

      SpriteSheet(GameContext owner) {
         short[][][] data = DataLoader.loadData("/sprites.dat");
         this.frames = new FrameAnimation(owner, GraphicsUtil.loadImage("/sprites.png"), data[0][0], data[1], data[2]);
      }

      public void drawSprite(Graphics g, int x, int y, int frame) {
         this.frames.drawTileCells(g, x, y, frame);
      }
   }

   /** The main menu's intro backdrop: the title slides in over the menu backdrop. */
   public static final class Intro {
      private final GameContext owner;
      private Image title;

      Intro(GameContext owner) {
         this.owner = owner;
         this.title = GraphicsUtil.loadImage("/title.png");
      }

      /** Draws the backdrop with the title centred at x. */
      public void draw(Graphics g, int x) {
         this.owner.drawMenuBackdrop(g);
         if (this.title != null) {
            g.drawImage(this.title, x, 60, Graphics.HCENTER | Graphics.TOP);
         }
      }

      public void release() {
         this.title = null;
      }
   }
}
