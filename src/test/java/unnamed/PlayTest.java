/*
 * Starts levels through Game.level, then rewrites the live grid, cursor, time and stocks by
 * reflection to set up exact cases before pressing keys. Clears, shuffles and item actions finish
 * over later frames, so checks wait on the effects list, the busy or chainKillOn flags, or a farm
 * state. Game.kinds counts confirm that moves and shuffles keep every other tile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** 作业5、6、7：过关、消除、道具、时间到和排行榜 */
public class PlayTest {

	private FarmGame game;
	private FarmGameScreen farm;

	private void startLevel() {
		game = Game.level();
		farm = game.gameScene;
	}

	private void awaitFarmState(int s) {
		Game.awaitFarmState(farm, s);
	}

	private GameBoard board() {
		return (GameBoard) Game.get(farm, "board");
	}

	private byte[][] grid() {
		return board().getGrid();
	}

	private Point cell(String name) {
		return (Point) Game.get(farm, name);
	}

	/** 光标放到(x, y)后按确定键 */
	private void fireAt(int x, int y) {
		// Moves the cursor by writing cursorCell directly, skipping arrow presses and their
		// wrapping.
		cell("cursorCell").setX(x);
		cell("cursorCell").setY(y);
		Game.press(Game.FIRE);
	}

	private void awaitEffects() {
		// Tests read the grid only after the effects list empties, waiting up to five seconds.
		Game.waitUntil(new Game.Check() { public boolean ok() { return ((java.util.Vector) Game.get(farm, "effects")).size() == 0; } }, 5000);
	}

	/** 摆出盘面：rows[y-1]的第x-1个字符是格子(x, y)，'.'为空，'A'起为种类1起 */
	private void layout(String[] rows) {
		// Writes into the live grid and leaves the border ring alone; with "ZA..AZ" as row 3, kind
		// 1 goes to (2,3) and (5,3) and kind 26 to (1,3) and (6,3).
		byte[][] g = grid();
		for (int y = 1; y <= 6; y++) {
			for (int x = 1; x <= 6; x++) {
				char c = rows[y - 1].charAt(x - 1);
				g[x][y] = (byte) (c == '.' ? 0 : c - 'A' + 1);
			}
		}
	}

	/** 每种蔬菜的块数 */
	private int[] kinds() {
		return Game.kinds(grid());
	}

	private int time() {
		return Game.getInt(farm, "timeRemaining");
	}

	@Test
	public void levelStartsThenTheCursorWrapsAndAPairClears() {
		game = Game.menu();
		Game.press(Game.FIRE);
		Game.press(Game.SOFT2);
		farm = game.gameScene;
		// Right soft skipped the tutorial, so the farm starts in state 1 having spent 200 of 1000
		// fertilizer.
		assertEquals("关卡数字", 1, Game.getInt(farm, "state"));
		assertEquals("本局消耗200份肥料", 800, FarmGame.getFertilizer());
		awaitFarmState(2);
		int[] n = kinds();
		int tiles = 0;
		for (int k = 1; k < n.length; k++) {
			assertEquals("成对出现", 0, n[k] % 2);
			assertTrue("第一关只有15种", k <= 15 || n[k] == 0);
			tiles += n[k];
		}
		assertEquals(36, tiles);
		FarmGameScreen.timePaused = true;
		// The cursor starts at (1,1): Up and Left wrap it to (6,6), and Down and Right wrap it
		// back.
		Game.press(Game.UP);
		Game.press(Game.LEFT);
		assertEquals(6, cell("cursorCell").getX());
		assertEquals(6, cell("cursorCell").getY());
		Game.press(Game.DOWN);
		Game.press(Game.RIGHT);
		assertEquals(1, cell("cursorCell").getX());
		assertEquals(1, cell("cursorCell").getY());
		// 把与(1,1)相同的一块换到(2,1)旁边
		byte[][] g = grid();
		// Swaps another tile of (1,1)'s kind into (2,1), so the pair sits side by side with all
		// counts unchanged.
		search:
		for (int x = 1; x <= 6; x++) {
			for (int y = 1; y <= 6; y++) {
				if (g[x][y] == g[1][1] && !(x == 1 && y == 1)) {
					g[x][y] = g[2][1];
					g[2][1] = g[1][1];
					break search;
				}
			}
		}
		n = kinds();
		n[g[1][1]] -= 2;
		Game.set(farm, "timeRemaining", new Integer(100));
		int t = time();
		// Fire selects (1,1), Right moves to (2,1), and Fire clears the pair: combo 1, 3 points
		// and 5 seconds added; 36 - 2 = 34 tiles remain.
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertEquals("连击", 1, Game.getInt(farm, "comboCount"));
		assertEquals(3, FarmGame.points);
		assertEquals("连击图样下画的是连击数", "1", comboDigits());
		assertEquals(t + 5, time());
		awaitEffects();
		assertEquals(34, Game.getInt(farm, "remainingTiles"));
		assertEquals("滑动后其余各块都在", java.util.Arrays.toString(n), java.util.Arrays.toString(kinds()));
	}

