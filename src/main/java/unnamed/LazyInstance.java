/*
 * Creates the single instance on first request, checking again under a shared lock so that two
 * threads racing on the first call do not both construct one.
 */
package unnamed;

public final class LazyInstance {
    private static LazyInstance instance;

    private static Object lock = new Object();

    public static LazyInstance getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LazyInstance();
                }
            }
        }
        return instance;
    }

    private LazyInstance() {
    }
}
