/*
 * A shared static trace buffer, plus a list filled with one text at class load.
 */
package unnamed;

import java.util.Vector;

public final class TraceLog {
	public static StringBuffer log = new StringBuffer();
	private static Vector helpLines;

	static {
		helpLines = new Vector();
		helpLines.addElement("1键下移，3键上移，0键清屏，");
	}

}
