/*
 * Plays an explosion as a run of image frames: start resets the frame index and sets the step,
 * each update adds the step, and paint draws frames until the index passes the end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 消除方块时的爆炸效果：依次播放爆炸图像的各帧
 */
final class Effect {

	/** 爆炸动画各帧 */
	private Image[] frames;

	/** 绘制位置，X为图像右边缘，Y为图像中心 */
	private int x, y;

	/** 当前帧号 */
	private int frame;

	/** 每次更新前进的帧数，为0时未开始 */
	private int step;

	/**
	 * @param owner 所属的游戏场景
	 * @param frames 爆炸动画各帧
	 */
	Effect(FarmGameScreen owner, Image[] frames, int x, int y) {
		this.frames = frames;
		this.x = x;
		this.y = y;
	}

	/** 从第一帧开始播放，每次更新前进step帧 */
	static void start(Effect e, int step) {
		e.frame = 0;
		e.step = step;
	}

	/** 每帧调用一次，推进动画 */
	static void update(Effect e) {
		// With 5 frames and step 2, the index goes 0, 2, 4, 6; at 6 isDone is true and paint draws
		// nothing.
		e.frame += e.step;
	}

	/** 所有帧是否已播放完 */
	static boolean isDone(Effect e) {
		return e.frame >= e.frames.length;
	}

	/** 绘制当前帧 */
	static void paint(Effect e, Graphics g) {
		// This guard keeps the array index in range.
		if (!isDone(e)) {
			g.drawImage(e.frames[e.frame], e.x, e.y, Graphics.RIGHT | Graphics.VCENTER);
		}
	}
}
