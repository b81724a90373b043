/*
 * Drives the game as one full-screen canvas shared through a static instance. The constructor
 * loads resources and starts a thread whose run loop updates the Screen, repaints, and sleeps so
 * frames are at least frameDelay ms apart. init must then be called with the Main object to attach
 * the music player, create and init the FarmGame screen, and set the key codes. Key events set and
 * clear bits in keyMask, which screens poll with isKeyDown. stop ends the loop, which then
 * releases the screen and calls main.exit.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Main;

/**
 * 游戏的画布类，一个单例
 */
public final class GameCanvas extends FullCanvas implements Runnable {

	private static GameCanvas instance = new GameCanvas();

	public static GameCanvas getInstance() {
		if (Runtime.getRuntime().totalMemory() == 8000000) {
			return null;
		}

		return instance;
	}

	/*
	 *游戏入口
	 */
	private GameCanvas() {
		// 加载资源文件
		resources = new ResourceLoader("/kxlc");
		// The thread starts before init has set screen, which is why run and paint check screen
		// for null.
		this.setFullScreenMode(true);
		//启动画布
		new Thread(this).start();
	}

	public final void init(Main main) {
		this.main = main;
		music = MusicPlayer.getInstance();
		// 载入游戏场景 
		try {
			screen = new FarmGame();
			screen.init();
		} catch (Exception e) {
			// 捕获异常
			e.printStackTrace();
			log("JAD里game位置信息出错");
		}

		// 方向键、确认键和左右软键的键码
		keyUp = -1;
		keyDown = -2;
		keyLeft = -3;
		keyRight = -4;
		keyFire = -5;
		keyAction1 = -6;
		keyAction2 = -7;

		// ready makes the first checkMusic call after init return without starting music.
		frameCount = 0;
		ready = true;
	}

	/*
	 * 操作相关
	 */
	/** 键盘检测 */
	protected final void keyPressed(int keyCode) {
		// 检查自定义键是否按下
		// 按下（上键）
		if (keyCode == keyUp) {
			// Bits used: 0x1000 up, 0x2000 down, 0x4000 left, 0x8000 right, 0x10000 fire, and
			// 0x20000 and 0x40000 for the soft keys. The switch below sets the same direction and
			// fire bits for keys 2, 8, 4, 6 and 5.
			keyMask |= 0x1000;
		} else
		// 按下（下键）
		if (keyCode == keyDown) {
			keyMask |= 0x2000;
		} else
		// 按下（左键）
		if (keyCode == keyLeft) {
			keyMask |= 0x4000;
		} else
		// 按下（右键）
		if (keyCode == keyRight) {
			keyMask |= 0x8000;
		} else
		// 按下（发射键）
		if (keyCode == keyFire) {
			keyMask |= 0x10000;
		} else
		// 按下（软键1）
		if (keyCode == keyAction1) {
			keyMask |= 0x20000;
		} else
		// 按下（软键2）
		if (keyCode == keyAction2) {
			keyMask |= 0x40000;
		}

		// 检查默认键是否按下
		switch (keyCode) {
		case KEY_NUM3:
		case 0x79:
			keyMask |= 0x8;
			break;
		case KEY_NUM9:
		case 0x6E:
			keyMask |= 0x200;
			break;
		case KEY_STAR:
		case 0x75:
			keyMask |= 0x400;
			break;
		case KEY_POUND:
		case 0x6A:
			keyMask |= 0x800;
			break;
		case KEY_NUM7:
		case 0x76:
			keyMask |= 0x80;
			break;
		case KEY_NUM0:
		case 0x6D:
			keyMask |= 0x1;
			break;
		case KEY_NUM1:
		case 0x72:
			keyMask |= 0x2;
			break;
		case KEY_NUM2:
		case 0x74:
			keyMask |= 0x1000;
			break;
		case KEY_NUM4:
		case 0x66:
			keyMask |= 0x4000;
			break;
		case KEY_NUM6:
		case 0x68:
			keyMask |= 0x8000;
			break;
		case KEY_NUM8:
		case 0x62:
			keyMask |= 0x2000;
			break;
		case KEY_NUM5:
		case 0x67:
			keyMask |= 0x10000;
			break;
		}
	}

