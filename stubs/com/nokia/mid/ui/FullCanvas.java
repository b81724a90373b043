/*
 * 替身：诺基亚 UI API 的 com.nokia.mid.ui.FullCanvas 不在任何仓库中提供。
 * 这里只是一个建立在 MIDP 2.0 Canvas 之上的全屏画布，让游戏能在 MicroEmulator 中运行。
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** 全屏画布 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
