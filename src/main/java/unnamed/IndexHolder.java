package unnamed;

/**
 * Outside code can only read the index through getIndex; subclasses and classes in the same
 * package assign it directly.
 */
public class IndexHolder {
    protected int index;

    public final int getIndex() {
        return this.index;
    }
}
