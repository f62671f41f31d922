package unnamed;

/**
 * Outside code can only read the index through getRecordId; subclasses and classes in the same
 * package assign it directly.
 */
public class IndexHolder {
    protected int index;

    public final int getRecordId() {
        return this.index;
    }
}
