/*
 * Holds one media Player; release stops, closes and clears it, resets playerIndex to -1 and prints
 * any exception.
 */
package unnamed;

import javax.microedition.media.Player;

public final class SoundPlayer {
	public Player player;
	public boolean loaded;

	public int volume = 80;

	public int playerIndex = -1;

	public final void release() {
		try {
			if (player != null) {
				player.stop();
				player.close();

				player = null;
				playerIndex = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
