/*
 * Runs the title screen and front-end menus as a small state machine driven by the owning
 * FarmGame. update reads the keys for the current state and then changes state, scrolls a text
 * panel, or hands control back to the owner. render draws the same state and also moves its
 * per-frame animations forward: the intro slide-in, the sliding menu bar and board, the bar that
 * rises on sub-screens, and the ranking reveal. setState is the only place that switches state: it
 * drops every image held so far and loads the set the new state needs, so what each images slot
 * holds depends on the current state. init must run before the first render, because images stays
 * null until setState fills it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Cover implements Screen {
	
	// more game button
	private boolean moreRequested = false;
	
	// whether the game channel entry can be selected
	private boolean channelEnabled = true;
	/**
	 * Shown in the HELP text panel when the chooser cursor is 1.
	 */
	static String helpText = "\u4e0a\u4e0b\u5de6\u53f3\u6216\u6570\u5b572\u30018\u30014\u30016\u952e\u63a7\u5236\u5149\u6807,\u9009\u62e9\u53f3\u8f6f\u952e\u8fd4\u56de,\u9009\u62e9\u5de6\u8f6f\u952e\u3001\u786e\u5b9a\u952e\u3001\u6570\u5b575\u952e\u786e\u5b9a\u3002\n\u6309\u4e0b\u6570\u5b571\u4f7f\u7528\u6740\u866b\u5242\u53ef\u8fde\u7eed\u6740\u706d\u4e09\u5757\u5730\u533a\u7684\u5bb3\u866b;\u6309\u4e0b\u6570\u5b573\u4f7f\u7528\u6655\u866b\u5242\u53ef\u6363\u4e71\u6240\u6709\u5bb3\u866b\u7684\u4f4d\u7f6e;\u6309\u4e0b*\u952e\u4f7f\u7528\u653e\u5927\u955c\u53ef\u627e\u51fa\u9690\u533f\u7684\u5bb3\u866b;\u6309\u4e0b#\u952e\u4f7f\u7528\u8fde\u73af\u6740\u53ef\u5b8c\u5168\u6d88\u706d\u4e00\u79cd\u5bb3\u866b;\u9ed1\u591c\u6a21\u5f0f\u65f6\u6309\u4e0b\u6570\u5b579\u952e\u4f7f\u7528\u624b\u7535\u7b52\u53ef\u6d88\u9664\u9ed1\u6697\u7684\u7b3c\u7f69\u3002";
	
	// url download options
	private String[] downloadUrls = {
		"http://games.example/gamecms/go/jpgd",
		"http://games.example/gamecms/go/jpgd",
	};
	
	/**
	 * Holds the images loaded by setState for the current state; the slot order is different for
	 * each state, so an index means nothing outside its state.
	 */
	private Image[] images;
	private static final byte INTRO = -1;
	private static final byte MENU = 0;
	private static final byte HELP = 2;
	private static final byte MUSIC = 3;
	private static final byte START_CONFIRM = 5;
	private static final byte RANKING = 6;
	private static final byte QUIT_CONFIRM = 7;
	private static final byte CHANNEL_CONFIRM = 8;
	private static final byte ABOUT = 9;
	
	private byte state = MENU;
	
	/**
	 * Y positions of the title image during the intro, read one per frame, so the title drops and
	 * rises once and then rests on the last value.
	 */
	private byte[] bounceOffsets = {0, 5, 10, 15, 20, 25, 20, 15, 10, 5};
	
	private int bounceIndex;
	private boolean personVisible;
	private boolean chickenVisible;
	private boolean anyKeyVisible;
	private int personX;
	private int personTargetX;
	private int personY;
	private int chickenX;
	private int chickenTargetX;
	private int chickenY;
	
	/**
	 * Selected menu entry, from 0 to 6, with wrap-around in both directions: 0 start, 1 ranking, 2
	 * help, 3 channel, 4 music, 5 about, 6 quit.
	 */
	private byte menuIndex = 0;
	private byte savedFlag = 0;
	/**
	 * Row of the menu strip that is drawn; it copies menuIndex only when the bar reaches its
	 * target, so the label changes partway through the slide.
	 */
	private byte menuFrame = 0;
	
	/**
	 * Y at which the bar settles on the HELP, ABOUT and MUSIC screens; the text panel starts 20
	 * pixels below it.
	 */
	private int menuTop = 66;
	/**
	 * Starts at the canvas height so the first menu bar slides up from the bottom edge.
	 */
	private int barY = Screen.canvas.getHeight2();
	private int barTargetY;
	private int menuTargetY;
	private int menuY;
	private int nameY;
	
	private boolean nameVisible;
	private boolean menuShown;
	private boolean menuBarShown;
	private boolean barArrived;
	
	private Image coverImage;
	private FarmGame owner;
	/**
	 * Static, so it survives new Cover instances: once the intro sprites have left the menu, later
	 * MENU entries load only the three core images.
	 */
	private static boolean assetsFreed = false;
	
	// ===== config menu =====
	private String soundMenuLabel = "[\u97f3\u4e50\u8bbe\u7f6e]"; // [音乐设置]
	private String rulesLabel = "\u6e38\u620f\u89c4\u5219"; // 游戏规则
	private String helpLabel = "\u64cd\u4f5c\u8bf4\u660e"; // 操作说明
	
	/**
	 * Shown in the HELP text panel when the chooser cursor is 0.
	 */
	private String rulesText = "\u6e38\u620f\u89c4\u5219:\u5c06\u6e38\u620f\u753b\u9762\u4e2d\u76842\u4e2a\u76f8\u540c\u56fe\u6848\u8fde\u63a5\u8d77\u6765,\u8fde\u63a5\u7ebf\u4e0d\u591a\u4e8e3\u6761\u76f4\u7ebf,\u5373\u53ef\u5c06\u5bf9\u5b50\u6210\u529f\u6d88\u9664.\n\u80dc\u5229\u6761\u4ef6:\u5c06\u68cb\u76d8\u4e0a\u7684\u5bf9\u5b50\u5168\u90e8\u6d88\u9664\u6389,\u5224\u5b9a\u4e3a\u5f53\u524d\u5173\u80dc\u5229.";
	
	/**
	 * Loaded into the text panel when the ABOUT entry is confirmed.
	 */
	private String aboutText = "\u6e38\u620f\u540d\u79f0:\u5f00\u5fc3\u7530\u56ed\u5bf9\u5bf9\u78b0\n\u53d1\u884c\u5546:\u793a\u4f8b\u53d1\u884c\u516c\u53f8\n\u63d0\u4f9b\u5546:\u793a\u4f8b\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd:000 - 00000000\n\u5ba2\u670d\u4fe1\u7bb1:service@company.example\n\u516c\u53f8\u7f51\u7ad9:www.company.example";
	
	/**
	 * In HELP, 2 means the two-line chooser and 0 or 1 means the matching text is being shown in
	 * the panel.
	 */
	private byte subState;
	private int cursor;
	
	private PagedText textPanel;
	
	/**
	 * Sizes the panel to fill the space between 20 pixels below menuTop and 30 pixels above the
	 * bottom; with menuTop 66 and a 208-pixel-high canvas that gives y 86 and height 92.
	 * coverImage is shared with the owner and drawn behind most states.
	 */
	public Cover(FarmGame owner) {
		textPanel = new PagedText(5, menuTop + 20, Screen.canvas.getWidth2() - 10, Screen.canvas.getHeight2() - (menuTop + 20) - 30);			
		
		loadProgress = 0;
		
		coverImage = owner.backgroundImage;
		this.owner = owner;
	}		
		
	/**
	 * Plays the intro only for the owner's first frame and clears that flag, so any later return
	 * to this screen goes straight to the menu.
	 */
	public final void init() {
		if(owner.firstFrame) {
			setState(INTRO);
			owner.firstFrame = false;
		} else {
			setState(MENU);
		}
	}

	private boolean showCredits;
	// key masks: 4096/16384 move up, 8192/32768 move down, 65536/131072 confirm, 262144 back
	public final void update() {
		switch (state) {						
			case INTRO: {
				// render clamps personX to its target only once the slide has finished, so this
				// test means the intro animation is over and a key press moves on to the menu.
				if(personX <= personTargetX) {
					if (Screen.canvas.hasKeysPressed()) {
						nameVisible = true;
						setState(MENU);
					}
					return;
				}
				// skip the intro animation
				if (Screen.canvas.hasKeysPressed()) {
					// Snapping both positions to their targets makes the clamps in render finish
					// the slide at once, and the next press goes to the menu. nameVisible stays
					// true into MENU, where the title then slides off the top.
					personX = personTargetX;
					chickenX = chickenTargetX;
					nameVisible = true;
				}
				return;
			}
			
			case MENU: {
				// The first key press during the menu slide-in only finishes the animation: bar
				// and board jump to their targets and the intro sprites are hidden, so render
				// frees them on the same frame.
				if((!menuShown || !menuBarShown) && Screen.canvas.hasKeysPressed()) {
					barY = barTargetY;
					menuY = menuTargetY;
					personVisible = false;
					chickenVisible = false;
					menuShown = true;
					menuBarShown = true;
					nameVisible = false;	
					return;
				}
				
				if(Screen.canvas.isKeyDown(16384)
					|| Screen.canvas.isKeyDown(4096)) {		
					  		
					// Wraps from 0 to 6; for example, pressing up on entry 0 selects the quit
					// entry.
					if(--menuIndex < 0) {
						menuIndex = 6;
					}
					
					// skip the disabled channel entry
					if(menuIndex == 3 && !channelEnabled) {
						menuIndex = 2;
					}
					
					// New targets restart the slide in render: the bar rises to height - 70,
					// menuFrame changes there, and the bar then drops back to height - 35.
					barTargetY = Screen.canvas.getHeight2() - 70;
					menuTargetY = Screen.canvas.getHeight2() - 60;
	
					return;
				}
				
				if(Screen.canvas.isKeyDown(32768)
					|| Screen.canvas.isKeyDown(8192)) {
					// Wraps from 6 back to 0. With the channel entry disabled, going down from 2
					// lands on 4.
					if(++menuIndex > 6) {
						menuIndex = 0;
					}
	
					// skip the disabled channel entry
					if(menuIndex == 3 && !channelEnabled) {
						menuIndex =  4;
					}
					
					barTargetY = Screen.canvas.getHeight2() - 70;
					menuTargetY = Screen.canvas.getHeight2() - 60;
	
					return;
				}
				
				if(Screen.canvas.isKeyDown(65536)
					|| Screen.canvas.isKeyDown(131072)) {
									
					if(menuIndex == 0) {
						
						// Passes 1000 minus the current amount; for example, 350 held gives a call
						// with 650, which reaches 1000 if the call adds its argument. Stocks and
						// rank are reset before the start dialog opens.
						FarmGame.addFertilizer(-FarmGame.getFertilizer() + 1000);
						FarmGame.stockA = 5;
						FarmGame.stockB = 5;
						FarmGame.stockC = 5;
						FarmGame.stockD = 2;
						FarmGame.stockE = 5;
						FarmGame.rank = 0;
						setState(START_CONFIRM);
						return;
					} else if(menuIndex == 1) {
						setState(RANKING);
						return;
					
					} else if(menuIndex == 2){
						
						setState(HELP);
						return;
					
					} else if (menuIndex == 3){
						setState(CHANNEL_CONFIRM);
						return;
					
					} else if (menuIndex == 4){
		
						setState(MUSIC);
						return;
					} else if (menuIndex == 5){
		
						setState(ABOUT);
						// The text panel gets the about text before render draws ABOUT for the
						// first time.
						showCredits = true;
						if (showCredits)
							textPanel.setText(aboutText);
						return;
					
					} else if (menuIndex == 6){
		
						setState(QUIT_CONFIRM);
						return;
					}
				}
				return;
			}
			
			
			case HELP: {
				if (Screen.canvas.isKeyDown(262144)) {
					// Back steps out one level: from a text view to the chooser, and from the
					// chooser to the menu.
					if (subState == 2)
						setState(MENU);
					else 
						subState = 2;
					return;
				}
				
				if (Screen.canvas.isKeyDown(4096)) {
					// In the chooser the cursor wraps between its two lines; in a text view the
					// same key scrolls the panel instead.
					if(subState == 2) {
						if(--cursor < 0)
							cursor = 1;		
					} else
						textPanel.handleKey(4096);
				
					return;
				}
				if (Screen.canvas.isKeyDown(8192)) {
					if(subState == 2) {
						if(++cursor > 1)
							cursor = 0;	
					} else
						textPanel.handleKey(8192);
					return;
				}
				if (Screen.canvas.isKeyDown(65536)) {
					// Confirm uses the cursor even while a text is open, so pressing it there
					// reloads the same text.
					if(cursor == 0) {
						subState = 0;
						textPanel.setText(rulesText);						
						return;
					} else if(cursor == 1) {
						subState = 1;
						textPanel.setText(helpText);
						return;
					}
				}
				
				return;
			}	
			

			case ABOUT: {
				if (Screen.canvas.isKeyDown(262144)) {
					setState(MENU);
					return;
				}
				
				if (Screen.canvas.isKeyDown(8192)) {
 
					textPanel.handleKey(8192);
					return;
				}
				if (Screen.canvas.isKeyDown(4096)) {
					textPanel.handleKey(4096);
					return;
				}
				
				return;
			}

			case QUIT_CONFIRM: {
				if (Screen.canvas.isKeyDown(262144)) {
					// The first back press only re-enters this state, which reloads the button
					// images, so render now also draws the more-games button.
					if (!moreRequested) {
						moreRequested = true;
						setState(QUIT_CONFIRM); // show the more-games option
						return;
					}
					Screen.canvas.stop();
					return;
				}
				if (Screen.canvas.isKeyDown(65536) 
					|| Screen.canvas.isKeyDown(131072)) {
					if (moreRequested) {
						// Any exception from the platform request is ignored, and the finally
						// block stops the canvas whether or not the request succeeds.
						String url= downloadUrls[ImageLoader.nextInt(0, 2)];
						try {
							Screen.canvas.setMusicEnabled(true);
							Screen.canvas.getMain().platformRequest(url);
						} catch (Exception e) {
						} finally {
							Screen.canvas.stop();
						}
						return;
					}
					// Confirming before the more-games option appears returns to the menu and
					// resets the two-step dialog.
					setState(MENU);
					moreRequested = false;
				}
				return;
			}
			
			case START_CONFIRM: {
				if (Screen.canvas.isKeyDown(65536)
						|| Screen.canvas.isKeyDown(131072)) {
						// Confirm hands control to owner state 4. Back with less than 200
						// fertilizer starts purchase 6 instead of going to owner state 1.
						owner.setState((byte) 4);		
					return;
				}
				if (Screen.canvas.isKeyDown(262144)) {
					
					if (FarmGame.getFertilizer() < 200){
						owner.startPurchase(6, 1);				
						return;
					}
					owner.setState((byte) 1);
					return;
				}
	
				return;
			}
			
			case RANKING: {
				if (Screen.canvas.isKeyDown(262144)) {
					setState(MENU);
					return;
				}
				return;
			}
			
			case MUSIC: {
				
				if(Screen.canvas.isKeyDown(65536) || Screen.canvas.isKeyDown(131072)) {
					// toggle music on/off
					Screen.canvas.setMusicEnabled(!Screen.canvas.isMusicEnabled());					
					if (Screen.canvas.isMusicEnabled()) {
						Screen.canvas.stopMusic();  // stop
					} else {
						Screen.canvas.playMusic(FarmGameScreen.currentMusic, true);
					}
					return;
				}
				
				if (Screen.canvas.isKeyDown(262144)) {
					setState(MENU);
					return;
				}
	
				return;
			}
			
			case CHANNEL_CONFIRM: {
				if (Screen.canvas.isKeyDown(262144)) {		
					setState(MENU);				
					return;
				}				
				if (Screen.canvas.isKeyDown(65536)
					|| Screen.canvas.isKeyDown(131072)) {
					// Same request path as the quit dialog: errors are ignored, and the canvas is
					// stopped in every case.
					String url= downloadUrls[ImageLoader.nextInt(0, 2)];
					try {
						Screen.canvas.setMusicEnabled(true);
						Screen.canvas.getMain().platformRequest(url);
					} catch (Exception e) {
					} finally {
						Screen.canvas.stop();
					}
					return;
				}
				return;
			}
			
			default:
				break;
		}
	}

	/**
	 * Draws the current state and moves its animations forward by one frame. Only QUIT_CONFIRM and
	 * CHANNEL_CONFIRM break out to the repaint at the end; every other state returns before it.
	 */
	public final void render(Graphics g) {
		switch (state) {			 
			case INTRO: {
				g.drawImage(coverImage, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(images[0], Screen.canvas.getWidth2() >> 1, bounceOffsets[bounceIndex], Graphics.TOP | Graphics.HCENTER);
	
				// still appearing
				if (personVisible) {
					g.drawImage(images[1], personX, personY, 0);
				}
	
				if (chickenVisible) {
					g.drawImage(images[2], chickenX, chickenY, 0);
				}
	
				if (anyKeyVisible) {
					g.drawImage(images[3], Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() - 4, Graphics.BOTTOM | Graphics.HCENTER);
				}
				
				// The index stops at the last offset, so from the tenth frame on the title rests
				// at y 5.
				if (++bounceIndex == this.bounceOffsets.length) {
	
					bounceIndex = bounceOffsets.length - 1;
				}
	
				// Staged entry: the chicken slides in 5 pixels per frame, then the person, then
				// the prompt appears. On a 176-pixel canvas the chicken starts at x 176, and its
				// target is 108, so it takes 14 frames with the clamp.
				if (bounceIndex == bounceOffsets.length - 1) {
					chickenVisible = true;
	
					if ((chickenX -= 5) < chickenTargetX) {
						chickenX = chickenTargetX;
					}
	
					if (chickenX == chickenTargetX) {
						personVisible = true;
	
						if ((personX -= 5) < personTargetX) {
							personX = personTargetX;
						}
	
						if (personX == personTargetX) {
							anyKeyVisible = true;
						}
					}				
				}
				return;
			}
			
			case MENU: {
				try {
					g.drawImage(coverImage, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, Graphics.HCENTER | Graphics.VCENTER);			
					
					// In MENU the slots are 0 board, 1 bar, 2 menu strip, and 3 to 5 person,
					// chicken and title. Slots 3 to 5 are used only until assetsFreed is set.
					if (!assetsFreed &&nameVisible) {
						g.drawImage(images[5], Screen.canvas.getWidth2() >> 1, nameY, Graphics.HCENTER | Graphics.TOP);
					}
					
					if (!assetsFreed && personVisible) {
						g.drawImage(images[3], personX, personY, 0);
					}
					
					if (!assetsFreed && chickenVisible) {
						// The chicken is mirrored here so it faces right while it leaves toward
						// the right edge.
						SpriteDrawer.drawRegion(g, images[4], 0, 0, images[4].getWidth(), images[4].getHeight(), Sprite.TRANS_MIRROR, chickenX, chickenY, 0);
					}
		
					if (menuShown) {
						g.drawImage(images[0], Screen.canvas.getWidth2() >> 1, menuY, Graphics.HCENTER | Graphics.TOP);
					}
		
					if (menuBarShown) {
						// The menu strip holds 76x22 labels stacked vertically; for example,
						// menuFrame 4 copies the rows starting at y 88.
						SpriteDrawer.drawRegion(g, images[2], 0,
								menuFrame * 22, 76, 22, 0, Screen.canvas.getWidth2() >> 1, menuY + 25, Graphics.HCENTER | Graphics.TOP);
					}
					
					// The bar is tiled only after the person and chicken are gone, and it also
					// only slides in that case.
					if (!(personVisible || chickenVisible)) {
						tileHorizontally(g, images[1], barY);
					}
					
					if (!assetsFreed) {
						// Each sprite leaves its own way: the title moves up until its bottom
						// passes y 0, the person moves left until fully off screen, and the
						// chicken moves right until x reaches the width.
						if (nameY + images[5].getHeight() > 0) {
							nameY -= 5;
						} else {
							nameVisible = false;
						}
						
						if (personX + images[3].getWidth() > 0) {
							personX -= 5;
						} else {
							personVisible = false;
						}
						
						if (chickenX < Screen.canvas.getWidth2()) {
							chickenX += 5;
						} else {
							chickenVisible = false;
						}
						
						// Once all three intro sprites are hidden their slots are cleared and the
						// static flag is set, so they are never drawn or loaded again.
						if (!nameVisible && !personVisible && !chickenVisible) {
							assetsFreed = true;
							images[3] = null;
							images[4] = null;
							images[5] = null;
						}
					}
		
					// slide the bar towards its target
					if (!(personVisible || chickenVisible)) {
						// The bar rises 10 pixels per frame and falls 15. On arrival it shows the
						// board, copies the selected entry into menuFrame, and retargets to height
						// - 35, so each selection change makes the bar bounce.
						if (barY > barTargetY) {
							if (barY - 10 > barTargetY) {
								barY -= 10;
							} else {
								barY = barTargetY;
								
								menuShown = true;
								menuFrame = menuIndex;
									
								barTargetY = Screen.canvas.getHeight2() - 35;
							}
						} else if (barY + 15 < barTargetY) {
							barY += 15;
						} else {
							barY = barTargetY;
							
							menuShown = true;
							menuFrame = menuIndex;
							
							barTargetY = Screen.canvas.getHeight2() - 35;							
						}
					}
		
					if (menuShown) {
						menuBarShown = true;
		
						// The board rises 5 pixels per frame and falls 10. Arriving from below or
						// at its target moves the target to height - 100.
						if (menuY > menuTargetY) {
							if (menuY - 5 > menuTargetY) {
								menuY -= 5;
							} else {
								menuY = menuTargetY;
							}
							
		
						} else if (menuY + 10 < menuTargetY) {
							menuY += 10;
						} else {
							menuY = menuTargetY;
							
							
							menuTargetY = Screen.canvas.getHeight2() - 100;
						}
					}
				} catch (Exception e) {
					// On any drawing error the person is snapped to its target and the error is
					// logged; the rest of this frame's animation steps are skipped.
					personX = personTargetX;
					System.out.println("Cover.drawMenu err: " + e.toString());
				}
				return;
			}
			
			
			case HELP: {
				g.drawImage(coverImage, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, Graphics.HCENTER | Graphics.VCENTER);
				tileHorizontally(g, images[2], this.barY);
				// The bar rises 15 pixels per frame to menuTop, and nothing else is drawn until it
				// arrives. For example, from y 173 it reaches 68 after seven frames and is clamped
				// to 66 on the eighth.
				if (barY - 15 > menuTop)
					barY -= 15;
				else {
					barY = menuTop;
					barArrived = true;
				}
				
				if (!barArrived)
					return;
				
				g.drawImage(images[0], Screen.canvas.getWidth2(), Screen.canvas.getHeight2(), Graphics.BOTTOM | Graphics.RIGHT);
				g.setColor(0);				
				textPanel.resetColor(0);	
				
				int panelY = menuTop + 20;
				if (subState == 2) {
					// Both chooser lines share the x that centers rulesLabel; the hand is drawn 5
					// pixels left of the selected line, and the second line sits one font height
					// plus 10 below the first.
					int x = (Screen.canvas.getWidth2() - g.getFont().stringWidth(rulesLabel)) >> 1;
					int y = panelY;
					g.drawString(rulesLabel, x, y, 0);
					if (cursor == 0)
						g.drawImage(images[1], x - images[1].getWidth() - 5, y, 0);
					y += g.getFont().getHeight() + 10;
					
					g.drawString(helpLabel, x, y, 0);
					if (cursor == 1)
						g.drawImage(images[1], x - images[1].getWidth() - 5, y, 0);
					return;
				} else if (subState == 1) {
					textPanel.paint(g);
					return;
				} else if (subState == 0) {
					textPanel.paint(g);
					return;
				}
				return;
			}
			
			case ABOUT: {
				g.drawImage(coverImage, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, Graphics.HCENTER | Graphics.VCENTER);
				tileHorizontally(g, images[2], this.barY);
				if (barY - 15 > menuTop)
					barY -= 15;
				else {
					barY = menuTop;
					barArrived = true;
				}
				
				if (!barArrived)
					return;
				
				// Same rising-bar entry as HELP, after which the about text is drawn in the panel.
				g.drawImage(images[0], Screen.canvas.getWidth2() - 1, Screen.canvas.getHeight2() - 1, Graphics.BOTTOM | Graphics.RIGHT);
				g.setColor(0);
				textPanel.resetColor(0);
				
				if (barArrived)
					textPanel.paint(g);

				return;
			}
			
			case MUSIC: {				
				g.drawImage(coverImage, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, Graphics.HCENTER | Graphics.VCENTER);
				tileHorizontally(g, images[2], this.barY);
				if (barY - 15 > menuTop)
					barY -= 15;
				else {
					barY = menuTop;
					barArrived = true;
				}
				
				if (!barArrived)
						return;
				
				// draw bottom
				g.drawImage(images[1], Screen.canvas.getWidth2() - 2, Screen.canvas.getHeight2()- 2, Graphics.BOTTOM | Graphics.RIGHT);
				g.setColor(0);
				// The shift binds after the subtraction, so this is (width - glyph width) / 2,
				// which centers the one-character option.
				int x = Screen.canvas.getWidth2() - g.getFont().stringWidth("\u5f00") >> 1;
				int y = 75 + g.getFont().getHeight() + 10;
				
				// sound menu
				String t = soundMenuLabel;
				g.drawString(t, Screen.canvas.getWidth2() - g.getFont().stringWidth(t) >> 1, y, 0);
				
				// draw option
				y += (g.getFont().getHeight() + 20);
				// The option text is chosen by the music flag, and the hand is drawn 5 pixels to
				// its left as the only cursor.
				String s = Screen.canvas.isMusicEnabled() ? "\u5173" : "\u5f00";
				g.drawString(s, x, y, 0);
				
				// cursor
				g.drawImage(images[0], x - images[0].getWidth() - 5, y, 0);
				return;
			}
			
			case RANKING: {
				paintRanking(g);
				return;
			}
			
			case START_CONFIRM: {
				g.drawImage(coverImage, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, Graphics.HCENTER | Graphics.VCENTER);
				// The two-choice dialog is drawn only while FarmGame.dialogState is negative.
				if (FarmGame.dialogState < 0) {
					owner.drawDialog(g, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2(), 0, Screen.canvas.getWidth2(), 
							"\u662f\u5426\u8fdb\u5165\u65b0\u624b\u5b66\u5802\uff1f", //是否进入新手学堂？
							"\u662f", "\u5426", 0);
				}
				return;
			}
			
			case QUIT_CONFIRM: {
				// Centering on half the image's own size puts its top-left corner at the canvas
				// origin; the more-games image is placed the same way on top.
				g.drawImage(exitButton, exitButton.getWidth() / 2, exitButton.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				if (moreRequested) {
					g.drawImage(moreButton, moreButton.getWidth() / 2, moreButton.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				}
				break;
			}
			
			case CHANNEL_CONFIRM: {
				Screen.canvas.fillBackground(g, 0);
				
				g.setColor(0xffffff);
				g.drawImage(exitBackground, exitBackground.getWidth() / 2, exitBackground.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				// Three message lines are drawn 30 pixels apart around mid-height, with soft-key
				// labels in the bottom-left and bottom-right corners.
				g.drawString("\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee", Screen.canvas.getWidth2() / 2, Screen.canvas.getHeight2() / 2 - 30, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("\u6e38\u620f\u9891\u9053\u5e76\u9000", Screen.canvas.getWidth2() / 2, Screen.canvas.getHeight2() / 2, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("\u51fa\u6e38\u620f\u5417\uff1f", Screen.canvas.getWidth2() / 2, Screen.canvas.getHeight2() / 2 + 30, Graphics.BOTTOM | Graphics.HCENTER);
				
				g.drawString("\u786e\u5b9a", 1, Screen.canvas.getHeight2() - 1, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("\u8fd4\u56de", Screen.canvas.getWidth2() - 1, Screen.canvas.getHeight2() - 1, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			}
			
			default:
				return;
		}
		Screen.canvas.repaint();
	}
	
	/**
	 * Does nothing; images are dropped only when setState switches screens.
	 */
	public final void release() {
	}

	private Image exitButton;
	private Image moreButton;
	/**
	 * Switches state and reloads resources. Every image slot is cleared first, so render must not
	 * use images from the old state. Exceptions while loading are swallowed, which can leave
	 * images partly filled. START_CONFIRM loads nothing and leaves images null, and the two
	 * confirm dialogs use their own fields.
	 */
	public final void setState(byte s) {
		this.state = s;
		
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				images[i] = null;
			}
		}
		images = null;
		
		try {
			switch (state) {	
				case INTRO: {
					images = new Image[4];
					images[0] = ImageLoader.load("/name.png");
					images[1] = ImageLoader.load("/person.png");
					images[2] = ImageLoader.load("/chicken.png");
					images[3] = ImageLoader.load("/anykey.png");
					anyKeyVisible = false;
					chickenVisible = false;
					personVisible = false;
					// Person and chicken start at the right edge and stand 4 pixels above the
					// prompt image; the person's target centers it horizontally, and the chicken's
					// target is 20 pixels right of center.
					personX = Screen.canvas.getWidth2();		
					personTargetX = (Screen.canvas.getWidth2() - images[1].getWidth()) >> 1;
					personY = Screen.canvas.getHeight2() - images[3].getHeight() - images[1].getHeight() - 4;
					chickenX = Screen.canvas.getWidth2();
					chickenTargetX = (Screen.canvas.getWidth2() >> 1) + 20;
					chickenY = Screen.canvas.getHeight2() - images[3].getHeight() - images[2].getHeight() - 4;
	
					// Starts the title where the intro bounce ends, so in MENU it continues upward
					// from the same spot.
					nameY = bounceOffsets[bounceOffsets.length - 1];
					
					savedFlag = 0;
					return;
				}
				
				case START_CONFIRM: {
					return;
				}
				
				case RANKING: {
					images = new Image[5];
					images[0] = ImageLoader.load("/ad.png");
					images[1] = ImageLoader.load("/lvName.png");
					images[2] = ImageLoader.load("/nums.png");							
					images[3] = ImageLoader.load("/bar.png");
					images[4] = ImageLoader.load("/back.png");									
					
					// Restarts the ranking reveal from zero height each time the ranking screen
					// opens.
					loadProgress = 0;
					return;
				}
				
				case MENU: {
					// intro images are only loaded until they have slid away once
					images = new Image[assetsFreed ? 3 : 6];
					images[0] = ImageLoader.load("/board.png");
					images[1] = ImageLoader.load("/bar.png");
					images[2] = ImageLoader.load("/mainmenu.png");
					
					if (!assetsFreed) {
						images[3] = ImageLoader.load("/person.png");
						images[4] = ImageLoader.load("/chicken.png");
						images[5] = ImageLoader.load("/name.png");
					}
					
					barTargetY = Screen.canvas.getHeight2() - (images[1].getHeight() >> 2) + 10;
					menuTargetY = barTargetY - images[0].getHeight() + 10;
					// The board starts below its target and stays hidden until the bar arrives,
					// because both shown flags are cleared here.
					menuY = barTargetY + 10;
					menuBarShown = false;
					menuShown = false;
					
					return;
				}	
				
				case HELP: {
					subState = 2;
					cursor = 0;
					images = new Image[3];
					images[0] = ImageLoader.load("/back.png");
					images[1] = ImageLoader.load("/hand.png");
					images[2] = ImageLoader.load("/bar.png");
					
					barArrived = false;
					return;
				}
				
				case CHANNEL_CONFIRM: {
					exitBackground = ImageLoader.load("/11.png");
					barArrived = false;
					
					return;
				}
				
				case QUIT_CONFIRM: {
					exitButton = ImageLoader.load("/tuichu.png");
					moreButton = ImageLoader.load("/gengduo.png");
					
					// Re-entering this state reloads both buttons, which is how the second step of
					// the quit dialog is shown.
					barArrived = false;
					return;
				}
				
				case MUSIC: {
					images = new Image[3];
					images[0] = ImageLoader.load("/hand.png");
					images[1] = ImageLoader.load("/back.png");
					images[2] = ImageLoader.load("/bar.png");
					
					barArrived = false;
					return;
				}
				
				case ABOUT: {
					images = new Image[3];
					images[0] = ImageLoader.load("/back.png");
					images[1] = ImageLoader.load("/hand.png");
					images[2] = ImageLoader.load("/bar.png");
					
					barArrived = false;
					return;
				}
			}
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Height in rows of each revealed stripe on the ranking screen, from 0 to 10.
	 */
	private int loadProgress; // paint
	/**
	 * Repeats the image from x 0 in steps of its own width until the canvas width is covered; a
	 * null image draws nothing.
	 */
	private static void tileHorizontally(Graphics g, Image image, int y) {
		if (image == null) {
			return;
		}		
		for (int x = 0; x < Screen.canvas.getWidth2(); x += image.getWidth()) {
			g.drawImage(image, x, y, 0);
		}
	}
	
	 private void paintRanking(Graphics g) {
		// draw background
		g.drawImage(coverImage, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, Graphics.HCENTER | Graphics.VCENTER);
		// The banner is drawn in 10-pixel stripes that each show loadProgress rows. At 2 more per
		// frame the stripes fill after five frames, and rows below the last full stripe are not
		// drawn.
		for (int i = 0; i < (images[0].getHeight() / 10); i++) {
			SpriteDrawer.drawRegion(g, images[0], 0, i * 10, images[0].getWidth(), loadProgress, 
					Screen.canvas.getWidth2() >> 1, i * 10 + 2, 
					Graphics.HCENTER | Graphics.TOP);
		}
		loadProgress = Math.min(loadProgress + 2, 10);
		
		// Rank labels are 26x14 rows in one strip, picked by FarmGame.rank; for example, rank 2
		// copies from y 28.
		SpriteDrawer.drawRegion(g, images[1], 0, (FarmGame.rank * 14), 26, 14, 0, (Screen.canvas.getWidth2() >> 1) + 68, 38, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		g.setFont(FarmGameScreen.font);		
		
		// Names and scores appear only once the banner is fully revealed: three rows 25 pixels
		// apart, starting at y 102.
		if (loadProgress == 10) {
			for (int i = 0; i < 3; i++) {
				g.drawString(FarmGame.playerNames[i], 18, 102 + (i * 25), 0);
				drawNumber(g, images[2], "" + FarmGame.highCounts[i], 156, 102 + (FarmGameScreen.fontHeight >> 1) - 5 + (i * 25));
			}
		}
		
		g.setClip(0, Screen.canvas.getHeight2() - (barTargetY + 10), Screen.canvas.getWidth2(), barTargetY + 10);
		tileHorizontally(g, images[3], barTargetY + 5);
		g.drawImage(images[4], Screen.canvas.getWidth2(), Screen.canvas.getHeight2(), Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	/**
	 * Draws each character of s as a glyph from a strip of ten equal cells for 0 to 9. For
	 * example, "42" with a 100-pixel strip copies x 40 to position x and x 20 to x + 10. s must
	 * contain only digits, or parseInt throws.
	 */
	private static void drawNumber(Graphics g, Image numbers, String s, int x, int y) {
		for (int i = 0; i < s.length(); i++) {
			SpriteDrawer.drawRegion(g, numbers, Integer.parseInt(s.substring(i, i + 1)) * numbers.getWidth() / 10, 0, numbers.getWidth() / 10, numbers.getHeight(), 
					x + (numbers.getWidth() / 10) * (i), y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Static backdrop loaded on entering the channel confirmation; it is drawn with its top-left
	 * at the origin in the same way as the quit buttons.
	 */
	static Image exitBackground;
}
