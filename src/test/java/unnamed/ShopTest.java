/*
 * Covers the in-game menu opened with left soft and the shop opened with right soft, both run by
 * ShopScreen's curState while the game's state is 0. Purchases and the fertilizer exchange pass
 * through FarmGame's dialogs, where dialogState goes from confirm (0) to success (2) or too few
 * points (3) and back to -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** 作业8、9：商城、游戏中菜单和积分购买 */
public class ShopTest {

	private FarmGame game;
	private FarmGameScreen farm;

	private void startLevel() {
		game = Game.level();
		farm = game.gameScene;
	}

	private ShopScreen shop() {
		return game.shopScene;
	}

	private int shopState() {
		return Game.getInt(shop(), "curState");
	}

	@Test
	public void inGameMenuContinuesHelpsTogglesMusicAndGoesBackToTheMainMenu() {
		startLevel();
		Object board = Game.get(farm, "board");
		String grid = java.util.Arrays.deepToString(((GameBoard) board).getGrid());
		// Left soft pauses play into the in-game menu: game state 0, menu state 0.
		Game.press(Game.SOFT1);
		assertEquals(0, Game.getInt(game, "state"));
		assertEquals("游戏中菜单", 0, shopState());
		// 帮助
		Game.press(Game.DOWN, 2);
		Game.press(Game.FIRE);
		assertEquals(1, shopState());
		Game.press(Game.SOFT2);
		assertEquals(0, shopState());
		// 音乐开关（从帮助回来时光标回到第一项）
		Game.press(Game.DOWN, 3);
		boolean music = Game.canvas.isMusicEnabled();
		Game.press(Game.FIRE);
		assertEquals(!music, Game.canvas.isMusicEnabled());
		Game.press(Game.FIRE);
		assertEquals(music, Game.canvas.isMusicEnabled());
		// 商城，右软键回到菜单
		Game.press(Game.UP, 2);
		Game.press(Game.FIRE);
		assertEquals(2, shopState());
		Game.press(Game.SOFT2);
		assertEquals(0, shopState());
		// 继续：回到同一盘面，爆炸图像重新载入
		Game.press(Game.FIRE);
		assertEquals(1, Game.getInt(game, "state"));
		assertSame(board, Game.get(farm, "board"));
		assertEquals(grid, java.util.Arrays.deepToString(((GameBoard) board).getGrid()));
		assertNotNull(Game.get(farm, "bombImages"));
		// 返回主菜单：否回到菜单，是回到主菜单
		Game.press(Game.SOFT1);
		// The confirmation is game state 6; right soft gives back state 0, and Up then two Fires
		// leave for the main menu, state 2.
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertEquals(6, Game.getInt(game, "state"));
		Game.press(Game.SOFT2);
		assertEquals(0, Game.getInt(game, "state"));
		Game.press(Game.UP);
		Game.press(Game.FIRE, 2);
		assertEquals(2, Game.getInt(game, "state"));
	}

	@Test
	public void buyingAnItemWithEnoughPointsAddsOneAndLogsIt() throws Exception {
		startLevel();
		FarmGame.points = 100;
		Game.press(Game.SOFT2);
		assertEquals("商城", 2, shopState());
		// Fire on the first item asks to confirm; Fire again pays costs[0] out of 100 points and
		// raises stock A from 5 to 6.
		Game.press(Game.FIRE);
		assertEquals(0, FarmGame.dialogState);
		Game.press(Game.FIRE);
		assertEquals("操作成功", 2, FarmGame.dialogState);
		assertEquals(100 - FarmGame.costs[0], FarmGame.points);
		assertEquals(6, FarmGame.stockA);
		// The purchase is also appended to a record store, whose newest record must begin with
		// this item's prefix.
		RecordStore log = RecordStore.openRecordStore("sms_KXGYZCJ", false);
		String record = new String(log.getRecord(log.getNumRecords()));
		log.closeRecordStore();
		assertTrue(record, record.startsWith("00_1_"));
		Game.press(Game.FIRE);
		assertEquals(-1, FarmGame.dialogState);
		Game.press(Game.SOFT2);
		assertEquals("回到原来的盘面", 1, Game.getInt(game, "state"));
		assertNotNull(Game.get(farm, "bombImages"));
	}

	@Test
	public void tooFewPointsOrCancellingChangesNothing() {
		startLevel();
		FarmGame.points = 10;
		Game.press(Game.SOFT2);
		Game.press(Game.DOWN);
		assertEquals("晕虫剂", 1, Game.getInt(shop(), "menuItemSelected"));
		// With 10 points the second item can't be bought: dialog 3, points and stock B unchanged;
		// cancelling a confirm with right soft also changes nothing.
		Game.press(Game.FIRE, 2);
		assertEquals("对不起,积分不够", 3, FarmGame.dialogState);
		assertEquals(10, FarmGame.points);
		assertEquals(5, FarmGame.stockB);
		Game.press(Game.FIRE);
		assertEquals(-1, FarmGame.dialogState);
		FarmGame.points = 100;
		Game.press(Game.FIRE);
		Game.press(Game.SOFT2);
		assertEquals("取消", -1, FarmGame.dialogState);
		assertEquals(100, FarmGame.points);
		assertEquals(5, FarmGame.stockB);
		assertEquals(2, shopState());
	}

	@Test
	public void twoHundredPointsBuyAThousandFertilizer() {
		startLevel();
		FarmGame.points = 250;
		Game.press(Game.SOFT2);
		// Six Downs from index 0 end on 5, the last item, so the list does not wrap at its end.
		Game.press(Game.DOWN, 6);
		assertEquals("肥料", 5, Game.getInt(shop(), "menuItemSelected"));
		int fertilizer = FarmGame.getFertilizer();
		// Fertilizer opens the exchange dialog (kind 6); Fire pays 200 of 250 points for 1000
		// fertilizer.
		Game.press(Game.FIRE);
		assertEquals(6, Game.getInt(FarmGame.class, "selectedKind"));
		Game.press(Game.FIRE);
		assertEquals(2, FarmGame.dialogState);
		assertEquals(50, FarmGame.points);
		assertEquals(fertilizer + 1000, FarmGame.getFertilizer());
	}

	@Test
	public void theNextLevelOffersTheExchangeWhenFertilizerRunsShort() {
		startLevel();
		FarmGame.addFertilizer(-FarmGame.getFertilizer());
		FarmGame.points = 300;
		// Starting from 0 fertilizer and 300 points, setState(4) passes the level; the time bonus
		// stays under the 200 the next level needs, and the pass adds 100 points.
		farm.setState(4);
		Game.waitUntil(new Game.Check() { public boolean ok() { return Game.flag(farm, "hahaArrived"); } }, 10000);
		int fertilizer = FarmGame.getFertilizer();
		assertTrue("剩余时间换来的肥料不够下一关", fertilizer < 200);
		// Two Fires, for the pass and rank messages, reach the exchange offer instead of the next
		// level.
		Game.press(Game.FIRE, 2);
		assertEquals(0, FarmGame.dialogState);
		assertEquals(6, Game.getInt(FarmGame.class, "selectedKind"));
		Game.press(Game.FIRE);
		// 300 + 100 - 200 = 200 points; the next level then starts from fertilizer + 1000 - 200.
		assertEquals(200, FarmGame.points);
		Game.press(Game.FIRE);
		assertEquals("下一关", 1, Game.getInt(farm, "state"));
		assertEquals(fertilizer + 1000 - 200, FarmGame.getFertilizer());
	}
}
