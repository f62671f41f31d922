/*
 * Runs one HTTP request at a time for a RankScreen on its own thread. request stores the URL and
 * parameters and wakes the worker. The worker then starts an HttpFetchThread, waits up to 90
 * seconds or until notified, and afterwards retries, passes the response on, or reports an error
 * to the callback. pending marks a request in progress, cancelled holds back callbacks, and
 * activeTask lets stopTask detach the current fetch's listener.
 */
package unnamed;

public final class RequestWorker implements Runnable
{
    private RankScreen callback;
    private String url;
    private String params = "";
    boolean pending;
    public boolean running;
    boolean cancelled;
    int retryCount;
    private HttpFetchThread activeTask;

    public RequestWorker(RankScreen callback)
    {
        this.callback = callback;
        this.running = true;
        new Thread(this).start();
    }

    public final boolean request(String url, String params)
    {
        synchronized (this)
        {
            this.url = url;
            System.out.println("URL:" + this.url);
            this.params = params;

            // Returns false while a request is pending; otherwise it marks one pending, resets the
            // retry count and wakes the worker.
            if (this.pending)
                return false;
            else
            {
                this.pending = true;
                this.retryCount = 0;
                this.notify();
                return true;
            }
        }
    }

    /**
     * Wakes the worker if it is waiting on a pending request, detaches the current fetch, and sets
     * cancelled so that this request's result is not reported.
     */
    public final synchronized void cancel()
    {
        if (this.pending)
            this.notify();

        this.stopTask();
        this.cancelled = true;
    }

    public synchronized void stopTask()
    {
        if (this.activeTask != null)
        {
            this.activeTask.listener = null;
            this.activeTask = null;
        }
    }

    /**
     * The method holds the monitor except while waiting, so request and cancel can only run while
     * the worker waits.
     */
    public final synchronized void run()
    {
        while (this.running)
        {
            try
            {
                // Sleeps until request or cancel notifies the worker.
                if (!this.pending)
                    this.wait();

                this.activeTask = new HttpFetchThread(this.url, this.params, this.callback, this);
                this.activeTask.start();
                this.cancelled = false;

                synchronized (this)
                {
                    // Waits for at most 90 seconds; a notify, from cancel or from the fetch that
                    // holds this worker, ends the wait early.
                    this.wait(90000L);
                }

                this.pending = false;

                if (this.cancelled)
                    continue;

                // A fetch that asks for a retry runs again with pending kept true, so the next
                // loop starts it without waiting.
                if (this.activeTask != null && this.activeTask.retryRequested)
                {
                    this.activeTask.retryRequested = false;
                    this.pending = true;
                    continue;
                }

                // On success with a response, the callback receives a status message followed by
                // the response.
                if (this.activeTask != null && this.activeTask.success && this.activeTask.response != null)
                {
                    if (this.callback != null && !this.cancelled)
                    {
                        this.callback.onNetSignal("\u6B63\u5728\u5904\u7406\u6570\u636E");
                        this.callback.onUploadResponse(this.activeTask.response);
                    }
                    continue;
                }

                // Any other outcome is reported as a timeout, and the fetch is then detached.
                if (this.callback != null && !this.cancelled)
                    this.callback.onNetworkError(new NetworkTimeoutException());

                this.stopTask();
            }
            catch (Exception e)
            {
                // Exceptions are printed and passed to the callback, and the loop keeps running.
                e.printStackTrace();

                if (this.callback != null && !this.cancelled)
                    this.callback.onNetworkError(e);

                continue;
            }
        }
    }
}
