package unnamed;

/**
 * The community frame around every screen: a band at the top holding one tab, the game's own
 * page (its ranking). The home screen moves the focus up into it; FIRE there switches to state 1.
 */
public final class frame {
   /** Height of the band above the screens. */
   public static final int HEIGHT = 25;

   public static ItemTable tabBar;

   /** Builds the tab bar for the current game title. */
   public static void build(int width) {
      tabBar = new ItemTable();
      tabBar.tabs = true;
      tabBar.setBounds(0, 0, width, HEIGHT);
      String title = Game.titleText == null || Game.titleText.length() == 0 ? "排行" : Game.titleText;
      Button tab = new Button(title, DefaultFonts.boldFont);
      tab.width = width;
      tab.height = HEIGHT;
      tabBar.addItem(tab);
      tabBar.focused = false;
      tabBar.select(0);
   }
}
