/*
 * Runs a phone game's top-level screen switch and the purchase dialog drawn over every screen.
 * setState swaps the active scene (shop, farm game, cover menu, tutorial, title splash, digit
 * intro, exit prompt) and loads or drops its images, while update and render send each frame to
 * whichever scene matches state. While dialogState is 0 or more, the dialog takes all input and
 * game time is paused. startPurchase opens it, and confirming runs checkCost, which spends points
 * or fertilizer and calls finishSms to log a record, grant the item and show the success or
 * failure dialog. Item stocks, points, fertilizer and the high-score table are static and shared
 * with the other screens; saveScores and loadScores keep the table in a record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Screen with init, update, render and release, and owns the shop, game, menu and
 * tutorial scene objects; setState keeps only those the new state needs.
 */
public final class FarmGame implements Screen {

    /**
     * While true, update only watches key 262144 to resume, and render draws the pause screen
     * instead of any scene.
     */
    public static boolean paused;
    private boolean splashReady;
    /**
     * Records which title-screen side was chosen; it is read when the digit intro ends to decide
     * whether looping music is restarted.
     */
    private static boolean musicOn;
    /**
     * Digit images /0.png to /9.png, loaded on entering state 3 and set to null on entering state
     * 2.
     */
    private static Image[] numberImages = new Image[10];
    /**
     * Active scene: 0 shop, 1 farm game, 2 cover menu, 3 digit intro, 4 tutorial, 5 title splash,
     * 6 exit prompt.
     */
    private byte state;
    private Cover menuScene;
    /**
     * Kept across shop visits, because state 0 does not clear it; in this class only entering
     * state 2 releases it.
     */
    FarmGameScreen gameScene;
    ShopScreen shopScene;
    private InsectTutorial tutorialScene;
    private static boolean[] unlockedLevels = new boolean[10];
    static int level;
    /**
     * Score spent by checkCost for purchase kinds 0 to 4 and 6.
     */
    static int points = 0;
    /**
     * stockA to stockE are item counts for purchase kinds 0 to 4 in order. A successful purchase
     * adds one, and the success dialog may spend one at once.
     */
    static int stockA = 3;
    static int stockB = 3;
    static int stockC = 3;
    boolean firstFrame = true;
    private int splashTimer;
    private int animTimer = 0;
    protected Image backgroundImage;
    /**
     * Price for each purchase kind 0 to 6, indexed by selectedKind; kind 5 is paid in fertilizer
     * and the others in points.
     */
    public static int[] costs = {80, 50, 30, 50, 100, 200, 200};
    private static int kind8Count = 0;
    protected static boolean saveLoaded = false;
    protected static boolean dataReady = false;
    protected static boolean bonusEnabled = true;
    protected static int kind7Count = 0;
    public boolean busy;
    /**
     * How many more charges the current purchase still needs; finishSms counts it down and calls
     * checkCost again while it stays above zero.
     */
    private static int smsRemaining;
    /**
     * Purchase kind of the open dialog; it picks the prompt text, the price and what finishSms
     * grants.
     */
    private static int selectedKind;
    /**
     * Indexes 0 to 8 are the confirm prompts for each selectedKind, and the last four are status
     * texts that render picks as messages.length minus 4, 3, 2 and 1. The price numbers are copied
     * from costs once, when the instance is built, so later changes to costs don't reach this
     * text.
     */
    private String[] messages = new String[]{new StringBuffer("杀虫剂").append(costs[0]).append("分/支!").toString(), new StringBuffer("晕虫剂").append(costs[1]).append("分/支!").toString(), new StringBuffer("放大镜").append(costs[2]).append("分/个!").toString(), new StringBuffer("手电筒").append(costs[3]).append("分/个!").toString(), new StringBuffer("连环杀").append(costs[4]).append("分/个!").toString(), new StringBuffer("啊呀，苦心经营的农场即将毁于一旦，想要拯救您的农场吗?(需花费").append(costs[5]).append("份肥料)").toString(), new StringBuffer(String.valueOf(costs[6])).append("分换1000份肥料").toString(), "友情提示：试玩版无法使用道具，是否正版激活？仅需4元，发送2条短信，每条2元（不含通讯费）", "用户您好!本游戏正版激活仅需4元，发送2条短信，每条2元（不含通讯费）,是否激活?", "由于肥料不够,且积分不够兑换肥料,游戏结束!请按任意键", "短信发送中,请稍候!", "短信发送成功,请按任意键返回", "短信发送失败,是否重新发送?"};
    /**
     * -1 means no dialog; 0 is the confirm prompt, 1 processing, 2 success, 3 failure, and 4 the
     * item-used-up prompt that offers the shop.
     */
    public static int dialogState = -1;
    /**
     * smsStoreName gets one text record per successful charge; scoreStoreName holds the high-score
     * table as record 1.
     */
    private static String smsStoreName = "sms_KXGYZCJ";
    private static String scoreStoreName = "score_KXGYZCJ";
    /**
     * Resource that kind 5 is paid with; addFertilizer keeps it at zero or above.
     */
    private static int fertilizer = 0;
    protected static boolean tutorialDone = false;
    static int stockD = 0;
    static int stockE = 0;
    /**
     * Three-entry high-score table kept in parallel arrays; loadScores overwrites these defaults
     * when the store already has a record.
     */
    protected static String[] playerNames = new String[]{"Ray", "Mal", "Bob"};
    protected static int[] highScores = new int[]{3000, 1500, 500};
    protected static int[] highCounts = new int[]{30, 15, 5};
    protected static String playerName = "仟指";
    protected static int[] rankLevels = new int[]{50, 25, 5};
    protected static byte rank = 0;
    protected static boolean resumeFlag = false;
    private Image titleImage;
    private Image logoImage;
    private Image pressImage;
    Image birdImage;
    /**
     * Vertical offset of dialog text when it overflows the box. Every reset writes 20, and any key
     * press while it differs snaps it back to 20.
     */
    private int textScroll = 20;

