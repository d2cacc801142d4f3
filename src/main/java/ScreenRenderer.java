/**
 * Paints every menu screen of the game onto the shared GameCanvas, taking all layout input from
 * that canvas's fields: state, team stats, hero and item tables, images and selection indexes.
 * draw() is the per-frame entry point. It tiles the background unless state is 1, hands off to one
 * screen method chosen by game.state, then adds at most one overlay. The screen methods build on
 * shared helpers such as cards, level badges, equipment slots, the attribute panel and arrows, and
 * those helpers call canvas primitives. Drawing also writes state back: drawEquipSlot stores
 * popupX/popupY for the highlighted slot, which draw() then passes to the popup overlay in the
 * same frame, and drawCombineScreen advances its slide and flash animation fields on every call.
 */
public final class ScreenRenderer {
    /**
     * Canvas that supplies both the drawing primitives and all screen state. Every method
     * dereferences it, so it must be non-null before draw() runs.
     */
    GameCanvas game;

    public ScreenRenderer(GameCanvas game) {
        this.game = game;
    }

    /**
     * Called once per frame. The order matters: overlays drawn after the screen method appear on
     * top of it.
     */
    public final void draw() {
        // Only state 1 skips the tiled background. Every other state gets it, including states the
        // switch does not list.
        if (game.state != 1) {
            drawBackground();
        }
        switch (game.state) {
            case 1:
                drawLoadingText();
                break;
            case 2:
                drawPartyScreen();
                break;
            case 3:
                drawDetail();
                break;
            case 4:
                drawEquipmentScreen();
                break;
            case 5:
                drawTabs();
                break;
            case 6:
                drawSelectionScreen();
                break;
            case 11:
                drawCombineScreen();
                break;
            case 31:
                drawList();
                break;
            // States 32 and 33 both hand off to the canvas's own page drawing.
            case 32:
                game.drawPage();
                break;
            case 33:
                game.drawPage();
                break;
            case 34:
                drawMenu();
                break;
            // Unlisted states draw only the background and any overlay.
            default:
                break;
        }
        // Only one overlay is drawn per frame. The popup wins over the message box, and the
        // message box over the team overview, even when several flags are set.
        if (game.showPopup) {
            drawPopup(game.popupX, game.popupY);
        } else if (game.showMessage) {
            drawMessageBox(game.messageLines);
        } else if (game.showDialog) {
            drawTeamOverview();
        }
    }

