/*
 * Runs a six-stage tutorial on a 4x5 board where two cells of the same positive kind are cleared
 * as a pair and 0 marks an empty cell. init builds the first board and calls setStage, which drops
 * the old stage's images and tables and then loads the new stage's board, message index and
 * counters; stages only go forward, 0 to 5. update reads keys and changes state, while render both
 * draws and advances the animation counters (animFrames, timer, frame), so several stages finish
 * only after render has run enough times. Stage 0 lets the player match pairs by hand, stages 1 to
 * 3 play a scripted effect after one key, stage 4 clears every cell of one kind, and stage 5
 * darkens the screen until a key is pressed. release drops the shared images and the board when
 * the player leaves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InsectTutorial implements Screen
{

	/** 入口FARMGAME */
	private FarmGame host; 

	/** 背景 */
	private Image background = null;
	
	/** 瓜果数据 */
	private Image tileImage = null;
	/**
	 * Atlas of 30x30 frames: x 0 and 30 are the two blinking cursor frames, x 60 the highlighted
	 * cell back and x 90 the plain cell back.
	 */
	private Image selectImage = null;
	/**
	 * Frames bom_0 to bom_4 of the clear animation; they play from the last index down to 0.
	 */
	private Image[] bombImages = null;
	
	/** 棋盘定位 */
	private int boardX, boardY;
	
	/** 格子大小 */
	private int cellSize = 26;
	
	/** 游戏中的地图 */
	private byte[][] board = null;
	
	/** 光标的位置 */
	private int[] cursor = new int[2];
	
	/** 当前操作对象 */
	private int[] selection = new int[2];
	
	// 表示当前是否正在选择瓜果
	private boolean selecting = false;
	
	/** 效果控制 */
	private int animFrames = -1;
	
	/** 课程提示文字 */
	private String[] messages;
	
	/**
	 * Index into messages for the dialog; only the last entry gets the extra "继续学习" button.
	 */
	private int messageIndex;
	
	/**
	 * Set while a scripted effect plays so the dialog does not cover it.
	 */
	private boolean messageHidden = false;
	
	/**
	 * Number of scripted pairs already queued in stage 1, from 0 to 3; render uses it to choose
	 * which path to draw.
	 */
	private int solutionStep;
	
	/**
	 * Each row is {row1, col1, row2, col2} of a pair stage 1 clears, in play order.
	 */
	private int[][] solutionMoves;

	/** 当前课程阶段 */
	private byte stage;

	
	/** 效果控制 */
	private boolean busy = false;
	
	/** 光标闪烁计数 */
	private int frame;
	/** 黑夜效果是否开启 */
	private boolean flashing;
	/**
	 * Image shown in stage 5; it blinks while the night effect is on.
	 */
	private Image helpImage = null ;
	
	/**
	 * Four stage-1 frames: index 0 is always drawn during the effect, 1 to 3 take turns.
	 */
	private Image[] pestImages = null;
	
	/**
	 * Cells {row1, col1, row2, col2} of the pair being cleared, set by queueMove; stage 0 resets
	 * it to null after clearing the cells.
	 */
	private int[] pendingMove;
	
	/**
	 * Frame counter whose use depends on stage: counts up past 15 in stage 1, down from 5 in stage
	 * 2, up to 10 in stage 3, and times the blink in stage 5.
	 */
	private int timer = 0;
	
	/**
	 * In stages 1 to 3 true while the effect animation plays; in stage 4 true until the clear-all
	 * key has been used, which gates moving on.
	 */
	private boolean effectActive = false;
	
	/**
	 * Four values passed in the transform position of drawRegion, picked by timer % 4; index 0
	 * stays 0.
	 */
	private int[] recycleFrames = null;
	
	private Image recycleImage = null;
	
	/**
	 * Row 0 holds x and row 1 holds y of five fixed screen spots, not relative to boardX; the tip
	 * image visits them by timer % 5.
	 */
	private int[][] tipPositions = null;
	
	private Image tipImage = null;
	
	private int[] extra = null;
	
	/** 构造函数 */
	public InsectTutorial( FarmGame host )
	{
		// Only the host is kept; images and the board are built in init, so render must not run
		// before init.
		this.host=host;
		
		// Starting at 0 makes the first setStage call from init free nothing, since its cleanup
		// switch has no case 0.
		stage = 0 ;
	}
	
	/** 初始化 */
	public final void init() {
		// The background is taken from the host, not loaded here.
		background = host.backgroundImage;
		tileImage = ImageLoader.load( "/tile.png" ) ;
		selectImage = ImageLoader.load("/select.png");		
		// Stage 0 board, indexed [row][column]: kind 1 at (0,2) and (3,2), kind 2 at (1,4) and
		// (2,2); the 2 at (2,2) sits between the two 1s, which render's stage 0 path drawing
		// depends on.
		byte[][] pack0 = new byte[4][];
		byte[] row0 = new byte[5];
		row0[2] = 1;		
		pack0[0] = row0;
		byte[] row1 = new byte[5];
		row1[4] = 2;		
		pack0[1] = row1;
		byte[] row2 = new byte[5];
		row2[2] = 2;
		pack0[2] = row2;
		byte[] row3 = new byte[5];
		row3[2] = 1;
		pack0[3] = row3;
		this.board = pack0;
        // 计算棋盘坐标
        this.boardX = Screen.canvas.getWidth2() - (this.cellSize * this.board[0].length) >> 1;
        this.boardY = 5;        
        this.messages = new String[]{
                "课程一:基本操作\n选择地图上的任一蔬菜，按确认键锁定该蔬菜．",
                "请再选择一个相同的蔬菜并按确认键．",
                "您真聪明！！！帮另一种蔬菜也抓抓虫子吧！！",
                "课程二:杀虫剂的使用\n杀虫剂可以连续杀掉三对害虫;请按1键试用.",
                "课程三:晕虫剂的使用\n晕虫剂可以重新排列害虫的位置;请按3键试用.",
                "课程四:放大镜的使用\n放大镜可以立即找出其中一对害虫;请按*键试用.",
                "课程五:连环杀的使用\n连环杀可以完全消灭一种害虫;选择地图上的任一蔬菜，再按#键.",
                "课程六:手电筒的使用\n使用手电筒可以让黑夜亮如白昼;请按9键试用.",
                "您已学会了所有技术,可以前往农场显示您的身手了,立即出发吧!",
                "您真聪明!是否学习其它技能?"
        };
        messageIndex = 0;
		// stage is still 0 here, so no cleanup runs and only the stage-0 loading is done.
		setStage( (byte) 0 );		
	}

	// 阶段变更执行内容
	private void setStage( byte argument )
	{
		/////////////////////////
		// 前阶段结束时的资源处理
		/////////////////////////
		
		switch ( stage )
		{
			case 1:
			    solutionMoves = null;
			    // pestImages is filled only when stage 1 starts, so the null test keeps this loop
			    // from failing on a missing array.
			    for (int i = 0; pestImages != null && i < 4; i++) {
			        pestImages[i] = null;
			    }
			    pestImages = null;
			    recycleFrames = null;
			    break;
			case 2:
			    recycleImage = null;
			    break;
			case 3:
			    tipPositions = null;
			    tipImage = null;
			    break;
			default:
			    break;

		}		
		// Asks the VM to collect the images just dropped before the next stage loads its own.
		System.gc();
		/////////////////////////
		// 后阶段开始时的资源调整
		/////////////////////////
		
		
		switch ( argument )
		{
			case 0:
			    if ( background == null) {
					background = host.backgroundImage;
				}
			    tileImage = ImageLoader.load( "/tile.png" ) ;
				selectImage = ImageLoader.load("/select.png");
				// 预载背景图
				ImageLoader.load("/back.png");
				// queueMove starts animFrames at length - 1, so the number of frames loaded here
				// sets how long a clear animates.
				bombImages = new Image[5];		
				for (int i = 0; i < bombImages.length; i++) {		
					bombImages[i] = ImageLoader.load("/bom_" + i + ".png");
				}
				ImageLoader.load("/topbg.png");
				break;
			case 1:
			    // Stage 1 board: three scripted pairs listed in solutionMoves plus two kind-1
			    // tiles at (0,3) and (2,2) that stay after the demo.
			    board = null;
			    byte[][] board1 = new byte[4][];
			    byte[] it01 = new byte[5];
			    it01[1] = 1;
			    it01[3] = 1;
			    it01[4] = 3;
			    board1[0] = it01;
			    
			    byte[] it101 = new byte[5];
			    it101[0] = 1;
			    it101[2] = 2;
			    board1[1] = it101;
			    
			    byte[] it201 = new byte[5];
			    it201[1] = 3;
			    it201[2] = 1;
			    it201[4] = 2;
			    board1[2] = it201;
			    
			    byte[] it301 = new byte[5];
			    board1[3] = it301;
			    this.board = board1;
			    
			    // Kind 1 at (1,0) and (0,1), kind 2 at (1,2) and (2,4), kind 3 at (2,1) and (0,4);
			    // render's stage 1 paths are written for this order.
			    solutionMoves = new int[3][];
			    solutionMoves[0] = new int[]{1, 0, 0, 1};
			    solutionMoves[1] = new int[]{1, 2, 2, 4};
			    solutionMoves[2] = new int[]{2, 1, 0, 4};
			    pestImages = new Image[4];
                for (int i = 0; i < 4; i++) {
                    pestImages[i] = ImageLoader.load("/k" + i + ".png");
                }
                this.messageHidden = false;
                this.solutionStep = 0;
                // -1 means no clear is running, so update may queue the first move once the pest
                // effect ends.
                this.animFrames = -1;
                messageIndex = 3;
                // selecting is already false here: stage 0 only advances on an empty board, and
                // each match that emptied it reset selecting.
                cursor[0] = cursor[1] = 0;
                break;
            // Holds four 1s, two 2s and two 3s; when the effect ends render swaps in a fixed
            // rearranged layout with the same counts.
            case 2:
                this.board = null;
                byte[][] tmpboard = new byte[4][];
                byte[] fk0 = new byte[5];
                fk0[1] = 2;
                fk0[2] = 1;
                fk0[3] = 3;
                tmpboard[0] = fk0;
                byte[] fk1 = new byte[5];
                fk1[1] = 1;
                fk1[2] = 3;
                fk1[3] = 2;
                tmpboard[1] = fk1;
                byte[] fk2 = new byte[5];
                fk2[1] = 1;
                fk2[4] = 1;
                tmpboard[2] = fk2;
                byte[] fk3 = new byte[5];
                tmpboard[3] = fk3;
                
                this.board = tmpboard;
                recycleImage = ImageLoader.load("/recycle.png");
                recycleFrames = new int[4];
                recycleFrames[1] = 5;
                recycleFrames[2] = 3;
                recycleFrames[3] = 6;
                messageIndex = 4;
                messageHidden = false;
                // render draws six frames, timer 5 down to 0, then leaves it at -1, which update
                // reads as the end of the effect.
                timer = 5;
                break;
            case 3:
                this.board = null;
                byte[][] tmpboard3 = new byte[4][];
                byte[] ck0 = new byte[5];
                ck0[1] = 1;
                tmpboard3[0] = ck0;
                byte[] ck1 = new byte[5];
                ck1[0] = 2;
                ck1[1] = 3;
                ck1[2] = 1;
                ck1[3] = 3;
                tmpboard3[1] = ck1;
                byte[] ck2 = new byte[5];
                ck2[1] = 1;
                ck2[2] = 3;
                ck2[3] = 2;
                ck2[4] = 4;
                tmpboard3[2] = ck2;
                byte[] ck3 = new byte[5];
                ck3[0] = 4;
                ck3[1] = 3;
                ck3[2] = 1;
                tmpboard3[3] = ck3;
                
                this.board = tmpboard3;
                // Fixed screen pixels, so the tip path does not follow the board's position.
                tipPositions = new int[][]{{140, 160, 120, 80, 100},
                        {160, 120, 100, 120, 160}
                };
                tipImage = ImageLoader.load("/tip.png");
                messageIndex = 5;
                messageHidden = false;
                // Counts up; the tip image shows for ten frames.
                timer = 0;
                break;
            case 4:
                // Kinds 1, 2, 3 and 5; kind 3 fills six cells, all removed by one clear-all press.
                this.board = null;
                byte[][] tmpboard4 = new byte[4][];
                byte[] mk0 = new byte[5];
                mk0[1] = 1;
                mk0[4] = 5;
                tmpboard4[0] = mk0;
                byte[] mk1 = new byte[5];
                mk1[0] = 2;
                mk1[1] = 3;
                mk1[2] = 1;
                mk1[3] = 3;
                tmpboard4[1] = mk1;
                byte[] mk2 = new byte[5];
                mk2[1] = 1;
                mk2[2] = 3;
                mk2[3] = 2;
                mk2[4] = 3;
                tmpboard4[2] = mk2;
                byte[] mk3 = new byte[5];
                mk3[0] = 5;
                mk3[1] = 3;
                mk3[2] = 1;
                mk3[4] = 3;
                tmpboard4[3] = mk3;                
                this.board = tmpboard4;
                messageIndex = 6;
                messageHidden = false;
                cursor[0] = cursor[1] = 0;
                // Here the flag means the clear-all has not been used yet; update lets stage 5
                // start only after it turns false.
                effectActive = true;
                break;
            case 5:
                // Stage 5 keeps the stage 4 board; only if no tile is left are two kind-1 tiles
                // put at (1,2) and (3,1).
                if (this.isBoardEmpty()) {
                    this.board[1][2] = 1;
                    this.board[3][1] = 1;
                }
                messageIndex = 7;
                // Starting at 0 makes the blink phase known: frames with timer % 4 of 0 or 1 draw
                // the help image, 2 or 3 skip it.
                timer = 0;
                flashing = true;                
                helpImage = ImageLoader.load("/f1.png");
                break;
            default:
        }
		// Assigned last so the cleanup switch above still saw the old stage.
		this.stage = argument;
	}
	
	/** 刷新资源和状态 */
	public final void update() {
	    
	    // Checked in every stage before anything else, even while busy. With fertilizer under 200
	    // it starts host.startPurchase(6, 1) and stays on this screen; otherwise it frees
	    // resources and asks the host for state 1.
	    if (Screen.canvas.isKeyDown( 262144 )) {
            if ( FarmGame.getFertilizer() < 200 ) {
                host.startPurchase(6, 1);
                return;
            }
            release();
            host.setState( (byte) 1 );
            return;
        }
	    
	    switch(stage) {
            case 0:
                if (!busy) {
                    // Key 131072 moves on only after both pairs are cleared; isBoardEmpty scans
                    // every cell.
                    if ( this.isBoardEmpty() && Screen.canvas.isKeyDown( 131072 )) {
                        setStage( (byte) 1);
                        return;
                    }
                    
                    // Keys 16384 and 32768 change the column, 4096 and 8192 the row, wrapping at
                    // the edges, e.g. column 0 minus one becomes 4. While selecting they move
                    // selection and leave the locked cell in cursor.
                    if (Screen.canvas.isKeyDown( 16384 ) ) {
                        if (selecting) {
                            selection[1]--;
                            if (selection[1] < 0) {
                                selection[1] = this.board[0].length - 1;
                                return ;
                            }
                        } else {
                            cursor[1]--;
                            if (cursor[1] < 0) {
                                cursor[1] = this.board[0].length - 1;
                                return ;
                            }
                        }
                    } else if (Screen.canvas.isKeyDown( 32768 )) {
                        if (selecting) {
                            selection[1]++;
                            if (selection[1] == this.board[0].length) {
                                selection[1] = 0;
                                return ;
                            }
                        } else {
                            cursor[1]++;
                            if (cursor[1] == this.board[0].length) {
                                cursor[1] = 0;
                                return ;
                            }
                        }
                    } else if (Screen.canvas.isKeyDown( 4096 )) {
                        if (selecting) {
                            selection[0]--;
                            if (selection[0] < 0) {
                                selection[0] = this.board.length - 1;
                                return ;
                            }
                        } else {
                            cursor[0]--;
                            if (cursor[0] < 0) {
                                cursor[0] = this.board.length - 1;
                                return ;
                            }
                        }                        
                    } else if (Screen.canvas.isKeyDown( 8192 )) {
                        if (selecting) {
                            selection[0]++;
                            if (selection[0] == this.board.length) {
                                selection[0] = 0;
                                return;
                            }
                        } else {
                            cursor[0]++;
                            if (cursor[0] == this.board.length) {
                                cursor[0] = 0;
                                return ;
                            }
                        }
                    } else if (Screen.canvas.isKeyDown( 65536 )) {
                        // A first confirm on a tile locks it and starts selection on the same
                        // cell; on an empty cell nothing happens.
                        if (!selecting && this.board[cursor[0]][cursor[1]] > 0) {
                            selection[0] = cursor[0];
                            selection[1] = cursor[1];
                            messageIndex = 1;
                            selecting = true;
                            return;
                        }
                        if (selecting) {
                            // Only the kinds and distinct positions are compared; no path between
                            // the cells is checked. busy blocks input until the clear animation
                            // ends.
                            if (this.board[selection[0]][selection[1]] == this.board[cursor[0]][cursor[1]] &&
                                    (selection[0] != cursor[0] || selection[1] != cursor[1])) {
                                busy = true;
                                queueMove(cursor[0], cursor[1], selection[0], selection[1]);
                                return;
                            } else if (this.board[selection[0]][selection[1]] > 0) {
                                cursor[0] = selection[0];
                                cursor[1] = selection[1];
                                return;
                            }
                        }
                    }
                } else {
                    // render counts animFrames down; once it is below 0 both cells are cleared
                    // here and input is released.
                    if (animFrames < 0) {
                        byte[] tmp = board[pendingMove[0]];
                        final int col = pendingMove[1];
                        board[pendingMove[2]][pendingMove[3]] = 0;
                        tmp[col] = 0;
                        cursor[0] = selection[0];
                        cursor[1] = selection[1];
                        selecting = false;
                        pendingMove = null;
                        // Only the first match moves from message 1 to 2; later matches keep the
                        // current text.
                        if (messageIndex == 1) {
                            messageIndex = 2;
                        }                        
                        // After the last pair the final message shows, whose dialog offers the
                        // continue button.
                        if (this.isBoardEmpty()) {
                            messageIndex = messages.length - 1;
                        }
                        
                        busy = false;
                        return;
                    }
                }
                
                break;
            case 1:
                // Key 2 starts the pest effect; render runs it and counts timer up.
                if (!busy && Screen.canvas.isKeyDown( 2 )) {                    
                    busy = true;
                    messageHidden = true;
                    effectActive = true;
                }
                
                // Waits for both the pest effect (timer past 15) and the previous clear
                // (animFrames below 0). solutionStep is incremented after queuing, so render's
                // case 1 draws the first move.
                if (timer > 15 && animFrames < 0) {
                    if (solutionStep < 3) {
                        queueMove(solutionMoves[solutionStep][0], solutionMoves[solutionStep][1],
                                solutionMoves[solutionStep][2], solutionMoves[solutionStep][3]);
                        solutionStep++;
                    } else {
                        // All three pairs are done; the final message shows and key 131072 moves
                        // to stage 2.
                        messageHidden = false;
                        messageIndex = messages.length - 1;
                        if (Screen.canvas.isKeyDown( 131072 )) {
                            busy = false;
                            setStage( (byte) 2);                            
                            return;
                        }
                    }
                }
                
                break;
            case 2:
                // Key 8 starts the recycle effect, which render counts down.
                if (!busy && Screen.canvas.isKeyDown( 8 )) {
                    busy = true;
                    messageHidden = true;
                    effectActive = true;
                }
                // timer starts at 5, so it is below 0 only after render has finished the effect
                // and rebuilt the board.
                if ( timer < 0 ) {
                    messageHidden = false;
                    messageIndex = messages.length - 1;
                    if (Screen.canvas.isKeyDown( 131072 )) {
                        busy = false;
                        setStage( (byte) 3);                     
                        return;
                    }
                }
                break;
            case 3:
                // Key 1024 starts the tip effect; render counts timer up.
                if (!busy && Screen.canvas.isKeyDown( 1024 )) {
                    busy = true;
                    messageHidden = true;
                    effectActive = true;                    
                }
                // Reached after ten tip frames; render then draws the hint path.
                if (timer >= 10) {
                    messageHidden = false;
                    messageIndex = messages.length - 1;
                    if (Screen.canvas.isKeyDown( 131072 )) {
                        busy = false;
                        setStage( (byte) 4);                
                        return;
                    }
                }
                break;
            case 4:
                // Moving on needs the clear-all to have been used, since only that sets
                // effectActive to false.
                if (!effectActive && Screen.canvas.isKeyDown( 131072 )) {
                    setStage((byte) 5);
                    return;
                }
                // Same wrapping moves as stage 0, but with no selection; only the cursor moves.
                if (Screen.canvas.isKeyDown( 16384 )) {
                    cursor[1]--;
                    if (cursor[1] < 0) {
                        cursor[1] = this.board[0].length - 1;
                        return ;
                    }
                } else if (Screen.canvas.isKeyDown( 32768 )) {
                    cursor[1]++;
                    if (cursor[1] > this.board[0].length - 1) {
                        cursor[1] = 0;
                        return ;
                    }
                } else if (Screen.canvas.isKeyDown( 4096 )) {
                    cursor[0]--;
                    if (cursor[0] < 0) {
                        cursor[0] = this.board.length - 1;
                        return ;
                    }                        
                } else if (Screen.canvas.isKeyDown( 8192 )) {
                    cursor[0]++;
                    if (cursor[0] > this.board.length - 1) {
                        cursor[0] = 0;
                        return ;
                    }
                } else if (Screen.canvas.isKeyDown( 2048 )) {
                    // Key 2048 on a tile clears every cell of its kind, e.g. kind 3 at (1,1)
                    // removes all six 3s. busy is set and cleared within this call; on an empty
                    // cell nothing happens.
                    if (this.board[cursor[0]][cursor[1]] > 0) {
                        busy = true;
                        byte kind = this.board[cursor[0]][cursor[1]];
                        for (int i = 0; i < this.board.length; i++) {
                            for (int j = 0; j < this.board[0].length; j++) {
                                if (this.board[i][j] == kind) {
                                    this.board[i][j] = 0;
                                }
                            }
                        }
                        
                        messageIndex = messages.length - 1;
                        busy = false;
                        effectActive = false;
                        return;
                    }
                    
                }
                break;                
            case 5:
                // Key 512 ends the night effect and shows the second-to-last message.
                if ( Screen.canvas.isKeyDown( 512 ) )
                {
                    flashing = false;
                    messageIndex = messages.length - 2;
                }
                break;
                
            default:	    
	
	    }	
	}

	/** 描绘 */
	public final void render(Graphics graphics) {
		// The background is drawn centered on the screen each frame.
		graphics.drawImage( background, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1,
			Graphics.HCENTER | Graphics.VCENTER );		
        graphics.setColor(0xffffff);
        // White area behind the board, 5*26 by 4*26 = 130 by 104 pixels.
        graphics.fillRect(this.boardX,this.boardY, this.cellSize * this.board[0].length, this.cellSize * this.board.length);
        
        // 画底纹
        for (int i = 0; i < this.board.length; i++) {
            // The 30-pixel back frame is drawn 2 pixels up and left so it centers on the 26-pixel
            // cell; anchor 20 is Graphics.TOP | Graphics.LEFT.
            for (int j = 0; j < this.board[i].length; j++) {
                if ((this.cursor[0] == i && this.cursor[1] == j) ||
                        (this.selection[0] == i && this.selection[1] == j && this.selecting)) {
                    SpriteDrawer.drawRegion(graphics, this.selectImage, 60, 0, 30, 30, 0, 
                            this.boardX - 2 + this.cellSize * j, this.boardY - 2 + this.cellSize * i, 20);
                } else {
                    SpriteDrawer.drawRegion(graphics, this.selectImage, 90, 0, 30, 30, 0, 
                            this.boardX - 2 + this.cellSize * j, this.boardY - 2 + this.cellSize * i, 20);
                }
                if (this.board[i][j] > 0) {
                    // Source y is cellSize * kind, so kind 2 reads rows 52 to 77 of tile.png.
                    SpriteDrawer.drawRegion(graphics, this.tileImage, 0, this.cellSize * this.board[i][j], 
                            this.cellSize, this.cellSize, 0, this.boardX + this.cellSize * j + (this.cellSize >> 1), 
                            this.boardY + this.cellSize * i + (this.cellSize >> 1), Graphics.VCENTER | Graphics.HCENTER);
                }                
            }
        }
        
        // 画光标
        frame++;
	    // frame parity switches between the frames at x 0 and x 30, so the cursor blinks each
	    // call.
	    SpriteDrawer.drawRegion(graphics, this.selectImage, 30 * (frame % 2), 0, 30, 30, 0, 
                this.boardX + this.cellSize * this.cursor[1] + (this.cellSize >> 1),
                this.boardY + this.cellSize * this.cursor[0] + (this.cellSize >> 1), Graphics.VCENTER | Graphics.HCENTER);
	    
	    // 画选择光标
	    if (this.selecting) {
	        // The moving selection gets the same blinking frame as the locked cell.
	        SpriteDrawer.drawRegion(graphics, this.selectImage, 30 * (frame % 2), 0, 30, 30, 0, 
	                this.boardX + this.cellSize * this.selection[1] + (this.cellSize >> 1),
                    this.boardY + this.cellSize * this.selection[0] + (this.cellSize >> 1), Graphics.VCENTER | Graphics.HCENTER);
	        
	    }
	    
	    switch ( stage
			)
		{
			case 0:
			    // Paths are hard-coded for the stage 0 board. A cursor in row 0 or 3 means the
			    // kind-1 pair: while (2,2) still holds a tile the line detours through column 3,
			    // else it runs straight down column 2. Otherwise the kind-2 path (2,2), (2,4),
			    // (1,4) is drawn. update clears the cells once animFrames is negative.
			    if ( pendingMove != null && animFrames >= 0 ) {
			        drawPest(graphics, pendingMove[0], pendingMove[1]);
			        drawPest(graphics, pendingMove[2], pendingMove[3]);			        
			        graphics.setColor(0xff);
			        if (cursor[0] == 0 || cursor[0] == 3) {
			            if (board[2][2] > 0) {
			                drawSolutionLine(graphics, 0, 2, 0, 3);
			                drawSolutionLine(graphics, 0, 3, 3, 3);
			                drawSolutionLine(graphics, 3, 3, 3, 2);
			            } else  {
			                drawSolutionLine(graphics, 0, 2, 3, 2);
			            }
			                        
			        } else {			            
		                drawSolutionLine(graphics, 2, 2, 2, 4);
		                drawSolutionLine(graphics, 2, 4, 1, 4);
			        }
			        
			        animFrames--;
			    }			    
			    break;
			case 1:
			    if (effectActive) {
			        // (timer % 8) >> 1 maps timer 0 to 7 onto 0, 0, 1, 1, 2, 2, 3, 3, so each
			        // image stays two frames.
			        int index = timer % (pestImages.length << 1);
			        index >>= 1;			       
			        graphics.drawImage(pestImages[0], Screen.canvas.getWidth2(),  5, Graphics.RIGHT | Graphics.TOP);
			        switch (index) {
			            case 1:
			                graphics.drawImage(pestImages[index], Screen.canvas.getWidth2() - 20,  5, Graphics.RIGHT | Graphics.TOP);
			                break;
			            case 2:
			                graphics.drawImage(pestImages[index], (Screen.canvas.getWidth2() >> 1) + 40,  (Screen.canvas.getHeight2()>> 1) - 40, Graphics.VCENTER | Graphics.HCENTER);
			                break;
			            case 3: 
			                graphics.drawImage(pestImages[index], Screen.canvas.getWidth2() >> 1,  (Screen.canvas.getHeight2() >> 1), Graphics.VCENTER | Graphics.HCENTER);
			                break;
			        }
			        timer++;
			        // After 16 frames the effect ends and update starts queuing the scripted
			        // pairs.
			        if ( timer > 15) {
			            effectActive = false;
			        }
			    } else if (animFrames >= 0) {
			        // Each case draws the path of the pair just queued; in this stage render, not
			        // update, clears the two cells when the count drops below 0.
			        switch (solutionStep) {
			            case 1:
			                drawPest(graphics, pendingMove[0], pendingMove[1]);
                            drawPest(graphics, pendingMove[2], pendingMove[3]);                             
                            drawSolutionLine(graphics, 1, 0, 1, 1);
                            drawSolutionLine(graphics, 1, 1, 0, 1);
			                break;
			            case 2:
                            drawPest(graphics, pendingMove[0], pendingMove[1]);
                            drawPest(graphics, pendingMove[2], pendingMove[3]);                             
                            drawSolutionLine(graphics, 1, 2, 1, 4);
                            drawSolutionLine(graphics, 1, 4, 2, 4);
                            break;    
			            case 3:
			                drawPest(graphics, pendingMove[0], pendingMove[1]);
                            drawPest(graphics, pendingMove[2], pendingMove[3]);                             
                            drawSolutionLine(graphics, 2, 1, 3, 1);
                            drawSolutionLine(graphics, 3, 1, 3, 4);
                            drawSolutionLine(graphics, 3, 4, 0, 4);                    
                            break;      
			        }
			        animFrames--;
			        if (animFrames < 0) {
		                board[pendingMove[2]][pendingMove[3]] = 0;
		                board[pendingMove[0]][pendingMove[1]] = 0;
			        }
			    }
			    break;			 
			case 2:			    
			    if ( effectActive ) {			        
			        // The recycle image is drawn centered and turned by recycleFrames[timer % 4]
			        // as timer counts down.
			        SpriteDrawer.drawRegion(graphics, recycleImage, 0, 0, recycleImage.getWidth(), recycleImage.getHeight(),
			                recycleFrames[timer % 4],
			                Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, Graphics.VCENTER | Graphics.HCENTER);
			        
			        timer--;
			        if (timer < 0) {
			            effectActive = false;
			            // Swaps in a fixed rearranged layout with the same kind counts as the
			            // stage 2 board.
			            this.board = null;
		                byte[][] tmpboard = new byte[4][];
		                byte[] fk0 = new byte[5];
		                fk0[1] = 1;
		                fk0[2] = 1;
		                fk0[3] = 1;
		                tmpboard[0] = fk0;
		                byte[] fk1 = new byte[5];
		                fk1[1] = 3;
		                fk1[2] = 1;
		                fk1[3] = 2;
		                tmpboard[1] = fk1;
		                byte[] fk2 = new byte[5];
		                fk2[1] = 3;
		                fk2[4] = 2;
		                tmpboard[2] = fk2;
		                byte[] fk3 = new byte[5];
		                tmpboard[3] = fk3;
		                
		                this.board = tmpboard;
			        }
			    }
			    break;
			case 3:
			    if ( effectActive ) {			        
                    // Over ten frames the tip image visits the five spots twice.
                    graphics.drawImage(tipImage, tipPositions[0][timer % 5], tipPositions[1][timer % 5], Graphics.VCENTER | Graphics.HCENTER);
                   
                    timer++;
                    if (timer >= 10) {                                           
                        effectActive = false;
                    }
                    
                } else if (timer >= 10){
                    // Path for the kind-1 pair (3,2) and (0,1); column 5 lies just right of the
                    // last column, index 4, so the line runs outside the board.
                    drawSolutionLine(graphics, 3, 2, 3, 5);
                    drawSolutionLine(graphics, 3, 5, 0, 5);
                    drawSolutionLine(graphics, 0, 5, 0, 1);                    
                }
			    break;
			case 5:
			    if ( flashing )
                {
			        // Black fill over the whole screen hides the board while the night effect is
			        // on.
			        graphics.setColor(0);
                    graphics.fillRect( 0, 0, Screen.canvas.getWidth2(), Screen.canvas.getHeight2() );
                }
			    // 黑夜中提示图闪烁显示
			    if ( flashing && timer++ % 4 >= 2 )
			    {
			        break;
			    }
			    // Help image anchored by its bottom-right corner 20 pixels right of the board and
			    // 5 pixels below it.
			    graphics.drawImage( helpImage, boardX + (board[0].length * cellSize) 
			            + 20, boardY + (board.length * cellSize) + 5, Graphics.RIGHT|Graphics.BOTTOM );
			    break;
            default:
		}
		
		// Shown only when FarmGame.dialogState is negative and no effect hides it; the y passed is
		// boardY + 4 rows + 10, i.e. 119 with the defaults, just below the board.
		if ( FarmGame.dialogState < 0 && !messageHidden)
		{
			host.drawDialog( graphics, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2(),
					boardY + (cellSize << 2) + 10, Screen.canvas.getWidth2(),
					messages[ messageIndex ],
					messageIndex == messages.length - 1 ? "继续学习" : null, "退出学堂", -1 );
		}		
	}
	
	/**
	 * Draws the current clear frame over a cell and raises it 10 pixels per step: animFrames 4
	 * lifts it 10, animFrames 0 lifts it 50. Needs animFrames between 0 and 4.
	 */
	private void drawPest(Graphics g, int row, int col) {
	    g.drawImage(bombImages[animFrames], boardX + cellSize * col + (cellSize >> 1),
                boardY + cellSize * row + (cellSize >> 1) - ((5 - animFrames)*10) , Graphics.VCENTER | Graphics.HCENTER);
	    
	}
	
	/**
	 * Joins two cell centers in color 0xff; columns outside the board are allowed, as stage 3
	 * uses.
	 */
	private void drawSolutionLine(Graphics g, int row1, int col1, int row2, int col2) {
	    g.setColor(0xff);
	    g.drawLine(boardX + cellSize * col1 + (cellSize >> 1),
	            boardY + cellSize * row1 + (cellSize >> 1),
	            boardX + cellSize * col2 + (cellSize >> 1),
	            boardY + cellSize * row2 + (cellSize >> 1));
	}
	
	/**
	 * Starts the countdown at 4, giving five frames of animation; render decrements it and the
	 * cells are cleared once it falls below 0.
	 */
	private void queueMove(int i1, int j1, int i2, int j2) {
        pendingMove = new int[]{i1, j1, i2, j2};
	    animFrames = bombImages.length - 1;
	}
	
	/** 棋盘上是否已无蔬菜 */
	private boolean isBoardEmpty() {
        // Every row has the same length, so board[0].length bounds each row.
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[0].length; j++) {
                if (board[i][j] > 0) {
                    return false;
                }
            }
        }
        return true;
    }
	
	/** 擦除游戏地图资源 */
	public final void release() {
		/** 原有的资源擦除 */
	    background = null;
	    // Only the shared images, board and texts are dropped; update calls this just before
	    // handing control back to the host.
	    tileImage = null;
	    selectImage = null;
	    for(int i = 0; i < bombImages.length; i++) {
	        bombImages[i] = null;
	    }
	    bombImages = null;
	    
	    board = null;
	    
	    messages = null;
	    extra = null;
	}

}
