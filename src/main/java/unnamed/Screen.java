/*
 * Scene driven by GameCanvas: init first, then update and render per frame, and release at exit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏场景的接口
 */

public interface Screen {
	void init();
	
	void release();
	
	void update();
	
	void render(Graphics g);

	static GameCanvas canvas = GameCanvas.getInstance();
}
