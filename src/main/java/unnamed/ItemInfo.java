/*
 * Holds a single name, empty by default. PagedMenuScreen draws one news row per entry.
 */
package unnamed;

public final class ItemInfo {
    public String name = "";
}
