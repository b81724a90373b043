/*
 * Wraps a single MIDI Player in a shared instance. play replaces any current player with a new one
 * built from a resource, and stop halts it without releasing it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * 音乐播放器
 */
public final class MusicPlayer {

	private static final MusicPlayer instance = new MusicPlayer();

	/** 获取音乐播放器的单例 */
	public static MusicPlayer getInstance() {
		return instance;
	}

	private MusicPlayer() {
		enabled = true;
	}

	/** 设定音乐开关标志，为true时不播放 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** 返回音乐开关标志，为true时不播放 */
	public final boolean isEnabled() {
		return enabled;
	}

	/** 播放指定的音乐文件 */
	public final void play(String filename, int numOfLoop) {
		// Returning here leaves any current player untouched.
		if (enabled)
			return;

		//如果有已在播放中的音乐，先关闭原来的
		if (player != null) {
			// Only one player exists at a time: the old one is released and closed before a new
			// one is created.
			player.deallocate();
			player.close();
			player = null;
		}
		
		// 如果名字为空,返回
		if (filename == null) {
			return;
		}
		
		InputStream is = null;
		try {
			// 载入音乐文件
			is = GameCanvas.resources.openStream(filename);

			// 创建新的播放器，要注意类型的格式
			player = Manager.createPlayer(is, "audio/midi");

			// 播放前要先进行实现操作
			player.realize();
			player.prefetch();
			// 设置循环播放次数，-1为无限循环
			player.setLoopCount(numOfLoop);

		} catch (IOException ex) {
			ex.printStackTrace();

		} catch (MediaException ex) {
			ex.printStackTrace();
		}catch(Exception e){
			
		} finally {
			// 无论成功与否都关闭音乐文件的输入流
			try {
				if (is != null)
					is.close();
			} catch (IOException ex) {
			}
		}
		try {
			// 开始播放
			if (player != null) {
				// player is still null after a failed createPlayer, in which case nothing starts.
				player.start();
			}
		} catch (MediaException e) {

			e.printStackTrace();
		}
	}

	/** 停止音乐播放 */
	public final void stop() {
		// 停止正在播放的音乐
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				// 忽略停止时的异常
			}
		}
	}
	
	/** 播放器对象 */
	private Player player;

	/** 音乐开关标志，为true时不播放 */
	private boolean enabled;
}
