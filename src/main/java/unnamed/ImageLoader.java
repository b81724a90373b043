/*
 * Loads image resources, logging and returning null on an IOException, and draws random integers
 * from one shared Random.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * 图像载入和随机数工具
 */
public final class ImageLoader {

	/** 游戏共用的随机数发生器 */
	public static Random random = new Random();

	/** 载入指定名字的图像资源，失败时返回null */
	public static Image load(String name) {
		try {
			return Image.createImage(name);
		} catch (IOException e) {
			GameCanvas.printException(e);
			return null;
		}
	}

	/** 返回[0, n)之间的随机整数 */
	public static int nextInt(int n) {
		return random.nextInt(n);
	}

	/** 返回[a, b)之间的随机整数 */
	public static int nextInt(int a, int b) {
		// b must exceed a or Random.nextInt throws; nextInt(3, 7) yields 3 to 6.
		return a + random.nextInt(b - a);
	}
}