	/** 换上每个数字一种颜色的连击数字图，把棋盘画到一张图上，从左到右读出画出的连击数字 */
	private String comboDigits() {
		// Builds a 100 by 10 strip where digit d fills columns d*10 to d*10+9 in colour 0x1000A0 +
		// d, so each drawn digit can be told apart by pixel colour.
		Image nums = Image.createImage(100, 10);
		Graphics g = nums.getGraphics();
		for (int d = 0; d < 10; d++) {
			g.setColor(0x1000A0 + d);
			g.fillRect(d * 10, 0, 10, 10);
		}
		Game.set(farm, "comboNumImage", nums);
		Image screen = Image.createImage(208, 208);
		farm.render(screen.getGraphics());
		int[] rgb = new int[208 * 208];
		screen.getRGB(rgb, 0, 208, 0, 0, 208, 208);
		StringBuffer s = new StringBuffer();
		int last = -1;
		// Scans each column of the 208 by 208 render for a pixel whose colour minus the base is 0
		// to 9; a pixel of 0x1000A1 reads as 1.
		for (int x = 0; x < 208; x++) {
			int digit = -1;
			for (int y = 0; y < 208; y++) {
				int d = (rgb[y * 208 + x] & 0xFFFFFF) - 0x1000A0;
				if (d >= 0 && d < 10) {
					digit = d;
				}
			}
			// One digit is appended per run of columns, so only a blank column separates two equal
			// digits.
			if (digit >= 0 && digit != last) {
				s.append(digit);
			}
			last = digit;
		}
		return s.toString();
	}

	@Test
	public void pairsJoinByAtMostThreeStraightLines() {
		startLevel();
		// Side 0 does not slide tiles after a clear, so each layout stays as written.
		board().setState((byte) 0);
		// Z fills every unused cell as a wall; a case passes when both chosen cells end up empty.
		String z = "ZZZZZZ";
		assertTrue("直线", joins(new String[] {z, z, "ZA..AZ", z, z, z}, 2, 3, 5, 3));
		assertTrue("一个拐角", joins(new String[] {z, "ZA..ZZ", "ZZZ.ZZ", "ZZZAZZ", z, z}, 2, 2, 4, 4));
		assertTrue("两个拐角", joins(new String[] {z, "ZA.ZZZ", "ZZ.ZZZ", "ZZ.AZZ", z, z}, 2, 2, 4, 4));
		// The path runs through the empty border: (1,3) to (0,3), down to (0,5), then back to
		// (1,5).
		assertTrue("绕过边界", joins(new String[] {z, z, "AZZZZZ", z, "AZZZZZ", z}, 1, 3, 1, 5));
		assertFalse("三个拐角", joins(new String[] {z, "ZAZZZZ", "Z..ZZZ", "ZZ.AZZ", z, z}, 2, 2, 4, 4));
		assertFalse("被挡住", joins(new String[] {z, "ZAZZZZ", z, "ZZZAZZ", z, z}, 2, 2, 4, 4));
		// Firing twice on one cell, or on two different kinds, clears nothing; the last case
		// leaves (3,3) as the selection.
		assertFalse("同一块", joins(new String[] {z, z, "ZA..AZ", z, z, z}, 2, 3, 2, 3));
		assertFalse("不同的蔬菜", joins(new String[] {z, z, "ZABZZZ", z, z, z}, 2, 3, 3, 3));
		assertTrue("改选了第二块", cell("selectedCell").isSelected());
		assertEquals(3, cell("selectedCell").getX());
	}

