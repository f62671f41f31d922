package unnamed;

/** Receives the soft keys of a DialogView while it shows. */
public interface SoftKeyListener {
   void onSoftKey(int key);
}
