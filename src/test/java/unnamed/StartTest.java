/*
 * Drives the game from boot to the main menu, reading private fields by name through Game. It
 * expects state 5 on the splash and 3 after the first fire press. It then expects a menu scene
 * whose state moves from -1 to 0 after two more fire presses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** 作业1：启动画面 -> 音乐选择 -> 数字动画 -> 封面动画 -> 主菜单 */
public class StartTest {

	@Test
	public void startReachesMainMenu() {
		Game.boot();
		final FarmGame game = Game.screen();
		assertEquals(5, Game.getInt(game, "state"));
		// Up to 10 seconds are allowed for splashReady to be set before the first press.
		Game.waitUntil(new Game.Check() { public boolean ok() { return Game.flag(game, "splashReady"); } }, 10000);
		Game.press(Game.FIRE);
		assertEquals(3, Game.getInt(game, "state"));
		assertFalse("确定键打开音乐", Game.canvas.isMusicEnabled());
		Game.waitUntil(new Game.Check() { public boolean ok() { return Game.get(game, "menuScene") != null; } }, 15000);
		Cover cover = (Cover) Game.get(game, "menuScene");
		assertEquals(-1, Game.getInt(cover, "state"));
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(0, Game.getInt(cover, "state"));
	}
}