	private boolean joins(String[] rows, int x1, int y1, int x2, int y2) {
		// Drops the selection left by a previous case, so the first Fire starts a new pair.
		cell("selectedCell").setSelected(false);
		layout(rows);
		fireAt(x1, y1);
		fireAt(x2, y2);
		awaitEffects();
		return grid()[x1][y1] == 0 && grid()[x2][y2] == 0;
	}

	@Test
	public void itemsTakeOneFromTheirStockEach() {
		startLevel();
		// Stocks start at 5/5/5/2/5 from the new game.
		FarmGameScreen.timePaused = true;
		// 1 杀虫剂：自动连消三对
		Game.press(Game.KEY1);
		assertEquals(4, FarmGame.stockA);
		// Three pairs leave 36 - 6 = 30 tiles.
		Game.waitUntil(new Game.Check() { public boolean ok() { return Game.getInt(farm, "remainingTiles") == 30; } }, 15000);
		awaitEffects();
		// 3 晕虫剂：重新排列
		int[] n = kinds();
		String before = java.util.Arrays.deepToString(grid());
		Game.press(Game.KEY3);
		assertEquals(4, FarmGame.stockB);
		Game.waitUntil(new Game.Check() { public boolean ok() { return !farm.busy; } }, 5000);
		assertFalse(before.equals(java.util.Arrays.deepToString(grid())));
		assertEquals(java.util.Arrays.toString(n), java.util.Arrays.toString(kinds()));
		// * 放大镜：找出可连的一对，加时间
		Game.set(farm, "timeRemaining", new Integer(100));
		int t = time();
		// The magnifier adds 4 seconds to the fixed 100 and leaves a joinable pair in selectedCell
		// and cursorCell: same kind, different cells.
		Game.press(Game.STAR);
		assertEquals(4, FarmGame.stockC);
		Game.waitUntil(new Game.Check() { public boolean ok() { return Game.get(farm, "tipImage") == null && !farm.busy; } }, 5000);
		assertEquals(t + 4, time());
		Point a = cell("selectedCell");
		Point b = cell("cursorCell");
		assertEquals(grid()[a.getX()][a.getY()], grid()[b.getX()][b.getY()]);
		assertFalse(a.getX() == b.getX() && a.getY() == b.getY());
		// # 连环杀：光标下那种全部消灭
		n = kinds();
		byte kind = grid()[b.getX()][b.getY()];
		Game.press(Game.POUND);
		assertEquals(4, FarmGame.stockE);
		Game.waitUntil(new Game.Check() { public boolean ok() { return !farm.chainKillOn; } }, 5000);
		n[kind] = 0;
		assertEquals(java.util.Arrays.toString(n), java.util.Arrays.toString(kinds()));
		// 9 手电筒：白天不能用，黑夜降临后照亮
		Game.press(Game.KEY9);
		assertEquals(2, FarmGame.stockD);
		// duckType 2 and a night start time backdated by 6000 ms bring night on without waiting.
		Game.set(farm, "duckType", new Integer(2));
		Game.set(farm, "nightStartTime", new Long(System.currentTimeMillis() - 6000));
		Game.waitUntil(new Game.Check() { public boolean ok() { return Game.flag(farm, "night"); } }, 5000);
		Game.press(Game.KEY9);
		assertEquals(1, FarmGame.stockD);
		assertTrue(farm.flashlightOn);
		// 用完了：询问是否去商城，确定键打开商城
		FarmGame.stockA = 0;
		Game.press(Game.KEY1);
		assertEquals(4, FarmGame.dialogState);
		Game.press(Game.FIRE);
		assertEquals(0, Game.getInt(game, "state"));
		assertEquals(2, Game.getInt(game.shopScene, "curState"));
	}

