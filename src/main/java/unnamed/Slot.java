package unnamed;

/**
 * Position and scrollDelay always start at zero, and the owner never changes after construction.
 */
final class Slot {
    int position;
    int scrollDelay;
    String label;

    final RankScreen owner;

    public Slot(RankScreen owner, String label) {
        this.owner = owner;
        this.position = 0;
        this.scrollDelay = 0;
        this.label = label;
    }
}
