/*
 * Builds a 6x6 board of tile values inside an 8x8 byte grid whose outer ring stays 0, meaning
 * empty. init fills the inner cells with 18 random values, each placed twice, and shuffles them.
 * Callers then clear cells, pick a direction with setState and call collapseTiles to slide tiles
 * into the gaps.
 */
package unnamed;

/*游戏面板*/
public final class GameBoard {
/*盘面移动方向状态*/
	private byte state = 0;
/*随机生成的方块数据*/
	private static byte []data = new byte[36];
/*放置面板上块的位置*/
	private byte[][] cells =new byte[ 8 ][ 8 ];


//构造函数
	 /**按关卡生成盘面*/
   public GameBoard(int level) {
		init(level);
	}
//初始化
	private void init(int level) {
		System.out.println("round:"+level);
		byte[] buf = new byte[data.length / 2];
		for (int i = 0; i < buf.length; i++) {
			// The bound grows with the level and is capped at 36: level 5 gives nextInt(20), while
			// level 30 gives nextInt(36).
			buf[i] = (byte) (ImageLoader.nextInt(Math.min(level + 15, 36)) + 1);
		}
		for (int i = 0; i < data.length; i++) {
			// Indexes i and i+18 read the same buf entry, for example data[3] and data[21], so
			// every value lands on the board as a pair.
			data[i] = buf[ i % (data.length / 2)];
		}
		for (int i = 0; i < /* WIDTH */ 8; i++)//
		{
			for (int j = 0; j < /* HEIGHT */ 8; j++) {
				if (i == 0 || j == 0 || i == 7 || j == 7) {
					cells[i][j] = 0;
				} else {
					cells[i][j] = data[(i - 1) * 6 + (j - 1)];
				}
			}
		}
		shuffle();
		System.gc();
	}
	public final void collapseTiles()
	{
		switch(state){
		case 0:{
			break;
		}
		case 1:{
			// Scanning i upward and shifting the lower entries of a row up by one pushes its gaps
			// to index 1. For example, A,0,B,0 at indexes 1 to 4 becomes 0,0,A,B. The border cells
			// at 0 and 7 are only read.
			for (int i = 1; i <= 6; i++)
				for (int j = 1; j < 7; j++) {
					if (cells[j][i] == 0) {
						for (int k = i; k > 0; k--)
							cells[j][k] = cells[j][k - 1];
					}
				}
			break;
		}
		case 2:{
			for (int i = 6; i > 0; i--)
				for (int j = 1; j < 7; j++) {
					if (cells[j][i] == 0) {
						for (int k = i; k < 7; k++)
							cells[j][k] = cells[j][k + 1];
					}
				}
			break;
		}
		// Cases 3 and 4 slide tiles along the first index instead: case 3 moves them toward 1 and
		// case 4 toward 6.
		case 3:{
			for (int i = 6; i > 0; i--)
				for (int j = 0; j < 7; j++) {
					if (cells[i][j] == 0) {
						for (int k = i; k < 7; k++) {
							cells[k][j] = cells[k + 1][j];
						}
					}
				}
			break;
		}
		case 4:{
			for (int i = 1; i <= 6; i++)
				for (int j = 6; j >0; j--) {
					if (cells[i][j] == 0) {
						for (int k = i; k > 0; k--) {
							cells[k][j] = cells[k - 1][j];
							
						}
					}
				}
			break;
		}
		}
	}
	//清除指定格子
	public final void clearCell(int i,int j,byte id)
	{
		this.cells[i][j]=0;
	}
	//随机打乱盘面
	public final void shuffle()
	{
		// Swapping keeps the multiset of values, so the pairs made by init survive. The loop needs
		// some other non-empty cell to exist, or it does not end.
		for (int i = 1; i < 7; i++)
			for (int j = 1; j < 7; j++) {
				byte c = cells[i][j];
				/**
				 * 随机选取另一个非空格子交换
				 */
				while (true) {
					int x = ImageLoader.nextInt(1, 7);
					int y = ImageLoader.nextInt(1, 7);
					if (cells[x][y] != 0 && !(x == i && y == j)) {
						cells[i][j] = cells[x][y];
						cells[x][y] = c;
						break;
					}
				}

			}
	}
	public final byte[][] getGrid() {
		return this.cells;
	}
	 
	/**设置状态*/
	public final void setState(byte state){
		this.state=state;
	}
}