	@Test
	public void noJoinablePairLeftReshuffles() {
		startLevel();
		String e = "......";
		// A at (3,3) and (4,4), B at (4,3) and (3,4): every path of up to three segments between
		// two like tiles passes a tile of the other kind, so the magnifier must reshuffle.
		layout(new String[] {e, e, "..AB..", "..BA..", e, e});
		Game.press(Game.STAR);
		Game.waitUntil(new Game.Check() { public boolean ok() { return Game.get(farm, "tipImage") == null && !farm.busy; } }, 5000);
		assertFalse(grid()[3][3] == 1 && grid()[4][4] == 1 && grid()[4][3] == 2 && grid()[3][4] == 2);
		assertEquals(2, kinds()[1]);
		assertEquals(2, kinds()[2]);
	}

	@Test
	public void clearingTheLastPairPassesTheLevel() {
		startLevel();
		// A single pair on an otherwise empty board: clearing it passes the level, state 4.
		FarmGameScreen.timePaused = true;
		String e = "......";
		layout(new String[] {"AA....", e, e, e, e, e});
		Game.set(farm, "timeRemaining", new Integer(100));
		int t = time();
		fireAt(1, 1);
		fireAt(2, 1);
		awaitFarmState(4);
		// Remaining time becomes fertilizer, 100 * (t + 5) / maxGauge in integer division added to
		// 800; points are 3 for the pair plus 100 for the level.
		assertEquals("时间剩余换肥料", 800 + 100 * (t + 5) / FarmGameScreen.maxGauge, FarmGame.getFertilizer());
		assertEquals(3 + 100, FarmGame.points);
		assertEquals(1, FarmGame.level);
		Game.waitUntil(new Game.Check() { public boolean ok() { return Game.flag(farm, "hahaArrived"); } }, 10000);
		// Once hahaArrived is set, Fire shows the rank message (messageMode 1), and the next Fire
		// starts the next level for another 200.
		Game.press(Game.FIRE);
		assertEquals("等级消息", 1, Game.getInt(farm, "messageMode"));
		int fertilizer = FarmGame.getFertilizer();
		Game.press(Game.FIRE);
		assertEquals("下一关", 1, Game.getInt(farm, "state"));
		assertEquals(fertilizer - 200, FarmGame.getFertilizer());
	}

	@Test
	public void ranksStepUpAtFiveTwentyFiveAndFiftyLevels() {
		startLevel();
		// Thresholds sit at 5, 25 and 50 levels passed: passing from level 0 leaves 5 - 1 = 4 to
		// go, from 10 it is 25 - 11 = 14, and from 4 it reaches 5 and rank 1.
		assertEquals("您尚处于菜鸟等级，距新手等级还差4关。记得利用高科技道具哦！", passWith(0, 0));
		assertEquals(0, FarmGame.rank);
		assertEquals("恭喜您达到新手等级！", passWith(0, 4));
		assertEquals(1, FarmGame.rank);
		assertEquals("您现在距离专家等级还差14关，赶快加油吧！", passWith(1, 10));
		assertEquals("哇，您好棒啊！恭喜您升为专家等级！继续努力!", passWith(1, 24));
		assertEquals(2, FarmGame.rank);
		assertEquals("大师您好，您才是真正的农场主，制作组不远万里送来无尽肥料袋，再也不用担心肥料会不够了！", passWith(2, 49));
		assertEquals(3, FarmGame.rank);
		assertEquals("您已经独孤求败，反复刷新纪录吧！科技是第一生产力哦！", passWith(3, 60));
		int points = FarmGame.points;
		// At night a pass adds 200 points instead of 100.
		Game.set(farm, "night", Boolean.TRUE);
		passWith(3, 61);
		assertEquals("黑夜关积分加倍", points + 200, FarmGame.points);
	}

	private String passWith(int rank, int level) {
		// Calls setState(4) directly, skipping play, and returns the message it builds.
		FarmGame.rank = (byte) rank;
		FarmGame.level = level;
		farm.setState(4);
		return (String) Game.get(farm, "message");
	}

