/*
 * Runs one HTTP exchange on its own thread. run splits url into host and path and opens the
 * connection, either directly or through the gateway when Config.enabled is set. sendBody posts a
 * non-empty body, then readResponse accepts only status 200 and hands the stream to readBody.
 * readBody expects a flag byte, a four-byte length and the payload, which ends up in response.
 * State shared with RequestWorker (pending, cancelled, retryCount) tells the waiting caller when
 * to wake and whether to retry, and the listener receives progress text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * Performs one HTTP request per thread. The caller waits on worker while it is pending, then
 * reads success and response.
 */
final class HttpFetchThread extends Thread
{
	RankScreen listener;

	private String url;

	private String requestBody;

	BinaryReader response;

	boolean success;

	private RequestWorker worker;

	private DataInputStream input;

	private HttpConnection connection;

	private DataOutputStream output;

	boolean retryRequested;

	public HttpFetchThread(String url, String requestBody, RankScreen listener, RequestWorker worker)
	{
		this.listener = listener;
		this.url = url;
		this.requestBody = requestBody;
		this.worker = worker;
	}

	public final void run()
	{
		try {
			this.success = false;

			Config.debugMode = true;

			String baseUrl;
			String pathAndQuery;
			int hostEndIndex = (baseUrl = this.url.substring("http://".length(), this.url.length()))
					.indexOf('/');

			if (hostEndIndex == -1)
				hostEndIndex = baseUrl.indexOf('?');

			String host = baseUrl.substring(0, hostEndIndex);
			pathAndQuery = baseUrl.substring(hostEndIndex, baseUrl.length());

			if (Config.enabled) {
				// go through the gateway proxy and pass the real host in a header
				this.connection = (HttpConnection) Connector
						.open(new StringBuffer().append("http://10.0.0.172").append(pathAndQuery).toString());
				this.connection.setRequestProperty("X-Online-Host", host);
			} else {
				this.connection = (HttpConnection) Connector.open(this.url);
			}

			System.out.println(new StringBuffer().append("m_sUrl = ").append(this.url).toString());

			this.sendBody();
			Config.debugMode = false;

			if (this.listener != null) {
				this.listener.onNetSignal("等待应答");
			}

			if (this.readResponse()) {
				this.success = true;
			}

			// pending is checked again under the worker's lock so that notify reaches only a
			// caller that is still waiting. Without a listener, run ends without notifying.
			if (this.listener != null) {
				if (!this.worker.pending) {
					return;
				}

				synchronized (this.worker) {
					if (this.worker.pending) {
						this.worker.notify();
					}
				}

				return;
			}

		} catch (Exception e1) {
			// Only a SecurityException, and only with a listener, marks the network failed,
			// cancels the worker and reports the error. Any exception still wakes a pending
			// worker.
			if (e1 instanceof SecurityException && this.listener != null) {
				GameContext.networkFailed = true;
				this.worker.cancelled = true;
				this.listener.onNetworkError(e1);
			}

			if (this.worker.pending) {
				synchronized (this.worker) {
					if (this.worker.pending) {
						this.worker.notify();
					}
				}
			}
		}
	}

	private void sendBody() throws IOException {
		// A null or empty body leaves the request as the connection's default GET.
		if (this.requestBody != null && this.requestBody.length() != 0) {
			this.connection.setRequestMethod(HttpConnection.POST);
			this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// Content-Length counts UTF-8 bytes rather than characters, so each Chinese character
			// adds three.
			byte[] bodyBytes = this.requestBody.getBytes("UTF-8");

			this.connection.setRequestProperty("Content-Length", Integer.toString(bodyBytes.length));
			this.output = ((OutputConnection) this.connection).openDataOutputStream();

			for (int i = 0; i < bodyBytes.length; ++i) {
				this.output.write(bodyBytes[i]);
			}
		}
	}

	/**
	 * Returns true only for status 200 with an accepted frame. The finally block closes and nulls
	 * the input and the connection on every path.
	 */
	private boolean readResponse() {
		byte[] body;
		int statusCode;

		try {
			statusCode = this.connection.getResponseCode();
			LazyInstance.getInstance();
			new StringBuffer().append("nStatusCode = ").append(statusCode);

			if (statusCode != HttpConnection.HTTP_OK) {
				return false;
			}

			this.input = ((InputConnection) this.connection).openDataInputStream();

			if ((body = this.readBody(this.input)) == null) {
				return false;
			}

			this.response = new BinaryReader(body);

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		} finally {
			if (this.input != null) {
				try {
					this.input.close();
				} catch (Exception closeError) {
					closeError.printStackTrace();
				} finally {
					this.input = null;
				}
			}

			if (this.connection != null) {
				try {
					this.connection.close();
				} catch (Exception closeError) {
					closeError.printStackTrace();
				} finally {
					this.connection = null;
				}
			}
		}
	}

	private byte[] readBody(DataInputStream stream) throws IOException {
		// a leading non-zero flag byte means the server rejected the request
		int flag = stream.read();

		System.out.println("\u6807\u5fd7\u4f4d\uff1a"+ flag);

		// An immediate end of stream reads as -1, which also counts as a rejection.
		if (flag != 0) {
			// Every rejection raises retryCount, but retryRequested is set only while the count is
			// 1 to 3.
			this.worker.retryCount = this.worker.retryCount + 1;
			if (this.worker.retryCount <= 3) {
				this.retryRequested = true;
			}

			return null;
		}

		byte[] lengthBytes = new byte[4];

		int i = 0;
		while (i < lengthBytes.length) {
			// Returning here when there is no listener also ensures that the progress calls below
			// have one.
			if (this.listener == null) {
				return null;
			}

			lengthBytes[i] = ((byte) stream.read());
			++i;
		}

		BinaryReader lengthReader = new BinaryReader(lengthBytes);
		int length = lengthReader.readUnsigned(4);

		System.out.println("\u957f\u5ea6\uff1a " + length);

		// Payloads above 102400 bytes are refused. A length of 0 skips the loop and returns an
		// empty array.
		if (length > 102400) {
			return null;
		}

		byte[] data = new byte[length];

		int pos = 0;
		while (pos < data.length) {
			// readByte throws EOFException where the connection ends before length bytes came.
			data[pos] = stream.readByte();
			// Progress is reported every 1024 bytes, starting at 0. For example, a length of 4096
			// reports 0, 25, 50 and 75 percent.
			if (pos % 1024 == 0) {
				this.listener.onNetSignal(
						new StringBuffer().append("正在接收").append(pos * 100 / length).append("%").toString());
			}
			++pos;
		}

		return data;
	}
}
