package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘制图像的某一区域
 */
public final class SpriteDrawer {

	/**
	 * 以MIDP变换方式绘制图像的一个区域
	 * @param sx 区域左上角X坐标
	 * @param sy 区域左上角Y坐标
	 * @param w 区域宽度
	 * @param h 区域高度
	 * @param transform 变换方式（如Sprite.TRANS_ROT180为旋转180度）
	 * @param x 绘制位置
	 * @param y 绘制位置
	 * @param anchor 对齐方式
	 */
	public static void drawRegion(Graphics g, Image i, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		g.drawRegion(i, sx, sy, w, h, transform, x, y, anchor);
	}

	/** 不变换地绘制图像的一个区域 */
	public static void drawRegion(Graphics g, Image i, int sx, int sy, int w, int h, int x, int y, int anchor) {
		// Transform 0 is Sprite.TRANS_NONE, so the region is copied without rotation or mirroring.
		drawRegion(g, i, sx, sy, w, h, 0, x, y, anchor);
	}
}
