/*
 * Starts the game as a MIDlet: it calls init on the shared GameCanvas only while getMain returns
 * null, shows the canvas, and exit ends the MIDlet.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * 游戏的 MIDlet 入口
 */
public final class Main extends MIDlet {

	protected void startApp() {
		GameCanvas canvas = GameCanvas.getInstance();
		// 暂停后再次启动时不重新初始化游戏
		if (canvas.getMain() == null) {
			canvas.init(this);
		}
		// This runs on every start, including a resume after pause.
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/** 画布主循环结束后退出程序 */
	public final void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