    /**
     * Stores the new state first, then builds the scene that state needs and frees others; update
     * and render dispatch on this field.
     */
    public final void setState(byte newState) {
        this.state = newState;
        switch(this.state) {
            case 0:
                // Only the shop is created and gameScene stays alive, so a later setState(1)
                // returns to the same game.
                this.shopScene = new ShopScreen(this);
                this.shopScene.init();
                return;
            case 1:
                this.menuScene = null;
                this.shopScene = null;
                this.tutorialScene = null;
                // A game that survived a shop visit is reused rather than rebuilt.
                if(this.gameScene == null) {
                    this.gameScene = new FarmGameScreen(this);
                    this.gameScene.init();
                    return;
                }
                break;
            case 2:
                // The digit images are used only by the intro, which switches here at animTimer
                // 50.
                for(int i = 0; i < 10; ++i) {
                    numberImages[i] = null;
                }

                if(this.gameScene != null) {
                    this.gameScene.release();
                }

                this.gameScene = null;
                if(this.shopScene != null) {
                    this.shopScene.release();
                    this.shopScene = null;
                }

                this.menuScene = new Cover(this);
                this.menuScene.init();
                this.firstFrame = false;
                return;
            case 3:
                // The title-splash images are dropped before the ten digit images are loaded,
                // since the intro draws only digits.
                this.logoImage = null;
                this.pressImage = null;

                for(int i = 0; i < 10; ++i) {
                    numberImages[i] = ImageLoader.load(new StringBuffer("/").append(i).append(".png").toString());
                }

                return;
            case 4:
                this.menuScene = null;
                this.tutorialScene = new InsectTutorial(this);
                this.tutorialScene.init();
                return;
            case 5:
                // Title splash: init enters here, and update leaves for state 3 once splashReady
                // is set and a side is chosen.
                this.logoImage = ImageLoader.load("/2.png");
                this.pressImage = ImageLoader.load("/7.png");
                this.titleImage = ImageLoader.load("/name.png");
                return;
            case 6:
                // Loads the exit prompt background and falls into default, so nothing else is
                // prepared.
                Cover.exitBackground = ImageLoader.load("/11.png");
            default:
                return;
        }
    }
    

    /**
     * Reads any stored high-score table before anything is shown.
     */
    public FarmGame() {
        loadScores(0);
    }

    /**
     * Loads the shared background and the bird image that drawDialog draws, unlocks level 0 and
     * starts at the title splash.
     */
    public final void init() {
        Screen.canvas.setFrameDelay(100);
        Screen.canvas.setDebugMode(false);
        this.backgroundImage = ImageLoader.load("/background.png");
        this.birdImage = ImageLoader.load("/bird.png");
        unlockedLevels[0] = true;
        this.setState((byte)5);
    }

    public final void release() {
    }

