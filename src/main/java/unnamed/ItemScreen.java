/*
 * Shows the start of a round in two phases, driven by the static render call on each frame. For 3
 * seconds after construction it draws the round number (level + 1) from a digit strip. After that
 * it lists item counts and fertilizer and grows a bottom bar toward the owner's phase timer. With
 * help on, a full bar resets the bar and timer, frees dialog images and switches the owner to
 * state 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ItemScreen  {
     private FarmGameScreen owner;

	private boolean finished;
	private long startTime;
	public ItemScreen(FarmGameScreen owner){
		this.owner = owner;
		finished = false;
		startTime = System.currentTimeMillis();
		FarmGameScreen.initLevel(this.owner);
		FarmGameScreen.setHasHelp(this.owner, true);
	}
	// 横向平铺绘制图像
	private static void drawTiled(Graphics g, Image i, int maxWidth,int y){
	    if(i == null){
		return;
	    }
	    // Copies start at x = 0 and step by the image width while x < maxWidth, so the last copy
	    // can extend past maxWidth. A null image draws nothing.
	    for(int x =0;x < maxWidth;x+=i.getWidth()){
		g.drawImage(i, x, y, 0);
	    }
	}
			// 私有方法,延迟
	private static void pause(long time) {

		try {
			Thread.sleep(time);
		} catch (Exception x) {
		}
	}
   	static  void render(ItemScreen itemScreen,Graphics g) {
		if(itemScreen.finished){
			int d3Y = Screen.canvas.getHeight2()-18;	
			g.setColor(0);
			g.fillRect(0,0, Screen.canvas.getWidth2(),Screen.canvas.getHeight2());
			g.setColor(0xffffff);
			g.setFont(FarmGameScreen.font);
			g.setClip(0,0, Screen.canvas.getWidth2(),Screen.canvas.getHeight2() -40);
			
			g.drawString("您拥有的道具",Screen.canvas.getWidth2()>>1, 5, Graphics.HCENTER|Graphics.TOP);  
			
			int x = Screen.canvas.getWidth2() -(30+ FarmGameScreen.hanCharWidth*3)-30;
			int y = 5 + FarmGameScreen.fontHeight + 5;
			
			// Icons 0 to 2 stack in the left column at x = 30, with rows 26 px apart. Icon 3,
			// which is 29 px wide, heads the right column, and the getFImage image with count 4
			// sits below it.
			for(int i=0;i<4;i++){
				SpriteDrawer.drawRegion(g, FarmGameScreen.getTopBarImage(itemScreen.owner), FarmGameScreen.getGaugeThresholds(itemScreen.owner)[i], 3,
							i==3?29:25, 24, i < 3 ? 30: x + 5
						,y + 26 * (i % 3),Graphics.TOP|Graphics.LEFT);
				g.drawString(" X " + FarmGameScreen.getItemCounts(itemScreen.owner)[i],i<3?60:x+30+10,y +26*(i%3)+13- (FarmGameScreen.fontHeight>>1),Graphics.TOP|Graphics.LEFT);	
			}
			
			g.drawImage(FarmGameScreen.getFImage(itemScreen.owner), x + 5,y+26,Graphics.TOP|Graphics.LEFT);	
			g.drawString(" X " + FarmGameScreen.getItemCounts(itemScreen.owner)[4],x+30+10,y+26+13-(FarmGameScreen.fontHeight>>1),Graphics.TOP|Graphics.LEFT);					

			g.drawString("本局消\u6786200份肥料", Screen.canvas.getWidth2()>>1, y+78+2,  Graphics.HCENTER|Graphics.TOP);  	
			g.drawString("您还有" + FarmGame.getFertilizer()+"份肥料", Screen.canvas.getWidth2()>>1, 5 + (FarmGameScreen.fontHeight<<1) + 5 + 78 + 4,  Graphics.HCENTER|Graphics.TOP);  				
			
			//绘制底部进度条
			g.setClip(0, d3Y - FarmGameScreen.getD1Image(itemScreen.owner).getHeight(), Screen.canvas.getWidth2(),18+ FarmGameScreen.getD1Image(itemScreen.owner).getHeight());
	
			ItemScreen.drawTiled(g, FarmGameScreen.getD2Image(itemScreen.owner),Screen.canvas.getWidth2(),d3Y);
			// holdPhase is a percentage of the width: at 208 px, a value of 50 gives a 104 px bar.
			ItemScreen.drawTiled(g, FarmGameScreen.getD1Image(itemScreen.owner), FarmGameScreen.getHoldPhase(itemScreen.owner)*Screen.canvas.getWidth2()/100,d3Y-FarmGameScreen.getD1Image(itemScreen.owner).getHeight());
			
		
			int d3 = FarmGameScreen.getHoldPhase(itemScreen.owner)*Screen.canvas.getWidth2() / 100;
			// The blink frame cycles from 0 to 3. Odd frames shift the image left by half its
			// width inside a half-width clip, so its two halves alternate.
			int d3xWithMod = FarmGameScreen.getBlinkFrame(itemScreen.owner)%2 == 0?0:1;
			int d3yWithMod =  d3Y - FarmGameScreen.getD1Image(itemScreen.owner).getHeight()  -FarmGameScreen.getD3Image(itemScreen.owner).getHeight() + 20 ;
			g.setClip(d3, d3yWithMod, FarmGameScreen.getD3Image(itemScreen.owner).getWidth()>>1, FarmGameScreen.getD3Image(itemScreen.owner).getWidth());
			g.drawImage(FarmGameScreen.getD3Image(itemScreen.owner),d3 -d3xWithMod * (FarmGameScreen.getD3Image(itemScreen.owner).getWidth()>>1),d3yWithMod,0);
			FarmGameScreen.setBlinkFrame(itemScreen.owner, FarmGameScreen.getBlinkFrame(itemScreen.owner)+1);
			FarmGameScreen.setBlinkFrame(itemScreen.owner, FarmGameScreen.getBlinkFrame(itemScreen.owner)%4);
			// This blocks the calling thread for 400 ms per frame in this phase, in addition to
			// the canvas frame delay.
			ItemScreen.pause(400);
			
			// The bar steps by 10 but is clamped to the phase timer: holdPhase 90 with timer 95
			// goes to 100 and then back to 95.
			if(FarmGameScreen.getHoldPhase(itemScreen.owner) < FarmGameScreen.getPhaseTimer(itemScreen.owner)){
				FarmGameScreen.setHoldPhase(itemScreen.owner, (byte)(FarmGameScreen.getHoldPhase(itemScreen.owner)+10));
				if(FarmGameScreen.getHoldPhase(itemScreen.owner) > FarmGameScreen.getPhaseTimer(itemScreen.owner)){
					FarmGameScreen.setHoldPhase(itemScreen.owner, FarmGameScreen.getPhaseTimer(itemScreen.owner));
				}
			}

			// Without the help flag the bar still fills, but the state does not change.
			if(FarmGameScreen.hasHelp(itemScreen.owner)){
				if(FarmGameScreen.getHoldPhase(itemScreen.owner) >= 100){
					FarmGameScreen.resetPhaseTimer(itemScreen.owner, (byte)0);
					FarmGameScreen.setHoldPhase(itemScreen.owner, (byte)0);
					FarmGameScreen.freeDialogImages(itemScreen.owner);			
					FarmGameScreen.clearStartView(itemScreen.owner, null);
					if(FarmGameScreen.getDuckType(itemScreen.owner) == 2){
						FarmGameScreen.setNightStartTime(itemScreen.owner, System.currentTimeMillis());
					}
					itemScreen.owner.setState(2);
				}
			}
			return;
		}
		
		// The strip holds ten equal-width digits, and one digit width is used to center one, two
		// or three digits.
		int bigNUmLen = FarmGameScreen.getLevelImage(itemScreen.owner).getWidth()/10;
		g.setColor(0);
		g.fillRect(0,0,Screen.canvas.getWidth2(),Screen.canvas.getHeight2());
		g.drawImage(FarmGameScreen.getLevelBgImage(itemScreen.owner), Screen.canvas.getWidth2()>>1, 52, Graphics.HCENTER| Graphics.TOP);
		// For round 42, the 4 is drawn at (w - 2*len)/2 and the 2 at w/2, so the pair straddles
		// the center.
		if(FarmGame.level+1 <=9){ //level < 10
			FarmGameScreen.drawDigitImage(itemScreen.owner,g,FarmGame.level+1,FarmGameScreen.getLevelImage(itemScreen.owner),(Screen.canvas.getWidth2()-bigNUmLen)>>1,86);
		}
		else if(FarmGame.level+1<=99){ //level < 100
			FarmGameScreen.drawDigitImage(itemScreen.owner,g,(FarmGame.level+1)/10,FarmGameScreen.getLevelImage(itemScreen.owner),(Screen.canvas.getWidth2()-bigNUmLen*2)>>1,86);
			FarmGameScreen.drawDigitImage(itemScreen.owner,g,(FarmGame.level+1)%10,FarmGameScreen.getLevelImage(itemScreen.owner),Screen.canvas.getWidth2()>>1,86);
		}
		else{
			FarmGameScreen.drawDigitImage(itemScreen.owner,g,(FarmGame.level+1)/100,FarmGameScreen.getLevelImage(itemScreen.owner),(Screen.canvas.getWidth2()-bigNUmLen*3)>>1,86);
			FarmGameScreen.drawDigitImage(itemScreen.owner,g,(FarmGame.level+1)/10%10,FarmGameScreen.getLevelImage(itemScreen.owner),(Screen.canvas.getWidth2()-bigNUmLen)>>1,86);
			FarmGameScreen.drawDigitImage(itemScreen.owner,g,(FarmGame.level+1)%10,FarmGameScreen.getLevelImage(itemScreen.owner),(Screen.canvas.getWidth2()+bigNUmLen)>>1,86);
		}
			

		// Once more than 3000 ms have passed since construction, the next render shows the item
		// phase.
		if(itemScreen.startTime + 3000 < System.currentTimeMillis()){
			itemScreen.finished = true;
		}
	}


	
}
