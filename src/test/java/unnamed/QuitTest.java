/*
 * Up wraps to the last menu item, state 7. While more games is not requested, Fire returns to the
 * menu; reopened, a first right soft sets moreRequested with the loop still running, and a second
 * ends the game without any host message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 作业13：主菜单第6项退出，右软键两次直接结束 */
public class QuitTest {

	@Test
	public void fireReturnsThenRightSoftTwiceQuitsWithoutUrl() {
		Cover cover = (Cover) Game.get(Game.menu(), "menuScene");
		Exits exits = new Exits();
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertEquals(7, Game.getInt(cover, "state"));
		Game.press(Game.FIRE);
		assertEquals("未显示更多游戏时确定键返回菜单", 0, Game.getInt(cover, "state"));
		Game.awaitMenu(cover);
		Game.press(Game.FIRE);
		Game.press(Game.SOFT2);
		assertTrue("更多游戏", Game.flag(cover, "moreRequested"));
		assertTrue(Game.running());
		Game.press(Game.SOFT2);
		Exits.awaitEnd();
		assertEquals(0, exits.messages.size());
	}
}
