/*
 * Keeps the whole game state, loads the images and tables on its own thread, then repaints about
 * every 50 ms until running is cleared. keyPressed hands each key to the topmost open overlay
 * (options popup, amount box, team overview, item choice), or else to the screen picked by state;
 * screens are opened from the party screen's menu through open. paint stores its Graphics in g and
 * lets ScreenRenderer draw, and the renderer calls back into the drawing helpers at the bottom of
 * the class, which rely on g. Items on hand stay packed in itemIds[0..lastItem], and equipping,
 * taking off, buying and combining all keep them packed.
 */
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas. It holds the state that ScreenRenderer paints, loads the art and data, answers
 * the keys and repaints from its own thread.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Column indexes shared by team.stats, team.maxStats, previewStats and the values in
     * itemTable.bonusStats.
     */
    static final int STAT_LEVEL = 0;
    static final int STAT_HP = 1;
    static final int STAT_MP = 2;
    static final int STAT_EXP = 3;
    static final int STAT_ATTACK = 4;
    static final int STAT_DEFENSE = 5;
    static final int STAT_MAGIC_ATTACK = 6;
    static final int STAT_MAGIC_DEFENSE = 7;
    static final int STAT_HIT_RATE = 8;
    static final int STAT_DODGE_RATE = 9;
    static final int STAT_CRIT_RATE = 10;
    static final int STAT_SPEED = 11;
    /**
     * Indexed by the codes in popupOptions: 0 starts choosing an item to equip, 1 takes the slot's
     * item off.
     */
    static String[] optionLabels = {"\u88c5\u5907", "\u5378\u4e0b"};
    /**
     * Indexed by the STAT_* columns; itemText uses it to name the stat an item raises.
     */
    static String[] statNames = {"\u7b49\u7ea7", "\u751f\u547d", "\u6cd5\u529b", "\u7ecf\u9a8c", "\u653b\u51fb", "\u9632\u5fa1",
        "\u6cd5\u653b", "\u6cd5\u9632", "\u547d\u4e2d", "\u95ea\u907f", "\u66b4\u51fb", "\u901f\u5ea6"};
    // The screen that each row of the party screen's menu opens.
    static final int[] ROW_STATES = {3, 4, 5, 6, 11, 31, 32, 33, 34};
    // Where UP, DOWN, LEFT and RIGHT move the focus from each of the seven slots, laid out 2-3-2.
    static final int[][] SLOT_MOVES = {{5, 6, 0, 0, 1, 2, 4}, {2, 4, 5, 5, 6, 0, 1}, {1, 0, 4, 2, 3, 6, 5}, {1, 0, 3, 4, 2, 6, 5}};
    // The right soft key, handled as a game action.
    static final int BACK = -1;

    GameMIDlet midlet;
    ScreenRenderer renderer;
    /**
     * The Graphics of the paint in progress, stored by paint; every drawing helper below draws
     * through it.
     */
    Graphics g;
    boolean running = true;
    /**
     * 1 while loading, when keys are ignored; 2 is the party screen; the other values come from
     * ROW_STATES.
     */
    int state = 1;
    int screenWidth;
    int screenHeight;
    /**
     * A tenth of the width, computed once in the constructor and not updated when paint rereads
     * the size.
     */
    int screenMargin;
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    int fontHeight = font.getHeight();

    Team team;
    HeroTable heroTable;
    ItemTable itemTable;
    Metrics metrics;
    Scene scene = new Scene();
    Image background;
    Image cursorImage;
    Image menuItemsImage;
    Image nameImage;
    Image uiImage;
    Image tabImage;
    Image iconSheet;
    Image flashImage;
    Image optionImage;
    Image statLabelImage;
    /**
     * Indexed by image id; load fills only ids 1, 2, 7, 11, 12 and 13, so the other entries stay
     * null.
     */
    Image[] images = new Image[14];

    // party screen: the lit menu row; members less one, the member shown, each member's hero
    int selectedRow;
    /**
     * With -1 meaning no members, lastMember + 1 is the member count that the member cycling wraps
     * over.
     */
    int lastMember;
    /**
     * The team slot whose stats and equipment are shown; it indexes team.heroIds and team.stats.
     */
    int selectedIndex;
    int[] slotOrder;
    int expMultiplier = 1;
    // list: its entries, visible rows, entry count, selected entry and its row, slide-in and expansion
    Task[] tasks = {new Task("\u4e0a\u5c71\u91c7\u836f"), new Task("\u62a4\u9001\u5546\u961f"), new Task("\u6e05\u527f\u5c71\u8d3c"),
        new Task("\u5bfb\u627e\u5931\u7269"), new Task("\u9001\u4fe1\u8fdb\u57ce"), new Task("\u62dc\u8bbf\u540d\u5e08")};
    /**
     * Also the number of rows that subSelect cycles through on screen 6 and that
     * drawSelectionBackground draws.
     */
    int listCount = 4;
    int scrollTotal = tasks.length;
    int selectedEntry;
    /**
     * Kept within 0..listCount-1 while selectedEntry moves through all scrollTotal entries.
     */
    int selectedListRow;
    /**
     * open sets it to the screen width, so it starts a full screen away.
     */
    int scrollOffset;
    int rowExpansion;
    // tabs: tab i offers item i
    String[] tabNames = {"\u6b66\u5668", "\u9632\u5177", "\u9970\u54c1", "\u5b9d\u77f3"};
    /**
     * The tab index doubles as the item id that the tab shows and that buying adds.
     */
    int activeTab;
    // equipment: focused slot (selection: lit row; menu: middle option), item choice, its preview
    int subSelect;
    /**
     * Set by the popup's equip option; while true, LEFT and RIGHT move through the items on hand
     * and FIRE equips.
     */
    boolean choosingItem;
    /**
     * The number of item cells in view; highlightedCell stays within 0..iconCells-1.
     */
    int iconCells = 5;
    /**
     * Cleared at the start of every key press, so a report from report stays up until the next
     * key.
     */
    boolean showPanel;
    int maxRows;
    /**
     * One entry per STAT_* column; preview fills it and equip copies it into the member's stats.
     */
    int[] previewStats = new int[12];
    String[] panelLines = {};
    // items on hand; lastItem is the index of the last one; the highlighted one and its cell
    int[] itemIds = new int[40];
    /**
     * The index of the last item on hand, -1 when there are none; new items go in at ++lastItem,
     * and there is room for 40.
     */
    int lastItem = -1;
    int highlightedItem;
    int highlightedCell;
    // combining: rows list a group's ids up to the combined id at their end
    int[][] itemGroups = {{3, 4}, {3, 4, 5}};
    /**
     * Per combining column: the chosen item id and its index in itemIds, both -1 when nothing is
     * chosen.
     */
    int[] compareIds = {-1, -1};
    int[] comparePos = {-1, -1};
    /**
     * Combining screen: the active column (0 or 1); screen 34: the focused button, where FIRE on 0
     * returns to the party screen and FIRE on 1 quits.
     */
    int choice;
    /**
     * Set with combining when a combine starts; the run loop waits for animating to clear before
     * it offers further combines.
     */
    boolean animating;
    boolean combining;
    int combineId;
    /**
     * Reset to 40 whenever a combining choice changes; clampScroll steps it back down to 0.
     */
    int slideOffset;
    int animFrame;
    /**
     * The id made by the last combine, -1 after open.
     */
    int resultItem = -1;
    // message box and amount entry
    boolean showMessage;
    String[] messageLines;
    int textAlign;
    int textX;
    /**
     * 7 when the amount box buys items, 4 when it repeats a combine; amountKey reads it on FIRE.
     */
    int inputMode;
    /**
     * The amount is tensDigit * 10 + onesDigit, which starts at 1.
     */
    int tensDigit;
    int onesDigit;
    /**
     * 0 when UP and DOWN change the tens digit, 1 when they change the ones digit.
     */
    int digitFocus;
    int maxAmount;
    /**
     * Written by layoutMessageBox each frame; askAmount sets the size to zero so the box grows
     * again.
     */
    int boxX;
    int boxY;
    int boxW;
    int boxH;
    // options popup
    boolean showPopup;
    int popupX;
    int popupY;
    /**
     * Holds up to two option codes, filled by openPopup; popupLastIndex is the index of the last
     * one, -1 when there are none.
     */
    int[] popupOptions = new int[2];
    int popupLastIndex;
    int popupCursor;
    /**
     * Half the first label's width plus 2 px, computed from the font once.
     */
    int popupHalfWidth = font.stringWidth(optionLabels[0]) / 2 + 2;
    // team overview
    boolean showDialog;
    /**
     * Ranges from -1 to lastMember, where -1 is a choice that leaves selectedIndex as it is.
     */
    int focusedMember;

    /**
     * Full-screen mode is set before the size is read; paint rereads width and height on every
     * frame anyway.
     */
    GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        renderer = new ScreenRenderer(this);
        screenWidth = getWidth();
        screenHeight = getHeight();
        screenMargin = screenWidth / 10;
    }

    /** Shows the loading screen, loads the art and data, then repaints until the game ends. */
    public void run() {
        // Paints the loading screen (state 1) at once, before the slow load blocks this thread.
        repaint();
        serviceRepaints();
        try {
            load();
        } catch (IOException e) {
            // A missing resource ends the game thread with an unchecked exception.
            throw new RuntimeException(e.toString());
        }
        state = 2;
        // Sets the flag to a nonzero value, which ends the blackout.
        scene.flags[1] = -1;
        while (running) {
            // combining outlives combineOnce; once the animation has cleared animating, the loop
            // clears both choices and offers to repeat the combine, at most half the remaining
            // count because each combine uses two. With two left the maximum is 1; with one left
            // it is 0 and askAmount shows nothing.
            if (combining && !animating) {
                combining = false;
                compareIds[0] = compareIds[1] = comparePos[0] = comparePos[1] = -1;
                askAmount(4, "\u6309\u6b64\u914d\u65b9\u7ee7\u7eed\u70bc\u5236    ", countOf(combineId) / 2);
            }
            repaint();
            try {
                // 50 ms per pass caps the loop at about 20 repaints a second.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Metrics loads its sprites in its constructor, so any missing image throws from here and run
     * stops.
     */
    void load() throws IOException {
        team = new Team();
        heroTable = new HeroTable();
        itemTable = new ItemTable();
        metrics = new Metrics();
        background = Image.createImage("/background.png");
        cursorImage = Image.createImage("/cursor.png");
        menuItemsImage = Image.createImage("/menuitems.png");
        nameImage = Image.createImage("/names.png");
        uiImage = Image.createImage("/ui.png");
        tabImage = Image.createImage("/tabs.png");
        iconSheet = Image.createImage("/slots.png");
        flashImage = Image.createImage("/flash.png");
        optionImage = Image.createImage("/options.png");
        statLabelImage = Image.createImage("/statlabels.png");
        int[] ids = {1, 2, 7, 11, 12, 13};
        for (int i = 0; i < ids.length; i++) {
            images[ids[i]] = Image.createImage("/image" + ids[i] + ".png");
        }
        // Packs the non-empty hero ids in slot order: heroIds {0, 1, -1} gives slotOrder {0, 1, 0}
        // and lastMember 1.
        slotOrder = new int[team.teamSize];
        lastMember = -1;
        for (int i = 0; i < team.teamSize; i++) {
            if (team.heroIds[i] != -1) {
                slotOrder[++lastMember] = team.heroIds[i];
            }
        }
        // Starting items: ids 0, 1 and 2, four of id 3 and one of id 4, so lastItem is 7.
        int[] onHand = {0, 1, 2, 3, 3, 3, 3, 4};
        System.arraycopy(onHand, 0, itemIds, 0, onHand.length);
        lastItem = onHand.length - 1;
    }

    protected void paint(Graphics g) {
        this.g = g;
        screenWidth = getWidth();
        screenHeight = getHeight();
        g.setFont(font);
        // The blackout is drawn before the screen itself.
        renderer.drawBlackout();
        renderer.draw();
    }

    protected void keyPressed(int keyCode) {
        // The tables and images are still null while loading, so keys are dropped until state
        // leaves 1.
        if (state == 1) {
            return;
        }
        // Key code -6 counts as FIRE and -7 as BACK; every other key goes through getGameAction.
        int action = keyCode == -6 ? FIRE : keyCode == -7 ? BACK : getGameAction(keyCode);
        // Keys 1 and 3 page back and forward on the equipment and tabs screens.
        int page = keyCode == KEY_NUM1 ? -1 : keyCode == KEY_NUM3 ? 1 : 0;
        // UP and LEFT step -1 and the other actions step +1; FIRE and BACK ignore it.
        int step = action == UP || action == LEFT ? -1 : 1;
        showPanel = false;
        // Only one branch takes the key: the popup first, then the amount box, the team overview,
        // item choice, and only then the screen in state.
        if (showPopup) {
            if (action == UP || action == DOWN) {
                popupCursor = wrap(popupCursor, step, popupLastIndex + 1);
            } else if (action == FIRE) {
                showPopup = false;
                // Equipping starts at the first item on hand and previews it at once, so
                // previewStats is ready before FIRE.
                if (popupOptions[popupCursor] == 0) {
                    choosingItem = true;
                    highlightedItem = highlightedCell = 0;
                    preview();
                } else {
                    takeOff();
                }
            } else if (action == BACK) {
                showPopup = false;
            }
        } else if (showMessage) {
            amountKey(action, step);
        } else if (showDialog) {
            if (action == LEFT || action == RIGHT) {
                // Shifting by one lets wrap cycle -1..lastMember. With lastMember 1, RIGHT from 0
                // gives wrap(1, 1, 3) - 1 = 1, and again gives wrap(2, 1, 3) - 1 = -1.
                focusedMember = wrap(focusedMember + 1, step, lastMember + 2) - 1;
            } else if (action == FIRE || action == BACK) {
                // FIRE on -1 closes the overview without changing the member.
                if (action == FIRE && focusedMember != -1) {
                    selectedIndex = focusedMember;
                }
                showDialog = false;
            }
        } else if (choosingItem) {
            // The item moves through everything on hand and stops at either end; each move
            // previews the new item.
            if (action == LEFT && highlightedItem > 0) {
                highlightedItem--;
                highlightedCell = Math.max(0, highlightedCell - 1);
                preview();
            } else if (action == RIGHT && highlightedItem < lastItem) {
                highlightedItem++;
                highlightedCell = Math.min(iconCells - 1, highlightedCell + 1);
                preview();
            } else if (action == FIRE) {
                equip();
            } else if (action == BACK) {
                choosingItem = false;
            }
        } else if (action == BACK) {
            state = 2;
        } else if (state == 2) {
            if (action == UP || action == DOWN) {
                selectedRow = wrap(selectedRow, step, ROW_STATES.length);
            } else if (action == FIRE) {
                open(ROW_STATES[selectedRow]);
            }
        } else if (state == 3 || state == 6) {
            if (action == LEFT || action == RIGHT) {
                selectedIndex = wrap(selectedIndex, step, lastMember + 1);
            } else if (state == 6 && (action == UP || action == DOWN)) {
                subSelect = wrap(subSelect, step, listCount);
            } else if (state == 6 && action == FIRE) {
                showDialog = true;
                focusedMember = selectedIndex;
            }
        } else if (state == 4) {
            if (page != 0) {
                selectedIndex = wrap(selectedIndex, page, lastMember + 1);
            } else if (action == FIRE) {
                openPopup();
            } else if (action == UP || action == DOWN || action == LEFT || action == RIGHT) {
                // Rows of SLOT_MOVES are picked in UP, DOWN, LEFT, RIGHT order: from slot 0, UP
                // goes to 5 and DOWN to 2.
                subSelect = SLOT_MOVES[action == UP ? 0 : action == DOWN ? 1 : action == LEFT ? 2 : 3][subSelect];
            }
        } else if (state == 5) {
            if (page != 0 || action == LEFT || action == RIGHT) {
                // A page key takes priority over the arrow step.
                activeTab = wrap(activeTab, page != 0 ? page : step, tabNames.length);
            } else if (action == FIRE) {
                // The amount is capped by the room left in itemIds and by 99, the most two digits
                // hold: with 8 items on hand, 40 - 1 - 7 = 32.
                askAmount(7, "\u8d2d\u4e70\u6570\u91cf", Math.min(99, itemIds.length - 1 - lastItem));
            }
        } else if (state == 11 && !animating) {
            if (action == LEFT || action == RIGHT) {
                choice = 1 - choice;
                slideOffset = 40;
            } else if (action == UP || action == DOWN) {
                // Each column cycles through positions -1..lastItem with the same shift-by-one
                // wrap; -1 means no item is chosen.
                comparePos[choice] = wrap(comparePos[choice] + 1, step, lastItem + 2) - 1;
                compareIds[choice] = comparePos[choice] < 0 ? -1 : itemIds[comparePos[choice]];
                slideOffset = 40;
            } else if (action == FIRE && comparePos[0] != comparePos[1] && compareIds[0] == compareIds[1] && combineOnce(compareIds[0])) {
                combineId = compareIds[0];
                animating = combining = true;
                animFrame = 0;
            }
        } else if (state == 31) {
            // The entry stops at both ends instead of wrapping; the lit row follows it within the
            // visible rows, and the row's expansion starts again from 0.
            if (action == DOWN && selectedEntry < scrollTotal - 1) {
                selectedEntry++;
                selectedListRow = Math.min(listCount - 1, selectedListRow + 1);
                rowExpansion = 0;
            } else if (action == UP && selectedEntry > 0) {
                selectedEntry--;
                selectedListRow = Math.max(0, selectedListRow - 1);
                rowExpansion = 0;
            }
        } else if (state == 34) {
            if (action == UP || action == DOWN) {
                choice = 1 - choice;
            } else if (action == LEFT || action == RIGHT) {
                subSelect = 1 - subSelect;
            } else if (action == FIRE && choice == 0) {
                state = 2;
            } else if (action == FIRE) {
                midlet.quit();
            }
        }
        // Repaints after every key, including keys that changed nothing.
        repaint();
    }

    /**
     * Adding count before % keeps the result non-negative: wrap(0, -1, 3) is 2. count must be
     * positive, and the result is right for steps from -count to count.
     */
    static int wrap(int value, int step, int count) {
        return (value + step + count) % count;
    }

    /** Opens a screen from the party screen with its cursors at their start. */
    void open(int screen) {
        state = screen;
        subSelect = 0;
        choice = 0;
        rowExpansion = 0;
        // The list starts a full screen width away.
        scrollOffset = screenWidth;
        slideOffset = 40;
        resultItem = -1;
        animating = combining = false;
        compareIds[0] = compareIds[1] = comparePos[0] = comparePos[1] = -1;
        panelLines = new String[0];
    }

    int[] focusedSlots() {
        // Returns the hero's own row of equipSlots, not a copy, so equip and takeOff change the
        // hero's equipment by writing into it.
        return heroTable.equipSlots[team.heroIds[selectedIndex]];
    }

    void openPopup() {
        int item = focusedSlots()[subSelect];
        popupLastIndex = -1;
        // Equipping is offered only when an item is on hand; taking off only when the slot holds
        // an item and itemIds has room for it.
        if (lastItem >= 0) {
            popupOptions[++popupLastIndex] = 0;
        }
        if (item != -1 && lastItem < itemIds.length - 1) {
            popupOptions[++popupLastIndex] = 1;
        }
        popupCursor = 0;
        // With neither option, the popup stays closed.
        showPopup = popupLastIndex >= 0;
    }

    /** The member's stats with the highlighted item in the focused slot instead of its own. */
    void preview() {
        System.arraycopy(team.stats[selectedIndex], 0, previewStats, 0, previewStats.length);
        int old = focusedSlots()[subSelect];
        if (old != -1) {
            // From the stats with the old item's bonus removed and the new item's added: attack 20
            // loses the sword's 8 to give 12, and speed 12 gains a stone's 2 to give 14.
            previewStats[itemTable.bonusStats[old]] -= itemTable.bonusValues[old];
        }
        int item = itemIds[highlightedItem];
        previewStats[itemTable.bonusStats[item]] += itemTable.bonusValues[item];
        panelLines = new String[] {itemText(item)};
    }

    /**
     * Commits previewStats, so it relies on preview having run for the same slot and highlighted
     * item, which keyPressed does on every move.
     */
    void equip() {
        int[] slots = focusedSlots();
        int old = slots[subSelect];
        int item = itemIds[highlightedItem];
        slots[subSelect] = item;
        System.arraycopy(previewStats, 0, team.stats[selectedIndex], 0, previewStats.length);
        // Into an empty slot, the item leaves the hand; otherwise the old item takes its place in
        // itemIds, so the count is unchanged.
        if (old == -1) {
            removeItem(highlightedItem);
        } else {
            itemIds[highlightedItem] = old;
        }
        choosingItem = false;
        report("\u88c5\u5907\u4e86" + itemText(item));
    }

    /**
     * Expects an item in the focused slot and room in itemIds, which openPopup checks before it
     * offers this option.
     */
    void takeOff() {
        int[] slots = focusedSlots();
        int item = slots[subSelect];
        slots[subSelect] = -1;
        team.stats[selectedIndex][itemTable.bonusStats[item]] -= itemTable.bonusValues[item];
        // The item goes back on hand at the end of the list.
        itemIds[++lastItem] = item;
        report("\u5378\u4e0b\u4e86" + itemText(item));
    }

    void report(String line) {
        panelLines = new String[] {line};
        maxRows = panelLines.length;
        showPanel = true;
    }

    String itemText(int item) {
        // Combined ids take their name from their group's first id through itemEntry, then add the
        // stat and bonus: id 4 maps to group 0, whose first id is 3.
        return itemTable.names[itemEntry(item)] + " " + statNames[itemTable.bonusStats[item]] + "+" + itemTable.bonusValues[item];
    }

    int countOf(int item) {
        int count = 0;
        // Counts only the items on hand, 0..lastItem.
        for (int i = 0; i <= lastItem; i++) {
            if (itemIds[i] == item) {
                count++;
            }
        }
        return count;
    }

    void removeItem(int index) {
        // Shifts the later items down one place, keeping their order; removing the last item
        // copies nothing.
        System.arraycopy(itemIds, index + 1, itemIds, index, lastItem - index);
        lastItem--;
    }

    /** Combines two items of this id on hand into the next id of its group; false if it can't. */
    boolean combineOnce(int item) {
        int next = -1;
        // A group matches when its second-to-last id is the item; its last id is the result. Item
        // 3 matches {3, 4} and gives 4; item 4 matches {3, 4, 5} and gives 5. If several groups
        // match, the later one wins.
        for (int i = 0; i < itemGroups.length; i++) {
            if (itemGroups[i][itemGroups[i].length - 2] == item) {
                next = itemGroups[i][itemGroups[i].length - 1];
            }
        }
        if (next == -1 || countOf(item) < 2) {
            return false;
        }
        for (int n = 0; n < 2; n++) {
            // Scans from the end, so the last two of that id on hand are removed.
            for (int i = lastItem; i >= 0; i--) {
                if (itemIds[i] == item) {
                    removeItem(i);
                    break;
                }
            }
        }
        // Two items were just removed, so there is room for the result.
        itemIds[++lastItem] = next;
        resultItem = next;
        panelLines = new String[] {"\u70bc\u5236\u51fa" + itemText(next)};
        return true;
    }

    void askAmount(int mode, String line, int max) {
        // With a maximum below 1, no box opens and nothing else changes.
        if (max < 1) {
            return;
        }
        showMessage = true;
        messageLines = new String[] {line};
        inputMode = mode;
        maxAmount = max;
        tensDigit = 0;
        // The amount starts at 1 with the ones digit in focus.
        onesDigit = 1;
        digitFocus = 1;
        boxW = boxH = 0;
    }

    /** Keys of the amount entry: UP lowers and DOWN raises the focused digit, as its marks show. */
    void amountKey(int action, int step) {
        int amount = tensDigit * 10 + onesDigit;
        if (action == LEFT || action == RIGHT) {
            digitFocus = 1 - digitFocus;
        } else if (action == UP || action == DOWN) {
            // The tens digit ignores UP at 0 and DOWN once it reaches the top tens of maxAmount.
            // With maximum 32: DOWN on tens gives 11, 21, 31, then stops; DOWN on ones gives 32,
            // then stays; UP on tens then gives 22, 12, 2.
            if (digitFocus == 0 && (action == UP ? tensDigit == 0 : tensDigit >= maxAmount / 10)) {
                return;
            }
            // Steps by 10 or 1 and clamps to 1..maxAmount.
            amount = Math.max(1, Math.min(maxAmount, amount + (digitFocus == 0 ? step * 10 : step)));
            tensDigit = amount / 10;
            onesDigit = amount % 10;
        } else if (action == FIRE) {
            showMessage = false;
            // Applies the amount one at a time: buying appends the tab's item id, and any other
            // mode combines once per unit; combines that cannot happen return false and change
            // nothing.
            for (int i = 0; i < amount; i++) {
                if (inputMode == 7) {
                    itemIds[++lastItem] = activeTab;
                } else {
                    combineOnce(combineId);
                }
            }
        } else if (action == BACK) {
            showMessage = false;
        }
    }

    int itemEntry(int itemId) {
        if (itemId < 0) {
            return -1;
        }
        // Ids below the number of entries are entries themselves; higher ids use their group's
        // first id.
        return itemId < itemTable.iconIds.length ? itemId : itemGroups[groupIndex(itemId)][0];
    }

    int groupIndex(int itemId) {
        // Combined ids follow the entries in group order: with four entries, id 4 is group 0 and
        // id 5 is group 1.
        return itemId - itemTable.iconIds.length;
    }

    int stringWidth(String s) {
        return font.stringWidth(s);
    }

    void beginPaint() {
        g.setFont(font);
        // Opens the clip to the whole screen before a screen draws.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    void endPaint() {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    void setColor(int color) {
        g.setColor(color);
    }

    void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    void drawString(String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor);
    }

    void drawImage(Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    /** Text in color over its shadow, drawn 1 px down and right in the shadow colour. */
    void drawColoredString(String s, int x, int y, int shadow, int color) {
        g.setColor(shadow);
        g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    void drawImageRegion(int sx, int sy, int w, int h, int x, int y, Image img) {
        if (w > 0 && h > 0) {
            // Regions with no width or height are skipped; transform 0 draws the region as it is.
            g.drawRegion(img, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Frame number frame of a sheet cut into w x h cells, row by row. */
    void drawSpriteFrame(int x, int y, int w, int h, int frame, Image sheet) {
        // Frames run along each row: a sheet 50 px wide cut into 10 px cells has 5 columns, so
        // frame 7 comes from (20, h).
        int columns = sheet.getWidth() / w;
        drawImageRegion(frame % columns * w, frame / columns * h, w, h, x, y, sheet);
    }

    /** The decimal digits of value from a digit sheet; returns the width drawn. */
    int drawDigits(Image sheet, int value, int x, int y, int cw, int ch) {
        String digits = String.valueOf(value);
        for (int i = 0; i < digits.length(); i++) {
            // Each character's offset from '0' is its frame number.
            drawSpriteFrame(x + i * cw, y, cw, ch, digits.charAt(i) - '0', sheet);
        }
        return digits.length() * cw;
    }

    /** A gauge width px long of the member's stat against its maximum; EXP against its level's. */
    void drawGauge(int slot, int width, int x, int y, int stat, int color) {
        int[] stats = team.stats[slot];
        // EXP is read from maxStats, where Team keeps it, and measured against expForLevel. Slot 0
        // has 180 of 3 * 100 = 300, which fills 36 px of a 60 px gauge.
        int value = stat == STAT_EXP ? team.maxStats[slot][STAT_EXP] : stats[stat];
        int full = stat == STAT_EXP ? team.expForLevel(stats[STAT_LEVEL]) : team.maxStats[slot][stat];
        g.setColor(0);
        g.fillRect(x, y, width, 4);
        g.setColor(color);
        // Multiplies before dividing to keep integer precision; min keeps values over full within
        // the gauge.
        g.fillRect(x, y, Math.min(width, value * width / full), 4);
    }

    /** The member's HP as current/maximum in small digits. */
    void drawNumberBar(int x, int y, int slot) {
        renderer.drawStatPair(x, y, STAT_HP, slot);
    }

    /** A box in fill colour with a border and an outer outline; innerLine adds an inner line. */
    void drawBox(int x, int y, int w, int h, int border, int fill, int outline, boolean innerLine, int cornerW, int cornerH) {
        g.setColor(outline);
        g.fillRoundRect(x, y, w, h, cornerW * 2, cornerH * 2);
        g.setColor(border);
        g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, cornerW * 2, cornerH * 2);
        g.setColor(fill);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);
        if (innerLine) {
            g.setColor(border);
            g.drawRect(x + 5, y + 5, w - 11, h - 11);
        }
    }

    /** A 28 px list row frame, lit when selected. */
    void drawFrame(int x, int y, int w, boolean selected) {
        drawBox(x, y, w, 28, 4534553, selected ? 16318327 : 12889224, 0, false, 2, 2);
    }

    void drawBar(int x, int y, int h) {
        g.setColor(4534553);
        // 4 px wide and 8 px shorter than h.
        g.fillRect(x, y, 4, h - 8);
    }

    /** A text panel between the corners, holding panelLines. */
    void drawPanel(int x1, int y1, int x2, int y2, boolean innerLine) {
        drawBox(x1, y1, x2 - x1, y2 - y1, 8544828, 12889224, 0, innerLine, 4, 4);
        g.setColor(0);
        for (int i = 0; i < panelLines.length; i++) {
            // Lines start 8 px in and 6 px down, fontHeight + 2 apart.
            g.drawString(panelLines[i], x1 + 8, y1 + 6 + i * (fontHeight + 2), Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The tabs screen's panel: the active tab's item and how many are on hand. */
    void drawTabPanel() {
        drawBox(10, 50, screenWidth - 20, 60, 8544828, 12889224, 0, true, 4, 4);
        // The active tab's index is used directly as the item id.
        renderer.drawEquipSlot(22, 62, activeTab, -1, false);
        g.setColor(0);
        g.drawString(itemText(activeTab), 52, 62, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u6301\u6709" + countOf(activeTab), 52, 64 + fontHeight, Graphics.TOP | Graphics.LEFT);
    }

    /** The selection screen's left area: listCount rows 30 px apart, the subSelect row lit. */
    void drawSelectionBackground() {
        for (int i = 0; i < listCount; i++) {
            drawFrame(8, 52 + i * 30, 150, i == subSelect);
            g.setColor(0);
            // Rows past the last entry show placeholder text.
            g.drawString(i < scrollTotal ? tasks[i].name : "\u65e0\u4efb\u52a1", 83, 58 + i * 30, Graphics.TOP | Graphics.HCENTER);
        }
    }

    void drawSoftKeys() {
        g.setColor(0);
        // The labels sit in the bottom corners, 1 px above the bottom edge.
        g.drawString("\u786e\u5b9a", 2, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("\u8fd4\u56de", screenWidth - 2, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /** The party screen's buttons for the two soft keys, lit when lit is not 0. */
    void drawLeftButton(int x, int y, int lit) {
        drawBox(x, y, 30, 15, 4534553, lit == 0 ? 8544828 : 16318327, 0, false, 2, 2);
    }

    void drawRightButton(int x, int y, int lit) {
        drawLeftButton(x, y, lit);
    }

    /** Sprite id at (x, y), on gr or, when it is null, on the Graphics being painted. */
    void drawSprite(Graphics gr, int id, int n, int x, int y, int a, int b) {
        (gr == null ? g : gr).drawImage(metrics.sprites[id], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** States 32 and 33: each member's portrait (32) or figure (33) over its name plate. */
    void drawPage() {
        beginPaint();
        int column = screenWidth / (lastMember + 1);
        for (int i = 0; i <= lastMember; i++) {
            // Centres a 57 px sprite in each member's column; - binds tighter than >>, so this is
            // (column - 57) >> 1. With 240 px and two members, x is 31 and 151.
            int x = column * i + (column - 57 >> 1);
            // state - 32 gives 0 for portraits and 1 for figures.
            renderer.drawHeroSprite(x, 40, slotOrder[i], state - 32);
            renderer.drawNamePlate(x, 140, slotOrder[i]);
        }
        drawSoftKeys();
        endPaint();
    }

    /** One step of v toward target: half the distance, at least 1 px. */
    int clampScroll(int v, int target) {
        int step = Math.max(1, Math.abs(target - v) / 2);
        // The step never overshoots: from 40 toward 0 it gives 20, 10, 5, 3, 2, 1, 0.
        return v < target ? Math.min(target, v + step) : Math.max(target, v - step);
    }

    /** One step of v toward target: 8 px. */
    int adjustOffset(int v, int target) {
        // Stops exactly at target when within 8 px.
        return v < target ? Math.min(target, v + 8) : Math.max(target, v - 8);
    }

    /** The entry shown in that row of the list, -1 past the last entry. */
    int entryAtRow(int row, int top, int total, int rows) {
        // With top 2 and six entries, row 3 shows entry 5 and row 4 gives -1.
        return top + row < total ? top + row : -1;
    }

    /** Sets boxX..boxH to the box's size this frame, growing from its centre; true when full size. */
    boolean layoutMessageBox(int x, int y, int w, int h, boolean grow) {
        // Growing halves the gap each frame: width 0 toward 100 goes 50, 75, 87, 93, 96, 97, 98,
        // 99, 100.
        boxW = grow ? clampScroll(boxW, w) : w;
        boxH = grow ? clampScroll(boxH, h) : h;
        // Keeps the box centred on the target rectangle: at width 50 of 100, boxX is x + 25.
        boxX = x + (w - boxW >> 1);
        boxY = y + (h - boxH >> 1);
        return boxW == w && boxH == h;
    }
}
