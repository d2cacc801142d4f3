/**
 * The items' table: one entry per kind of item, and the stat that each item id raises and by how
 * much. Ids past the entries are combined items (see GameCanvas.itemGroups).
 */
public class ItemTable {
    short[] iconIds = {12, 13, 14, 15};
    byte[] starCounts = {0, 0, 0, 2};
    String[] names = {"\u94c1\u5251", "\u76ae\u7532", "\u7389\u6212", "\u7075\u77f3"};
    /**
     * Indexed by item id, including the combined ids 4 and 5, so these arrays run past the four
     * entries.
     */
    int[] bonusStats = {GameCanvas.STAT_ATTACK, GameCanvas.STAT_DEFENSE, GameCanvas.STAT_MAGIC_ATTACK,
        GameCanvas.STAT_SPEED, GameCanvas.STAT_SPEED, GameCanvas.STAT_SPEED};
    int[] bonusValues = {8, 6, 10, 2, 4, 6};
}
