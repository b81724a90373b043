/*
 * Checks GameBoard on its own, without booting the game: a new board's tile counts, shuffling, and
 * how collapseTiles moves tiles toward the side set by setState.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** 盘面的规则：成对生成、洗牌不丢块、消除后向关卡的方向滑动 */
public class GameBoardTest {

	/** 每种蔬菜的块数（边框一圈必须为空） */
	private static int[] kinds(byte[][] g) {
		// The grid is 8 by 8 with an empty one-cell ring, so only cells 1 to 6 on each axis hold
		// tiles.
		for (int i = 0; i < 8; i++) {
			assertEquals("边框为空", 0, g[i][0] + g[i][7] + g[0][i] + g[7][i]);
		}
		return Game.kinds(g);
	}

	@Test
	public void aNewBoardHoldsEighteenPairsAndAShuffleKeepsEveryTile() {
		GameBoard board = new GameBoard(40);
		byte[][] g = board.getGrid();
		int[] n = kinds(g);
		int tiles = 0;
		for (int k = 1; k < n.length; k++) {
			// Each kind appears an even number of times, and the 36 tiles fill the 6 by 6
			// interior.
			assertEquals(0, n[k] % 2);
			assertTrue("最多36种", k <= 36 || n[k] == 0);
			tiles += n[k];
		}
		assertEquals(36, tiles);
		String before = Arrays.deepToString(g);
		board.shuffle();
		// A shuffle must move something while keeping every kind's count.
		assertFalse(before.equals(Arrays.deepToString(g)));
		assertEquals(Arrays.toString(n), Arrays.toString(kinds(g)));
	}

	/** 在空盘面上放两块，按方向滑动两次（游戏每消除一对滑动两次），返回两块所在的格子 */
	private static String slide(int side, int ax, int ay, int bx, int by) {
		// Built with 0 and then cleared, so only the two placed tiles remain.
		GameBoard board = new GameBoard(0);
		byte[][] g = board.getGrid();
		for (int x = 0; x < 8; x++) {
			Arrays.fill(g[x], (byte) 0);
		}
		g[ax][ay] = 1;
		g[bx][by] = 2;
		board.setState((byte) side);
		board.collapseTiles();
		board.collapseTiles();
		StringBuffer s = new StringBuffer();
		for (int k = 1; k <= 2; k++) {
			for (int x = 1; x < 7; x++) {
				for (int y = 1; y < 7; y++) {
					if (g[x][y] == k) {
						s.append(" (").append(x).append(",").append(y).append(")");
					}
				}
			}
		}
		return s.toString().trim();
	}

	@Test
	public void tilesSlideTowardTheLevelsSide() {
		assertEquals("不动", "(2,1) (2,3)", slide(0, 2, 1, 2, 3));
		// Side 1 pushes down: kind 2 at (2,3) falls to (2,6), and kind 1 at (2,1) stops above it
		// at (2,5).
		assertEquals("向下", "(2,5) (2,6)", slide(1, 2, 1, 2, 3));
		assertEquals("向上", "(2,1) (2,2)", slide(2, 2, 4, 2, 6));
		assertEquals("向左", "(1,2) (2,2)", slide(3, 4, 2, 6, 2));
		assertEquals("向右", "(5,2) (6,2)", slide(4, 1, 2, 3, 2));
		// 相邻的几个空格一次滑完，不留空隙
		assertEquals("向下，下面空四格", "(2,5) (2,6)", slide(1, 2, 1, 2, 2));
		assertEquals("向上，上面空四格", "(2,1) (2,2)", slide(2, 2, 5, 2, 6));
		assertEquals("向左，左面空四格", "(1,2) (2,2)", slide(3, 5, 2, 6, 2));
	}
}
