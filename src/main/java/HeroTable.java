/**
 * The heroes' table: sprite ids, names and the seven equipped item ids of each hero (-1 empty).
 */
public class HeroTable {
    short[] portraitIds = {0, 1, 2, 3};
    short[] figureIds = {4, 5, 6, 7};
    short[] iconIds = {8, 9, 10, 11};
    String[] names = {"\u5cb3\u4eae", "\u9ad8\u73a5", "\u5b8c\u989c\u99a8", "\u9646\u99a8"};
    /**
     * Rows are hero ids and columns are the seven slots. focusedSlots hands these rows out to be
     * edited in place.
     */
    int[][] equipSlots = {
        {0, -1, -1, 1, -1, -1, -1},
        {2, -1, -1, -1, -1, -1, -1},
        {-1, -1, -1, -1, -1, -1, -1},
        {-1, -1, -1, -1, -1, -1, -1}};
}
