/*
 * Boots the game once per JVM in headless MicroEmulator and keeps the shared GameCanvas in a
 * static field. menu and level reset the game's statics and press keys until a known scene is
 * reached. press and nextFrame pace input by the loop's frameCount, so each key is seen in its own
 * frames. Private fields are read and written by reflection, and every wait polls against a
 * timeout.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * 测试辅助：在无界面的 MicroEmulator 里启动 main.Main，像玩家一样按键，并读出游戏算出的状态。
 */
final class Game {

	/**
	 * Raw key codes handed straight to keyPressed and keyReleased.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	static final int KEY1 = Canvas.KEY_NUM1, KEY3 = Canvas.KEY_NUM3, KEY9 = Canvas.KEY_NUM9, STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;

	static GameCanvas canvas;

	/** 启动模拟器（每个JVM一次），等到画布已由 Main 初始化并画过一次 */
	static synchronized GameCanvas boot() {
		if (canvas == null) {
			// Runs Main on a resizable 320 by 240 device with the system class loader option.
			Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240", "main.Main"});
			canvas = GameCanvas.getInstance();
			waitUntil(new Check() { public boolean ok() { return canvas.getMain() != null && screen() != null && canvas.getWidth2() > 0; } }, 10000);
		}
		return canvas;
	}

	/** 当前的游戏场景 */
	static FarmGame screen() {
		return (FarmGame) get(canvas, "screen");
	}

	/** 重新开始游戏，跳过开场动画（StartTest 走过它），用右软键（主菜单不理会它）跳过封面动画，直到主菜单出现 */
	static FarmGame menu() {
		boot();
		// A previous test may leave the name form or another screen current; clearing nameForm,
		// showing the canvas again and pausing 300 ms lets it settle.
		if (!canvas.isShown()) {
			set(FarmGameScreen.class, "nameForm", null);
			Display.getDisplay(canvas.getMain()).setCurrent(canvas);
			waitUntil(new Check() { public boolean ok() { return canvas.isShown(); } }, 5000);
			sleep(300);
		}
		// Statics survive between tests in one JVM, so dialog, score, level, pause and music
		// values are reset on every call.
		FarmGame.dialogState = -1;
		FarmGame.points = 0;
		FarmGame.level = 0;
		FarmGame.paused = false;
		FarmGameScreen.timePaused = false;
		canvas.setMusicEnabled(true);
		// A test that quit the game stopped the loop, so a new thread restarts it.
		if (!running()) {
			new Thread(canvas).start();
		}
		canvas.init(canvas.getMain());
		FarmGame game = screen();
		game.setState((byte) 2);
		Cover cover = (Cover) get(game, "menuScene");
		while (getInt(cover, "state") != 0 || !flag(cover, "menuShown")) {
			press(SOFT2);
		}
		return game;
	}

	/** 新游戏，直接进入农场（白天的一关），等到关卡数字和道具一览过去、棋盘出现 */
	static FarmGame level() {
		FarmGame game = menu();
		press(FIRE);
		press(SOFT2);
		awaitFarmState(game.gameScene, 2);
		set(game.gameScene, "duckType", new Integer(0));
		return game;
	}

	static void awaitFarmState(final FarmGameScreen farm, final int s) {
		waitUntil(new Check() { public boolean ok() { return getInt(farm, "state") == s; } }, 20000);
	}

	/** 回到主菜单后，等菜单滑入（滑入前的按键只会让它立即出现） */
	static void awaitMenu(final Cover cover) {
		waitUntil(new Check() { public boolean ok() { return getInt(cover, "state") == 0 && flag(cover, "menuShown"); } }, 10000);
	}

	/** 按下并松开一个键，使游戏恰好在一帧里看到它，返回时该帧已处理完 */
	static void press(int keyCode) {
		// Waiting for a new frame before the press and before the release keeps down and up in
		// separate frames; the last wait makes sure the frame that saw the release has finished.
		nextFrame();
		sleep(30);
		canvas.keyPressed(keyCode);
		nextFrame();
		sleep(50);
		canvas.keyReleased(keyCode);
		nextFrame();
	}

	/** 连按同一个键若干次 */
	static void press(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	/** 盘面上每种蔬菜的块数（下标为种类，0不计） */
	static int[] kinds(byte[][] grid) {
		// Indexed by each cell's byte value, so kinds must lie in 0 to 63.
		int[] n = new int[64];
		for (int x = 0; x < grid.length; x++) {
			for (int y = 0; y < grid[x].length; y++) {
				n[grid[x][y]]++;
			}
		}
		n[0] = 0;
		return n;
	}

	/** 等到画布主循环开始下一帧（或主循环已结束） */
	static void nextFrame() {
		final int f = getInt(canvas, "frameCount");
		// Also returns once the loop has stopped, so presses after the game ends do not time out.
		waitUntil(new Check() { public boolean ok() { return getInt(canvas, "frameCount") != f || !running(); } }, 5000);
	}

	/** 画布主循环是否仍在运行 */
	static boolean running() {
		return flag(canvas, "running");
	}

	/** 等待若干帧 */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			nextFrame();
		}
	}

	interface Check {
		boolean ok();
	}

	/**
	 * Polls every 5 ms; past the deadline it throws an AssertionError carrying the stack of any
	 * thread inside GameCanvas.run, showing where the loop was.
	 */
	static void waitUntil(Check c, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				StringBuffer where = new StringBuffer("等待超时");
				for (Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) {
					String stack = Arrays.asList((Object[]) it.next()).toString();
					if (stack.indexOf("GameCanvas.run") >= 0) {
						where.append("，画布主循环在 ").append(stack);
					}
				}
				throw new AssertionError(where.toString());
			}
			sleep(5);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** 对象（或类的静态）字段 */
	private static Field field(Object o, String name) throws NoSuchFieldException {
		// A Class argument means a static field of that class; getDeclaredField searches only the
		// class itself, not its superclasses.
		Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** 读出对象（或类的静态）字段 */
	static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int getInt(Object o, String name) {
		return ((Number) get(o, name)).intValue();
	}

	static boolean flag(Object o, String name) {
		return ((Boolean) get(o, name)).booleanValue();
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