    /**
     * Called once per frame. Input goes to one of three layers: the pause screen, the open dialog,
     * or the scene named by state. The dialog and scene paths end by clearing keys, so a press is
     * acted on in one frame only.
     */
    public final void update() {
        if(paused) {
            if(Screen.canvas.isKeyDown(262144)) {
                FarmGameScreen.timePaused = false;
                // Music is restarted only when isMusicEnabled returns false; the same test guards
                // every restart in this file, and checkCost stops music under it.
                if(!Screen.canvas.isMusicEnabled()) {
                    Screen.canvas.playMusic(FarmGameScreen.currentMusic, true);
                }

                paused = false;
                Screen.canvas.clearKeys();
            }
        } else {
            // Any key restarts dialog text scrolling from its starting offset.
            if(Screen.canvas.hasKeysPressed() && this.textScroll != 20) {
                this.textScroll = 20;
            }

            if(dialogState >= 0) {
                // Game time stays frozen for as long as any dialog is open.
                FarmGameScreen.timePaused = true;
                switch(dialogState) {
                    case 0:
                    case 3:
                        // The failure dialog (3) for any kind but 8 closes on any key; a refused
                        // kind 5 purchase then sends the game to its state 3.
                        if(dialogState == 3 && selectedKind != 8 && Screen.canvas.hasKeysPressed()) {
                            dialogState = -1;
                            FarmGameScreen.timePaused = false;
                            if(!Screen.canvas.isMusicEnabled()) {
                                Screen.canvas.playMusic(FarmGameScreen.currentMusic, true);
                            }

                            if(selectedKind == 5) {
                                this.gameScene.setState(3);
                            }
                            break;
                        }

                        // Kind 6 with too few points outside the shop shows a notice with no
                        // buttons. Any key closes it and moves on: to the game's state 3 if a game
                        // exists, otherwise to the cover menu.
                        if(selectedKind == 6 && points < costs[6] && this.state != 0 && Screen.canvas.hasKeysPressed()) {
                            dialogState = -1;
                            FarmGameScreen.timePaused = false;
                            if(this.gameScene != null) {
                                this.gameScene.setState(3);
                            } else {
                                this.setState((byte)2);
                            }
                            break;
                        }

                        // Keys 65536 and 131072 confirm, matching the left label; anything else
                        // falls through to the cancel and scroll checks below.
                        if(!Screen.canvas.isKeyDown(65536) && !Screen.canvas.isKeyDown(131072)) {
                            // Key 262144 cancels. The dialog closes and time resumes, then a few
                            // kinds take a follow-up action.
                            if(Screen.canvas.isKeyDown(262144)) {
                                this.textScroll = 20;
                                dialogState = -1;
                                FarmGameScreen.timePaused = false;
                                if(!Screen.canvas.isMusicEnabled()) {
                                    Screen.canvas.playMusic(FarmGameScreen.currentMusic, true);
                                }

                                // Cancelling kind 5 or 6 still moves on to the game's state 3, or
                                // to the menu for kind 6 with no game. Cancelling kind 8 calls the
                                // canvas stop method.
                                switch(selectedKind) {
                                    case 5:
                                        this.gameScene.setState(3);
                                        break;
                                    case 6:
                                        if(this.gameScene != null) {
                                            this.gameScene.setState(3);
                                        } else {
                                            this.setState((byte)2);
                                        }
                                        break;
                                    case 8:
                                        Screen.canvas.stop();
                                }
                                break;
                            }

                            // Keys 4096 and 8192 scroll the dialog text by one font height in
                            // opposite directions.
                            if(!Screen.canvas.isKeyDown(4096) && !Screen.canvas.isKeyDown(4096)) {
                                if(!Screen.canvas.isKeyDown(8192) && !Screen.canvas.isKeyDown(8192)) {
                                    break;
                                }

                                this.textScroll -= FarmGameScreen.fontHeight;
                            } else {
                                this.textScroll += FarmGameScreen.fontHeight;
                            }
                            break;
                        }

                        // Confirming switches to the processing dialog and requests a repaint,
                        // then runs checkCost, which may settle the whole purchase within this
                        // call.
                        this.textScroll = 20;
                        dialogState = 1;
                        Screen.canvas.repaint();
                        this.checkCost();
                        break;
                    // The processing dialog takes no input here.
                    case 1:
                    default:
                        break;
                    // The success dialog closes on any key. If the game is waiting to use the
                    // bought item (pendingAction equals the kind), one unit is spent at once. For
                    // example, buying kind 0 raises stockA from 0 to 1 in finishSms, and this
                    // branch takes it back to 0 and starts the effect.
                    case 2:
                        if(Screen.canvas.hasKeysPressed()) {
                            switch(selectedKind) {
                                case 0:
                                    if(this.gameScene.pendingAction == 0) {
                                        this.gameScene.pendingAction = -1;
                                        this.gameScene.busy = true;
                                        --stockA;
                                        this.gameScene.lightAnim = 0;
                                    }
                                    break;
                                case 1:
                                    if(this.gameScene.pendingAction == 1) {
                                        this.gameScene.pendingAction = -1;
                                        this.gameScene.busy = true;
                                        --stockB;
                                        this.gameScene.recycleTimer = 5;
                                    }
                                    break;
                                case 2:
                                    if(this.gameScene.pendingAction == 2) {
                                        this.gameScene.pendingAction = -1;
                                        this.gameScene.busy = true;
                                        --stockC;
                                        this.gameScene.tipTimer = 0;
                                    }
                                    break;
                                case 3:
                                    if(this.gameScene.pendingAction == 3) {
                                        this.gameScene.pendingAction = -1;
                                        --stockD;
                                        this.gameScene.flashlightOn = true;
                                        FarmGameScreen.playMusic(FarmGameScreen.bgmPaths[level % 3]);
                                    }
                                    break;
                                case 4:
                                    System.out.println(new StringBuffer("existKind=").append(this.gameScene.chainKillOn).append(", kind=").append(this.gameScene.chainKillKind).toString());
                                    if(this.gameScene.pendingAction != 4) {
                                        break;
                                    }

                                    this.gameScene.pendingAction = -1;
                                    --stockE;
                                    this.gameScene.chainKillOn = true;
                                    break;
                                // Kind 6 continues play: setState(1) builds a game if none exists,
                                // otherwise the game's own state 1 is set.
                                case 6:
                                    if(this.gameScene == null) {
                                        this.setState((byte)1);
                                    } else {
                                        this.gameScene.setState(1);
                                    }
                                    break;
                                // Kind 7 applies whatever item the game is waiting on, spending
                                // the same stock as the matching kind above.
                                case 7:
                                    switch(this.gameScene.pendingAction) {
                                        case 0:
                                            this.gameScene.pendingAction = -1;
                                            this.gameScene.busy = true;
                                            --stockA;
                                            this.gameScene.lightAnim = 0;
                                            break;
                                        case 1:
                                            this.gameScene.pendingAction = -1;
                                            this.gameScene.busy = true;
                                            --stockB;
                                            this.gameScene.recycleTimer = 5;
                                            break;
                                        case 2:
                                            this.gameScene.pendingAction = -1;
                                            this.gameScene.busy = true;
                                            --stockC;
                                            this.gameScene.tipTimer = 0;
                                            break;
                                        case 3:
                                            this.gameScene.pendingAction = -1;
                                            --stockD;
                                            this.gameScene.flashlightOn = true;
                                            FarmGameScreen.playMusic(FarmGameScreen.bgmPaths[level % 3]);
                                            break;
                                        case 4:
                                            this.gameScene.pendingAction = -1;
                                            --stockE;
                                            this.gameScene.chainKillOn = true;
                                    }
                            }

                            this.textScroll = 20;
                            dialogState = -1;
                            FarmGameScreen.timePaused = false;
                            if(!Screen.canvas.isMusicEnabled()) {
                                Screen.canvas.playMusic(FarmGameScreen.currentMusic, true);
                            }

                            // Keys are cleared here because the return skips the shared clear
                            // after the switch.
                            Screen.canvas.clearKeys();
                            return;
                        }
                        break;
                    // The item-used-up dialog. The left side opens the shop over the paused game,
                    // and the right side closes the dialog and resumes.
                    case 4:
                        FarmGameScreen.timePaused = true;
                        // The tap regions are 40x25 boxes in the bottom corners, where drawDialog
                        // places the left and right labels.
                        if(Screen.canvas.isKeyDown(65536) || Screen.canvas.isKeyDown(131072) || Screen.canvas.hitTest(Screen.canvas.getPointerPos()[0], Screen.canvas.getPointerPos()[1], 0, Screen.canvas.getHeight2() - 25, 40, 25)) {
                            dialogState = -1;
                            // The game's combo images are freed first. setState(0) keeps
                            // gameScene, so leaving the shop can resume the same game.
                            this.gameScene.releaseComboImages();
                            this.setState((byte)0);
                            this.shopScene.activate();
                            break;
                        }

                        if(Screen.canvas.isKeyDown(262144) || Screen.canvas.hitTest(Screen.canvas.getPointerPos()[0], Screen.canvas.getPointerPos()[1], Screen.canvas.getScreenWidth() - 40, Screen.canvas.getHeight2() - 25, 40, 25)) {
                            dialogState = -1;
                            FarmGameScreen.timePaused = false;
                            if(!Screen.canvas.isMusicEnabled()) {
                                Screen.canvas.playMusic(FarmGameScreen.currentMusic, true);
                            }
                        }
                        break;
                }

                // Shared key clear for dialog input.
                Screen.canvas.clearKeys();
            } else {
                switch(this.state) {
                    case 0:
                        if(this.shopScene != null) {
                            this.shopScene.update();
                        }
                        break;
                    case 1:
                        if(this.gameScene != null) {
                            this.gameScene.update();
                            if(Screen.canvas.hasKeysPressed()) {
                                // Game input is handled only on frames where a key is down.
                                this.gameScene.handleInput();
                            }
                        }
                        break;
                    case 2:
                        if(this.menuScene != null) {
                            this.menuScene.update();
                        }
                        break;
                    case 3:
                    default:
                        break;
                    case 4:
                        if(this.tutorialScene != null) {
                            this.tutorialScene.update();
                        }
                        break;
                    case 5:
                        // render sets splashReady after 20 frames, so input is ignored until the
                        // press image shows.
                        if(this.splashReady) {
                            if(!Screen.canvas.isKeyDown(65536) && !Screen.canvas.isKeyDown(131072) && !Screen.canvas.hitTest(Screen.canvas.getPointerPos()[0], Screen.canvas.getPointerPos()[1], 0, Screen.canvas.getHeight2() - 25, 40, 25)) {
                                // The right side also goes to the intro but with musicOn false, so
                                // no music is restarted when the intro ends.
                                if(Screen.canvas.isKeyDown(262144) || Screen.canvas.hitTest(Screen.canvas.getPointerPos()[0], Screen.canvas.getPointerPos()[1], Screen.canvas.getScreenWidth() - 40, Screen.canvas.getHeight2() - 25, 40, 25)) {
                                    Screen.canvas.setMusicEnabled(true);
                                    this.titleImage = null;
                                    musicOn = false;
                                    this.setState((byte)3);
                                }
                            } else {
                                // Left side: the canvas music flag is set false, a one-shot sound
                                // plays, and musicOn is set so the intro restarts looping music
                                // when it ends.
                                Screen.canvas.setMusicEnabled(false);
                                Screen.canvas.playMusic("/joy_sound.mid", false);
                                this.titleImage = null;
                                musicOn = true;
                                this.setState((byte)3);
                            }
                        }
                        break;
                    case 6:
                        // Exit prompt: the left side (yes) frees the prompt background and returns
                        // to the menu, and the right side goes to state 0, the shop.
                        if(!Screen.canvas.isKeyDown(65536) && !Screen.canvas.isKeyDown(131072) && !Screen.canvas.hitTest(Screen.canvas.getPointerPos()[0], Screen.canvas.getPointerPos()[1], 0, Screen.canvas.getHeight2() - 25, 40, 25)) {
                            if(Screen.canvas.isKeyDown(262144) || Screen.canvas.hitTest(Screen.canvas.getPointerPos()[0], Screen.canvas.getPointerPos()[1], Screen.canvas.getScreenWidth() - 40, Screen.canvas.getHeight2() - 25, 40, 25)) {
                                this.setState((byte)0);
                            }
                        } else {
                            Cover.exitBackground = null;
                            this.setState((byte)2);
                        }
                }

                Screen.canvas.clearKeys();
            }
        }
    }

