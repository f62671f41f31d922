/*
 * Base class for screen panels bound to a GameContext; each subclass supplies init, dispose,
 * painting, key handling and a tick step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Panel {

	protected GameContext screen;

	public Panel(GameContext screen)

	{

		this.screen = screen;
	}

	public abstract void init();

	public abstract void dispose();

	public abstract void paint(Graphics g);

	public abstract void keyPressed(int keyCode);

	public abstract void tick();

}
