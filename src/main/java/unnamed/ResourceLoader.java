/*
 * Finds one named file in a pack stored in the jar: each call reopens the pack, scans entries from
 * the start, and returns the first matching entry's bytes as an in-memory stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源包：把多个文件打成一个资源文件。
 * 包的开头是文件个数（writeInt），其后依次存放每个文件：文件名（writeUTF），长度（writeInt），文件内容。
 */
public final class ResourceLoader {

	/** 资源包在jar中的名字 */
	private String packName;

	public ResourceLoader(String packName) {
		this.packName = packName;
	}

	/** 打开包内指定名字的文件，找不到时抛出IOException */
	public final InputStream openStream(String name) throws IOException {
		InputStream is = getClass().getResourceAsStream(packName);
		if (is == null) {
			throw new IOException("资源包不存在: " + packName);
		}
		DataInputStream in = new DataInputStream(is);
		try {
			for (int n = in.readInt(); n > 0; n--) {
				String entry = in.readUTF();
				byte[] data = new byte[in.readInt()];
				// Every entry is read in full, even when its name differs, so the stream stops at
				// the next entry's name.
				in.readFully(data);
				if (entry.equals(name)) {
					return new ByteArrayInputStream(data);
				}
			}
		} finally {
			// The pack stream is closed on the early return and on read errors.
			in.close();
		}
		throw new IOException("资源包中没有: " + name);
	}
}
