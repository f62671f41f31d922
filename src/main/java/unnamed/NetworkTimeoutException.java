/*
 * A checked exception whose getMessage always returns one fixed Chinese text.
 */
package unnamed;

final class NetworkTimeoutException extends Exception {
	public final String getMessage() {
		return "网络连接超时了";
	}

}