    /**
     * Tiles the image from (0,0). The +1 row and column cover the remainder when the screen is not
     * a multiple of the tile size: a 240 px screen with 64 px tiles gives 240/64 = 3, so 4 columns
     * reach 256 px. On an exact multiple, the extra row or column falls fully off screen.
     */
    public void drawBackground() {
        int imageWidth = game.background.getWidth();
        int imageHeight = game.background.getHeight();
        int rows = game.screenHeight / imageHeight + 1;
        int cols = game.screenWidth / imageWidth + 1;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                game.drawImage(game.background, col * imageWidth, row * imageHeight, 20);
            }
        }
    }

    public void drawLoadingText() {
        String text = "\u8f7d\u5165\u4e2d";
        // The shift binds more loosely than the minus, so x is (screenWidth - textWidth) / 2; for
        // example, width 240 and text 48 give x 96. y is centred the same way with fontHeight.
        game.drawColoredString(text, game.screenWidth - game.font.stringWidth(text) >> 1, game.screenHeight - game.fontHeight >> 1, 0, 0xFFFFFF);
    }

    public void drawPartyScreen() {
        // One card per occupied team slot, stacked from y 15 at 92 px steps: an 88 px card plus a
        // 4 px gap.
        for (int i = 0; i < game.team.teamSize; i++) {
            drawMemberCard(game.team.heroIds[i], i, 10, 15 + i * 92, 163, 88);
        }
        int x = 180;
        int y = 20;
        int step = 30;
        // The cursor sits 1 px left of and 3 px below the selected menu row. Rows are 30 px apart
        // from y 20, so selectedRow 2 puts it at y 83.
        game.drawImage(game.cursorImage, x - 1, y + 3 + step * game.selectedRow, 20);
        // The nine menu entries are frames 0 to 8 of menuItemsImage, each 45x24 px.
        for (int i = 0; i < 9; i++) {
            game.drawSpriteFrame(x, y + step * i, 45, 24, i, game.menuItemsImage);
        }
        game.drawLeftButton((game.screenWidth >> 1) - 50, game.screenHeight - 17, 0);
        game.drawRightButton((game.screenWidth >> 1) + 20, game.screenHeight - 17, 0);
        game.drawSoftKeys();
        // This method only ends the paint; it calls no beginPaint of its own.
        game.endPaint();
    }

    /**
     * heroIndex -1 marks an empty slot, drawn as a bare box with a filled block where the portrait
     * would be. Otherwise slot selects the team.stats row, while heroIndex selects the hero-table
     * entry.
     */
    public void drawMemberCard(int heroIndex, int slot, int x, int y, int w, int h) {
        if (heroIndex == -1) {
            this.game.drawBox(x, y, w, h, 8544828, 12889224, 0, true, 4, 4);
            this.game.setColor(8544828);
            this.game.fillRect(x + 16, y + 13, 56, 65);
        } else {
            drawHeroCard(x, y, w, h, heroIndex);
            drawLevelBadge(x + 80, y + 37, slot);
            // The exp gauge follows the badge: the badge is at x + 80, its digits 17 px further
            // right, and the gauge 18 px beyond those.
            this.game.drawGauge(slot, 36, x + 80 + 17 + 18, y + 37 + 4, GameCanvas.STAT_EXP, 2851840);
            int barX = x + 80;
            int barY = y + 51;
            this.game.drawImage(this.game.images[12], barX, barY, 20);
            // Current over max is scaled to 37 px with truncating integer division; for example,
            // 120 of 300 HP gives 14 px. maxStats must be non-zero for both HP and MP, or the
            // division throws ArithmeticException.
            int hpBar = this.game.team.stats[slot][GameCanvas.STAT_HP] * 37 / this.game.team.maxStats[slot][GameCanvas.STAT_HP];
            // Both bars are cut from images[13]: HP from its top 6 px strip, MP from the strip
            // starting at y 6, each clipped to the computed width.
            this.game.drawImageRegion(0, 0, hpBar, 6, barX + 28, barY + 8, this.game.images[13]);
            int mpBar = this.game.team.stats[slot][GameCanvas.STAT_MP] * 37 / this.game.team.maxStats[slot][GameCanvas.STAT_MP];
            this.game.drawImageRegion(0, 6, mpBar, 6, barX + 28, barY + 22, this.game.images[13]);
        }
    }

    /**
     * Draws the framed card, then the portrait bottom-aligned on it, then the name plate at offset
     * (97,10). Names are matched by exact string against fixed constants, and a name matching none
     * leaves the plate empty.
     */
    public void drawHeroCard(int x, int y, int w, int h, int heroIndex) {
        game.drawBox(x, y, w, h, 8544828, 12889224, 0, true, 4, 4);
        short portraitId = game.heroTable.portraitIds[heroIndex];
        // y + h - height puts the portrait's bottom edge on the card's bottom edge; for example, h
        // 88 and a 70 px tall sprite give y + 18.
        game.drawSprite(null, portraitId, 1, x, y + h - game.metrics.height(portraitId), 0, 0);
        game.setColor(8544828);
        game.fillRect(x + 97, y + 10, 57, 22);
        if (game.heroTable.names[heroIndex].equals("\u5cb3\u4eae")) {
            // The name sheet holds three stacked name frames, hence getHeight() / 3. Each frame is
            // centred in the 57x22 plate.
            game.drawSpriteFrame(x + 97 + (57 - game.nameImage.getWidth() >> 1), y + 10 + (22 - game.nameImage.getHeight() / 3 >> 1), 39, 16, 0, game.nameImage);
        } else if (game.heroTable.names[heroIndex].equals("\u9ad8\u73a5")) {
            game.drawSpriteFrame(x + 97 + (57 - game.nameImage.getWidth() >> 1), y + 10 + (22 - game.nameImage.getHeight() / 3 >> 1), 39, 16, 1, game.nameImage);
        } else if (game.heroTable.names[heroIndex].equals("\u5b8c\u989c\u99a8")) {
            // The third and fourth names both use frame 2 of the name sheet.
            game.drawSpriteFrame(x + 97 + (57 - game.nameImage.getWidth() >> 1), y + 10 + (22 - game.nameImage.getHeight() / 3 >> 1), 39, 16, 2, game.nameImage);
        } else if (game.heroTable.names[heroIndex].equals("\u9646\u99a8")) {
            game.drawSpriteFrame(x + 97 + (57 - game.nameImage.getWidth() >> 1), y + 10 + (22 - game.nameImage.getHeight() / 3 >> 1), 39, 16, 2, game.nameImage);
        }
    }

    /**
     * kind chooses which per-hero sprite table to draw from: 0 uses portraitIds, 1 uses figureIds,
     * and 2 and 3 both use iconIds. Any other kind draws nothing.
     */
    public void drawHeroSprite(int x, int y, int heroIndex, int kind) {
        if (kind == 0) {
            short spriteId = game.heroTable.portraitIds[heroIndex];
            game.drawSprite(null, spriteId, 1, x, y, 0, 0);
        } else if (kind == 1) {
            short spriteId = game.heroTable.figureIds[heroIndex];
            game.drawSprite(null, spriteId, 1, x, y, 0, 0);
        } else if (kind == 2) {
            short spriteId = game.heroTable.iconIds[heroIndex];
            game.drawSprite(null, spriteId, 1, x, y, 0, 0);
        } else if (kind == 3) {
            short spriteId = game.heroTable.iconIds[heroIndex];
            game.drawSprite(null, spriteId, 1, x, y, 0, 0);
        }
    }

    /**
     * This is the same name plate as in drawHeroCard, but placed at (x, y) with no card behind
     * it.
     */
    public void drawNamePlate(int x, int y, int heroIndex) {
        game.setColor(8544828);
        game.fillRect(x, y, 57, 22);
        if (game.heroTable.names[heroIndex].equals("\u5cb3\u4eae")) {
            // Centring example: a 39 px wide name sheet that is 48 px tall gives 16 px frames, so
            // the frame lands at x + 9, y + 3 inside the 57x22 plate.
            game.drawSpriteFrame(x + (57 - game.nameImage.getWidth() >> 1), y + (22 - game.nameImage.getHeight() / 3 >> 1), 39, 16, 0, game.nameImage);
        } else if (game.heroTable.names[heroIndex].equals("\u9ad8\u73a5")) {
            game.drawSpriteFrame(x + (57 - game.nameImage.getWidth() >> 1), y + (22 - game.nameImage.getHeight() / 3 >> 1), 39, 16, 1, game.nameImage);
        } else if (game.heroTable.names[heroIndex].equals("\u5b8c\u989c\u99a8")) {
            game.drawSpriteFrame(x + (57 - game.nameImage.getWidth() >> 1), y + (22 - game.nameImage.getHeight() / 3 >> 1), 39, 16, 2, game.nameImage);
        } else if (game.heroTable.names[heroIndex].equals("\u9646\u99a8")) {
            game.drawSpriteFrame(x + (57 - game.nameImage.getWidth() >> 1), y + (22 - game.nameImage.getHeight() / 3 >> 1), 39, 16, 2, game.nameImage);
        }
    }

    /**
     * The badge icon is always drawn. slot -1 returns before the number, leaving a bare icon.
     * Otherwise the level is drawn 17 px to the right in 9x13 glyphs from images[11].
     */
    public void drawLevelBadge(int x, int y, int slot) {
        this.game.drawImageRegion(63, 0, 15, 13, x, y, this.game.uiImage);
        if (slot == -1) {
            return;
        }
        this.game.drawDigits(this.game.images[11], this.game.team.stats[slot][GameCanvas.STAT_LEVEL], x + 17, y, 9, 13);
    }

    public void drawList() {
        game.beginPaint();
        game.scrollOffset = game.clampScroll(game.scrollOffset, 0);
        // The full expanded height is four text lines plus 20 px: with fontHeight 12, (13 << 2) +
        // 20 = 72.
        int rowHeight = (game.fontHeight + 1 << 2) + 20;
        // rowExpansion is recomputed every frame by adjustOffset from its old value and rowHeight.
        // drawRow draws the bar only when this value equals rowHeight.
        game.rowExpansion = game.adjustOffset(game.rowExpansion, rowHeight);
        int y = 37;
        int selectedY = -1;
        // firstEntry is the selected entry minus its row position. entryAtRow's result goes
        // straight to drawRow, where -1 draws the fixed empty-row label.
        int firstEntry = game.selectedEntry - game.selectedListRow;
        for (int i = 0; i < game.listCount; i++) {
            int entry = game.entryAtRow(i, firstEntry, game.scrollTotal, game.listCount);
            int offset = game.selectedListRow == i ? game.rowExpansion : 0;
            // Rows start at y 37, and each row begins 5 px below where the previous one ended.
            y = drawRow(game.scrollOffset, y + 5, offset, rowHeight, game.selectedListRow == i, entry);
        }
        // The scroll markers, frames 0 and 1 of images[7], sit above the first row and 10 px below
        // the last row. They appear only when scrollTotal is at least listCount.
        if (game.scrollTotal >= game.listCount) {
            game.drawSpriteFrame(game.scrollOffset + 76, 11, 12, 16, 0, game.images[7]);
            game.drawSpriteFrame(game.scrollOffset + 76, y + 10, 12, 16, 1, game.images[7]);
        }
        game.endPaint();
    }

    /**
     * Draws one list row and returns the next y. The header is always 28 px high. When entry is not
     * -1 and the row is selected, fill px of detail area are drawn below the header, and y
     * advances by fill for every real entry. The width is three quarters of the screen; for
     * example, 240 gives 180.
     */
    public int drawRow(int x, int y, int fill, int rowHeight, boolean selected, int entry) {
        int width = (game.screenWidth >> 2) * 3;
        game.drawFrame(x, y, width, selected);
        game.setColor(0);
        if (entry == -1) {
            // The label is centred in the part of the header right of a 13 px inset; for example,
            // width 180 gives x + 13 + 83 = x + 96.
            game.drawString("\u65e0\u4efb\u52a1", x + 13 + (width - 13 >> 1), y + (28 - game.fontHeight >> 1), 17);
            y += 28;
        } else {
            game.drawString(game.tasks[entry].name, x + 13 + (width - 13 >> 1), y + (28 - game.fontHeight >> 1), 17);
            y += 28;
            if (selected) {
                // The detail box is screenWidth - 4 wide, not the header width, and starts 2 px in
                // from x.
                game.drawBox(x + 2, y, game.screenWidth - 4, fill, 8544828, 12889224, 0, false, 4, 4);
                // The bar appears only once the expansion is complete, that is, when fill equals
                // rowHeight. Partial heights show an empty box.
                if (fill == rowHeight) {
                    game.drawBar(x + 2 + 6, y + 8, fill - 8);
                }
            }
            y += fill;
        }
        return y;
    }

    public void drawDetail() {
        this.game.beginPaint();
        int x = (this.game.screenWidth >> 1) - 80;
        int y = 30;
        int width = (this.game.screenWidth >> 2) * 3;
        int height = 88;
        int left = this.game.screenWidth - width >> 1;
        // The side arrows appear only when lastMember > 0. They are vertically centred on the 88
        // px card, 10 px outside it on each side.
        if (this.game.lastMember > 0) {
            this.game.drawImageRegion(50, 15, 16, 12, left - 10 - 16, y + (height - 12 >> 1), this.game.uiImage);
            this.game.drawImageRegion(66, 15, 16, 12, left + width + 10, y + (height - 12 >> 1), this.game.uiImage);
        }
        // slotOrder maps the selected position to a hero index for heroTable lookups, but the stats
        // arrays are indexed by selectedIndex directly.
        int heroIndex = this.game.slotOrder[this.game.selectedIndex];
        drawHeroCard(left, y, width, height, heroIndex);
        short portraitId = this.game.heroTable.portraitIds[heroIndex];
        // HP at or below zero overlays the fixed label near the card's bottom, centred within the
        // portrait's width.
        if (this.game.team.stats[this.game.selectedIndex][GameCanvas.STAT_HP] <= 0) {
            String dead = "\u6b7b\u4ea1";
            this.game.drawColoredString(dead, left + (this.game.metrics.width(portraitId) - this.game.stringWidth(dead) >> 1), y + height - 8 - 13, 0xFFFFFF, 0xFF0000);
        }
        drawLevelBadge(left + this.game.metrics.width(portraitId), y + height - 8 - 13, this.game.selectedIndex);
        // A fixed prefix string followed by the decimal value of expMultiplier.
        String expText = new StringBuffer().append("\u7ecf\u9a8c\u500d\u6570x").append(this.game.expMultiplier).toString();
        this.game.setColor(6174996);
        this.game.drawString(expText, left + this.game.metrics.width(portraitId), y + (height >> 1), 20);
        this.game.drawNumberBar(left + width - 69, y + (height >> 1) + this.game.fontHeight + 2, this.game.selectedIndex);
        int panelX = 10;
        int panelY = y + height + 6;
        int panelW = this.game.screenWidth - panelX * 2;
        int panelH = 35;
        // The stat panel sits 6 px below the card, inset 10 px on each side and 35 px tall. HP and
        // MP take the left half and exp the right half.
        this.game.drawBox(panelX, panelY, panelW, panelH, 8544828, 12889224, 0, false, 4, 4);
        this.game.drawImageRegion(0, 0, 24, 12, panelX + 19, panelY + 3, this.game.uiImage);
        drawStatPair(panelX + 19 + 29, panelY + 6, GameCanvas.STAT_HP, this.game.selectedIndex);
        this.game.drawImageRegion(0, 14, 24, 12, panelX + 19, panelY + 17, this.game.uiImage);
        drawStatPair(panelX + 19 + 29, panelY + 20, GameCanvas.STAT_MP, this.game.selectedIndex);
        this.game.drawImageRegion(24, 0, 39, 14, panelX + (panelW >> 1), panelY + (panelH - 14 >> 1), this.game.uiImage);
        // The exp label image is 39 px wide, so the numbers start 5 px after it. The gauge below
        // them is offset 9 px further down.
        drawStatPair(panelX + 39 + 5 + (panelW >> 1), panelY + (panelH - 14 >> 1), GameCanvas.STAT_EXP, this.game.selectedIndex);
        this.game.drawGauge(this.game.selectedIndex, 54, panelX + 39 + 5 + (panelW >> 1), panelY + 9 + (panelH - 14 >> 1), GameCanvas.STAT_EXP, 2851840);
        // The attribute panel follows 5 px below the stat panel and is 140 px tall.
        drawAttributes(panelX, panelY + panelH + 5, panelW, 140, this.game.selectedIndex);
        this.game.endPaint();
    }

    public void drawSelectionScreen() {
        game.beginPaint();
        game.drawSelectionBackground();
        // The card is centred in the area right of the first 165 px; a 240 px screen gives 165 +
        // 37 = 202. Its height is 30 px per list item plus 16, and passing false gives plain
        // arrows with no digits.
        drawCard(165 + (game.screenWidth - 165 >> 1), 44, 40, 30 * game.listCount + 16, game.selectedIndex, false);
        game.drawSoftKeys();
        game.endPaint();
    }

    public void drawTabs() {
        game.beginPaint();
        int count = game.tabNames.length;
        // Tabs are 21 px wide and centred as a group; for example, 5 tabs on a 240 px screen start
        // at (240 - 105) >> 1 = 67.
        int startX = game.screenWidth - 21 * count >> 1;
        int y = 23;
        for (int i = 0; i < count; i++) {
            // The tab sheet holds two frames per tab: even frame 2i for the active tab and odd
            // frame 2i + 1 for the others.
            if (i == game.activeTab) {
                game.drawSpriteFrame(startX + i * 21, y, 21, 20, i << 1, game.tabImage);
            } else {
                game.drawSpriteFrame(startX + i * 21, y, 21, 20, (i << 1) + 1, game.tabImage);
            }
        }
        // The arrows appear only when there is more than one tab. They sit 26 px left of the first
        // tab and 12 px right of the last one.
        if (count > 1) {
            drawArrowLeft(startX - 10 - 16, y + 6, 1);
            drawArrowRight(startX + 21 * count + 12, y + 6, 3);
        }
        game.drawTabPanel();
        game.drawSoftKeys();
        game.endPaint();
    }

    /**
     * Left arrow from uiImage. When digit is not -1, it is drawn after the arrow.
     */
    public void drawArrowLeft(int x, int y, int digit) {
        this.game.drawImageRegion(104, 19, 9, 8, x, y, this.game.uiImage);
        if (digit != -1) {
            // The digits are 5x7 glyphs from images[1], placed directly after the 9 px arrow.
            this.game.drawDigits(this.game.images[1], digit, x + 9, y, 5, 7);
        }
    }

    public void drawArrowRight(int x, int y, int digit) {
        // The arrow is shifted 5 px right of x, and the digits are drawn at x itself.
        this.game.drawImageRegion(113, 19, 9, 8, x + 5, y, this.game.uiImage);
        if (digit != -1) {
            this.game.drawDigits(this.game.images[1], 3, x, y, 5, 7);
        }
    }

    public void drawEquipmentScreen() {
        game.beginPaint();
        int topY = 30;
        int cardHeight = 127;
        // A centre of 15 + 86/2 = 58 puts the 86 px card's left edge at x 15. Passing true makes
        // the arrows carry digits.
        drawCard(15 + 86 / 2, topY, 86, cardHeight, game.selectedIndex, true);
        int centerX = game.screenWidth >> 1;
        int boxW = 100;
        // The slot box starts at the screen centre and is 100 px wide, as tall as the card.
        game.drawBox(centerX, topY, boxW, cardHeight, 4534553, 8544828, 0, false, 4, 4);
        // Equipment belongs to the hero-table entry, so the team slot goes through team.heroIds
        // first.
        int heroIndex = game.team.heroIds[game.selectedIndex];
        // Slot columns are boxW / 3 steps for two-slot rows and boxW / 4 steps for three-slot
        // rows. The -10 centres each 20 px slot. Highlighting is suppressed while
        // game.choosingItem is true.
        drawEquipSlot(centerX + boxW / 3 - 10, topY + cardHeight / 4 - 12, game.heroTable.equipSlots[heroIndex][0], 0, !game.choosingItem && game.subSelect == 0);
        // Worked example, on a 240 px screen (centreX 120): the first row's slots are at x 143 and
        // 176, and at y 30 + 31 - 12 = 49.
        drawEquipSlot(centerX + boxW / 3 * 2 - 10, topY + cardHeight / 4 - 12, game.heroTable.equipSlots[heroIndex][1], 1, !game.choosingItem && game.subSelect == 1);
        // The middle row uses quarters: x 135, 160 and 185, at y 30 + 62 - 12 = 80.
        drawEquipSlot(centerX + boxW / 4 - 10, topY + cardHeight / 4 * 2 - 12, game.heroTable.equipSlots[heroIndex][2], 2, !game.choosingItem && game.subSelect == 2);
        drawEquipSlot(centerX + boxW / 4 * 2 - 10, topY + cardHeight / 4 * 2 - 12, game.heroTable.equipSlots[heroIndex][3], 3, !game.choosingItem && game.subSelect == 3);
        drawEquipSlot(centerX + boxW / 4 * 3 - 10, topY + cardHeight / 4 * 2 - 12, game.heroTable.equipSlots[heroIndex][4], 4, !game.choosingItem && game.subSelect == 4);
        // The bottom row repeats the first row's x positions at y 30 + 93 - 12 = 111.
        drawEquipSlot(centerX + boxW / 3 - 10, topY + cardHeight / 4 * 3 - 12, game.heroTable.equipSlots[heroIndex][5], 5, !game.choosingItem && game.subSelect == 5);
        drawEquipSlot(centerX + boxW / 3 * 2 - 10, topY + cardHeight / 4 * 3 - 12, game.heroTable.equipSlots[heroIndex][6], 6, !game.choosingItem && game.subSelect == 6);
        int margin = 10;
        drawAttributes(margin, topY + cardHeight + 5, game.screenWidth - (margin << 1), 140, game.selectedIndex);
        // While an item is being chosen, the panel is fixed at four text lines and has a row of
        // icons above it. Otherwise it is sized to maxRows, with at least four lines.
        if (game.showPanel || game.choosingItem) {
            if (game.choosingItem) {
                int px = 10;
                int py = 70;
                // Four lines of fontHeight + 2 plus 12 px padding; with fontHeight 12 this is 68
                // px.
                int ph = 4 * (game.fontHeight + 2) + 12;
                int pw = game.screenWidth - (px << 1);
                // drawPanel receives the far corner (px + pw, py + ph), not the width and height.
                game.drawPanel(px, py, px + pw, py + ph, true);
                int bh = 35;
                // The 35 px icon row ends 1 px above the panel, so its top is at 70 - 36 = 34.
                drawIconRow(px, py - bh - 1, pw, bh, game.iconCells);
            } else {
                int rows = Math.max(game.maxRows, 4);
                int px = 10;
                int py = 70;
                int ph = rows * (game.fontHeight + 2) + 12;
                int pw = game.screenWidth - (px << 1);
                game.drawPanel(px, py, px + pw, py + ph, true);
            }
        }
        game.drawSoftKeys();
        game.endPaint();
    }

    /**
     * Draws count equipment cells evenly across w. Cell pitch is w / (count + 1) + 1, and each
     * slot is centred on its cell. When lastItem is at least count, the window is scrolled,
     * starting at highlightedItem - highlightedCell, and side arrows show which directions have
     * more items.
     */
    public void drawIconRow(int x, int y, int w, int h, int count) {
        game.drawBox(x, y, w, h, 8544828, 12889224, 0, false, 4, 4);
        // Worked example: w 220 with 5 cells gives 220 / 6 = 36, which the next line raises to 37.
        int cell = w / (count + 1);
        cell++;
        int scroll = game.highlightedItem - game.highlightedCell;
        for (int i = 0; i < count; i++) {
            int item;
            // When all items fit (lastItem < count), cells map directly to itemIds. Cells past
            // lastItem get -1, and slotType -1 leaves them blank.
            if (game.lastItem < count) {
                if (i <= game.lastItem) {
                    item = game.itemIds[i];
                } else {
                    item = -1;
                }
            } else {
                // In the scrolled case, scroll + count - 1 must stay within itemIds.
                item = game.itemIds[scroll + i];
            }
            // The cell whose index equals game.highlightedCell is highlighted.
            drawEquipSlot(x + (i + 1) * cell - cell / 2, y + (h - 24 >> 1), item, -1, game.highlightedCell == i);
        }
        if (game.lastItem >= count) {
            int midX = x + cell / 2;
            // For example, with count 5, lastItem 7 and scroll 2, the window shows items 2 to 6:
            // the left arrow shows because scroll is non-zero, and the right arrow shows because 2
            // + 5 <= 7.
            if (scroll != 0) {
                game.drawImageRegion(104, 19, 9, 8, midX - 14, y + (h - 8 >> 1), game.uiImage);
            }
            if (scroll + count <= game.lastItem) {
                game.drawImageRegion(113, 19, 9, 8, midX + count * cell, y + (h - 8 >> 1), game.uiImage);
            }
        }
    }

    /**
     * Draws one slot frame. -1 from itemEntry means there is nothing to show. In that case a
     * placeholder icon is drawn for slotType, and slotType 6 reuses frame 5. A slotType of -1
     * leaves the frame blank.
     */
    public void drawEquipSlot(int x, int y, int itemId, int slotType, boolean selected) {
        // itemEntry maps the item id to its row in itemTable. Filled stars are computed below only
        // when the entry differs from the id.
        int entry = game.itemEntry(itemId);
        if (selected) {
            game.setColor(16318327);
            // The highlight is 24x32 px, 2 px outside the 20 px frame, and covers the star row
            // beneath it.
            game.fillRect(x - 2, y - 2, 24, 32);
            // Stores a point near the highlighted slot's lower right for draw() to open the popup
            // at. If several selected slots are drawn in one frame, the last one wins.
            game.popupX = x - 2 + 24;
            game.popupY = y - 2 + 30;
        }
        game.drawImage(game.images[2], x, y, 20);
        if (entry == -1) {
            if (slotType != -1) {
                game.drawSpriteFrame(x + 2, y + 2, 16, 16, slotType == 6 ? 5 : slotType, game.iconSheet);
            }
        } else {
            short spriteId = game.itemTable.iconIds[entry];
            game.drawSprite(null, spriteId, 1, x + 2, y + 2, 0, 0);
            if (game.itemTable.starCounts[entry] > 0) {
                byte stars = game.itemTable.starCounts[entry];
                // One outline star per starCount, 5 px apart, on the row at y + 24 under the
                // frame.
                for (int i = 0; i < stars; i++) {
                    game.drawImageRegion(127, 22, 5, 4, x + i * 5, y + 24, game.uiImage);
                }
                int filled = 0;
                if (game.itemGroups != null && entry != itemId) {
                    int group = game.groupIndex(itemId);
                    // The filled stars are drawn over the leftmost outline stars, one fewer than
                    // the group's length; for example, a 3-item group fills 2.
                    filled = game.itemGroups[group].length - 1;
                }
                for (int i = 0; i < filled; i++) {
                    game.drawImageRegion(127, 17, 5, 4, x + i * 5, y + 24, game.uiImage);
                }
            }
        }
    }

    public void drawCombineScreen() {
        game.beginPaint();
        int x = 20;
        int y = 30;
        int w = game.screenWidth - (x << 1);
        int h = 60;
        game.drawBox(x, y, w, h, 8544828, 12889224, 0, true, 4, 4);
        game.setColor(8544828);
        game.fillRect(x + 6, y + (h - 10 >> 1), w - 12, 10);
        int centerX = x + (w >> 1);
        // the two slots slide toward the centre before the flash animation plays
        if (game.animating) {
            // Each frame halves the remaining offset but moves it by at least 1: 40, 20, 10, 5, 3,
            // 2, 1, 0.
            game.slideOffset -= Math.max(1, game.slideOffset / 2);
            // Clamps to 0 so that the slide ends exactly at the centre, which is the value the
            // next checks test.
            if (game.slideOffset <= 0) {
                game.slideOffset = 0;
            }
        }
        // While the offset is non-zero, the two compared items are drawn mirrored about the
        // centre. At zero, the flash plays if still animating; otherwise the result item is shown.
        if (game.slideOffset != 0) {
            drawEquipSlot(centerX - 10 - game.slideOffset, y + (h - 24 >> 1), game.compareIds[0], -1, game.choice == 0);
            drawEquipSlot(centerX + game.slideOffset - 10, y + (h - 24 >> 1), game.compareIds[1], -1, game.choice == 1);
        } else if (game.animating) {
            game.drawSpriteFrame(centerX - 10, y + (h - 24 >> 1), 17, 25, game.animFrame, game.flashImage);
            // The flash advances one frame per draw call. After frames 0 and 1 it resets and
            // clears animating, so the result appears from the next frame on.
            game.animFrame++;
            if (game.animFrame >= 2) {
                game.animFrame = 0;
                game.animating = false;
            }
        } else {
            // slideOffset is always 0 in this branch, so the result is centred.
            drawEquipSlot(centerX - 10 - game.slideOffset, y + (h - 24 >> 1), game.resultItem, -1, false);
        }
        game.drawPanel(3, y + h + 10, game.screenWidth - 3, game.screenHeight - 18, true);
        // The soft keys appear only once both compare slots hold an item; -1 marks an empty slot.
        if (game.compareIds[0] != -1 && game.compareIds[1] != -1) {
            game.drawSoftKeys();
        }
        game.endPaint();
    }

    public void drawMenu() {
        game.beginPaint();
        // Three rows, 36 px apart, vertically centred as a 108 px block.
        int top = game.screenHeight - 108 >> 1;
        // The highlight row is choice, except that choice 1 maps to row 2. So choices 1 and 2 both
        // put it at top + 71, and choice 0 puts it at top - 1.
        game.drawBox(game.screenWidth - 100 >> 1, top - 1 + (game.choice == 1 ? 2 : game.choice) * 36, 100, 21, 10056777, 12889224, 0, false, 2, 1);
        game.drawSpriteFrame(game.screenWidth - 72 >> 1, top + 0, 72, 19, 2, game.optionImage);
        // The middle row holds two options side by side. subSelect 0 puts the cursor on the left
        // one and uses frames 6 and 9; any other value moves it right and uses frames 8 and 7.
        if (game.subSelect == 0) {
            game.drawImage(game.cursorImage, game.screenWidth / 2 - 20 - 36, top + 36 + 3, 20);
            game.drawSpriteFrame(game.screenWidth / 2 - 20 - 36, top + 36, 36, 19, 6, game.optionImage);
            game.drawSpriteFrame(game.screenWidth / 2 + 20, top + 36, 36, 19, 9, game.optionImage);
        } else {
            game.drawImage(game.cursorImage, game.screenWidth / 2 + 20, top + 36 + 3, 20);
            game.drawSpriteFrame(game.screenWidth / 2 - 20 - 36, top + 36, 36, 19, 8, game.optionImage);
            game.drawSpriteFrame(game.screenWidth / 2 + 20, top + 36, 36, 19, 7, game.optionImage);
        }
        game.drawSpriteFrame(game.screenWidth - 72 >> 1, top + 72, 72, 19, 1, game.optionImage);
        game.drawSoftKeys();
        game.endPaint();
    }

    public void drawMessageBox(String[] lines) {
        int length = lines.length;
        // With three or more lines, the height is length + 2 line heights, so 4 lines at
        // fontHeight 12 give 13 * 6 = 78. Fewer lines use a fixed 80 px.
        int boxHeight = length >= 3 ? (this.game.fontHeight + 1) * (length + 2) : 80;
        // The margin is at most 20, and smaller when screenMargin - 4 is smaller.
        int margin = Math.min(20, this.game.screenMargin - 4);
        int boxWidth = this.game.screenWidth - (margin << 1);
        // layoutMessageBox sets the boxX, boxY, boxW and boxH used next. The box is drawn in every
        // case, but the text only when this returns true.
        boolean visible = this.game.layoutMessageBox(margin, this.game.screenHeight - boxHeight >> 1, boxWidth, boxHeight, true);
        this.game.drawBox(this.game.boxX, this.game.boxY, this.game.boxW, this.game.boxH, 8544828, 12889224, 0, false, 4, 4);
        if (visible) {
            this.game.setColor(0);
            int top;
            // A single line is centred on the screen height; otherwise the whole block of lines,
            // fontHeight + 1 apart, is centred.
            if (lines.length == 1) {
                top = this.game.screenHeight - this.game.fontHeight >> 1;
            } else {
                top = this.game.screenHeight - lines.length * (this.game.fontHeight + 1) >> 1;
            }
            // textAlign 0 centres each line on the screen midline. Values 1 and 2 draw at textX
            // with different anchors, and any other value draws no lines.
            if (this.game.textAlign == 0) {
                for (int i = 0; i < lines.length; i++) {
                    this.game.drawString(lines[i], this.game.screenWidth >> 1, top + i * (this.game.fontHeight + 1), 17);
                }
            } else if (this.game.textAlign == 1) {
                for (int i = 0; i < lines.length; i++) {
                    this.game.drawString(lines[i], this.game.textX, top + i * (this.game.fontHeight + 1), 20);
                }
            } else if (this.game.textAlign == 2) {
                for (int i = 0; i < lines.length; i++) {
                    this.game.drawString(lines[i], this.game.textX, top + i * (this.game.fontHeight + 1), 24);
                }
            }
            // amount entry: two digits placed after the prompt text
            if (this.game.inputMode == 1 || this.game.inputMode == 4 || this.game.inputMode == 7) {
                int digitX = 0;
                if (this.game.inputMode == 1) {
                    // The digits start right where the centred first message line ends.
                    digitX = (this.game.screenWidth - this.game.font.stringWidth(this.game.messageLines[0]) >> 1) + this.game.font.stringWidth(this.game.messageLines[0]);
                } else if (this.game.inputMode == 4) {
                    // Centring uses the prompt padded with four spaces, then adds the unpadded
                    // width. The two digits therefore fall where the padding would be.
                    digitX = (this.game.screenWidth - this.game.font.stringWidth("\u6309\u6b64\u914d\u65b9\u7ee7\u7eed\u70bc\u5236    ")
                            >> 1) + this.game.font.stringWidth("\u6309\u6b64\u914d\u65b9\u7ee7\u7eed\u70bc\u5236");
                } else if (this.game.inputMode == 7) {
                    digitX = (this.game.screenWidth - this.game.font.stringWidth("\u8d2d\u4e70\u6570\u91cf") >> 1)
                            + this.game.font.stringWidth("\u8d2d\u4e70\u6570\u91cf");
                }
                this.game.drawDigits(this.game.images[11], this.game.tensDigit, digitX, top, 9, 13);
                this.game.drawDigits(this.game.images[11], this.game.onesDigit, digitX + 9, top, 9, 13);
                // For example, maxAmount 35 gives maxTens 3.
                int maxTens = this.game.maxAmount / 10;
                // With digitFocus 0 the arrows track the tens digit: the upper one shows when tens
                // > 0, the lower one when tens < maxTens. Otherwise they track the whole amount,
                // so an amount of 1 hides the upper arrow and maxAmount hides the lower one.
                if (this.game.digitFocus == 0) {
                    if (this.game.tensDigit != 0) {
                        this.game.drawImageRegion(124, 1, 8, 9, digitX + 1, top - 10, this.game.uiImage);
                    }
                    if (this.game.tensDigit < maxTens) {
                        this.game.drawImageRegion(116, 1, 8, 9, digitX + 1, top + 14, this.game.uiImage);
                    }
                } else {
                    if (this.game.onesDigit + this.game.tensDigit * 10 > 1) {
                        this.game.drawImageRegion(124, 1, 8, 9, digitX + 10, top - 10, this.game.uiImage);
                    }
                    if (this.game.onesDigit + this.game.tensDigit * 10 < this.game.maxAmount) {
                        this.game.drawImageRegion(116, 1, 8, 9, digitX + 10, top + 14, this.game.uiImage);
                    }
                }
            }
        }
    }

    public void drawPopup(int x, int y) {
        // The width is twice popupHalfWidth. The height is one line of fontHeight + 2 for each
        // option from 0 to popupLastIndex.
        int width = this.game.popupHalfWidth << 1;
        int height = (this.game.fontHeight + 2) * (this.game.popupLastIndex + 1);
        // If the box would pass the right edge, it moves to end at x, though never starting past
        // screenWidth - width. For example, x 220, width 60 and a 240 px screen give min(160, 180)
        // = 160.
        if (x + 4 + width > this.game.screenWidth) {
            x = Math.min(x - width, this.game.screenWidth - width);
        }
        this.game.drawBox(x, y, width + 8, height + 8, 4534553, 8544828, 0, false, 2, 2);
        int lineHeight = this.game.fontHeight + 2;
        this.game.setColor(12889224);
        // The highlight strip for popupCursor, inset 2 px and one line tall.
        this.game.fillRect(x + 2, y + 4 + this.game.popupCursor * lineHeight, width + 4, lineHeight);
        this.game.setColor(0);
        for (int i = 0; i <= this.game.popupLastIndex; i++) {
            int option = this.game.popupOptions[i];
            // popupOptions holds indexes into the static optionLabels table, so each must be
            // within its bounds.
            this.game.drawString(GameCanvas.optionLabels[option], x + 4, y + 4 + i * lineHeight, 20);
        }
    }

    /**
     * Team overview with lastMember + 1 cards of 44 px, centred. With no focused member every
     * card is lit. Otherwise only the focused card is lit and the rest are dimmed.
     */
    public void drawTeamOverview() {
        int cardW = 44;
        int cardH = 148;
        // Worked example: 3 members on a 240 px screen give (240 - 132) >> 1 = 54.
        int left = this.game.screenWidth - cardW * (this.game.lastMember + 1) >> 1;
        int top = this.game.screenHeight - cardH >> 1;
        for (int i = 0; i <= this.game.lastMember; i++) {
            this.game.drawBox(left + i * cardW, top, cardW, cardH, 4534553, 8544828, 0, false, 4, 4);
            if (this.game.focusedMember == -1) {
                this.game.setColor(12889224);
                this.game.fillRect(left + 4 + i * cardW, top + 4, cardW - 8, cardH - 8);
                // The colour set here also paints the gauge backing strip drawn further down.
                this.game.setColor(8544828);
            } else if (i == this.game.focusedMember) {
                this.game.setColor(12889224);
                this.game.fillRect(left + 4 + i * cardW, top + 4, cardW - 8, cardH - 8);
                this.game.setColor(8544828);
            } else {
                // Dimmed cards skip the inner fill and use the darker colour for the gauge
                // backing.
                this.game.setColor(4534553);
            }
            // The sprite goes through slotOrder, while the gauges, number bar and HP check use i
            // directly as the stats slot.
            int heroIndex = this.game.slotOrder[i];
            short spriteId = this.game.heroTable.figureIds[heroIndex];
            this.game.drawSprite(null, spriteId, 1, left + i * cardW + 4, top + 8, 0, 0);
            this.game.fillRect(left + i * cardW + 5, top + 96, cardW - 10, 24);
            // Two 30 px gauges, HP and then MP, 8 px apart inside the 24 px backing strip.
            this.game.drawGauge(i, 30, left + i * cardW + 6, top + 102, GameCanvas.STAT_HP, 16711680);
            this.game.drawGauge(i, 30, left + i * cardW + 6, top + 110, GameCanvas.STAT_MP, 4468425);
            this.game.drawNumberBar(left + i * cardW + 4, top + cardH - 25, i);
            if (this.game.team.stats[i][GameCanvas.STAT_HP] <= 0) {
                String dead = "\u6b7b\u4ea1";
                this.game.drawColoredString(dead, left + i * cardW + (cardW - this.game.stringWidth(dead) >> 1), top + 96 - 20, 16777215, 16711680);
            }
        }
        // The side arrows appear only with several members and a focused one.
        if (this.game.lastMember > 0 && this.game.focusedMember != -1) {
            this.game.drawImageRegion(104, 19, 9, 8, left - 14, top + (cardH - 8 >> 1), this.game.uiImage);
            this.game.drawImageRegion(113, 19, 9, 8, left + cardW * (this.game.lastMember + 1) + 5, top + (cardH - 8 >> 1), this.game.uiImage);
        }
    }

    /**
     * Draws a card centred on centerX, where slot selects the team row. In state 6 it shows the
     * full figure, plus the fixed label when HP is at or below zero; every other state shows the
     * portrait only.
     */
    public void drawCard(int centerX, int y, int w, int h, int slot, boolean showArrows) {
        this.game.drawBox(centerX - w / 2, y, w, h, 8544828, 12889224, 0, false, 4, 4);
        this.game.setColor(8544828);
        this.game.fillRect(centerX - w / 2 + 5, y + h - 30, w - 10, 24);
        drawLevelBadge(centerX - 15, y + h - 25, slot);
        // With showArrows, the arrows come from drawArrowLeft/Right and carry digits. Otherwise
        // plain arrow images are drawn 14 px left of the card and 5 px right of it.
        if (this.game.lastMember > 0) {
            if (showArrows) {
                drawArrowLeft(centerX - w / 2 - 14, y + (h - 8 >> 1), 1);
                drawArrowRight(centerX + w / 2, y + (h - 8 >> 1), 3);
            } else {
                this.game.drawImageRegion(104, 19, 9, 8, centerX - w / 2 - 14, y + (h - 8 >> 1), this.game.uiImage);
                this.game.drawImageRegion(113, 19, 9, 8, centerX + w / 2 + 5, y + (h - 8 >> 1), this.game.uiImage);
            }
        }
        int heroIndex = this.game.team.heroIds[slot];
        if (this.game.state == 6) {
            short spriteId = this.game.heroTable.figureIds[heroIndex];
            this.game.drawSprite(null, spriteId, 1, centerX - w / 2 + 2, y + 8, 0, 0);
            if (this.game.team.stats[slot][GameCanvas.STAT_HP] <= 0) {
                String dead = "\u6b7b\u4ea1";
                this.game.drawColoredString(dead, centerX - (this.game.stringWidth(dead) >> 1), y + 96 - 20, 16777215, 16711680);
            }
        } else {
            short spriteId = this.game.heroTable.portraitIds[heroIndex];
            this.game.drawSprite(null, spriteId, 1, centerX - w / 2 + 2, y + 8, 0, 0);
        }
    }

    public void drawStatPair(int x, int y, int stat, int slot) {
        // Exp shows the maxStats value, then a separator, then expForLevel of the current level;
        // every other stat shows current then max. The separator is frame 10 of images[1], placed
        // using the width drawDigits returns.
        if (stat == GameCanvas.STAT_EXP) {
            int width = this.game.drawDigits(this.game.images[1], this.game.team.maxStats[slot][stat], x, y, 5, 7);
            this.game.drawSpriteFrame(x + width, y, 5, 7, 10, this.game.images[1]);
            this.game.drawDigits(this.game.images[1], this.game.team.expForLevel(this.game.team.stats[slot][GameCanvas.STAT_LEVEL]), x + width + 5, y, 5, 7);
        } else {
            int width = this.game.drawDigits(this.game.images[1], this.game.team.stats[slot][stat], x, y, 5, 7);
            this.game.drawSpriteFrame(x + width, y, 5, 7, 10, this.game.images[1]);
            this.game.drawDigits(this.game.images[1], this.game.team.maxStats[slot][stat], x + width + 5, y, 5, 7);
        }
    }

    /**
     * Four attribute rows, 30 px apart, each with two values. The label frames are 2*row and
     * 2*row+1, and the last row uses an extra label frame. While game.choosingItem is true,
     * previewStats are shown instead, with rise or fall arrows.
     */
    public void drawAttributes(int x, int y, int w, int h, int slot) {
        this.game.drawBox(x, y, w, h, 8544828, 12889224, 0, true, 4, 4);
        for (int row = 0; row < 4; row++) {
            this.game.setColor(8544828);
            this.game.fillRect(x + 7, y + 16 + row * 30, w - 14, 18);
            this.game.drawSpriteFrame(x + 7 + 5, y + 16 + row * 30, 31, 17, row << 1, this.game.statLabelImage);
            if (row == 3) {
                this.game.drawSpriteFrame(x + (w >> 1), y + 16 + row * 30, 31, 17, (row << 1) + 2, this.game.statLabelImage);
                this.game.drawSpriteFrame(x + (w >> 1) + 31, y + 16 + row * 30, 31, 17, (row << 1) + 3, this.game.statLabelImage);
            } else {
                this.game.drawSpriteFrame(x + (w >> 1), y + 16 + row * 30, 31, 17, (row << 1) + 1, this.game.statLabelImage);
            }
            // Both arrays are read on every row, but preview values are only shown and compared
            // while choosingItem is set.
            int[] current = this.game.team.stats[slot];
            int[] preview = this.game.previewStats;
            // while an item is being previewed, arrows show whether each value would rise or fall
            if (row == 0) {
                int leftValue = this.game.choosingItem ? preview[GameCanvas.STAT_ATTACK] : current[GameCanvas.STAT_ATTACK];
                // drawDigits returns the drawn width, so the arrow is placed 5 px after the
                // number.
                int leftWidth = this.game.drawDigits(this.game.images[11], leftValue, x + 7 + 5 + 41, y + 18 + row * 30, 9, 13);
                int rightValue = this.game.choosingItem ? preview[GameCanvas.STAT_DEFENSE] : current[GameCanvas.STAT_DEFENSE];
                int rightWidth = this.game.drawDigits(this.game.images[11], rightValue, x + (w >> 1) + 41, y + 18 + row * 30, 9, 13);
                if (this.game.choosingItem) {
                    if (preview[GameCanvas.STAT_ATTACK] > current[GameCanvas.STAT_ATTACK]) {
                        // The region at (24,14) marks a preview above the current value and
                        // (37,14) one below it. Equal values draw no arrow.
                        this.game.drawImageRegion(24, 14, 13, 15, x + 7 + 5 + 41 + leftWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    } else if (preview[GameCanvas.STAT_ATTACK] < current[GameCanvas.STAT_ATTACK]) {
                        this.game.drawImageRegion(37, 14, 13, 15, x + 7 + 5 + 41 + leftWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    }
                    if (preview[GameCanvas.STAT_DEFENSE] > current[GameCanvas.STAT_DEFENSE]) {
                        this.game.drawImageRegion(24, 14, 13, 15, x + (w >> 1) + 41 + rightWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    } else if (preview[GameCanvas.STAT_DEFENSE] < current[GameCanvas.STAT_DEFENSE]) {
                        this.game.drawImageRegion(37, 14, 13, 15, x + (w >> 1) + 41 + rightWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    }
                }
            } else if (row == 1) {
                int leftValue = this.game.choosingItem ? preview[GameCanvas.STAT_MAGIC_ATTACK] : current[GameCanvas.STAT_MAGIC_ATTACK];
                int leftWidth = this.game.drawDigits(this.game.images[11], leftValue, x + 7 + 5 + 41, y + 18 + row * 30, 9, 13);
                int rightValue = this.game.choosingItem ? preview[GameCanvas.STAT_MAGIC_DEFENSE] : current[GameCanvas.STAT_MAGIC_DEFENSE];
                int rightWidth = this.game.drawDigits(this.game.images[11], rightValue, x + (w >> 1) + 41, y + 18 + row * 30, 9, 13);
                if (this.game.choosingItem) {
                    if (preview[GameCanvas.STAT_MAGIC_ATTACK] > current[GameCanvas.STAT_MAGIC_ATTACK]) {
                        this.game.drawImageRegion(24, 14, 13, 15, x + 7 + 5 + 41 + leftWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    } else if (preview[GameCanvas.STAT_MAGIC_ATTACK] < current[GameCanvas.STAT_MAGIC_ATTACK]) {
                        this.game.drawImageRegion(37, 14, 13, 15, x + 7 + 5 + 41 + leftWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    }
                    if (preview[GameCanvas.STAT_MAGIC_DEFENSE] > current[GameCanvas.STAT_MAGIC_DEFENSE]) {
                        this.game.drawImageRegion(24, 14, 13, 15, x + (w >> 1) + 41 + rightWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    } else if (preview[GameCanvas.STAT_MAGIC_DEFENSE] < current[GameCanvas.STAT_MAGIC_DEFENSE]) {
                        this.game.drawImageRegion(37, 14, 13, 15, x + (w >> 1) + 41 + rightWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    }
                }
            } else if (row == 2) {
                int leftValue = this.game.choosingItem ? preview[GameCanvas.STAT_HIT_RATE] : current[GameCanvas.STAT_HIT_RATE];
                // Rates are divided by 10 before display, with truncation, and get a frame 9
                // suffix; for example, 125 shows as 12.
                int leftWidth = this.game.drawDigits(this.game.images[11], leftValue / 10, x + 7 + 5 + 41, y + 18 + row * 30, 9, 13);
                this.game.drawSpriteFrame(x + 7 + 5 + 41 + leftWidth, y + 18 + row * 30, 10, 13, 9, this.game.images[11]);
                // Adds the 10 px suffix width so that the arrow clears the suffix.
                leftWidth += 10;
                int rightValue = this.game.choosingItem ? preview[GameCanvas.STAT_DODGE_RATE] : current[GameCanvas.STAT_DODGE_RATE];
                int rightWidth = this.game.drawDigits(this.game.images[11], rightValue / 10, x + (w >> 1) + 41, y + 18 + row * 30, 9, 13);
                this.game.drawSpriteFrame(x + (w >> 1) + 41 + rightWidth, y + 18 + row * 30, 10, 13, 9, this.game.images[11]);
                rightWidth += 10;
                if (this.game.choosingItem) {
                    if (preview[GameCanvas.STAT_HIT_RATE] > current[GameCanvas.STAT_HIT_RATE]) {
                        this.game.drawImageRegion(24, 14, 13, 15, x + 7 + 5 + 41 + leftWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    } else if (preview[GameCanvas.STAT_HIT_RATE] < current[GameCanvas.STAT_HIT_RATE]) {
                        this.game.drawImageRegion(37, 14, 13, 15, x + 7 + 5 + 41 + leftWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    }
                    if (preview[GameCanvas.STAT_DODGE_RATE] > current[GameCanvas.STAT_DODGE_RATE]) {
                        this.game.drawImageRegion(24, 14, 13, 15, x + (w >> 1) + 41 + rightWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    } else if (preview[GameCanvas.STAT_DODGE_RATE] < current[GameCanvas.STAT_DODGE_RATE]) {
                        this.game.drawImageRegion(37, 14, 13, 15, x + (w >> 1) + 41 + rightWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    }
                }
            } else if (row == 3) {
                int leftValue = this.game.choosingItem ? preview[GameCanvas.STAT_CRIT_RATE] : current[GameCanvas.STAT_CRIT_RATE];
                int leftWidth = this.game.drawDigits(this.game.images[11], leftValue / 10, x + 7 + 5 + 41, y + 18 + row * 30, 9, 13);
                this.game.drawSpriteFrame(x + 7 + 5 + 41 + leftWidth, y + 18 + row * 30, 10, 13, 9, this.game.images[11]);
                leftWidth += 10;
                int rightValue = this.game.choosingItem ? preview[GameCanvas.STAT_SPEED] : current[GameCanvas.STAT_SPEED];
                // Speed starts at +71 rather than +41 because this row has an extra 31 px label
                // frame. It has no suffix.
                int rightWidth = this.game.drawDigits(this.game.images[11], rightValue, x + (w >> 1) + 71, y + 18 + row * 30, 9, 13);
                if (this.game.choosingItem) {
                    if (preview[GameCanvas.STAT_CRIT_RATE] > current[GameCanvas.STAT_CRIT_RATE]) {
                        this.game.drawImageRegion(24, 14, 13, 15, x + 7 + 5 + 41 + leftWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    } else if (preview[GameCanvas.STAT_CRIT_RATE] < current[GameCanvas.STAT_CRIT_RATE]) {
                        this.game.drawImageRegion(37, 14, 13, 15, x + 7 + 5 + 41 + leftWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    }
                    if (preview[GameCanvas.STAT_SPEED] > current[GameCanvas.STAT_SPEED]) {
                        this.game.drawImageRegion(24, 14, 13, 15, x + (w >> 1) + 71 + rightWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    } else if (preview[GameCanvas.STAT_SPEED] < current[GameCanvas.STAT_SPEED]) {
                        this.game.drawImageRegion(37, 14, 13, 15, x + (w >> 1) + 71 + rightWidth + 5, y + 18 + row * 30, this.game.uiImage);
                    }
                }
            }
        }
    }

    /**
     * Fills the whole screen with colour 0 when scene flag 1 is zero or more; negative values draw
     * nothing.
     */
    public void drawBlackout() {
        int[] flags = game.scene.flags;
        if (flags[1] >= 0) {
            game.setColor(0);
            game.fillRect(0, 0, game.screenWidth, game.screenHeight);
        }
    }
}
