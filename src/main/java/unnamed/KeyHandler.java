package unnamed;

/** Receives the keys of a DialogView while it shows (confirmations, the main-menu return). */
public interface KeyHandler {
   void onKey(int key);
}