	protected final void keyReleased(int keyCode) {
		// 检查自定义键是否松开
		// 自定义键（上）
		if (keyCode == keyUp) {
			keyMask &= ~0x1000;
		} else
		// 自定义键（下）
		if (keyCode == keyDown) {
			keyMask &= ~0x2000;
		} else
		// 自定义键（左）
		if (keyCode == keyLeft) {
			keyMask &= ~0x4000;
		} else
		// 自定义键（右）
		if (keyCode == keyRight) {
			keyMask &= ~0x8000;
		} else
		// 自定义键（射击）
		if (keyCode == keyFire) {
			keyMask &= ~0x10000;
		} else
		// 自定义键(软键1)
		if (keyCode == keyAction1) {
			keyMask &= ~0x20000;
		} else
		// 自定义键(软键2)
		if (keyCode == keyAction2) {
			keyMask &= ~0x40000;
		}

		// 检查默认键是否松开
		switch (keyCode) {
		// Several keys share a bit, so while two of them are held, releasing one clears the bit
		// for both.
		case KEY_NUM3:
		case 0x79:
			keyMask &= ~0x8;
			break;
		case KEY_NUM9:
		case 0x6E:
			keyMask &= ~0x200;
			break;
		case KEY_STAR:
		case 0x75:
			keyMask &= ~0x400;
			break;
		case KEY_POUND:
		case 0x6A:
			keyMask &= ~0x800;
			break;
		case KEY_NUM7:
		case 0x76:
			keyMask &= ~0x80;
			break;
		case KEY_NUM0:
		case 0x6D:
			keyMask &= ~0x1;
			break;
		case KEY_NUM1:
		case 0x72:
			keyMask &= ~0x2;
			break;
		case KEY_NUM2:
		case 0x74:
			keyMask &= ~0x1000;
			break;
		case KEY_NUM4:
		case 0x66:
			keyMask &= ~0x4000;
			break;
		case KEY_NUM6:
		case 0x68:
			keyMask &= ~0x8000;
			break;
		case KEY_NUM8:
		case 0x62:
			keyMask &= ~0x2000;
			break;
		case KEY_NUM5:
		case 0x67:
			keyMask &= ~0x10000;
			break;
		}
	}
	/*
	 * 图形渲染相关
	 */
	/** 绘制背景 */
	 private Image background;
	private Screen screen;							// 游戏内容侧画面
	
	/** 音乐播放器 */
	private MusicPlayer music;
	private int width; 
	private int height;
	/** 处理画布事件 */
	protected final void paint(Graphics g) {
		// This overwrites any size set by sizeChanged, so fillBackground and the FPS placement use
		// 208x208 on every paint.
		width = 208;
		height = 208;
		
		//绘制背景装饰（底图）
		if (background == null)
			background = ImageLoader.load("/down2.png");
		fillBackground(g, 0xFFFFFF);
		g.drawImage(background, 0, 0, 0);
		
		// The screen renders into a 208x208 area whose origin is (56,10) on the canvas. The debug
		// text below is drawn in these translated coordinates too.
		g.setClip(56, 10, 208, 208);
		g.translate(56, 10);

		if (screen != null)
			screen.render(g);
		
		// 如果在调试模式，显示内存占用和FPS
		if (debugMode) {
			// 计算内存状态
			long totalKBs = Runtime.getRuntime().totalMemory() / 1024;
			long freeKBs = Runtime.getRuntime().freeMemory() / 1024;
			long usedKBs = totalKBs - freeKBs;

			g.setColor(0xFF0000);
			// 显示内存状态
			String text = "总内存：" + totalKBs + "k";
			g.drawString(text, 0, 0, 0);
			text = "剩余内存：" + freeKBs + "k";
			g.drawString(text, 0, g.getFont().getHeight(), 0);
			text = "已用内存：" + usedKBs + "k";
			g.drawString(text, 0, g.getFont().getHeight() << 1, 0);
			// 显示FPS
			text = "FPS：" + fps;
			g.drawString(text, this.width - g.getFont().stringWidth(text) - 5,
					0, 0);
		}
	}

	protected final void sizeChanged(int w, int h) {
		this.width = w;
		this.height = h;
	}

	/*
	 * 系统相关
	 */
	/** 画布是否已经被系统初始化 */
	public boolean ready;

	/** 定时检查音乐播放状态 **/
	public final void checkMusic() {
		if (ready) {
			ready = false;
			return;
		}
		if (! music.isEnabled()) {
			playMusic(FarmGameScreen.currentMusic, true);
		}
	}

	/** 画布再度获得焦点 */
	public final void showNotify() {
		// While the name form is up, focus goes back to it and the timer stays paused.
		if (FarmGameScreen.isNameFormShown()) {
			Display.getDisplay(this.main).setCurrent(FarmGameScreen.getNameForm());
		} else {
			FarmGameScreen.timePaused = false;
		}
	}

	/** 画布失去焦点 */
	public final void hideNotify() {
			// Nothing pauses while FarmGame reports busy or the name form is shown. screen is cast
			// to FarmGame, the type init creates.
			if (!((FarmGame) screen).busy) {
			if (!FarmGameScreen.isNameFormShown()) {
				FarmGameScreen.timePaused = true;
				if (!music.isEnabled())
					stopMusic();
				FarmGame.paused = true;
			}
		}
	}

	/*
	 * 主程序相关
	 */
	/** 画布线程对象是否继续运行 */
	private boolean running;