	@Test
	public void timeOverWithFertilizerOffersToSaveTheFarm() {
		startLevel();
		// With 800 fertilizer, time out offers to save the farm (dialog 0, kind 5); Fire spends
		// 200, leaving 600, and refills the clock, allowing up to 2 units to have run down.
		Game.set(farm, "timeRemaining", new Integer(0));
		Game.waitUntil(new Game.Check() { public boolean ok() { return FarmGame.dialogState == 0; } }, 5000);
		assertEquals(5, Game.getInt(FarmGame.class, "selectedKind"));
		Game.press(Game.FIRE);
		assertEquals(600, FarmGame.getFertilizer());
		assertTrue("时间加满", time() >= FarmGameScreen.maxGauge - 2);
		Game.press(Game.FIRE);
		assertEquals(-1, FarmGame.dialogState);
		assertEquals(2, Game.getInt(farm, "state"));
		// 再次时间到，右软键不拯救：游戏结束，未进排行榜
		Game.set(farm, "timeRemaining", new Integer(0));
		Game.waitUntil(new Game.Check() { public boolean ok() { return FarmGame.dialogState == 0; } }, 5000);
		// Declining with right soft ends the game without the name form; right soft then goes to
		// the main menu, game state 2.
		Game.press(Game.SOFT2);
		assertEquals(3, Game.getInt(farm, "state"));
		assertFalse(FarmGameScreen.isNameFormShown());
		Game.press(Game.SOFT2);
		assertEquals("回到主菜单", 2, Game.getInt(game, "state"));
	}

	/** 肥料不够时时间到：游戏结束，显示排行榜，输入姓名 */
	private TextField gameOverIntoTheTable(int level) {
		startLevel();
		// Leaving 100, below the 200 a rescue costs, makes time out end the game at once.
		FarmGame.addFertilizer(-FarmGame.getFertilizer() + 100);
		FarmGame.level = level;
		Game.set(farm, "timeRemaining", new Integer(0));
		awaitFarmState(3);
		assertTrue(FarmGameScreen.isNameFormShown());
		Game.waitUntil(new Game.Check() { public boolean ok() { return Display.getDisplay(Game.canvas.getMain()).getCurrent() == FarmGameScreen.getNameForm(); } }, 5000);
		return (TextField) Game.get(farm, "nameField");
	}

	@Test
	public void gameOverEntersTheNameAndSavesTheTable() {
		TextField name = gameOverIntoTheTable(6);
		name.setString("Anna");
		// The BACK command deletes the last character; OK stores the name in the table and resets
		// level to 0.
		farm.commandAction(new Command("清除", Command.BACK, 1), FarmGameScreen.getNameForm());
		assertEquals("Ann", name.getString());
		farm.commandAction(new Command("确定", Command.OK, 1), FarmGameScreen.getNameForm());
		assertEquals("Ray/Mal/Ann", FarmGame.playerNames[0] + "/" + FarmGame.playerNames[1] + "/" + FarmGame.playerNames[2]);
		assertEquals("30/15/6", FarmGame.highCounts[0] + "/" + FarmGame.highCounts[1] + "/" + FarmGame.highCounts[2]);
		assertEquals(0, FarmGame.level);
		awaitCanvas();
		// Overwrites the third row in memory; constructing FarmGame reloads the table from RMS.
		FarmGame.playerNames[2] = "Bob";
		FarmGame.highCounts[2] = 5;
		new FarmGame();
		assertEquals("从RMS读回", "Ann", FarmGame.playerNames[2]);
		assertEquals(6, FarmGame.highCounts[2]);
	}

	@Test
	public void anEmptyNameBecomesPlayerAndTheTableShifts() {
		gameOverIntoTheTable(20);
		// An empty name is stored as the default name; level 20 falls between 30 and 15, so it
		// goes second and the old third entry drops off.
		farm.commandAction(new Command("确定", Command.OK, 1), FarmGameScreen.getNameForm());
		assertEquals("Ray/玩家/Mal", FarmGame.playerNames[0] + "/" + FarmGame.playerNames[1] + "/" + FarmGame.playerNames[2]);
		assertEquals("30/20/15", FarmGame.highCounts[0] + "/" + FarmGame.highCounts[1] + "/" + FarmGame.highCounts[2]);
		awaitCanvas();
	}

	private void awaitCanvas() {
		Game.waitUntil(new Game.Check() { public boolean ok() { return Game.canvas.isShown(); } }, 5000);
	}
}
