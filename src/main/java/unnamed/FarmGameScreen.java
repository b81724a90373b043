/*
 * Runs one play session of a tile-pairing board game: the player picks two tiles of the same type,
 * and they are cleared when a route of straight runs through empty cells, with up to two bends,
 * joins them. setState moves between four screens: 1 item view, 2 live board, 3 out-of-time scene
 * with leaderboard, and 4 level cleared. Each switch frees the images of the screen being left and
 * loads those of the next. handleInput reacts to keys, update advances timers and effects, and
 * render draws the current screen. A confirmed pair is queued in pendingSwaps together with two
 * bomb effects, and update only removes the cells when those effects finish. The path checks write
 * corner points into matchCells, which are copied to lineCells for drawing, while a countdown
 * gauge, a combo chain, purchasable items and a night mode feed the score and the FarmGame
 * statics.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

// 游戏主界面

public final class FarmGameScreen implements Screen, CommandListener {
    /**
     * Tile grid indexed [x][y]. A value above zero is a tile type, and zero is an empty cell that
     * routes may pass through. initLevel replaces it for every level.
     */
    private GameBoard board;
    /**
     * Queue of int[4] {x1, y1, x2, y2} for pairs already matched but not yet removed. update takes
     * the head when a bomb effect ends, and callers only shuffle the board while this queue is
     * empty.
     */
    private Vector pendingSwaps = new Vector();
    /**
     * First pick of the player. findMatch and the automatic clear also move it while they test
     * pairs. The path checks store this very object in matchCells, so a drawn line follows any
     * later move of it.
     */
    private Point selectedCell;
    /**
     * Cursor moved by the direction keys. It is the second cell of a pair and, like selectedCell,
     * is reused by the pair searches.
     */
    private Point cursorCell;
    /**
     * Current screen: 1 item view, 2 live board, 3 out-of-time scene with leaderboard, 4 level
     * cleared. render, handleInput and update all switch on it.
     */
    private int state = 0;
    /**
     * Screen being left the next time setState runs. setState makes it equal to state, so it tells
     * which images to free.
     */
    private int lastState = 0;
    private Image backgroundImage = null;
    private Image selectImage = null;
    private Image topBarImage;
    private Image timeImage = null;
    private Image backImage = null;
    private Image bottomBarImage = null;
    private Image[] bombImages = null;
    private Image tileImage;
    private Image comboImage = null;
    private Image comboNumImage = null;
    private Image passImage = null;
    private Image numsImage = null;
    private Image hahaImage = null;
    private Image heartImage = null;
    private Image continueImage = null;
    private Image congImage = null;
    private Image chick1Image = null;
    private Image chick2Image = null;
    private Image shangTengImage = null;
    private int hahaX;
    private int hahaY;
    private int passX;
    private int passY;
    private boolean hahaArrived;
    private byte heartFrame;
    private int chickSlideY;	// 游戏结束场景下，小鸡动画从上方飞入的Y偏移量
    private int chickTargetY;	// 游戏结束场景下，小鸡动画的停止Y坐标
    private int[][] chickPositions;	// 游戏结束场景下，动画路径坐标数组
    /**
     * Step along chickPositions in the out-of-time scene. It stops at the last entry, which also
     * brings up the leaderboard view.
     */
    private int chickIndex;
    private Image adImage = null;
    private Image d1Image = null;
    private Image d2Image = null;
    private Image d3Image = null;
    private Image fImage = null;
    private Image levelNameImage = null;
    private Image levelBgImage = null;
    private Image levelImage = null;
    /**
     * Full value of the time gauge and the upper bound for timeRemaining. initLevel raises it to
     * 200, and the low-time warning starts below a sixth of it.
     */
    protected static int maxGauge = 150;
    /**
     * Ticks left before the combo chain ends. Each clear sets it to 30, and when it reaches zero
     * update resets comboCount.
     */
    private int comboTimer = 0;
    /**
     * Clears in the current chain, capped at 9. It adds to the points and to the time bonus of
     * each clear.
     */
    private int comboCount;
    /**
     * Corner points written by a successful path check, in drawing order. It is emptied before
     * each new search.
     */
    private Vector matchCells;
    /**
     * Points joined by the blue connecting line. It is filled from matchCells after a success, and
     * emptied when an effect ends or when cooldown is zero.
     */
    private Vector lineCells = new Vector();
    /**
     * Ticks that a found path stays on screen. While it is above zero, findMatch does nothing and
     * update keeps the line.
     */
    private int cooldown = 0;
    /**
     * Gauge value. It drains by one every fourth tick, is raised by clears and is capped at
     * maxGauge by addTime. A negative value means time is out.
     */
    private int timeRemaining;
    /**
     * Number drawn under the combo banner. The banner is only drawn while this is non-zero, so
     * automatic clears, which set it to 0, show no banner.
     */
    private int comboShown = 0;
    /**
     * Y position of the combo banner. It starts at comboStartOffset and falls by 3 per tick, so
     * from 40 it stays visible for 14 ticks.
     */
    private int comboOffset;
    /**
     * Tick counter for the board. Every fourth tick drains the gauge, and its parity picks the
     * frame of the gauge marker.
     */
    private int animFrame;
    private Vector effects = new Vector();
    public static final Font font;
    /**
     * font is assigned inside this initializer, so font must not be read by any static initializer
     * placed above this line.
     */
    public static final int fontHeight = (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).getHeight();
    /**
     * Width of one full-width glyph. The ticker multiplies it by the character count to estimate
     * the width of its message.
     */
    public static final int hanCharWidth = font.stringWidth("一");
    /**
     * Pairs still to be cleared automatically after the key item. It is set to 3 when the key
     * animation ends, and the player's board input is ignored while it is above zero.
     */
    private int autoMatchCount = 0;
    private int comboStartOffset = 40;
    private FarmGame controller;
    /**
     * Rank text built in setState(4). It is shown once messageMode becomes 1.
     */
    private String message;
    /**
     * 0 shows the reward text on the level-clear screen. The confirm key switches it to 1 to show
     * message.
     */
    private int messageMode = 0;
    private boolean gameOver;
    /**
     * Tiles left on the board, recounted after each removal. update enters state 4 when it reaches
     * 0.
     */
    private short remainingTiles;
    /**
     * Leaderboard name form. It is non-null only from entering state 3 with a qualifying level
     * until OK is pressed.
     */
    private static Form nameForm = null;
    private TextField nameField;
    private ItemScreen startView;
    private boolean hasHelp;
    /**
     * Set to 0, 30, 60, 80 and 100 as initLevel runs, and read through getPhaseTimer.
     */
    private byte phaseTimer;
    private byte holdPhase;
    /**
     * Cycles 0 to 3 on each dark night frame. The flashlight prompt is drawn while it is below 2,
     * so the prompt blinks two frames on and two off.
     */
    private int blinkFrame;
    /**
     * Fertilizer reward of the last level, computed as 100 * timeRemaining / maxGauge. A value of
     * 0 drops the fertilizer part of the reward text.
     */
    private int gaugePercent;
    private int[] pathHint;
    /**
     * Turns on 5 s after nightStartTime when duckType is 2. Only initLevel turns it off again.
     */
    private boolean night = false;
    private long nightStartTime = 0L;
    /**
     * Start of the 3 s window in which the full night hint is shown.
     */
    private long nightHintTime = 0L;
    /**
     * Chosen at random for each level. Only the value 2 leads to night mode.
     */
    private int duckType;
    private boolean tickerActive;	// 时间紧张警告动画激活状态
    private int tickerX = 30;	// 时间紧张警告动画X偏移量
    private boolean pendingReward;
    private long lastTapTime = -1L;
    protected int pendingAction = -1;	// 道具不足或未开通时待购买的道具编号
    private int[] gaugeThresholds;
    /**
     * Copy of the item stocks for the item view, in the order A, B, C, E, D.
     */
    private int[] itemCounts;
    private Image f1Image = null;
    private Image[] keyImages = null;
    /**
     * Key item animation frame: -1 is idle and 0 to 15 is playing. paintKeyAnimation advances it
     * and starts the automatic clears after frame 15.
     */
    protected int lightAnim = -1;
    protected int recycleTimer = -1;	// 道具B：回收动画计时器
    private Image recycleImage = null;
    /**
     * Values passed to drawRegion for each recycle frame, chosen by recycleTimer % 4.
     */
    private int[] recycleX;
    private Image tipImage = null;
    /**
     * Row 0 holds the x and row 1 the y of five places the tip image hops between, picked by
     * tipTimer % 5.
     */
    private int[][] tipPositions;
    /**
     * Tip item frame: 10 is idle, and item C sets it to 0. When it climbs back to 10, render
     * grants time and shows a hint pair.
     */
    protected int tipTimer = 10;
    /**
     * While true, the gauge does not drain.
     */
    public static boolean timePaused;
    /**
     * While set, update removes one tile of type chainKillKind per tick until none is left.
     */
    protected boolean chainKillOn;
    protected int chainKillKind;
    /**
     * Becomes true when item D is used at night. It lifts the darkness and makes the D key do
     * nothing for the rest of the level.
     */
    protected boolean flashlightOn = false;
    /**
     * Set while an item animation runs. Board keys are ignored until render or paintKeyAnimation
     * clears it.
     */
    public boolean busy = false;
    protected static String[] bgmPaths;
    /**
     * Tracks 0 to 2 are picked by level % 3, the second last is the night track and the last plays
     * when time is low. bgmPaths itself is assigned inside this initializer.
     */
    public static String currentMusic = (bgmPaths = new String[]{"/bg01.mid", "/bg02.mid", "/bg03.mid", "/night.mid", "/bggreat.mid"})[0];

    public FarmGameScreen(FarmGame controller) {
        this.gameOver = false;
        this.gaugeThresholds = new int[]{24, 75, 125, 175};
        this.recycleX = new int[]{0, 5, 3, 6};
        this.tipPositions = new int[][]{new int[]{140, 160, 120, 80, 100}, new int[]{160, 120, 100, 120, 160}};
        // Reseeds ImageLoader's shared random source from the clock each time a screen is built.
        ImageLoader.random = new Random(System.currentTimeMillis());
        Screen.canvas.setDebugMode(false);
        this.controller = controller;
    }

    /**
     * Switches screens in two passes. The first pass frees the images belonging to lastState, and
     * the second loads and prepares what newState needs. state and lastState then both become
     * newState, and a value with no case only updates state.
     */
    public final void setState(int newState) {
        switch (this.lastState) {
            case 1:
                this.releaseDialogImages();
                break;
            case 3:
                this.backImage = null;
                this.chick1Image = null;
                this.chick2Image = null;
                this.adImage = null;
                this.levelNameImage = null;
                System.gc();
                break;
            case 4:
                this.hahaImage = null;
                this.passImage = null;
                this.heartImage = null;
                this.continueImage = null;
                this.adImage = null;
                System.gc();
                break;
            case 5:
                this.backgroundImage = null;
                this.backImage = null;
        }

        switch (newState) {
            case 1:
                // Entering the item view costs 200 fertilizer. The level-clear screen checks for
                // at least 200 before calling this.
                FarmGame.addFertilizer(-200);
                this.d1Image = ImageLoader.load("/d1.png");
                this.d2Image = ImageLoader.load("/d2.png");
                this.d3Image = ImageLoader.load("/d3.png");
                this.fImage = ImageLoader.load("/f.png");
                this.topBarImage = ImageLoader.load("/topbg.png");
                this.levelBgImage = ImageLoader.load("/lvbg.png");
                this.levelImage = ImageLoader.load("/lv.png");
                // Stock order here is A, B, C, E, D, which is also the order getItemCounts hands
                // out.
                this.itemCounts = new int[]{FarmGame.stockA, FarmGame.stockB, FarmGame.stockC, FarmGame.stockE, FarmGame.stockD};
                this.startView = new ItemScreen(this);
                break;
            case 3:
                this.releaseImages();
                // Switches to the level track. playMusic ignores a request for the track that is
                // already current.
                playMusic(bgmPaths[FarmGame.level % 3]);
                this.backImage = ImageLoader.load("/back.png");
                this.chick1Image = ImageLoader.load("/chick1.png");
                this.chick2Image = ImageLoader.load("/chick2.png");
                this.adImage = ImageLoader.load("/ad.png");
                this.levelNameImage = ImageLoader.load("/lvName.png");
                // The scene waits while this climbs by 10 per frame to 0, before anything moves.
                this.chickSlideY = -50;
                this.chickTargetY = Screen.canvas.getHeight2() - this.chick1Image.getHeight() - 10;
                // The path table is built once and reused by later out-of-time scenes.
                if (this.chickPositions == null) {
                    this.chickPositions = new int[][]{new int[]{68, 0}, new int[]{68, 31}, new int[]{68, 59}, new int[]{68, 82}, new int[]{95, 74}, new int[]{122, 90}, new int[]{143, 124}, new int[]{159, 164}};
                }

                this.chickIndex = 0;
                FarmGame.saveScores(1);
                this.pathHint = null;
                // level - 1 >= highCounts[2] is the same test as level > highCounts[2], which
                // commandAction uses to place the entry. For example, level 5 against a third best
                // of 4 opens the name form.
                if (FarmGame.level - 1 >= FarmGame.highCounts[2]) {
                    nameForm = new Form("恭喜您荣登排行榜");
                    // Names are limited to 4 characters.
                    this.nameField = new TextField("请输入姓名", "", 4, TextField.ANY);
                    Command okCommand = new Command("确定", Command.OK, 1);
                    Command clearCommand = new Command("清除", Command.CANCEL, 1);
                    nameForm.append(this.nameField);
                    nameForm.addCommand(okCommand);
                    nameForm.addCommand(clearCommand);
                    nameForm.setCommandListener(this);
                    // Puts the form in front of the game canvas. commandAction switches back to
                    // the canvas after OK.
                    Display.getDisplay(Screen.canvas.getMain()).setCurrent(nameForm);
                } else {
                    // With no leaderboard entry, the level count restarts at once.
                    FarmGame.level = 0;
                }
                break;
            case 4:
                // Clearing a level adds 100 points, doubled at night. The reward text shows this
                // as 100 followed by x2.
                FarmGame.points += this.night ? 200 : 100;
                this.releaseImages();
                // Fertilizer reward scales with the gauge left. For example, 50 of 200 gives 100 *
                // 50 / 200 = 25.
                FarmGame.addFertilizer(this.gaugePercent = 100 * this.timeRemaining / maxGauge);
                this.hahaImage = ImageLoader.load("/haha.png");
                this.passImage = ImageLoader.load("/pass.png");
                this.heartImage = ImageLoader.load("/heart.png");
                this.continueImage = ImageLoader.load("/continue.png");
                // haha starts at the right edge, and render slides it left.
                this.hahaX = Screen.canvas.getWidth2();
                this.hahaY = 40;
                this.passX = 51;
                this.passY = 9;
                this.hahaArrived = false;
                this.heartFrame = 0;
                // The level is counted before the rank checks below, so they compare against the
                // new level.
                FarmGame.level += 1;
                if (this.pathHint != null) {
                    this.pathHint = null;
                }

                this.messageMode = 0;
                // Each rank compares against its next threshold, walking rankLevels from index 2
                // down to 0. For example, rank 0 with rankLevels[2] = 5 at level 3 reports 5 - 3 =
                // 2 levels to go.
                switch (FarmGame.rank) {
                    case 0:
                        if (FarmGame.level >= FarmGame.rankLevels[2]) {
                            this.message = "恭喜您达到新手等级！";
                            FarmGame.rank = 1;
                        } else {
                            this.message = (new StringBuffer("您尚处于菜鸟等级，距新手等级还差")).append(FarmGame.rankLevels[2] - FarmGame.level).append("关。记得利用高科技道具哦！").toString();
                        }
                        break;
                    case 1:
                        if (FarmGame.level >= FarmGame.rankLevels[1]) {
                            this.message = "哇，您好棒啊！恭喜您升为专家等级！继续努力!";
                            FarmGame.rank = 2;
                        } else {
                            this.message = (new StringBuffer("您现在距离专家等级还差")).append(FarmGame.rankLevels[1] - FarmGame.level).append("关，赶快加油吧！").toString();
                        }
                        break;
                    case 2:
                        if (FarmGame.level >= FarmGame.rankLevels[0]) {
                            this.message = "大师您好，您才是真正的农场主，制作组不远万里送来无尽肥料袋，再也不用担心肥料会不够了！";
                            FarmGame.rank = 3;
                        } else {
                            this.message = (new StringBuffer("您现在距大师等级还差")).append(FarmGame.rankLevels[0] - FarmGame.level).append("关,继续加油！").toString();
                        }
                        break;
                    case 3:
                        this.message = "您已经独孤求败，反复刷新纪录吧！科技是第一生产力哦！";
                }

                FarmGame.saveScores(1);
        }

        this.state = newState;
        this.lastState = this.state;
    }

    /**
     * Plays the out-of-time animation one step per call. After a short delay a sprite steps along
     * chickPositions while the chick stands at the bottom. Once the last position is reached, it
     * shows the rank name and the three best levels.
     */
    private void paintChickScene(Graphics g) {
        g.drawImage(this.backgroundImage, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, 3);
        // chickSlideY only delays the scene: starting from -50, it reaches 0 on the fifth call,
        // and that call already draws.
        if (this.chickSlideY < 0) {
            this.chickSlideY += 10;
        } else {
            this.chickSlideY = 0;
        }

        if (this.chickSlideY == 0) {
            // The chick is drawn until the last step, and step 3 shows the second pose.
            if (this.chickIndex < this.chickPositions.length - 1) {
                g.drawImage(this.chickIndex == 3 ? this.chick2Image : this.chick1Image, Screen.canvas.getWidth2() >> 1, this.chickTargetY, 17);
            }

            SpriteDrawer.drawRegion(g, this.congImage, 0, 0, 17, 17, 0, this.chickPositions[this.chickIndex][0], this.chickPositions[this.chickIndex][1], 0);
            ++this.chickIndex;
            // Clamps the index so the last entry is held instead of running past the table.
            this.chickIndex = this.chickIndex <= this.chickPositions.length - 1 ? this.chickIndex : this.chickPositions.length - 1;
        }

        // With eight entries, this is reached during the seventh drawing call, right after that
        // call draws its step.
        if (this.chickIndex == this.chickPositions.length - 1) {
            // The chick images are not drawn from here on, so they are dropped.
            this.chick2Image = this.chick1Image = null;
            g.setClip(0, 0, Screen.canvas.getWidth2(), Screen.canvas.getHeight2());
            g.drawImage(this.adImage, Screen.canvas.getWidth2() >> 1, 2, 17);
            // The rank name is the 26x14 row of levelNameImage selected by FarmGame.rank.
            SpriteDrawer.drawRegion(g, this.levelNameImage, 0, FarmGame.rank * 14, 26, 14, 0, 68 + (Screen.canvas.getWidth2() >> 1), 38, 17);
            g.setColor(16777215);
            g.setFont(font);

            // Three leaderboard rows 25 px apart: the name on the left and the best level drawn
            // with the digit strip.
            for (int i = 0; i < 3; ++i) {
                g.drawString(FarmGame.playerNames[i], 18, 102 + i * 25, 0);
                this.drawNumber(g, (new StringBuffer()).append(FarmGame.highCounts[i]).toString(), 156, 102 + (fontHeight >> 1) - 5 + i * 25);
            }

            g.setClip(0, Screen.canvas.getHeight2() - 40, Screen.canvas.getHeight2(), 40);
            g.drawImage(this.backImage, Screen.canvas.getWidth2(), Screen.canvas.getHeight2(), 40);
        }
    }

    /**
     * Draws the bottom bar against the lower-left corner, with the current points on top of it.
     */
    private void paintBottomBar(Graphics g) {
        g.drawImage(this.bottomBarImage, 0, Screen.canvas.getHeight2(), 36);
        g.setColor(16777215);
        this.drawNumber(g, (new StringBuffer()).append(FarmGame.points).toString(), 60, Screen.canvas.getHeight2() - 16);
    }

    /**
     * Hint search used after the tip item. It scans ordered pairs of equal tiles inside indices 1
     * to 6 and runs the six path checks on each. The first pair that connects is left in
     * selectedCell and cursorCell, its path is copied for drawing, and cooldown holds it for 10
     * ticks. If no pair connects, the board is shuffled.
     */
    private void findMatch() {
        if (this.cooldown > 0) {
            return;	// 匹配冷却中
        }

        // The inner loop runs y2 downward, so among partners in one column the lowest on screen is
        // tried first.
        for (int x1 = 1; x1 < 7; ++x1) {
            for (int y1 = 1; y1 < 7; ++y1) {
                if (this.board.getGrid()[x1][y1] != 0) {
                    for (int x2 = 1; x2 < 7; ++x2) {
                        for (int y2 = 6; y2 > 0; --y2) {
                            // The two cells must hold the same type without being the same cell.
                            if (this.board.getGrid()[x1][y1] == this.board.getGrid()[x2][y2] && (x1 != x2 || y1 != y2)) {
                                this.selectedCell.setX(x1);
                                this.selectedCell.setY(y1);
                                this.cursorCell.setX(x2);
                                this.cursorCell.setY(y2);
                                // The checks stop at the first success, and only the check that
                                // succeeds writes to matchCells.
                                if (this.isStraightFirstAxis(this.selectedCell, this.cursorCell, this.board.getGrid()) || this.isStraightSecondAxis(this.selectedCell, this.cursorCell, this.board.getGrid()) || this.canConnectColumnFirst(this.selectedCell, this.cursorCell, this.board.getGrid()) || this.canConnectColumnFirst(this.cursorCell, this.selectedCell, this.board.getGrid()) || this.canConnectRowFirst(this.selectedCell, this.cursorCell, this.board.getGrid()) || this.canConnectRowFirst(this.cursorCell, this.selectedCell, this.board.getGrid())) {
                                    // matchCells holds selectedCell and cursorCell themselves, so
                                    // lineCells shares those objects.
                                    for (int j = 0; j < this.matchCells.size(); ++j) {
                                        this.lineCells.addElement(this.matchCells.elementAt(j));
                                    }

                                    Screen.canvas.log("找到了两个点");
                                    this.cooldown = 10;
                                    return;
                                }

                                // A failed pair leaves nothing behind for the next one.
                                this.matchCells.removeAllElements();
                                this.lineCells.removeAllElements();
                            }
                        }
                    }
                }
            }
        }

        // 找不到可连接的一对时重新洗牌
        this.board.shuffle();
    }

    /**
     * Counts cells holding a tile (value above zero) across the whole grid, border included.
     */
    private short countTiles() {
        short count = 0;

        for (int i = 0; i < this.board.getGrid().length; ++i) {
            for (int j = 0; j < this.board.getGrid()[0].length; ++j) {
                if (this.board.getGrid()[i][j] > 0) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Only applies with exactly four tiles left. It reports a 2x2 block where [x][y] holds a tile
     * equal to [x+1][y+1] and [x+1][y] equals [x][y+1], such as A B over B A. Callers shuffle on
     * true when no clear is pending.
     */
    private boolean hasSquareMatch() {
        if (this.remainingTiles == 4) {
            for (int x = 0; x < this.board.getGrid().length - 1; ++x) {
                for (int y = 0; y < this.board.getGrid()[0].length - 1; ++y) {
                    if (this.board.getGrid()[x][y] > 0 && this.board.getGrid()[x][y] == this.board.getGrid()[x + 1][y + 1] && this.board.getGrid()[x + 1][y] == this.board.getGrid()[x][y + 1]) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Draws a decimal string from numsImage, a strip of ten equal digit cells. Digit d comes from
     * source x = d * width / 10, and each later digit moves right by width / 10. With an 80 px
     * strip, "305" uses source x 24, 0 and 40 and draws at dx, dx + 8 and dx + 16. Every character
     * must be a digit, since parseInt throws on anything else, such as a minus sign.
     */
    private void drawNumber(Graphics g, String str, int dx, int dy) {
        for (int i = 0; i < str.length(); ++i) {
            int digit = Integer.parseInt(str.substring(i, i + 1));
            SpriteDrawer.drawRegion(g, this.numsImage, digit * this.numsImage.getWidth() / 10, 0, this.numsImage.getWidth() / 10, this.numsImage.getHeight(), dx + this.numsImage.getWidth() / 10 * i, dy, 20);
        }
    }

    /**
     * Draws every active bomb effect. Their progress is advanced in update, not here.
     */
    private void paintEffects(Graphics g) {
        for (int i = 0; i < this.effects.size(); ++i) {
            Effect.paint((Effect) this.effects.elementAt(i), g);
        }
    }

    /**
     * Draws a black rounded panel under the board, then the shared background centred on screen,
     * then the shangTeng image at the top left.
     */
    private void paintBoardBackground(Graphics g) {
        g.setColor(0);
        g.fillRoundRect(4, 22, Screen.canvas.getWidth2() - 8, 232, 10, 10);
        g.drawImage(this.backgroundImage, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, 3);
        g.drawImage(this.shangTengImage, 0, 14, 20);
    }

    /**
     * Looks for a route that leaves p1 vertically, runs horizontally and enters p2 vertically. For
     * each cell first reachable in p1's column, it takes the cells reachable along first's row and
     * checks whether one of them is also reachable in p2's column. The run lists include their
     * start point, so a zero-length leg lets the same test accept routes with fewer bends. On
     * success, p1, first, the meeting cell and p2 go into matchCells as the corners to draw.
     */
    private boolean canConnectRowFirst(Point p1, Point p2, byte[][] grid) {
        Vector vector = collectSecondAxis(p1, grid);
        Vector vector1 = collectSecondAxis(p2, grid);

        for (int i = 0; i < vector.size(); ++i) {
            Point first;
            Vector row = collectFirstAxis((first = (Point) vector.elementAt(i)), grid);

            for (int j = 0; j < row.size(); ++j) {
                Point middle = (Point) row.elementAt(j);

                for (int k = 0; k < vector1.size(); ++k) {
                    Point last;
                    // Cells are compared by coordinates because the run lists build new Point
                    // objects.
                    if (middle.getX() == (last = (Point) vector1.elementAt(k)).getX() && middle.getY() == last.getY()) {
                        this.matchCells.addElement(p1);
                        this.matchCells.addElement(first);
                        this.matchCells.addElement(last);
                        this.matchCells.addElement(p2);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Mirror of canConnectRowFirst: the route leaves p1 horizontally, runs vertically along a
     * column and enters p2 horizontally.
     */
    private boolean canConnectColumnFirst(Point p1, Point p2, byte[][] grid) {
        Vector row1 = collectFirstAxis(p1, grid);
        Vector row2 = collectFirstAxis(p2, grid);

        for (int i = 0; i < row1.size(); ++i) {
            Point first;
            Vector column = collectSecondAxis((first = (Point) row1.elementAt(i)), grid);

            for (int j = 0; j < column.size(); ++j) {
                Point middle = (Point) column.elementAt(j);

                for (int k = 0; k < row2.size(); ++k) {
                    Point last;
                    if (middle.getX() == (last = (Point) row2.elementAt(k)).getX() && middle.getY() == last.getY()) {
                        this.matchCells.addElement(p1);
                        this.matchCells.addElement(first);
                        this.matchCells.addElement(last);
                        this.matchCells.addElement(p2);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the empty cells in start's row that can be reached from start without crossing a
     * tile. It walks left to index 0 and then right to the last index, and adds start itself at
     * the end. For example, with tiles at x 2 and 6 and start at x 4, the result is x 3, x 5, x 4.
     * Cells holding zero or less count as empty, and the default case is never reached.
     */
    private static Vector collectFirstAxis(Point start, byte[][] grid) {
        Vector result = new Vector();
        int x = start.getX();

        int step = 0;
        while (true) {
            switch (step) {
                case 0:
                    --x;
                    if (x < 0 || grid[x][start.getY()] > 0) {
                        step = 1;
                        x = start.getX();
                        continue;
                    }

                    result.addElement(new Point(x, start.getY()));
                    continue;
                case 1:
                    ++x;
                    if (x > grid.length - 1 || grid[x][start.getY()] > 0) {
                        result.addElement(start);
                        return result;
                    }

                    result.addElement(new Point(x, start.getY()));
                    continue;
                default:
                    continue;
            }
        }
    }

    /**
     * Same walk along start's column, upward first and then downward, ending with start itself.
     */
    private static Vector collectSecondAxis(Point start, byte[][] grid) {
        Vector result = new Vector();
        int y = start.getY();

        int step = 0;
        while (true) {
            switch (step) {
                case 0:
                    --y;
                    if (y < 0 || grid[start.getX()][y] > 0) {
                        step = 1;
                        y = start.getY();
                        continue;
                    }

                    result.addElement(new Point(start.getX(), y));
                    continue;
                case 1:
                    ++y;
                    if (y > grid[0].length - 1 || grid[start.getX()][y] > 0) {
                        result.addElement(start);
                        return result;
                    }

                    result.addElement(new Point(start.getX(), y));
                    continue;
                default:
                    continue;
            }
        }
    }

    /**
     * Tests whether p2 sits in p1's row with only empty cells between them. It walks left from p1
     * until the edge or a tile, then right. p2 is compared before the occupancy test, so p2's own
     * tile does not block. On success, matchCells gets just p1 and p2, and for cells in different
     * rows both walks run and fail.
     */
    private boolean isStraightFirstAxis(Point p1, Point p2, byte[][] grid) {
        int step = 0;
        int x = p1.getX();

        while (true) {
            switch (step) {
                case 0:
                    --x;
                    if (x < 0) {
                        step = 1;
                        x = p1.getX();
                        continue;
                    }

                    if (x == p2.getX() && p1.getY() == p2.getY()) {
                        this.matchCells.addElement(p1);
                        this.matchCells.addElement(p2);
                        return true;
                    }

                    if (grid[x][p1.getY()] > 0) {
                        step = 1;
                        x = p1.getX();
                    }
                    continue;
                case 1:
                    ++x;
                    if (x > grid.length - 1) {
                        return false;
                    }

                    if (x == p2.getX() && p1.getY() == p2.getY()) {
                        this.matchCells.addElement(p1);
                        this.matchCells.addElement(p2);
                        return true;
                    }

                    if (grid[x][p1.getY()] > 0) {
                        return false;
                    }
                    continue;
                default:
                    continue;
            }
        }
    }

    /**
     * Same test along p1's column, walking up and then down.
     */
    private boolean isStraightSecondAxis(Point p1, Point p2, byte[][] grid) {
        int step = 0;
        int y = p1.getY();

        while (true) {
            switch (step) {
                case 0:
                    --y;
                    if (y < 0) {
                        step = 1;
                        y = p1.getY();
                        continue;
                    }

                    if (y == p2.getY() && p1.getX() == p2.getX()) {
                        this.matchCells.addElement(p1);
                        this.matchCells.addElement(p2);
                        return true;
                    }

                    if (grid[p1.getX()][y] > 0) {
                        step = 1;
                        y = p1.getY();
                    }
                    continue;
                case 1:
                    ++y;
                    if (y > grid[0].length - 1) {
                        return false;
                    }

                    if (y == p2.getY() && p1.getX() == p2.getX()) {
                        this.matchCells.addElement(p1);
                        this.matchCells.addElement(p2);
                        return true;
                    }

                    if (grid[p1.getX()][y] > 0) {
                        return false;
                    }
                    continue;
                default:
                    continue;
            }
        }
    }

    /**
     * Clears the screen to white, then draws the current screen. On the board screen it also runs
     * the item timers: the recycle and tip animations load their image on one call, advance a
     * counter on later calls, and apply their end effect when the counter finishes.
     */
    public final void render(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, Screen.canvas.getWidth2(), Screen.canvas.getHeight2());
        switch (this.state) {
            case 1:
                ItemScreen.render(this.startView, g);
                break;
            case 2:
                this.paintBoardBackground(g);

                // Cell (x, y) sits at pixel (2 + 26x, 6 + 26y), and the outer ring of indices is
                // skipped when drawing.
                for (int x = 0; x < this.board.getGrid().length; ++x) {
                    for (int y = 0; y < this.board.getGrid()[0].length; ++y) {
                        if (x != 0 && y != 0 && x != this.board.getGrid().length - 1 && y != this.board.getGrid()[0].length - 1) {
                            // Selected and cursor cells get the frame at source x 60, other cells
                            // the one at x 90. Frames are 30 px wide and start 2 px up and left of
                            // the 26 px tile.
                            if (x == this.selectedCell.getX() && y == this.selectedCell.getY() && this.selectedCell.isSelected() || x == this.cursorCell.getX() && y == this.cursorCell.getY() && this.cursorCell.isSelected()) {
                                SpriteDrawer.drawRegion(g, this.selectImage, 60, 0, 30, 30, 0, 2 + x * 26 - 2, 6 + y * 26 - 2, 20);
                            } else {
                                SpriteDrawer.drawRegion(g, this.selectImage, 90, 0, 30, 30, 0, 2 + x * 26 - 2, 6 + y * 26 - 2, 20);
                            }

                            if (this.board.getGrid()[x][y] != 0) {
                                byte cellType = this.board.getGrid()[x][y];
                                // Tile type t uses the row starting at y = (t - 1) * 26 in
                                // tileImage, so type 3 uses rows 52 to 77.
                                SpriteDrawer.drawRegion(g, this.tileImage, 0, (cellType - 1) * 26, 26, 26, 2 + x * 26, 6 + y * 26, 20);
                            }
                        }
                    }
                }

                if (this.night) {
                    // The flashlight image is loaded on the first night frame, and the darkness
                    // starts on the frame after.
                    if (this.f1Image == null) {
                        this.f1Image = ImageLoader.load("/f1.png");
                    } else {
                        if (!this.flashlightOn) {
                            g.setColor(0);
                            // Covers everything between the two bars with black, hiding the tiles
                            // until the flashlight is on.
                            g.fillRect(0, this.topBarImage.getHeight(), Screen.canvas.getWidth2(), Screen.canvas.getHeight2() - this.bottomBarImage.getHeight() - this.topBarImage.getHeight());
                            g.setFont(font);
                            g.setColor(16777215);
                            // Shows the full three-line hint for 3 s after night starts, then a
                            // one-line reminder.
                            if (this.nightHintTime + 3000L > System.currentTimeMillis()) {
                                g.drawString("夜幕降临...", Screen.canvas.getWidth2() >> 1, (Screen.canvas.getHeight2() >> 1) - 25, 17);
                                g.drawString("积分奖励加倍", Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, 17);
                                g.drawString("按９键开启手电筒", Screen.canvas.getWidth2() >> 1, (Screen.canvas.getHeight2() >> 1) + 25, 17);
                            } else {
                                g.drawString("９键开启手电筒", Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() - this.bottomBarImage.getHeight(), 33);
                            }

                            ++this.blinkFrame;
                            this.blinkFrame %= 4;
                        }

                        // The key prompt blinks while it is dark and stays lit once the flashlight
                        // is on.
                        if (this.flashlightOn || this.blinkFrame < 2) {
                            g.setColor(4833788);
                            g.fillRect(196, Screen.canvas.getHeight2() - 36, 12, 14);
                            this.drawNumber(g, "9", 198, Screen.canvas.getHeight2() - 34);
                            g.drawImage(this.f1Image, Screen.canvas.getWidth2(), Screen.canvas.getHeight2() - 35, 40);
                        }
                    }
                }

                String msg = "赶紧使用道具抢救您的农场吧!";
                if (this.tickerActive) {
                    // The old clip is saved so the ticker window, 132 px wide at x 30, can be
                    // clipped and the old clip restored afterwards.
                    int[] clip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
                    g.setClip(30, 32, 132, fontHeight);
                    g.setFont(font);
                    // Text width is estimated as character count times a full-width glyph. For
                    // example, 14 characters at 12 px give 168, which is more than 132, so the
                    // text scrolls.
                    if (hanCharWidth * msg.length() <= 132) {
                        drawOutlinedText(g, msg, 30, 32, 20);
                    } else {
                        // 文字过长时滚动显示
                        drawOutlinedText(g, msg, 30 + this.tickerX, 32, 20);
                        this.tickerX -= 2;
                        // Once the right end has scrolled past x 30, the text re-enters at the
                        // right edge of the window.
                        if (this.tickerX + hanCharWidth * msg.length() < 30) {
                            this.tickerX = 132;
                        }
                    }
                    g.setClip(clip[0], clip[1], clip[2], clip[3]);
                }

                // Gauge height is timeRemaining * image height / maxGauge, so 100 of 200 on a 180
                // px image shows 90 px. The marker sits at the bottom of the shown part and
                // alternates frames each tick.
                SpriteDrawer.drawRegion(g, this.timeImage, 0, 0, this.timeImage.getWidth(), this.timeRemaining * this.timeImage.getHeight() / maxGauge, 7, 35, 20);
                SpriteDrawer.drawRegion(g, this.congImage, 0, this.animFrame % 2 * 17, 17, 17, 3, this.timeRemaining * this.timeImage.getHeight() / maxGauge + 35, 20);
                this.paintBottomBar(g);
                if (this.selectedCell.isSelected()) {
                    this.selectedCell.drawFrame(g, this.selectImage, 2 + 26 * this.selectedCell.getX() + 13, 6 + 26 * this.selectedCell.getY() + 13, 1);
                }

                if (this.cursorCell.isSelected()) {
                    this.cursorCell.drawFrame(g, this.selectImage, 2 + 26 * this.cursorCell.getX() + 13, 6 + 26 * this.cursorCell.getY() + 13, 1);
                }

                g.setColor(255);

                // Joins consecutive points of lineCells through the cell centres (+13). Each
                // segment is drawn twice, one pixel apart, giving a 2 px line.
                for (int i = 0; i < this.lineCells.size() - 1; ++i) {
                    Point p1 = (Point) this.lineCells.elementAt(i);
                    Point p2 = (Point) this.lineCells.elementAt(i + 1);
                    g.drawLine(2 + 26 * p1.getX() + 13, 6 + 26 * p1.getY() + 13, 2 + 26 * p2.getX() + 13, 6 + 26 * p2.getY() + 13);
                    g.drawLine(2 + 26 * p1.getX() + 13 - 1, 6 + 26 * p1.getY() + 13 - 1, 2 + 26 * p2.getX() + 13 - 1, 6 + 26 * p2.getY() + 13 - 1);
                }

                g.drawImage(this.topBarImage, 0, 0, 20);
                g.setColor(16777215);
                // Shows the stocks of items A, B, C and E in the top bar. D is not shown here.
                this.drawNumber(g, (new StringBuffer()).append(FarmGame.stockA).toString(), 6, 20);
                this.drawNumber(g, (new StringBuffer()).append(FarmGame.stockB).toString(), 58, 20);
                this.drawNumber(g, (new StringBuffer()).append(FarmGame.stockC).toString(), 105, 20);
                this.drawNumber(g, (new StringBuffer()).append(FarmGame.stockE).toString(), 155, 20);
                this.paintEffects(g);
                // The banner needs both a positive offset and a non-zero count.
                if (this.comboOffset > 0 && this.comboShown != 0) {
                    String str = (new StringBuffer()).append(this.comboShown).toString();
                    final int digitWidth = this.comboNumImage.getWidth() / 10;
                    final int digitHeight = this.comboNumImage.getHeight();
                    g.drawImage(this.comboImage, Screen.canvas.getWidth2() >> 1, this.comboOffset, 33);

                    for (int i = 0; i < str.length(); ++i) {
                        // x = (screen width - (length - 2i) * digit width) >> 1 centres the
                        // number. With a 176 px screen and 20 px digits, "12" draws at x 68 and
                        // 88.
                        SpriteDrawer.drawRegion(g, this.comboNumImage, Integer.parseInt(str.substring(i, i + 1)) * digitWidth, 0, digitWidth, digitHeight, 0, Screen.canvas.getWidth2() - (str.length() - (i << 1)) * digitWidth >> 1, this.comboOffset, 20);
                    }
                }

                this.paintKeyAnimation(g);
                // Recycle item: a negative timer with the image still loaded means the animation
                // has just ended, so the image is dropped and input is unlocked.
                if (this.recycleTimer < 0) {
                    if (this.recycleImage != null) {
                        this.recycleImage = null;
                        this.busy = false;
                    }
                } else if (this.recycleImage == null) {
                    this.recycleImage = ImageLoader.load("/recycle.png");
                    if (this.pendingSwaps.size() == 0) {
                        this.board.shuffle();
                    }
                } else {
                    // Starting from recycleTimer 5, this draws six frames before the timer turns
                    // negative.
                    SpriteDrawer.drawRegion(g, this.recycleImage, 0, 0, this.recycleImage.getWidth(), this.recycleImage.getHeight(), this.recycleX[this.recycleTimer % 4], 106, 110, 3);
                    --this.recycleTimer;
                }

                // Tip item: the first frame loads the image, then it hops through tipPositions
                // until tipTimer returns to 10.
                if (this.tipTimer < 10) {
                    if (this.tipImage == null) {
                        this.tipImage = ImageLoader.load("/tip.png");
                    } else {
                        g.drawImage(this.tipImage, this.tipPositions[0][this.tipTimer % 5], this.tipPositions[1][this.tipTimer % 5], 3);
                        ++this.tipTimer;
                    }
                } else {
                    // End of the tip: grants 4 time units and lets findMatch show a connectable
                    // pair or shuffle. findMatch does nothing while cooldown is above zero.
                    if (this.tipImage != null) {
                        this.tipImage = null;
                        this.addTime(4);
                        this.findMatch();
                        this.busy = false;
                    }
                }
                break;
            case 3:
                this.paintChickScene(g);
                break;
            case 4:
                this.paintBoardBackground(g);
                g.drawImage(this.hahaImage, this.hahaX, this.hahaY, 0);
                this.paintBottomBar(g);
                g.drawImage(this.continueImage, 2, Screen.canvas.getHeight2(), 36);
                // Slides 5 px per frame until the image centre reaches the screen centre.
                if (this.hahaX + this.hahaImage.getWidth() / 2 > Screen.canvas.getWidth2() >> 1) {
                    this.hahaX -= 5;
                } else {
                    this.hahaArrived = true;
                }

                if (this.hahaArrived) {
                    g.drawImage(this.passImage, this.passX, this.passY, 0);
                    // The dialog waits until no other dialog is open, which is when dialogState is
                    // negative.
                    if (FarmGame.dialogState < 0) {
                        String str;
                        if (this.messageMode == 0) {
                            str = (new StringBuffer("恭喜您过关！系统奖励您")).append(this.gaugePercent == 0 ? "" : (new StringBuffer(String.valueOf(this.gaugePercent))).append("份肥料，奖励").toString()).append(100).append(this.night ? "x2" : "").append("积分。").toString();
                        } else {
                            str = this.message;
                        }

                        this.controller.drawDialog(g, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() - 20, 110, Screen.canvas.getWidth2(), str, null, null, -1);
                    }
                }

                // The heart shows on heartFrame 0 and 4 of each 0-to-4 cycle, so two frames in
                // five.
                if (this.hahaArrived && this.heartFrame % 4 == 0) {
                    g.setClip(this.passX, this.passY, this.heartImage.getWidth(), this.heartImage.getHeight());
                    g.drawImage(this.heartImage, this.passX, this.passY, 0);
                }

                ++this.heartFrame;
                if (this.heartFrame == 5) {
                    this.heartFrame = 0;
                }
        }

    }

    /**
     * Reads the keys for the current screen. On the board, the two exit keys always work. Picking,
     * moving and items are ignored while busy or while automatic clears remain.
     */
    public final void handleInput() {
        switch (this.state) {
            case 2:
                // Leaves for controller state 0 and opens the shop, dropping the bomb frames
                // first. loadComboImages reloads the same fields.
                if (Screen.canvas.isKeyDown(262144)) {
                    this.releaseComboImages();
                    this.controller.setState((byte) 0);
                    this.controller.shopScene.activate();
                } else if (Screen.canvas.isKeyDown(131072)) {
                    this.releaseComboImages();
                    this.controller.setState((byte) 0);
                }

                if (!this.busy && this.autoMatchCount <= 0) {
                    // Each move marks the cursor visible and drops any path still on screen.
                    if (Screen.canvas.isKeyDown(4096)) {
                        this.cursorCell.move(0, -1);
                        this.cursorCell.setSelected(true);
                        this.matchCells.removeAllElements();
                        this.lineCells.removeAllElements();
                    } else if (Screen.canvas.isKeyDown(8192)) {
                        this.cursorCell.move(0, 1);
                        this.cursorCell.setSelected(true);
                        this.matchCells.removeAllElements();
                        this.lineCells.removeAllElements();
                    } else if (Screen.canvas.isKeyDown(16384)) {
                        this.cursorCell.move(-1, 0);
                        this.cursorCell.setSelected(true);
                        this.matchCells.removeAllElements();
                        this.lineCells.removeAllElements();
                    } else if (Screen.canvas.isKeyDown(32768)) {
                        this.cursorCell.move(1, 0);
                        this.cursorCell.setSelected(true);
                        this.matchCells.removeAllElements();
                        this.lineCells.removeAllElements();
                    } else if (Screen.canvas.isKeyDown(65536)) {
                        // Confirm key: with a first pick, it tries to pair that cell with the
                        // cursor cell. Without one, it makes the cursor cell the first pick if
                        // that cell holds a tile.
                        this.matchCells.removeAllElements();
                        this.lineCells.removeAllElements();
                        if (this.selectedCell.isSelected()) {
                            // Nothing happens when both cells are empty, or when the cursor is on
                            // the first pick itself.
                            if (this.board.getGrid()[this.selectedCell.getX()][this.selectedCell.getY()] == this.board.getGrid()[this.cursorCell.getX()][this.cursorCell.getY()] && this.board.getGrid()[this.selectedCell.getX()][this.selectedCell.getY()] == 0 || this.selectedCell.getX() == this.cursorCell.getX() && this.selectedCell.getY() == this.cursorCell.getY()) {
                                break;
                            }

                            if (this.board.getGrid()[this.selectedCell.getX()][this.selectedCell.getY()] == this.board.getGrid()[this.cursorCell.getX()][this.cursorCell.getY()]) {
                                // If none of the six path checks succeeds, the first pick is
                                // dropped.
                                if (!this.isStraightFirstAxis(this.selectedCell, this.cursorCell, this.board.getGrid()) && !this.isStraightSecondAxis(this.selectedCell, this.cursorCell, this.board.getGrid()) && !this.canConnectColumnFirst(this.selectedCell, this.cursorCell, this.board.getGrid()) && !this.canConnectColumnFirst(this.cursorCell, this.selectedCell, this.board.getGrid()) && !this.canConnectRowFirst(this.selectedCell, this.cursorCell, this.board.getGrid()) && !this.canConnectRowFirst(this.cursorCell, this.selectedCell, this.board.getGrid())) {
                                    this.matchCells.removeAllElements();
                                    this.lineCells.removeAllElements();
                                    this.selectedCell.setSelected(false);
                                    return;
                                }

                                for (int k = 0; k < this.matchCells.size(); ++k) {
                                    this.lineCells.addElement(this.matchCells.elementAt(k));
                                }

                                // The combo grows by one per manual clear, up to 9. Points gain 2
                                // plus the combo and time gains 5 + combo / 2, so at combo 5 both
                                // points and time gain 7.
                                ++this.comboCount;
                                if (this.comboCount > 9) {
                                    this.comboCount = 9;
                                }

                                this.comboShown = this.comboCount;
                                FarmGame.points += 2;
                                FarmGame.points += this.comboShown;
                                this.comboOffset = this.comboStartOffset;
                                this.addTime(5 + this.comboCount / 2);
                                this.comboTimer = 30;
                                // With four tiles left in a crossed 2x2 block, the board is
                                // shuffled, but only if no earlier pair is still queued.
                                if (this.hasSquareMatch() && this.pendingSwaps.size() == 0) {
                                    this.board.shuffle();
                                }

                                // The cells are not cleared here. update removes this pair when
                                // its bomb effects finish.
                                int[] swapPair = new int[]{this.selectedCell.getX(), this.selectedCell.getY(), this.cursorCell.getX(), this.cursorCell.getY()};
                                this.pendingSwaps.addElement(swapPair);
                                Effect e1;
                                // Each effect is centred 26 px to the right of its tile's centre.
                                Effect.start(e1 = new Effect(this, this.bombImages, 2 + 26 * this.selectedCell.getX() + 13 + 26, 6 + 26 * this.selectedCell.getY() + 13), 1);
                                this.effects.addElement(e1);
                                Effect e2;
                                Effect.start(e2 = new Effect(this, this.bombImages, 2 + 26 * this.cursorCell.getX() + 13 + 26, 6 + 26 * this.cursorCell.getY() + 13), 1);
                                this.effects.addElement(e2);
                                this.selectedCell.setSelected(false);
                                break;
                            }
                        } else {
                            this.matchCells.removeAllElements();
                            this.lineCells.removeAllElements();
                            // An empty cursor cell with no first pick leaves nothing to select.
                            if (this.board.getGrid()[this.cursorCell.getX()][this.cursorCell.getY()] == 0) {
                                break;
                            }
                        }

                        // Reached when nothing was picked yet, or when the cursor holds a
                        // different type. Either way, the cursor cell becomes the new first pick.
                        this.selectedCell.setX(this.cursorCell.getX());
                        this.selectedCell.setY(this.cursorCell.getY());
                        this.selectedCell.setSelected(true);
                        this.cursorCell.setSelected(false);
                    } else if (Screen.canvas.isKeyDown(2048)) {
                        // Item E targets the type under the cursor, and only starts if a tile of
                        // that type exists within indices 1 to 6.
                        this.chainKillKind = this.board.getGrid()[this.cursorCell.getX()][this.cursorCell.getY()];
                        int cellType = this.chainKillKind;
                        boolean found = false;
                        if (cellType != 0) {
                            search:
                            for (int x = 1; x < 7; ++x) {
                                for (int y = 1; y < 7; ++y) {
                                    if (this.board.getGrid()[x][y] == cellType) {
                                        found = true;
                                        break search;
                                    }
                                }
                            }
                        }

                        this.chainKillOn = found;
                        if (this.chainKillOn) {
                            if (FarmGame.stockE > 0) {
                                // With stock but bonusEnabled false, the item is not used.
                                // startPurchase(7, ...) is called instead, and pendingAction
                                // records which item asked.
                                if (!FarmGame.bonusEnabled) {
                                    this.chainKillOn = false;
                                    this.pendingAction = 4;
                                    this.controller.startPurchase(7, 2 - FarmGame.kind7Count);
                                    break;
                                }

                                FarmGame.stockE--;
                            } else {
                                this.chainKillOn = false;
                                this.pendingAction = 4;
                                FarmGame.dialogState = 4;
                            }
                        }
                    } else if (Screen.canvas.isKeyDown(8)) {
                        // Item B uses the same stock and bonusEnabled gate. Using it locks input
                        // and starts the recycle animation in render.
                        if (FarmGame.stockB > 0) {
                            if (!FarmGame.bonusEnabled) {
                                this.pendingAction = 1;
                                this.controller.startPurchase(7, 2 - FarmGame.kind7Count);
                                break;
                            }

                            this.busy = true;
                            FarmGame.stockB--;
                            this.recycleTimer = 5;
                        } else {
                            this.pendingAction = 1;
                            FarmGame.dialogState = 4;
                        }
                    } else if (Screen.canvas.isKeyDown(2)) {
                        // Item A starts the key animation, after which three pairs are cleared
                        // automatically.
                        if (FarmGame.stockA > 0) {
                            if (!FarmGame.bonusEnabled) {
                                this.pendingAction = 0;
                                this.controller.startPurchase(7, 2 - FarmGame.kind7Count);
                                break;
                            }

                            this.busy = true;
                            FarmGame.stockA--;
                            this.lightAnim = 0;
                        } else {
                            this.pendingAction = 0;
                            FarmGame.dialogState = 4;
                        }
                    } else if (Screen.canvas.isKeyDown(1024)) {
                        // Item C starts the tip animation, which ends with 4 extra time units and
                        // a hint pair.
                        if (FarmGame.stockC > 0) {
                            if (!FarmGame.bonusEnabled) {
                                this.pendingAction = 2;
                                this.controller.startPurchase(7, 2 - FarmGame.kind7Count);
                                break;
                            }

                            FarmGame.stockC--;
                            this.busy = true;
                            this.tipTimer = 0;
                        } else {
                            this.pendingAction = 2;
                            FarmGame.dialogState = 4;
                        }
                    } else if (Screen.canvas.isKeyDown(512)) {
                        // Item D only works at night and only once per level, since night and
                        // flashlightOn are reset only in initLevel.
                        if (!this.night || this.flashlightOn) {
                            break;
                        }

                        if (FarmGame.stockD > 0) {
                            if (!FarmGame.bonusEnabled) {
                                this.pendingAction = 3;
                                this.controller.startPurchase(7, 2 - FarmGame.kind7Count);
                                break;
                            }

                            FarmGame.stockD--;
                            this.flashlightOn = true;
                            this.pathHint = null;
                            // Switches back from the night track to the level track.
                            playMusic(bgmPaths[FarmGame.level % 3]);
                        } else {
                            this.pendingAction = 3;
                            FarmGame.dialogState = 4;
                        }
                    }
                }
                return;
            case 3:
                // Out-of-time scene: this key starts over with zero points through controller
                // state 2.
                if (Screen.canvas.isKeyDown(262144)) {
                    FarmGame.points = 0;
                    this.controller.setState((byte) 2);
                }
                break;
            case 4:
                // Confirm on the level-clear screen. Before haha arrives, it jumps the image to
                // the centre. After that, the first press switches to the rank message and the
                // second continues, asking to buy fertilizer when the player has less than the 200
                // that setState(1) takes.
                if (Screen.canvas.isKeyDown(65536) || Screen.canvas.isKeyDown(131072)) {
                    if (this.hahaArrived) {
                        if (this.messageMode == 1) {
                            this.gaugePercent = 0;
                            if (FarmGame.getFertilizer() < 200) {
                                this.controller.startPurchase(6, 1);
                            } else {
                                this.setState(1);
                            }
                        } else {
                            this.messageMode = 1;
                        }
                    } else {
                        // Puts the image centre exactly at the screen centre, so render marks it
                        // arrived on its next call.
                        this.hahaX = (Screen.canvas.getWidth2() >> 1) - (this.hahaImage.getWidth() >> 1);
                    }
                } else if (Screen.canvas.isKeyDown(262144)) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    this.controller.setState((byte) 0);
                    this.controller.shopScene.activate();
                }
        }

    }

    /**
     * Advances the board by one tick. It handles the level end, combo timeout, gauge drain and its
     * outcomes, and the bomb effects that finally remove matched pairs. It also runs automatic
     * clears, chain removal, path display time and the switch to night.
     */
    public final void update() {
        switch (this.state) {
            case 2:
                // Checked first, so a cleared board ends the level even if time also ran out on
                // this tick.
                if (this.remainingTiles == 0) {
                    this.setState(4);
                    return;
                }

                if (this.comboTimer > 0) {
                    --this.comboTimer;
                } else {
                    this.comboTimer = 0;
                    this.comboCount = 0;
                }

                ++this.animFrame;
                // One time unit drains per 4 ticks, so a full gauge of 200 with no bonuses lasts
                // 800 ticks.
                if (this.animFrame % 4 == 0 && !timePaused) {
                    this.addTime(-1);
                }

                // Out of time: offers the continue purchase if fertilizer covers costs[5], and
                // otherwise ends the game. A value of exactly 0 triggers neither branch.
                if (this.timeRemaining < 0) {
                    if (FarmGame.getFertilizer() >= FarmGame.costs[5]) {
                        this.controller.startPurchase(5, 1);
                    } else {
                        this.setState(3);
                    }
                } else if (this.timeRemaining > 0 && this.timeRemaining < maxGauge / 6) {
                    playMusic(bgmPaths[bgmPaths.length - 1]);
                }

                // The ticker follows the same range and resets its scroll position when it turns
                // off.
                if (this.timeRemaining > 0 && this.timeRemaining < maxGauge / 6) {
                    if (!this.tickerActive) {
                        this.tickerActive = true;
                    }
                } else if (this.tickerActive) {
                    this.tickerActive = false;
                    this.tickerX = 30;
                }

                for (int i = 0; i < this.effects.size(); ++i) {
                    Effect effect;
                    Effect.update(effect = (Effect) this.effects.elementAt(i));
                    if (Effect.isDone(effect)) {
                        // Two effects are added per pair, so an even count when one finishes marks
                        // the first of its pair to end, and only then is the oldest queued pair
                        // cleared. When effects end in the order they were added, each pair is
                        // removed once. Because removal happens during a forward loop, the effect
                        // after a removed one is handled on the next tick.
                        if (this.effects.size() % 2 == 0) {
                            final int[] swapData = (int[]) this.pendingSwaps.elementAt(0);
                            this.board.clearCell(swapData[0], swapData[1], (byte) 0);
                            this.board.clearCell(swapData[2], swapData[3], (byte) 0);
                            this.pendingSwaps.removeElementAt(0);
                            // Recounted right after clearing. The level ends on a later tick once
                            // this reaches 0.
                            this.remainingTiles = this.countTiles();
                            this.board.collapseTiles();
                            this.board.collapseTiles();
                        }

                        this.effects.removeElement(effect);
                        this.lineCells.removeAllElements();
                    }
                }

                if (this.comboOffset > 0) {
                    this.comboOffset -= 3;
                }

                // Automatic clears wait until no effect is running, so they happen one pair at a
                // time.
                if (this.autoMatchCount > 0 && this.timeRemaining > 0 && this.effects.size() == 0) {
                    this.matchCells.removeAllElements();
                    this.lineCells.removeAllElements();

                    boolean found = false;
                    // Uses the same pair scan and path checks as findMatch. The first connectable
                    // pair is cleared like a manual one, apart from the combo handling below.
                    search:
                    for (int i = 1; i < 7; ++i) {
                        for (int j = 1; j < 7; ++j) {
                            if (this.board.getGrid()[i][j] != 0) {
                                for (int k = 1; k < 7; ++k) {
                                    for (int count = 6; count > 0; --count) {
                                        if (this.board.getGrid()[i][j] == this.board.getGrid()[k][count] && (i != k || j != count)) {
                                            this.selectedCell.setX(i);
                                            this.selectedCell.setY(j);
                                            this.cursorCell.setX(k);
                                            this.cursorCell.setY(count);
                                            if (this.isStraightFirstAxis(this.selectedCell, this.cursorCell, this.board.getGrid()) || this.isStraightSecondAxis(this.selectedCell, this.cursorCell, this.board.getGrid()) || this.canConnectColumnFirst(this.selectedCell, this.cursorCell, this.board.getGrid()) || this.canConnectColumnFirst(this.cursorCell, this.selectedCell, this.board.getGrid()) || this.canConnectRowFirst(this.selectedCell, this.cursorCell, this.board.getGrid()) || this.canConnectRowFirst(this.cursorCell, this.selectedCell, this.board.getGrid())) {
                                                for (int l = 0; l < this.matchCells.size(); ++l) {
                                                    this.lineCells.addElement(this.matchCells.elementAt(l));
                                                }

                                                // Automatic clears do not raise the combo. They
                                                // score the current combo and give the same time
                                                // bonus.
                                                if (this.comboCount > 9) {
                                                    this.comboCount = 9;
                                                }

                                                Screen.canvas.log((new StringBuffer("count_连续消除的层数:")).append(this.comboCount).toString());
                                                // Setting 0 keeps the combo banner hidden for
                                                // automatic clears.
                                                this.comboShown = 0;
                                                FarmGame.points += this.comboCount;
                                                this.comboOffset = this.comboStartOffset;
                                                this.addTime(5 + this.comboCount / 2);
                                                this.comboTimer = 30;
                                                if (this.hasSquareMatch() && this.pendingSwaps.size() == 0) {
                                                    this.board.shuffle();
                                                }

                                                Effect effect1;
                                                Effect.start(effect1 = new Effect(this, this.bombImages, 2 + 26 * this.selectedCell.getX() + 13 + 26, 6 + 26 * this.selectedCell.getY() + 13), 1);
                                                this.effects.addElement(effect1);
                                                Effect effect2;
                                                Effect.start(effect2 = new Effect(this, this.bombImages, 2 + 26 * this.cursorCell.getX() + 13 + 26, 6 + 26 * this.cursorCell.getY() + 13), 1);
                                                this.effects.addElement(effect2);
                                                int[] swapPair = new int[]{this.selectedCell.getX(), this.selectedCell.getY(), this.cursorCell.getX(), this.cursorCell.getY()};
                                                this.pendingSwaps.addElement(swapPair);
                                                this.selectedCell.setSelected(false);
                                                // Setting cooldown keeps this path on screen for 10
                                                // ticks.
                                                --this.autoMatchCount;
                                                this.cooldown = 10;
                                                found = true;
                                                break search;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // With no connectable pair, the board is shuffled unless a matched pair is
                    // still queued.
                    if (!found && this.pendingSwaps.size() == 0) {
                        this.board.shuffle();
                    }
                }

                // Removes one tile per tick directly, without effects or collapsing, until
                // removeTileOfType finds none left.
                if (this.chainKillOn && this.timeRemaining > 0) {
                    this.removeTileOfType(this.chainKillKind);
                }

                // While cooldown is zero, any path still listed is dropped on each tick. findMatch
                // and automatic clears set 10 ticks to keep theirs visible.
                if (this.cooldown <= 0) {
                    this.matchCells.removeAllElements();
                    if (this.lineCells.size() > 0) {
                        this.lineCells.removeAllElements();
                    }
                } else {
                    --this.cooldown;
                }

                // Night begins 5 s after nightStartTime for duck type 2 and lasts for the rest of
                // the level.
                if (!this.night && this.duckType == 2 && this.nightStartTime + 5000L < System.currentTimeMillis()) {
                    this.night = true;
                    playMusic(bgmPaths[bgmPaths.length - 2]);
                    this.nightHintTime = System.currentTimeMillis();
                }
        }

    }

    /**
     * Adds gain, which may be negative to drain time, and caps the result at maxGauge. There is no
     * lower bound, because update reads a negative value as time out. For example, 195 + 7 gives
     * 200.
     */
    protected final void addTime(int gain) {
        this.timeRemaining += gain;
        if (this.timeRemaining > maxGauge) {
            this.timeRemaining = maxGauge;
        }

    }

    /**
     * One-time setup before the item view: the cursors, the path list and the images that several
     * screens share. It ends by entering state 1, which also takes 200 fertilizer.
     */
    public final void init() {
        this.selectedCell = new Point(1, 1);
        this.cursorCell = new Point(1, 1);
        this.cursorCell.setSelected(true);
        this.matchCells = new Vector();
        this.backgroundImage = this.controller.backgroundImage;
        this.shangTengImage = ImageLoader.load("/shangTeng.png");
        this.congImage = ImageLoader.load("/cong.png");
        this.bottomBarImage = ImageLoader.load("/bottombg.png");
        this.numsImage = ImageLoader.load("/nums.png");
        this.setState(1);
    }

    public final void release() {
    }

    /**
     * Drops the bomb, combo and key-item images when leaving the board. The null checks allow
     * calling it when they were never loaded.
     */
    private void releaseImages() {
        for (int i = 0; this.bombImages != null && i < this.bombImages.length; ++i) {
            this.bombImages[i] = null;
        }

        this.bombImages = null;
        this.comboImage = null;
        this.comboNumImage = null;
        if (this.keyImages != null) {
            for (int i = 0; i < this.keyImages.length; ++i) {
                this.keyImages[i] = null;
            }

            this.keyImages = null;
        }

    }

    /**
     * Drops the bomb frames and combo digits but keeps comboImage. bombImages must be loaded when
     * this runs.
     */
    protected final void releaseComboImages() {
        for (int i = 0; i < this.bombImages.length; ++i) {
            this.bombImages[i] = null;
        }

        this.bombImages = null;
        this.comboNumImage = null;
    }

    /**
     * Reloads what releaseComboImages dropped: the five frames /bom_0.png to /bom_4.png and the
     * combo digits, this time without FarmGame.prepareImage.
     */
    protected final void loadComboImages() {
        this.bombImages = new Image[5];

        for (int i = 0; i < this.bombImages.length; ++i) {
            this.bombImages[i] = ImageLoader.load((new StringBuffer("/bom_")).append(i).append(".png").toString());
        }

        this.comboNumImage = ImageLoader.load("/comNum.png");
    }

    /**
     * Handles the name form. OK stores the name, inserts the run into the three-entry leaderboard
     * ranked by level, saves, resets the level and returns to the canvas. The other command
     * deletes the last character.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("确定")) {
            // Null or empty input stores a default name.
            if (this.nameField.getString() != null && !this.nameField.getString().equals("")) {
                FarmGame.playerName = this.nameField.getString();
            } else {
                FarmGame.playerName = "玩家";
            }

            nameField = null;
            nameForm = null;
            // Insertion shifts lower entries down. With best levels {9, 6, 3}, level 7 goes to
            // slot 1 and the list becomes {9, 7, 6}. Scores, names and levels move together, so
            // their indexes stay aligned.
            if (FarmGame.level > FarmGame.highCounts[1]) {
                if (FarmGame.level > FarmGame.highCounts[0]) {
                    FarmGame.highScores[2] = FarmGame.highScores[1];
                    FarmGame.highScores[1] = FarmGame.highScores[0];
                    FarmGame.highScores[0] = FarmGame.points;
                    FarmGame.playerNames[2] = FarmGame.playerNames[1];
                    FarmGame.playerNames[1] = FarmGame.playerNames[0];
                    FarmGame.playerNames[0] = FarmGame.playerName;
                    FarmGame.highCounts[2] = FarmGame.highCounts[1];
                    FarmGame.highCounts[1] = FarmGame.highCounts[0];
                    FarmGame.highCounts[0] = FarmGame.level;
                } else {
                    FarmGame.highScores[2] = FarmGame.highScores[1];
                    FarmGame.highScores[1] = FarmGame.points;
                    FarmGame.playerNames[2] = FarmGame.playerNames[1];
                    FarmGame.playerNames[1] = FarmGame.playerName;
                    FarmGame.highCounts[2] = FarmGame.highCounts[1];
                    FarmGame.highCounts[1] = FarmGame.level;
                }
            } else if (FarmGame.level > FarmGame.highCounts[2]) {
                FarmGame.highScores[2] = FarmGame.points;
                FarmGame.playerNames[2] = FarmGame.playerName;
                FarmGame.highCounts[2] = FarmGame.level;
            }

            FarmGame.saveScores(0);
            FarmGame.level = 0;
            Display.getDisplay(Screen.canvas.getMain()).setCurrent(Screen.canvas);
        } else {
            // Clear removes one character per press and does nothing on an empty field.
            if (this.nameField.getString().length() > 0) {
                this.nameField.delete(this.nameField.getString().length() - 1, 1);
            }
        }

    }

    /**
     * True while the leaderboard form is waiting for a name.
     */
    public static boolean isNameFormShown() {
        if (nameForm != null) {
            return true;
        } else {
            return false;
        }
    }

    public static Form getNameForm() {
        return nameForm;
    }

    /**
     * Frees the item view's images and stock copy. setState calls it when leaving state 1.
     */
    private void releaseDialogImages() {
        this.d1Image = null;
        this.d2Image = null;
        this.d3Image = null;
        this.fImage = null;
        this.levelBgImage = null;
        this.levelImage = null;
        this.itemCounts = null;
    }

    /**
     * Clears the first cell of type tileIndex, scanning column by column within indices 1 to 6,
     * and stops there. Chain removal ends only when no such tile is left.
     */
    private void removeTileOfType(int tileIndex) {
        for (int col = 1; col < 7; ++col) {
            for (int row = 1; row < 7; ++row) {
                if (this.board.getGrid()[col][row] == tileIndex) {
                    this.board.clearCell(col, row, (byte) 0);
                    this.remainingTiles = this.countTiles();
                    return;
                }
            }
        }

        this.chainKillOn = false;
    }

    /**
     * Item A animation. The first call loads k0 to k3. Each later call draws k0 at the top right
     * plus frame (lightAnim % 8) / 2, so frames 0,0,1,1,2,2,3,3 play twice over 16 calls. When
     * lightAnim leaves 0 to 15 with the images still loaded, they are freed and three automatic
     * clears begin.
     */
    private void paintKeyAnimation(Graphics g) {
        if (this.lightAnim < 16 && this.lightAnim >= 0) {
            if (this.keyImages == null) {
                this.keyImages = new Image[4];

                for (int i = 0; i < this.keyImages.length; ++i) {
                    this.keyImages[i] = ImageLoader.load((new StringBuffer("/k")).append(i).append(".png").toString());
                }
            } else {
                int frame = this.lightAnim % (this.keyImages.length << 1) >> 1;
                g.drawImage(this.keyImages[0], Screen.canvas.getWidth2(), 32, 24);
                switch (frame) {
                    case 1:
                        g.drawImage(this.keyImages[frame], Screen.canvas.getWidth2() - 24, 35, 24);
                        break;
                    case 2:
                        g.drawImage(this.keyImages[frame], (Screen.canvas.getWidth2() >> 1) + 40, (Screen.canvas.getHeight2() >> 1) - 40, 3);
                        break;
                    case 3:
                        g.drawImage(this.keyImages[frame], Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                }

                ++this.lightAnim;
            }
        } else if (this.keyImages != null) {
            for (int i = 0; i < this.keyImages.length; ++i) {
                this.keyImages[i] = null;
            }

            this.keyImages = null;
            // This cleanup runs once, because keyImages becomes null. Resetting animFrame restarts
            // the four-tick drain cycle.
            this.autoMatchCount = 3;
            this.animFrame = 0;
            this.busy = false;
        }

    }

    /**
     * Changes the background track only when it differs from currentMusic. The name is recorded
     * even when the canvas call is skipped, so a repeated request does nothing.
     */
    protected static void playMusic(String music) {
        if (music.equals(currentMusic)) {
            return;
        } else {
            currentMusic = music;
            if (!Screen.canvas.isMusicEnabled()) {
                Screen.canvas.playMusic(music, true);
            }
        }
    }

    /**
     * Draws text with a one-pixel outline: four red copies at the diagonal offsets, then white on
     * top, with x and y as the top-left corner.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(16711680);
        g.drawString(text, x - 1, y - 1, 20);
        g.drawString(text, x - 1, y + 1, 20);
        g.drawString(text, x + 1, y - 1, 20);
        g.drawString(text, x + 1, y + 1, 20);
        g.setColor(16777215);
        g.drawString(text, x, y, 20);
    }

    /**
     * Prepares a new level on the given screen. It resets the timers, loads the board images and
     * builds a GameBoard for the current level. It also resets cursors, effects, items and night
     * mode, and picks a random duck type, while phaseTimer steps through 0, 30, 60, 80 and 100.
     */
    static void initLevel(FarmGameScreen self) {
        self.phaseTimer = 0;
        self.comboTimer = 0;
        // Filled again further down, after maxGauge becomes 200.
        self.timeRemaining = maxGauge;
        self.tileImage = ImageLoader.load("/tile.png");
        self.selectImage = ImageLoader.load("/select.png");
        self.topBarImage = ImageLoader.load("/topbg.png");
        self.timeImage = ImageLoader.load("/time.png");
        ImageLoader.load("/timeicon.png");
        self.bombImages = new Image[5];

        for (int i = 0; i < self.bombImages.length; ++i) {
            self.bombImages[i] = ImageLoader.load((new StringBuffer("/bom_")).append(i).append(".png").toString());
        }

        self.phaseTimer = 30;
        self.comboImage = FarmGame.prepareImage(ImageLoader.load("/combo.png"), 120);
        self.comboNumImage = FarmGame.prepareImage(ImageLoader.load("/comNum.png"), 120);
        self.board = new GameBoard(FarmGame.level);
        self.board.setState((byte) ImageLoader.nextInt(5));
        self.remainingTiles = self.countTiles();
        self.effects.removeAllElements();
        self.comboShown = self.autoMatchCount = 0;
        // Dropping the key images here stops a leftover key animation from starting automatic
        // clears in the new level.
        if (self.keyImages != null) {
            for (int i = 0; i < self.keyImages.length; ++i) {
                self.keyImages[i] = null;
            }

            self.keyImages = null;
        }

        self.busy = false;
        self.phaseTimer = 60;
        self.chainKillOn = false;
        self.chainKillKind = 0;
        self.lightAnim = -1;
        self.selectedCell = new Point(1, 1);
        self.cursorCell = new Point(1, 1);
        self.cursorCell.setSelected(true);
        playMusic(bgmPaths[FarmGame.level % 3]);
        self.phaseTimer = 80;
        self.night = false;
        self.flashlightOn = false;
        self.duckType = ImageLoader.nextInt(0, 3);
        System.out.println("randomDuck=" + self.duckType);
        FarmGame.saveScores(1);
        // maxGauge is static, so this also changes the cap in addTime and the low-time range in
        // update.
        maxGauge = 200;
        self.timeRemaining = maxGauge;
        self.pendingReward = false;
        self.phaseTimer = 100;
    }

    static void setHasHelp(FarmGameScreen screen, boolean flag) {
        screen.hasHelp = true;
    }

    static Image getLevelImage(FarmGameScreen screen) {
        return screen.levelImage;
    }

    static Image getLevelBgImage(FarmGameScreen screen) {
        return screen.levelBgImage;
    }

    /**
     * Draws digit num from a ten-cell strip at (x, 86). With a 100 px image, num 4 takes source x
     * 40 to 50.
     */
    static void drawDigitImage(FarmGameScreen fg, Graphics g, int num, Image img, int x, int maxDigitHeight) {
        SpriteDrawer.drawRegion(g, img, img.getWidth() / 10 * num, 0, img.getWidth() / 10, img.getHeight(), x, 86, 20);
    }

    static Image getTopBarImage(FarmGameScreen screen) {
        return screen.topBarImage;
    }

    static int[] getGaugeThresholds(FarmGameScreen screen) {
        return screen.gaugeThresholds;
    }

    /**
     * Stocks in the order A, B, C, E, D, as copied in setState(1).
     */
    static int[] getItemCounts(FarmGameScreen screen) {
        return screen.itemCounts;
    }

    static Image getFImage(FarmGameScreen screen) {
        return screen.fImage;
    }

    static Image getD1Image(FarmGameScreen screen) {
        return screen.d1Image;
    }

    static Image getD2Image(FarmGameScreen screen) {
        return screen.d2Image;
    }

    static byte getHoldPhase(FarmGameScreen screen) {
        return screen.holdPhase;
    }

    static Image getD3Image(FarmGameScreen screen) {
        return screen.d3Image;
    }

    static byte getPhaseTimer(FarmGameScreen screen) {
        return screen.phaseTimer;
    }

    static void setHoldPhase(FarmGameScreen screen, byte holdPhase) {
        screen.holdPhase = holdPhase;
    }

    static boolean hasHelp(FarmGameScreen screen) {
        return screen.hasHelp;
    }

    static void resetPhaseTimer(FarmGameScreen screen, byte value) {
        screen.phaseTimer = 0;
    }

    static void freeDialogImages(FarmGameScreen screen) {
        screen.releaseDialogImages();
    }

    static void clearStartView(FarmGameScreen screen, ItemScreen view) {
        screen.startView = null;
    }

    static int getDuckType(FarmGameScreen screen) {
        return screen.duckType;
    }

    /**
     * Start point for the 5 s night delay that update checks.
     */
    static void setNightStartTime(FarmGameScreen screen, long nightStartTime) {
        screen.nightStartTime = nightStartTime;
    }

    static int getBlinkFrame(FarmGameScreen screen) {
        return screen.blinkFrame;
    }

    static void setBlinkFrame(FarmGameScreen screen, int blinkFrame) {
        screen.blinkFrame = blinkFrame;
    }
}
