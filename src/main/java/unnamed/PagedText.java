/*
 * Splits text into lines that fit the width and shows linesPerPage of them, starting at index
 * left. setText rebuilds the lines and resets left to 0. handleKey moves left by one line within
 * range, and paint draws the visible lines plus arrows when more lines lie above or below.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** 支持分页和换行标记的滚动文字 */
public final class PagedText {

	/** 构建一个用于绘制多页文本的对象
	 * @param x 绘制位置X坐标
	 * @param y 绘制位置Y坐标
	 * @param width 允许的绘制区域的最大宽度
	 * @param height 允许的绘制区域的最大高度
	 */
	public PagedText(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// Fixed here from the small system font: a height of 60 with a 15 px font gives 4 lines.
		this.linesPerPage = this.height / this.font.getHeight();
	}
	
	/** 将文本颜色设为黑色，参数未使用 */
	public final void resetColor(int color) {
		this.color = 0x000000;
	}
	
	/** 设定文本，按'\n'和可用宽度拆分成行 */
	public final void setText(String rawStr) {
		this.text = rawStr;
		lines = null;
		
		Vector result = new Vector();
		int allWidth = this.width;
		Font f = this.font;
		boolean newline = false;
		char[] cs = text.toCharArray();
		StringBuffer s = new StringBuffer(10);
		int len = cs.length;
		for (int i = 0; i < len; i++) {
			char c;
			// A '\n' ends the line without being added to it, so two in a row give an empty line.
			if ((c = cs[i]) == '\n') { //检查换行标记
				newline = true;
			} else {
				s.append(c);
				//检查折行条件（缓冲区内所有字符的串宽度 > 可用宽度）
				if (f.stringWidth(s.toString()) > allWidth) {
					// The overflowing char is removed and i steps back so the char starts the next
					// line. At 12 px per char and width 30, "abc" becomes "ab" and "c".
					newline = true;
					s.deleteCharAt(s.length() - 1);
					i--;
				}
			}
			// The last char flushes the buffer. After a step back i is below len - 1, so an
			// overflowing last char is still processed.
			if (i == len - 1) {	//取完，强制折行
				newline = true;
			}
			if (newline) {
				result.addElement(s.toString());
				s = new StringBuffer(10);
				newline = false;
			}
		}
		lines = result;
		left = 0;
	}
	/** 绘制本段落当前的显示页文本内容 */
	public final void paint(Graphics g) {
		g.setColor(color);
		g.setFont(font);
		
		//计算实际本页可见行数（有可能本页为最后一页或仅有一页，此时会有空行）
		visibleLines = left + linesPerPage > lines.size() ? lines.size(): left + linesPerPage;
		//逐行绘制本段落当前需显示的所有行
		for (int i = left; i < visibleLines; i++) 
			g.drawString((String)lines.elementAt(i), x, y + (i - left) * font.getHeight(), 0);
		
		//显示上/下箭头，图像首次使用时才载入
		if (left != 0) {
			// The arrow loads on the first paint that needs it and is drawn from the next paint
			// on.
			if (arrow == null)
				arrow = ImageLoader.load("/arrow1.png");
			else SpriteDrawer.drawRegion(g, arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), Sprite.TRANS_ROT180, x + (width >> 1), y - 5, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (left + linesPerPage < lines.size()) {
			if (arrow == null)
				arrow = ImageLoader.load("/arrow1.png");
			else g.drawImage(arrow, x + (width >> 1), y + (linesPerPage + 1) * font.getHeight() + 5, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/** 处理按键：上键向前滚动一行，下键向后滚动一行
	 * @param key 键掩码
	 */
	public final void handleKey(int key) {
		if (key == 0x1000) { // 上
			if (left != 0)
				left--;
		} else
		if (key == 0x2000 ) { // 下
			// left stops once the last line is on the page: 10 lines at 4 per page allow left
			// values 0 to 6.
			if (left + linesPerPage < lines.size())
				left++;
		}
	}

	/** 翻页箭头图像 */
	private Image arrow;

	/** 存放有本段落所有行的字符串Vector */
	private Vector lines = new Vector();

	/** 文本绘制位置X坐标 */
	private int x;

	/** 文本绘制位置Y坐标 */
	private int y;

	/** 允许的绘制区域的最大宽度 */
	private int width;

	/** 允许的绘制区域的最大高度 */
	private int height;

	/** 本段落当前显示的首行的全文档索引 */
	private int left;

	/** 原始文本 */
	private String text;

	/** 绘制用字体 */
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private int color = 0xFFFFFF;


	/** 本页实际绘制到的行索引（不含） */
	private int visibleLines;

	/** 本段落在一页内可以显示的最大行数 */
	private int linesPerPage;
	

}
