package unnamed;

/**
 * Position and length always start at zero, and the owner never changes after construction.
 */
final class Slot {
    int position;
    int length;
    String label;

    final RankScreen owner;

    public Slot(RankScreen owner, String label) {
        this.owner = owner;
        this.position = 0;
        this.length = 0;
        this.label = label;
    }
}
