/*
 * Grid position that wraps within 1 to 6 on both axes, with a selected flag and an animation
 * counter advanced by drawFrame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 表示二维空间某一个点的类
 *
 */
public final class Point {

	/** 无参构造函数 */
	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * 绘制该点的当前动画帧
	 * @param g	画笔
	 * @param i 图像，横向含4帧
	 * @param x	绘制位置
	 * @param y 绘制位置
	 * @param anchor 未使用，固定以3对齐
	 */
	public final void drawFrame(Graphics g, Image i, int x, int y, int anchor) {
		// Only frames 0 and 1 of the four in the strip are used, alternating on each call. The
		// source region is a quarter of the image width.
		frameIndex = frameIndex % 2;
		int dx = frameIndex * (i.getWidth() / 4);
		int dy = 0;
		int ww = i.getWidth() / 4;
		int wh = i.getHeight();

		SpriteDrawer.drawRegion(g, i, dx, dy, ww, wh, x, y, 3);

		frameIndex++;
	}

	/** 移动该点，越过1到6的范围时绕回另一端 */
	public final void move(int dx, int dy) {
		x += dx;
		y += dy;
		// Wrapping lands on the far end whatever the overshoot: x = 6 plus 1 gives 1, and x = 1
		// minus 2 gives 6.
		if (x < 1) {
			x = 6;
		}

		if (x > 6) {
			x = 1;
		}

		if (y < 1) {
			y = 6;
		}

		if (y > 6) {
			y = 1;
		}
	}

	/** 返回描述二维坐标的字符串 */
	public final String toString() {
		return "Point.x = " + x + ", Point.y = " + y;
	}

	/** 水果坐标 */
	private int x, y;

	/** 该点是否已被选中 */
	private boolean selected;

	/** 自动循环播放的动画帧号 */
	private int frameIndex = 0;

	public final int getX() {
		return x;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final int getY() {
		return y;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean v) {
		selected = v;
	}
}
