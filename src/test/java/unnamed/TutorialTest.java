/*
 * Tests the tutorial scene reached from a new game by pressing keys and reading its private fields
 * by name through Game. One test goes through all six lessons in order and then leaves for the
 * farm. The other tests cover the pair-matching rule and leaving with too little fertilizer and
 * points. Each test calls enterTutorial first, because that is what sets the game and tutorial
 * fields.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 作业4：新手学堂的六课 */
public class TutorialTest {

	/**
	 * Both stay null until enterTutorial runs.
	 */
	private FarmGame game;
	private InsectTutorial tutorial;

	/** 新游戏，在“是否进入新手学堂？”按确定键 */
	private void enterTutorial() {
		game = Game.menu();
		Game.press(Game.FIRE, 2);
		// The game is expected to be in state 4, the tutorial scene, after two fire presses.
		assertEquals(4, Game.getInt(game, "state"));
		tutorial = (InsectTutorial) Game.get(game, "tutorialScene");
	}

	private byte[][] board() {
		return (byte[][]) Game.get(tutorial, "board");
	}

	private int stage() {
		return Game.getInt(tutorial, "stage");
	}

	/**
	 * Only cells above zero count, so a row {2, 3, 0, 3, 0} adds 3.
	 */
	private int tiles() {
		int n = 0;
		byte[][] b = board();
		for (int i = 0; i < b.length; i++) {
			for (int j = 0; j < b[i].length; j++) {
				if (b[i][j] > 0) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Polls for up to 5 seconds until busy clears, so tile counts are read only after a clearing
	 * has finished.
	 */
	private void awaitIdle() {
		Game.waitUntil(new Game.Check() { public boolean ok() { return !Game.flag(tutorial, "busy"); } }, 5000);
	}

	private void awaitLastMessage() {
		Game.waitUntil(new Game.Check() { public boolean ok() { return Game.getInt(tutorial, "messageIndex") == 9; } }, 10000);
	}

	@Test
	public void sixLessonsThenLeaveForTheFarm() {
		enterTutorial();
		// 棋盘在208像素宽的游戏区域里居中（而不是整个320像素的屏幕）
		int boardX = Game.getInt(tutorial, "boardX");
		assertEquals(320, Game.canvas.getWidth());
		// This holds only when boardX * 2 + 130 equals getWidth2(), the board being 5 columns of
		// 26 pixels; with a 208-pixel area boardX is 39.
		assertEquals(Game.canvas.getWidth2() - 26 * 5 - boardX, boardX);
		// 课程一：光标移到(0,2)选中，再把选择移到(3,2)
		Game.press(Game.RIGHT, 2);
		Game.press(Game.FIRE);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		awaitIdle();
		assertEquals(2, tiles());
		// 另一对：(2,2)和(1,4)
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.press(Game.UP);
		Game.press(Game.RIGHT, 2);
		Game.press(Game.FIRE);
		awaitIdle();
		assertEquals(0, tiles());
		// Index 9 is also the value awaitLastMessage waits for in the later lessons.
		assertEquals("您真聪明!是否学习其它技能?", 9, Game.getInt(tutorial, "messageIndex"));
		Game.press(Game.SOFT1);
		assertEquals(1, stage());
		// 课程二：杀虫剂连消三对
		int before = tiles();
		Game.press(Game.KEY1);
		awaitLastMessage();
		assertEquals(before - 6, tiles());
		Game.press(Game.SOFT1);
		assertEquals(2, stage());
		// 课程三：晕虫剂重新排列
		byte[] row = (byte[]) board()[0].clone();
		Game.press(Game.KEY3);
		awaitLastMessage();
		assertFalse(java.util.Arrays.equals(row, board()[0]));
		Game.press(Game.SOFT1);
		assertEquals(3, stage());
		// 课程四：放大镜
		Game.press(Game.STAR);
		awaitLastMessage();
		assertTrue(Game.getInt(tutorial, "timer") >= 10);
		Game.press(Game.SOFT1);
		assertEquals(4, stage());
		// 课程五：连环杀只消灭光标下的那种
		Game.press(Game.RIGHT);
		Game.press(Game.POUND);
		// Only rows 0, 1 and 3 are checked, and each zero is an empty cell.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 5}, board()[0]);
		assertArrayEquals(new byte[] {2, 3, 0, 3, 0}, board()[1]);
		assertArrayEquals(new byte[] {5, 3, 0, 0, 3}, board()[3]);
		Game.press(Game.SOFT1);
		assertEquals(5, stage());
		// 课程六：手电筒照亮黑夜
		assertTrue(Game.flag(tutorial, "flashing"));
		Game.press(Game.KEY9);
		assertFalse(Game.flag(tutorial, "flashing"));
		assertEquals("您已学会了所有技术", 8, Game.getInt(tutorial, "messageIndex"));
		// 退出学堂，前往农场
		int fertilizer = FarmGame.getFertilizer();
		Game.press(Game.SOFT2);
		assertEquals(1, Game.getInt(game, "state"));
		// Leaving the tutorial costs 200 fertilizer.
		assertEquals(fertilizer - 200, FarmGame.getFertilizer());
	}

	@Test
	public void aPairIsClearedOnlyWhenEqualAndNotTheSameCell() {
		enterTutorial();
		Game.press(Game.RIGHT, 2);
		Game.press(Game.FIRE, 2);
		assertEquals("同一格不消除", 4, tiles());
		Game.press(Game.DOWN, 2);
		Game.press(Game.FIRE);
		assertEquals("不同的蔬菜不消除", 4, tiles());
		assertArrayEquals("改选了(2,2)", new int[] {2, 2}, (int[]) Game.get(tutorial, "cursor"));
	}

	@Test
	public void leavingWithTooLittleFertilizerAndPointsEndsTheGame() {
		enterTutorial();
		// Adding the difference sets fertilizer to exactly 100; for example, from 350 it adds
		// -250.
		FarmGame.addFertilizer(-FarmGame.getFertilizer() + 100);
		FarmGame.points = 0;
		Game.press(Game.SOFT2);
		// A dialog is expected to open with selectedKind 6, and the fire press closes it
		// (dialogState -1) and returns to state 2.
		assertEquals(0, FarmGame.dialogState);
		assertEquals(6, Game.getInt(FarmGame.class, "selectedKind"));
		Game.press(Game.FIRE);
		assertEquals(-1, FarmGame.dialogState);
		assertEquals("回到主菜单", 2, Game.getInt(game, "state"));
	}
}
