package unnamed;

/**
 * Outside code can only read the record id through getRecordId; subclasses and classes in the same
 * package assign it directly.
 */
public class IndexHolder {
    protected int recordId;

    public final int getRecordId() {
        return this.recordId;
    }
}