	/** 两帧间的最小间隔毫秒数 */
	private int frameDelay = 50;
	private boolean debugMode;

	/** 主程序对象 */
	private Main main;

	/** 画布主循环 */
	public final void run() {
		running = true;
		while (running) {
			// With both flags set, the screen is repainted every 200 ms, but update is not called
			// and frameCount does not advance.
			if (FarmGameScreen.timePaused && FarmGame.paused) {
				try {
					this.repaint();
					this.serviceRepaints();
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			}

			frameCount++;
			long timeStamp = System.currentTimeMillis();

			// 更新模型
			if (screen != null)
				screen.update();

			// 屏蔽指针位置（防止持续性事件干扰）
			pointerPos[0] = -1;
			pointerPos[1] = -1;

			// 刷新画面
			this.repaint();
			this.serviceRepaints();

			// 保证每两帧间有一定的间隔
			long dur;
			// dur is the time taken by update plus paint. With frameDelay 50 and dur 20, the
			// thread sleeps 30 ms. In debug mode fps then becomes 1000/frameDelay (20) when the
			// work fit in the delay, otherwise 1000/dur, for example 12 for dur 80. This also
			// avoids dividing by a dur of 0.
			if ((dur = System.currentTimeMillis() - timeStamp) < frameDelay) {
				try {
					Thread.sleep(frameDelay - dur);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 检查FPS并更新待显示数值
			if (debugMode)
				this.fps = frameDelay > dur ? 1000 / frameDelay
						: (int) (1000 / dur);
		}

		//不再持有外部资源
		screen.release();
		// 通知主体程序
		main.exit();

	}

	/** 设置两帧间的最小间隔，固定为100毫秒，参数未使用
	 * @param delay	延迟毫秒数
	 */
	public final void setFrameDelay(int delay) {
		frameDelay	= 100;
	}

	public final int getWidth2() {
		return width;
	}

	/** 游戏区域宽度，同 getWidth2 */
	public final int getScreenWidth() {
		return width;
	}

	public final int getHeight2() {
		return height;
	}

	/** 是否有任何按键被按下 */
	public final boolean hasKeysPressed() {
		return (keyMask != 0);
	}

	/** 查询某个键当前是否被按下， @param keymask: 键掩码 */
	public final boolean isKeyDown(int keymask) {
		// Returns true if any bit of the given mask is down.
		return ((this.keyMask & keymask) != 0);
	}

	/** 返回指针位置 */
	public final int[] getPointerPos() {
		// Returns the live array, which run resets to -1,-1 on every frame it updates.
		return pointerPos;
	}

	/** 清除当前所有捕获的事件状态 */
	public final void clearKeys() {
		keyMask = 0;
	}

	/** 停止画布线程，用于结束程序 */
	public final void stop() {
		running = false;
	}

	public final boolean hitTest(int x1, int y1, int x2, int y2, int w1, int h1) {
		// 判断点(x1, y1)是否在以(x2, y2)为左上角、40x25大小的矩形区域内
		int w2 = 40, h2 = 25;
		// The strict comparisons exclude the edges: with x2 = 10, x1 must be 11 to 49. w1 and h1
		// do not affect the result.
		if (x1 > x2 && y1 > y2 && x2 + w2 > x1 && y2 + h2 > y1)
			return true;
		else
			return false;
	}
	
	/**播放音乐*/
	public final void playMusic(String name, boolean loop)
    {
        if (loop)
            music.play(name, -1);
        else
            music.play(name, 1);
    }
	/**停止播放*/
    public final void stopMusic()
    {
        music.stop();
    }
    /** 调试模式下将字符串打印到控制台 */
	public final void log(String msg) {
		if (debugMode)
			System.out.println(msg);
	}

	public final void setDebugMode(boolean mode) {
		this.debugMode = false;
	}

	public final void fillBackground(Graphics g, int color) {
		// 用指定颜色填充整个画布区域
		g.setColor(color);
		g.fillRect(0, 0, this.width, this.height);
	}

	public final void setMusicEnabled(boolean b) {
		this.music.setEnabled(b);
	}

	public final boolean isMusicEnabled() {
		return this.music.isEnabled();
	}

	public final Main getMain() {
		return main;
	}

	/** 按键掩码 */
	private int keyMask;

	/** 已运行的帧数 */
	private int frameCount;

	/** 方向键和发射键的值 */
	private int keyUp;
	private int keyDown;
	private int keyLeft;
	private int keyRight;
	private int keyFire;

	/** 软键1、2的值 */
	private int keyAction1;
	private int keyAction2;

	/** 保存资源文件 */
	public static ResourceLoader resources;

	/** 指针位置，每帧重置为-1 */
	private int[] pointerPos = new int[2];

	/** 调试模式时，屏幕上显示的FPS */
	private int fps;

	public static void printException(Exception e) {
		e.toString();
	}
}
