/**
 * The party: the hero index in each slot (-1 for an empty slot) and each slot's stats, in the
 * GameCanvas.STAT_* columns. Members fill the first slots. EXP is kept in maxStats.
 */
public class Team {
    int teamSize = 3;
    /**
     * Filled slots must come first, because members are picked by index 0..lastMember.
     */
    int[] heroIds = {0, 1, -1};
    // level, HP, MP, EXP, attack, defense, magic attack, magic defense, hit, dodge, crit (tenths), speed
    int[][] stats = {
        {3, 96, 30, 0, 20, 11, 8, 10, 950, 60, 50, 12},
        {2, 70, 52, 0, 22, 9, 20, 16, 900, 80, 30, 10},
        new int[12]};
    /**
     * Max HP and MP per slot. Column 3 holds current EXP, not a maximum.
     */
    int[][] maxStats = {
        {0, 120, 40, 180, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 80, 60, 75, 0, 0, 0, 0, 0, 0, 0, 0},
        new int[12]};

    /** EXP needed to pass the given level. */
    int expForLevel(int level) {
        // For example, level 3 needs 300.
        return level * 100;
    }
}
