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
			Graphics g2 = g;
			ItemScreen itemscreen = itemScreen;
			int d3Y = Screen.canvas.getHeight2()-18;	
			g2.setColor(0);
			g2.fillRect(0,0, Screen.canvas.getWidth2(),Screen.canvas.getHeight2());
			g2.setColor(0xffffff);
			g2.setFont(FarmGameScreen.font);
			g2.setClip(0,0, Screen.canvas.getWidth2(),Screen.canvas.getHeight2() -40);
			
			g2.drawString("您拥有的道具",Screen.canvas.getWidth2()>>1, 5, Graphics.HCENTER|Graphics.TOP);  
			
			int x = Screen.canvas.getWidth2() -(30+ FarmGameScreen.hanCharWidth*3)-30;
			int y = 5 + FarmGameScreen.fontHeight + 5;
			
			for(int i=0;i<4;i++){
				SpriteDrawer.drawRegion(g2, FarmGameScreen.getTopBarImage(itemscreen.owner), FarmGameScreen.getGaugeThresholds(itemscreen.owner)[i], 3,
							i==3?29:25, 24, i < 3 ? 30: x + 5
						,y + 26 * (i % 3),Graphics.TOP|Graphics.LEFT);
				g2.drawString(" X " + FarmGameScreen.getItemCounts(itemscreen.owner)[i],i<3?60:x+30+10,y +26*(i%3)+13- (FarmGameScreen.fontHeight>>1),Graphics.TOP|Graphics.LEFT);	
			}
			
			g2.drawImage(FarmGameScreen.getFImage(itemscreen.owner), x + 5,y+26,Graphics.TOP|Graphics.LEFT);	
			g2.drawString(" X " + FarmGameScreen.getItemCounts(itemscreen.owner)[4],x+30+10,y+26+13-(FarmGameScreen.fontHeight>>1),Graphics.TOP|Graphics.LEFT);					

			g2.drawString("本局消\u6786200份肥料", Screen.canvas.getWidth2()>>1, y+78+2,  Graphics.HCENTER|Graphics.TOP);  	
			g2.drawString("您还有" + FarmGame.getCoins()+"份肥料", Screen.canvas.getWidth2()>>1, 5 + (FarmGameScreen.fontHeight<<1) + 5 + 78 + 4,  Graphics.HCENTER|Graphics.TOP);  				
			
			//绘制底部进度条
			g2.setClip(0, d3Y - FarmGameScreen.getD1Image(itemscreen.owner).getHeight(), Screen.canvas.getWidth2(),18+ FarmGameScreen.getD1Image(itemscreen.owner).getHeight());
	
			ItemScreen.drawTiled(g2, FarmGameScreen.getD2Image(itemscreen.owner),Screen.canvas.getWidth2(),d3Y);
			ItemScreen.drawTiled(g2, FarmGameScreen.getD1Image(itemscreen.owner), FarmGameScreen.getHoldPhase(itemscreen.owner)*Screen.canvas.getWidth2()/100,d3Y-FarmGameScreen.getD1Image(itemscreen.owner).getHeight());
			
		
			int d3 = FarmGameScreen.getHoldPhase(itemscreen.owner)*Screen.canvas.getWidth2() / 100;
			int d3xWithMod = FarmGameScreen.getBlinkFrame(itemscreen.owner)%2 == 0?0:1;
			int d3yWithMod =  d3Y - FarmGameScreen.getD1Image(itemscreen.owner).getHeight()  -FarmGameScreen.getD3Image(itemscreen.owner).getHeight() + 20 ;
			g2.setClip(d3, d3yWithMod, FarmGameScreen.getD3Image(itemscreen.owner).getWidth()>>1, FarmGameScreen.getD3Image(itemscreen.owner).getWidth());
			g2.drawImage(FarmGameScreen.getD3Image(itemscreen.owner),d3 -d3xWithMod * (FarmGameScreen.getD3Image(itemscreen.owner).getWidth()>>1),d3yWithMod,0);
			FarmGameScreen.setBlinkFrame(itemscreen.owner, FarmGameScreen.getBlinkFrame(itemscreen.owner)+1);
			FarmGameScreen.setBlinkFrame(itemscreen.owner, FarmGameScreen.getBlinkFrame(itemscreen.owner)%4);
			ItemScreen.pause(400);
			
			if(FarmGameScreen.getHoldPhase(itemscreen.owner) < FarmGameScreen.getPhaseTimer(itemscreen.owner)){
				FarmGameScreen.setHoldPhase(itemscreen.owner, (byte)(FarmGameScreen.getHoldPhase(itemscreen.owner)+10));
				if(FarmGameScreen.getHoldPhase(itemscreen.owner) > FarmGameScreen.getPhaseTimer(itemscreen.owner)){
					FarmGameScreen.setHoldPhase(itemscreen.owner, FarmGameScreen.getPhaseTimer(itemscreen.owner));
				}
			}

			if(FarmGameScreen.hasHelp(itemscreen.owner)){
				if(FarmGameScreen.getHoldPhase(itemscreen.owner) >= 100){
					FarmGameScreen.resetPhaseTimer(itemscreen.owner, (byte)0);
					FarmGameScreen.setHoldPhase(itemscreen.owner, (byte)0);
					FarmGameScreen.freeDialogImages(itemscreen.owner);			
					FarmGameScreen.clearStartView(itemscreen.owner, null);
					if(FarmGameScreen.getDuckType(itemscreen.owner) == 2){
						FarmGameScreen.setNightStartTime(itemscreen.owner, System.currentTimeMillis());
					}
					itemscreen.owner.setState(2);
				}
			}
			return;
		}
		
		int bigNUmLen = FarmGameScreen.getLevelImage(itemScreen.owner).getWidth()/10;
		g.setColor(0);
		g.fillRect(0,0,Screen.canvas.getWidth2(),Screen.canvas.getHeight2());
		g.drawImage(FarmGameScreen.getLevelBgImage(itemScreen.owner), Screen.canvas.getWidth2()>>1, 52, Graphics.HCENTER| Graphics.TOP);
		if(FarmGame.frameIndex+1 <=9){ //level < 10
			FarmGameScreen.drawDigitImage(itemScreen.owner,g,FarmGame.frameIndex+1,FarmGameScreen.getLevelImage(itemScreen.owner),(Screen.canvas.getWidth2()-bigNUmLen)>>1,86);
		}
		else if(FarmGame.frameIndex+1<=99){ //level < 100
			FarmGameScreen.drawDigitImage(itemScreen.owner,g,(FarmGame.frameIndex+1)/10,FarmGameScreen.getLevelImage(itemScreen.owner),(Screen.canvas.getWidth2()-bigNUmLen*2)>>1,86);
			FarmGameScreen.drawDigitImage(itemScreen.owner,g,(FarmGame.frameIndex+1)%10,FarmGameScreen.getLevelImage(itemScreen.owner),Screen.canvas.getWidth2()>>1,86);
		}
		else{
			FarmGameScreen.drawDigitImage(itemScreen.owner,g,(FarmGame.frameIndex+1)/100,FarmGameScreen.getLevelImage(itemScreen.owner),(Screen.canvas.getWidth2()-bigNUmLen*3)>>1,86);
			FarmGameScreen.drawDigitImage(itemScreen.owner,g,(FarmGame.frameIndex+1)/10%10,FarmGameScreen.getLevelImage(itemScreen.owner),(Screen.canvas.getWidth2()-bigNUmLen)>>1,86);
			FarmGameScreen.drawDigitImage(itemScreen.owner,g,(FarmGame.frameIndex+1)%10,FarmGameScreen.getLevelImage(itemScreen.owner),(Screen.canvas.getWidth2()+bigNUmLen)>>1,86);
		}
			

		if(itemScreen.startTime + 3000 < System.currentTimeMillis()){
			itemScreen.finished = true;
		}
	}


	
}
