/*
 * Drives each main-menu entry with key presses on the cover scene and checks its state, menuIndex
 * and text panel fields. It also covers the splash screen and the pause that follows when another
 * screen hides the canvas. openMenu restarts the game on item 0, which choose relies on when it
 * counts Down presses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** 作业2、3、10、11、12、14：主菜单各项 */
public class MenuTest {

	private FarmGame game;
	private Cover cover;

	private void openMenu() {
		game = Game.menu();
		cover = (Cover) Game.get(game, "menuScene");
	}

	/** 从第0项移到指定项并按确定键 */
	private void choose(int index) {
		Game.press(Game.DOWN, index);
		Game.press(Game.FIRE);
	}

	private int coverState() {
		return Game.getInt(cover, "state");
	}

	@Test
	public void rightSoftOnTheSplashTurnsTheMusicOff() {
		Game.boot();
		// Turning the flag off and running init again shows the splash; right soft after
		// splashReady moves it to state 3, and isMusicEnabled must then read true.
		Game.canvas.setMusicEnabled(false);
		Game.canvas.init(Game.canvas.getMain());
		final FarmGame splash = Game.screen();
		Game.waitUntil(new Game.Check() { public boolean ok() { return Game.flag(splash, "splashReady"); } }, 10000);
		Game.press(Game.SOFT2);
		assertEquals("数字动画", 3, Game.getInt(splash, "state"));
		assertTrue("音乐关", Game.canvas.isMusicEnabled());
	}

	@Test
	public void menuMovesAndWrapsBothWays() {
		openMenu();
		Game.press(Game.UP);
		// Up from item 0 wraps to 6, so there are seven items; Right and Left step like Down and
		// Up.
		assertEquals(6, Game.getInt(cover, "menuIndex"));
		Game.press(Game.RIGHT);
		assertEquals(0, Game.getInt(cover, "menuIndex"));
		Game.press(Game.DOWN, 2);
		assertEquals(2, Game.getInt(cover, "menuIndex"));
		Game.press(Game.LEFT);
		assertEquals(1, Game.getInt(cover, "menuIndex"));
	}

	@Test
	public void newGameSetsUpTheFarmAndRightSoftGoesStraightToIt() {
		openMenu();
		// Zeroed fertilizer and stocks and rank 2 show that new game resets them: 1000 fertilizer,
		// stocks 5/5/5/2/5, rank 0.
		FarmGame.addFertilizer(-FarmGame.getFertilizer());
		FarmGame.stockA = FarmGame.stockB = FarmGame.stockC = FarmGame.stockD = FarmGame.stockE = 0;
		FarmGame.rank = 2;
		choose(0);
		assertEquals(1000, FarmGame.getFertilizer());
		assertEquals("5/5/5/2/5", FarmGame.stockA + "/" + FarmGame.stockB + "/" + FarmGame.stockC + "/" + FarmGame.stockD + "/" + FarmGame.stockE);
		assertEquals(0, FarmGame.rank);
		assertEquals("是否进入新手学堂？", 5, coverState());
		// Right soft declines the tutorial and enters the farm, which costs 200: 1000 - 200 = 800.
		Game.press(Game.SOFT2);
		assertEquals(1, Game.getInt(game, "state"));
		assertEquals("这一关用去200份肥料", 800, FarmGame.getFertilizer());
	}

	@Test
	public void newGameWithTooLittleFertilizerOffersTheExchange() {
		openMenu();
		choose(0);
		// New game set 1000; taking 900 leaves 100, below the 200 a level costs, so declining the
		// tutorial opens the exchange dialog instead.
		FarmGame.addFertilizer(-900);
		Game.press(Game.SOFT2);
		assertEquals(0, FarmGame.dialogState);
		assertEquals(6, Game.getInt(FarmGame.class, "selectedKind"));
		assertEquals(2, Game.getInt(game, "state"));
		FarmGame.points = 250;
		// The exchange trades 200 points for 1000 fertilizer: 250 - 200 = 50 points and 100 + 1000
		// = 1100; the next Fire enters the farm, 1100 - 200 = 900.
		Game.press(Game.FIRE);
		assertEquals("操作成功", 2, FarmGame.dialogState);
		assertEquals(50, FarmGame.points);
		assertEquals(1100, FarmGame.getFertilizer());
		Game.press(Game.FIRE);
		assertEquals("进入农场", 1, Game.getInt(game, "state"));
		assertEquals(900, FarmGame.getFertilizer());
	}

