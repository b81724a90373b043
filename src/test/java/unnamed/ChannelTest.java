/*
 * Three Down presses and Fire open the fourth menu item (cover state 8), which right soft leaves.
 * Once the menu is back, two Fires must post exactly one message, ending with the first download
 * URL, and end the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 作业13：访问游戏频道并退出（主菜单第3项） */
public class ChannelTest {

	@Test
	public void channelOpensTheGameUrlAndEndsTheGame() {
		Cover cover = (Cover) Game.get(Game.menu(), "menuScene");
		Exits exits = new Exits();
		Game.press(Game.DOWN, 3);
		Game.press(Game.FIRE);
		assertEquals(8, Game.getInt(cover, "state"));
		Game.press(Game.SOFT2);
		assertEquals("右软键返回主菜单", 0, Game.getInt(cover, "state"));
		Game.awaitMenu(cover);
		Game.press(Game.FIRE, 2);
		Exits.awaitEnd();
		assertEquals(1, exits.messages.size());
		assertTrue(exits.messages.elementAt(0).toString().endsWith(((String[]) Game.get(cover, "downloadUrls"))[0]));
	}
}