    /**
     * Draws the pause screen, or the current scene followed by the dialog overlay and a frame
     * around the screen edge. The anchors are MIDP Graphics flags: 33 is centred at the bottom, 40
     * right-bottom, 36 left-bottom, 17 centred at the top, and 3 centred both ways.
     */
    public final void render(Graphics graphics) {
        if(paused) {
            Screen.canvas.fillBackground(graphics, 0);
            graphics.setColor(16777215);
            graphics.drawString("暂停", Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 33);
            graphics.drawString("返回", Screen.canvas.getScreenWidth(), Screen.canvas.getHeight2(), 40);
        } else {
            switch(this.state) {
                case 0:
                    if(this.shopScene != null) {
                        this.shopScene.render(graphics);
                    }
                    break;
                case 1:
                    if(this.gameScene != null) {
                        this.gameScene.render(graphics);
                    }
                    break;
                case 2:
                    if(this.menuScene != null) {
                        this.menuScene.render(graphics);
                    }
                    break;
                case 3:
                    // animated digit intro shown before the main menu
                    ++this.animTimer;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, Screen.canvas.getScreenWidth(), Screen.canvas.getHeight2());
                    // animTimer counts render calls in this state. Image 8 is always drawn at the
                    // centre with later images drawn over it, and side images sit one image width
                    // plus 3 pixels to each side.
                    graphics.drawImage(numberImages[8], Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                    // The first 15 frames space the side images by image 3's width; later steps
                    // use image 2's width.
                    if(this.animTimer < 15) {
                        graphics.drawImage(numberImages[2], (Screen.canvas.getScreenWidth() >> 1) - numberImages[3].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        graphics.drawImage(numberImages[0], Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                        graphics.drawImage(numberImages[1], (Screen.canvas.getScreenWidth() >> 1) + numberImages[3].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                    }

                    // From frame 15 to 39, each 5-frame step flickers. An animTimer % 3 of 0 or 1
                    // takes the first branch and 2 takes the second, so frame 17 draws the second
                    // set.
                    if(this.animTimer >= 15 & this.animTimer < 20) {
                        if(this.animTimer % 3 < 2) {
                            graphics.drawImage(numberImages[9], Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[5], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[6], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        } else if(this.animTimer % 3 < 4) {
                            graphics.drawImage(numberImages[6], Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[9], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[9], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        } else if(this.animTimer % 3 < 6) {
                            graphics.drawImage(numberImages[9], Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[5], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[6], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        }
                    }

                    if(this.animTimer >= 20 & this.animTimer < 25) {
                        if(this.animTimer % 3 < 2) {
                            graphics.drawImage(numberImages[5], Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[9], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[9], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        } else if(this.animTimer % 3 < 4) {
                            graphics.drawImage(numberImages[6], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[6], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        } else if(this.animTimer % 3 < 6) {
                            graphics.drawImage(numberImages[5], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[5], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        }
                    }

                    if(this.animTimer >= 25 & this.animTimer < 30) {
                        if(this.animTimer % 3 < 2) {
                            graphics.drawImage(numberImages[9], Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[9], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[9], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        } else if(this.animTimer % 3 < 4) {
                            graphics.drawImage(numberImages[5], Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[6], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[6], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        } else if(this.animTimer % 3 < 6) {
                            graphics.drawImage(numberImages[6], Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[5], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[5], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        }
                    }

                    if(this.animTimer >= 30 & this.animTimer < 35) {
                        graphics.drawImage(numberImages[2], Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                        if(this.animTimer % 3 < 2) {
                            graphics.drawImage(numberImages[9], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[9], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        } else if(this.animTimer % 3 < 4) {
                            graphics.drawImage(numberImages[6], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[6], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        } else if(this.animTimer % 3 < 6) {
                            graphics.drawImage(numberImages[5], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                            graphics.drawImage(numberImages[5], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        }
                    }

                    if(this.animTimer >= 35 & this.animTimer < 40) {
                        graphics.drawImage(numberImages[4], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                        graphics.drawImage(numberImages[2], Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                        if(this.animTimer % 3 < 2) {
                            graphics.drawImage(numberImages[9], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                        } else if(this.animTimer % 3 < 4) {
                            graphics.drawImage(numberImages[6], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                        } else if(this.animTimer % 3 < 6) {
                            graphics.drawImage(numberImages[5], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                        }
                    }

                    // From frame 40 a fixed three-image row is shown, and at frame 50 the menu is
                    // entered.
                    if(this.animTimer >= 40) {
                        graphics.drawImage(numberImages[2], Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                        graphics.drawImage(numberImages[3], (Screen.canvas.getScreenWidth() >> 1) + numberImages[2].getWidth() + 3, Screen.canvas.getHeight2() >> 1, 3);
                        graphics.drawImage(numberImages[4], (Screen.canvas.getScreenWidth() >> 1) - numberImages[2].getWidth() - 3, Screen.canvas.getHeight2() >> 1, 3);
                    }

                    // setState(2) frees the digit images, but drawing in this call is already
                    // done. Music is restarted only if the player chose the side that set musicOn.
                    if(this.animTimer >= 50) {
                        this.setState((byte)2);
                        if(musicOn) {
                            Screen.canvas.setMusicEnabled(false);
                            Screen.canvas.playMusic(FarmGameScreen.currentMusic, true);
                        } else {
                            Screen.canvas.setMusicEnabled(true);
                        }
                    }
                    break;
                case 4:
                    if(this.tutorialScene != null) {
                        this.tutorialScene.render(graphics);
                    }
                    break;
                case 5:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, Screen.canvas.getScreenWidth(), Screen.canvas.getHeight2());
                    graphics.drawImage(this.titleImage, Screen.canvas.getScreenWidth() >> 1, 0, 17);
                    graphics.drawImage(this.logoImage, Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2() >> 1, 3);
                    // splashTimer counts render calls. On the 21st call the post-increment test
                    // passes, the press image appears and update starts to accept input.
                    if(this.splashTimer++ >= 20) {
                        this.splashReady = true;
                        if(this.splashReady) {
                            graphics.drawImage(this.pressImage, 0, Screen.canvas.getHeight2(), 36);
                        }
                    }
                    break;
                case 6:
                    // The prompt background is centred on its own size, not on the screen.
                    graphics.drawImage(Cover.exitBackground, Cover.exitBackground.getWidth() / 2, Cover.exitBackground.getHeight() / 2, 3);
                    graphics.drawString("是否返回主菜单？", Screen.canvas.getScreenWidth() / 2, Screen.canvas.getHeight2() / 2, 33);
                    graphics.drawString("是", 1, Screen.canvas.getHeight2() - 1, 36);
                    graphics.drawString("否", Screen.canvas.getScreenWidth() - 1, Screen.canvas.getHeight2() - 1, 40);
            }

            // The dialog is drawn after the scene, so it appears over every screen.
            if(dialogState >= 0) {
                switch(dialogState) {
                    case 0:
                        // Mirrors the check in update: kind 6 without enough points outside the
                        // shop shows the fourth-from-last message with no buttons.
                        if(selectedKind == 6 && points < costs[6] && this.state != 0) {
                            this.drawDialog(graphics, Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2(), Screen.canvas.getHeight2() - 100, Screen.canvas.getScreenWidth(), this.messages[this.messages.length - 4], null, null, 0);
                        } else {
                            this.drawDialog(graphics, Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2(), Screen.canvas.getHeight2() - 100, Screen.canvas.getScreenWidth(), this.messages[selectedKind], "确定", "取消", 0);
                        }
                        break;
                    // Kind 8 has its own processing, success and failure texts from the end of
                    // messages; other kinds use fixed texts.
                    case 1:
                        if(selectedKind == 8) {
                            this.drawDialog(graphics, Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2(), Screen.canvas.getHeight2() - 80, Screen.canvas.getScreenWidth(), this.messages[this.messages.length - 3], null, null, 0);
                        } else {
                            this.drawDialog(graphics, Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2(), Screen.canvas.getHeight2() - 80, Screen.canvas.getScreenWidth(), "数据处理中,请稍候!", null, null, 0);
                        }
                        break;
                    case 2:
                        if(selectedKind == 8) {
                            this.drawDialog(graphics, Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2(), Screen.canvas.getHeight2() - 80, Screen.canvas.getScreenWidth(), this.messages[this.messages.length - 2], null, null, 0);
                        } else {
                            this.drawDialog(graphics, Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2(), Screen.canvas.getHeight2() - 80, Screen.canvas.getScreenWidth(), "操作成功,请按任意键返回", null, null, 0);
                        }
                        break;
                    case 3:
                        // Only the kind 8 failure offers buttons, which is why update lets it be
                        // confirmed again instead of closing on any key.
                        if(selectedKind == 8) {
                            this.drawDialog(graphics, Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2(), Screen.canvas.getHeight2() - 80, Screen.canvas.getScreenWidth(), this.messages[this.messages.length - 1], "确定", "取消", 0);
                        } else {
                            this.drawDialog(graphics, Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2(), Screen.canvas.getHeight2() - 80, Screen.canvas.getScreenWidth(), "对不起,积分不够.请按任意键返回!", null, null, 0);
                        }
                        break;
                    case 4:
                        this.drawDialog(graphics, Screen.canvas.getScreenWidth() >> 1, Screen.canvas.getHeight2(), Screen.canvas.getHeight2() - 80, Screen.canvas.getScreenWidth(), "对不起,该道具已使用完.是否去商城购买?", "确定", "取消", 0);
                        break;
                    default:
                        break;
                }
            }

            // Widens the clip 4 pixels past every edge so the four strips below can frame the
            // screen. This also replaces any clip the scene or drawDialog left set.
            graphics.setClip(-4, -4, Screen.canvas.getScreenWidth() + 8, Screen.canvas.getHeight2() + 8);
            graphics.setColor(10526880);
            graphics.fillRect(-4, -4, Screen.canvas.getScreenWidth() + 8, 4);
            graphics.fillRect(-4, Screen.canvas.getHeight2(), Screen.canvas.getScreenWidth() + 8, 4);
            graphics.fillRect(-4, 0, 4, Screen.canvas.getHeight2());
            graphics.fillRect(Screen.canvas.getScreenWidth(), 0, 4, Screen.canvas.getHeight2());
        }
    }
    
    /**
     * Returns the image it is given, unchanged.
     */
    public static Image prepareImage(Image image, int alphaThreshold) {
        return image;
    }

    /**
     * Charges one unit of the selected purchase and passes the result to finishSms. The confirm
     * key calls it once, and finishSms calls it again for each further charge while smsRemaining
     * is above zero. For example, buying kind 0 (cost 80) with 120 points leaves 40 and reports
     * success.
     */
    private void checkCost() {
        // Time stays paused and busy stays set until finishSms ends.
        FarmGameScreen.timePaused = true;
        if(!Screen.canvas.isMusicEnabled()) {
            Screen.canvas.stopMusic();
        }

        this.busy = true;
        int kind = selectedKind;
        switch(kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            // Point-priced kinds; on failure nothing is deducted.
            case 6:
                System.out.println(new StringBuffer("score=").append(points).toString());
                if(points >= costs[kind]) {
                    points -= costs[kind];
                    this.finishSms(true, kind);
                } else {
                    this.finishSms(false, kind);
                }
                break;
            // Kind 5 costs costs[5] fertilizer, and a shortfall fails without changing fertilizer.
            case 5:
                if(fertilizer >= costs[kind]) {
                    addFertilizer(-costs[kind]);
                    this.finishSms(true, kind);
                } else {
                    this.finishSms(false, kind);
                }
                break;
            // Kind 8 changes nothing here, so the dialog state the caller set remains.
            case 8:
                break;
            // Any other kind, such as 7, succeeds without a charge.
            default:
                this.finishSms(true, kind);
        }
    }

    /**
     * Opens the confirm dialog for a kind; smsCount sets how many charges must succeed before the
     * item is granted. Nothing is charged until the player confirms in update.
     */
    protected final void startPurchase(int kind, int smsCount) {
        smsRemaining = smsCount;
        selectedKind = kind;
        this.textScroll = 20;
        dialogState = 0;
    }

    /**
     * On success, logs a record, then either charges again through checkCost or, once smsRemaining
     * reaches zero, grants the item and shows the success dialog. On failure it shows the failure
     * dialog. Example: kind 0 with smsCount 2 and 200 points charges 80 twice, writing records
     * counted 2 then 1, and adds one to stockA, leaving 40. With 100 points the second charge
     * fails and the first 80 stays spent.
     */
    private void finishSms(boolean success, int kind) {
        System.out.println(new StringBuffer("smsPoint=").append(kind).toString());
        if(success) {
            if(kind == 7) {
                ++kind7Count;
            } else if(kind == 8) {
                ++kind8Count;
            }

            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            // The record text is "0", the kind, "_", the remaining charge count, "_" and the
            // current time in GMT+8 as Date.toString gives it. Kind 3 with two charges left starts
            // "03_2_", and the "0" prefix is added for every kind up to 9.
            byte[] record = new StringBuffer(String.valueOf(kind <= 9?"0":"")).append(kind).append("_").append(smsRemaining).append("_").append(now.getTime()).toString().getBytes();

            try {
                // The record store is created on first use; a failed write is printed and the
                // purchase still goes ahead.
                RecordStore store = RecordStore.openRecordStore(smsStoreName, true);
                store.addRecord(record, 0, record.length);
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each further charge re-enters checkCost, so a purchase of n charges nests n calls
            // deep before the item is granted.
            if(--smsRemaining > 0) {
                this.checkCost();
                return;
            }

            // The grant happens once per purchase, not once per charge. saveScores(1) writes only
            // when the score store is still empty.
            switch(kind) {
                case 0:
                    ++stockA;
                    saveScores(1);
                    break;
                case 1:
                    ++stockB;
                    saveScores(1);
                    break;
                case 2:
                    ++stockC;
                    saveScores(1);
                    break;
                case 3:
                    ++stockD;
                    saveScores(1);
                    break;
                case 4:
                    ++stockE;
                    saveScores(1);
                    break;
                case 5:
                    // Kind 5 refills the game's timer by maxGauge and restarts the level music,
                    // with level % 3 picking one of bgmPaths; this needs a live gameScene.
                    this.gameScene.addTime(FarmGameScreen.maxGauge);
                    FarmGameScreen.playMusic(FarmGameScreen.bgmPaths[level % 3]);
                    break;
                case 6:
                    // Kind 6 gives 1000 fertilizer for its point cost.
                    addFertilizer(1000);
                    saveScores(1);
                    break;
                case 7:
                    bonusEnabled = true;
                    saveScores(1);
                    break;
                case 8:
                    saveScores(1);
                    // Kind 8 sets the cover menu's state 0, so it relies on menuScene being
                    // present.
                    this.menuScene.setState((byte)0);
            }

            dialogState = 2;
        } else {
            dialogState = 3;
        }

        // busy clears here on both outcomes; with nested charges the innermost call clears it
        // first.
        this.busy = false;
    }

    /**
     * Wraps text to the box width, draws a framed box rising from bottom with the bird image at
     * its top-right corner, then the text and an optional button row. The box grows with the text
     * up to bottom - top, and taller text scrolls through textScroll. align -1, 0 and 1 place the
     * text left, centred or right, and null text draws nothing.
     */
    protected final void drawDialog(Graphics graphics, int centerX, int bottom, int top, int width, String text, String leftLabel, String rightLabel, int align) {
        if(text == null) {
            return;
        }
        graphics.setFont(FarmGameScreen.font);
        Font font = FarmGameScreen.font;
        // 10 pixels on each side are kept for the frame and padding.
        int maxLineWidth = width - 20;
        String[] lines;
        // wrap the text into lines that fit the box, also breaking at '\n'
        if(text != null) {
            Vector wrapped = new Vector();
            int lineStart = 0;

            // A line is cut when the text from lineStart to pos reaches maxLineWidth; the piece up
            // to pos - 1 is kept and the overflowing character starts the next line. Example:
            // width 100 gives a limit of 80, and with 12-pixel characters pos 7 measures 84, so
            // six characters (72 pixels) form the first line and the next starts at index 6.
            for(int pos = 0; lineStart < text.length() && pos <= text.length(); ++pos) {
                // At a newline that fits, the line ends before it and the newline itself is
                // skipped.
                if(lineStart >= 0 && pos < text.length() && text.charAt(pos) == '\n') {
                    if(font.stringWidth(text.substring(lineStart, pos)) <= maxLineWidth) {
                        wrapped.addElement(text.substring(lineStart, pos));
                        lineStart = pos + 1;
                    } else {
                        wrapped.addElement(text.substring(lineStart, pos - 1));
                        pos = lineStart = pos - 1;
                    }
                } else if(lineStart >= 0 && font.stringWidth(text.substring(lineStart, pos)) >= maxLineWidth) {
                    wrapped.addElement(text.substring(lineStart, pos - 1));
                    lineStart = pos - 1;
                }
            }

            // Whatever remains after the last cut becomes the final line.
            if(lineStart < text.length()) {
                wrapped.addElement(text.substring(lineStart, text.length()));
            }

            String[] result = new String[wrapped.size()];

            for(int k = 0; k < wrapped.size(); ++k) {
                result[k] = (String)wrapped.elementAt(k);
            }

            wrapped.removeAllElements();
            lines = result;
        } else {
            lines = null;
        }

        int lineHeight = FarmGameScreen.fontHeight + 2;
        // Height of all lines, plus a button row when any label is given, plus 8 pixels of padding
        // at top and bottom. Example: fontHeight 16 gives lineHeight 18, and three lines with
        // labels need 54 + 18 + 16 = 88, which fits the 100 pixels the confirm dialog allows.
        int contentHeight = lineHeight * lines.length + (leftLabel == null && rightLabel == null?0:lineHeight) + 16;
        // Box height is capped at bottom - top; when it is capped, the text takes the scrolling
        // path below.
        int boxHeight = Math.min(contentHeight, bottom - top);
        // Nested rectangles: the outer edge, a fill inset by 2 pixels, a 1-pixel outline at 4
        // pixels and an inner fill from 5 pixels.
        graphics.setClip(centerX - (width >> 1), bottom - boxHeight, width, boxHeight);
        graphics.setColor(4833788);
        graphics.fillRect(centerX - (width >> 1), bottom - boxHeight, width, boxHeight);
        graphics.setColor(21759);
        graphics.fillRect(centerX - (width >> 1) + 2, bottom - boxHeight + 2, width - 4, boxHeight - 4);
        graphics.setColor(16777215);
        graphics.drawRect(centerX - (width >> 1) + 4, bottom - boxHeight + 4, width - 9, boxHeight - 9);
        graphics.setColor(4833788);
        graphics.fillRect(centerX - (width >> 1) + 5, bottom - boxHeight + 5, width - 10, boxHeight - 10);
        graphics.setColor(0);
        // The bird sits 20 pixels above the box top at its right edge (anchor 24 is right-top),
        // clipped to a 43 by 63 area so it overlaps the box corner.
        graphics.setClip(centerX + (width >> 1) - 43, bottom - boxHeight - 20, 43, 63);
        graphics.drawImage(this.birdImage, centerX + (width >> 1), bottom - boxHeight - 20, 24);
        int anchor;
        int textX;
        // Anchors 20, 24 and 17 are left-top, right-top and centred-top. For the side alignments,
        // x is 8 pixels inside the box edge.
        switch(align) {
            case -1:
                anchor = 20;
                textX = centerX - (width >> 1) + 8;
                break;
            case 1:
                anchor = 24;
                textX = centerX + (width >> 1) - 8;
                break;
            default:
                anchor = 17;
                textX = centerX;
                break;
        }

        // Text is clipped to the inner area above the button row, so scrolled lines vanish at its
        // edges.
        graphics.setClip(centerX - (width >> 1) + 8, bottom - boxHeight + 8, width - 16, boxHeight - 16 - (leftLabel == null && rightLabel == null?0:lineHeight));
        if(contentHeight <= boxHeight) {
            for(int k = 0; k < lines.length; ++k) {
                graphics.drawString(lines[k], textX, bottom - boxHeight + 8 + k * lineHeight, anchor);
            }
        } else {
            // text does not fit: scroll it upwards
            for(int k = 0; k < lines.length; ++k) {
                graphics.drawString(lines[k], textX, bottom - boxHeight + 8 + k * lineHeight + this.textScroll, anchor);
            }

            // Text moves up one pixel per render. Once the whole text is above its starting line,
            // or textScroll exceeds the inner height, it restarts just under the bottom of the
            // text area. The reset value 20 set elsewhere starts the text 20 pixels down.
            --this.textScroll;
            if(this.textScroll + (contentHeight - (leftLabel == null && rightLabel == null?0:lineHeight)) - 16 < 0 || this.textScroll > boxHeight - 16 - 4 - (leftLabel == null && rightLabel == null?0:lineHeight)) {
                this.textScroll = boxHeight - 16 - 4 - (leftLabel == null && rightLabel == null?0:lineHeight);
            }
        }

        if(leftLabel != null || rightLabel != null) {
            // Both labels share one row at the bottom edge, the left label anchored left-bottom
            // and the right label right-bottom.
            graphics.setClip(centerX - (width >> 1) + 8, bottom - 8 - lineHeight, width - 16, lineHeight);
            if(leftLabel != null) {
                graphics.drawString(leftLabel, centerX - (width >> 1) + 8, bottom - 8, 36);
            }

            if(rightLabel != null) {
                graphics.drawString(rightLabel, centerX + (width >> 1) - 8, bottom - 8, 40);
            }
        }
    }

    /**
     * Adds a signed amount and clamps at zero, so addFertilizer(-200) from 150 leaves 0.
     */
    protected static void addFertilizer(int amount) {
        fertilizer += amount;
        if(fertilizer < 0) {
            fertilizer = 0;
        }

    }

    protected static int getFertilizer() {
        return fertilizer;
    }

    /**
     * Writes the three-entry table as a UTF name, an int score and an int count per entry. An
     * empty store gets the table as a new record, and an existing record 1 is overwritten only for
     * saveMode 0 or 2. Mode 1 therefore only makes sure a record exists. Errors are printed and
     * ignored.
     */
    public static void saveScores(int saveMode) {
        try {
            RecordStore store;
            if((store = RecordStore.openRecordStore(scoreStoreName, true)).getNumRecords() == 0) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);

                for(int i = 0; i < 3; ++i) {
                    out.writeUTF(playerNames[i]);
                    out.writeInt(highScores[i]);
                    out.writeInt(highCounts[i]);
                }

                byte[] data = bytes.toByteArray();
                // In a newly created store the first added record gets ID 1, the ID that
                // loadScores and the overwrite branch use.
                store.addRecord(data, 0, data.length);
            } else if(saveMode == 0 || saveMode == 2) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);

                for(int i = 0; i < 3; ++i) {
                    out.writeUTF(playerNames[i]);
                    out.writeInt(highScores[i]);
                    out.writeInt(highCounts[i]);
                }

                byte[] data = bytes.toByteArray();
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads record 1 in the order saveScores writes it, filling the three parallel arrays. With an
     * empty store the defaults stay. Any error is printed and keeps whatever was read before it.
     */
    private static void loadScores(int slot) {
        try {
            RecordStore store;
            if((store = RecordStore.openRecordStore(scoreStoreName, true)).getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(bytes);

                // The field order must match saveScores exactly, because the data carries no tags.
                for(int i = 0; i < 3; ++i) {
                    playerNames[i] = in.readUTF();
                    highScores[i] = in.readInt();
                    highCounts[i] = in.readInt();
                }

                in.close();
                bytes.close();
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