	@Test
	public void rankingsShowTheTableKeptInRms() {
		openMenu();
		assertEquals("Ray/Mal/Bob", FarmGame.playerNames[0] + "/" + FarmGame.playerNames[1] + "/" + FarmGame.playerNames[2]);
		assertEquals("30/15/5", FarmGame.highCounts[0] + "/" + FarmGame.highCounts[1] + "/" + FarmGame.highCounts[2]);
		FarmGame.playerNames[0] = "Zed";
		FarmGame.highCounts[0] = 42;
		// The edited top row is written to RMS and then restored in memory, so the rankings screen
		// showing the stored row means the table was read back from RMS.
		FarmGame.saveScores(0);
		FarmGame.playerNames[0] = "Ray";
		FarmGame.highCounts[0] = 30;
		openMenu();
		choose(1);
		assertEquals(6, coverState());
		assertEquals("Zed", FarmGame.playerNames[0]);
		assertEquals(42, FarmGame.highCounts[0]);
		Game.press(Game.SOFT2);
		assertEquals(0, coverState());
	}

	@Test
	public void helpChoosesAPageScrollsItAndGoesBack() {
		openMenu();
		choose(2);
		assertEquals(2, coverState());
		assertEquals(2, Game.getInt(cover, "subState"));
		// In the page chooser Down moves cursor to 1 and Fire opens the controls text; inside the
		// text panel Down and Up step its left field by one.
		Game.press(Game.DOWN);
		assertEquals(1, Game.getInt(cover, "cursor"));
		Game.press(Game.FIRE);
		assertEquals("操作说明", 1, Game.getInt(cover, "subState"));
		PagedText text = (PagedText) Game.get(cover, "textPanel");
		assertEquals(Cover.helpText, Game.get(text, "text"));
		Game.press(Game.DOWN, 2);
		assertEquals(2, Game.getInt(text, "left"));
		Game.press(Game.UP);
		assertEquals(1, Game.getInt(text, "left"));
		Game.press(Game.SOFT2);
		assertEquals(2, Game.getInt(cover, "subState"));
		// Right soft returns to the chooser with cursor still on 1, so Up selects 0, the rules
		// page.
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertEquals("游戏规则", 0, Game.getInt(cover, "subState"));
		assertEquals(Game.get(cover, "rulesText"), Game.get(text, "text"));
		Game.press(Game.SOFT2, 2);
		assertEquals(0, coverState());
	}

	@Test
	public void aboutShowsItsText() {
		openMenu();
		// Item 5 opens the about screen, state 9, in the shared text panel.
		choose(5);
		assertEquals(9, coverState());
		assertEquals(Game.get(cover, "aboutText"), Game.get(Game.get(cover, "textPanel"), "text"));
		Game.press(Game.SOFT2);
		assertEquals(0, coverState());
	}

	@Test
	public void musicSettingsTogglesTheMusic() {
		openMenu();
		choose(4);
		assertEquals(3, coverState());
		assertTrue("关", Game.canvas.isMusicEnabled());
		// Each Fire on the music screen flips isMusicEnabled.
		Game.press(Game.FIRE);
		assertFalse("开", Game.canvas.isMusicEnabled());
		assertNotNull("由游戏的MIDI创建了播放器", Game.get(MusicPlayer.getInstance(), "player"));
		Game.press(Game.FIRE);
		assertTrue(Game.canvas.isMusicEnabled());
		Game.press(Game.SOFT2);
		assertEquals(0, coverState());
	}

	@Test
	public void hidingTheCanvasInPlayPausesUntilRightSoft() {
		FarmGameScreen farm = Game.level().gameScene;
		Display display = Display.getDisplay(Game.canvas.getMain());
		// Showing a Form hides the canvas and pauses the game; it stays paused after the canvas
		// returns, with timeRemaining frozen over eight frames, until right soft restarts the
		// clock.
		display.setCurrent(new Form("来电"));
		Game.waitUntil(new Game.Check() { public boolean ok() { return FarmGame.paused; } }, 5000);
		display.setCurrent(Game.canvas);
		Game.waitUntil(new Game.Check() { public boolean ok() { return Game.canvas.isShown(); } }, 5000);
		int time = Game.getInt(farm, "timeRemaining");
		Game.frames(8);
		assertTrue("暂停", FarmGame.paused);
		assertEquals("暂停时时间不走", time, Game.getInt(farm, "timeRemaining"));
		Game.press(Game.SOFT2);
		assertFalse(FarmGame.paused);
		Game.frames(8);
		assertTrue(Game.getInt(farm, "timeRemaining") < time);
	}
}
