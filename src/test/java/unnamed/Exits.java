/*
 * Records each host message's text from construction on, so tests can see the URLs the game asked
 * to open. awaitEnd waits up to five seconds until the canvas loop stops and Main is no longer the
 * current MIDlet.
 */
package unnamed;

import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** 测试辅助：记下游戏请宿主打开的网址，并等到游戏结束（MIDlet 退出） */
final class Exits implements MessageListener {

	final Vector messages = new Vector();

	Exits() {
		Message.addListener(this);
	}

	public void showMessage(int level, String title, String text, Throwable throwable) {
		messages.addElement(text);
	}

	/** 等到画布主循环已停、Main 已经退出（模拟器换回了它的启动器） */
	static void awaitEnd() {
		Game.waitUntil(new Game.Check() { public boolean ok() { return !Game.running() && MIDletBridge.getCurrentMIDlet() != Game.canvas.getMain(); } }, 5000);
	}
}
