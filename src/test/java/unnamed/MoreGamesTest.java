/*
 * Up wraps to the last menu item; Fire opens it, right soft asks for more games, and Fire then
 * must post one message ending with the second download URL and end the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 作业13：主菜单第6项，显示更多游戏后按确定键打开网址并结束 */
public class MoreGamesTest {

	@Test
	public void fireWithMoreGamesShownOpensTheUrlAndQuits() {
		Cover cover = (Cover) Game.get(Game.menu(), "menuScene");
		Exits exits = new Exits();
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.press(Game.SOFT2);
		Game.press(Game.FIRE);
		Exits.awaitEnd();
		assertEquals(1, exits.messages.size());
		assertTrue(exits.messages.elementAt(0).toString().endsWith(((String[]) Game.get(cover, "downloadUrls"))[1]));
	}
}
