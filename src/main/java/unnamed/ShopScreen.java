/*
 * Runs the in-game menu, its help page and the item shop as one screen, switched by `curState`: 0
 * is the five-entry popup menu, 1 is the help dialog and 2 is the scrolling shop list. `init`
 * loads every image and text through `setState(0)`, and `render` in states 0 and 2 draws those
 * images. `activate` jumps straight to the shop. Once per frame, `update` reads canvas key flags
 * to move cursors, toggle music, hand control back through `game.setState` or start a purchase.
 * `render` draws the current state and moves the shop description scroller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ShopScreen
  implements Screen
{
  private FarmGame game;
  /**
   * Cursor layout. `render` overwrites these three values in each state (45/86/22 for the menu,
   * 41/59/25 for the shop), so the initial values only matter before the first render.
   */
  private int menuItemX = 60;
  private int menuItemY = 110;
  private int menuItemHeight = 22;
  /**
   * Highlighted entry: 0 to 4 in the menu, 0 to 5 in the shop, where it equals `shopScroll` plus
   * `shopCursor`.
   */
  private int menuItemSelected = 0;
  /**
   * Rows scrolled in the shop, kept in 0 to 3 so that three visible rows can reach all six
   * entries.
   */
  private int shopScroll;
  /**
   * Row of the hand within the three visible shop rows, kept in 0 to 2.
   */
  private int shopCursor;
  /**
   * Top-left position of the music icon in the menu.
   */
  private int recoverX = 119;
  private int recoverY = 152;

  private String[] shopItems = new String[5];
  /**
   * There are six descriptions against five names; the sixth belongs to the fertilizer row, which
   * only the shop list reaches.
   */
  private String[] shopItemDescription = new String[6];
  private Image backgroundImage;
  private Image popupMenuImage;
  private Image menuHandImage;
  private Image recoverOnImage;
  private Image recoverOffImage;
  private Image arrowBackImage;
  private Image progressBarImage;
  private Image purchaseIconImage;
  private Image shopBackgroundImage;
  private Image shopTextImage;
  private Image sliderImage;

  /**
   * 0 is the menu, 1 is help and 2 is the shop; `render` also has a branch for 3.
   */
  private byte curState;

  /**
   * Set by `activate`. While true, the back key in the shop returns straight to game state 1
   * rather than stopping at the menu.
   */
  private boolean soundDisabled;

  /**
   * Horizontal offset of the scrolling description, relative to `menuItemX`.
   */
  private int textOffset;
  private Image numberImage;

  public ShopScreen(FarmGame game)
  {
    this.game = game;
  }

  /**
   * Sets the shop state directly without loading anything, so `init` must already have filled the
   * image fields.
   */
  public final void activate()
  {
    this.soundDisabled = true;
    this.menuItemSelected = 0;
    this.curState = 2;
  }

  /**
   * Only state 0 does work here: it loads the images, reuses the game's background and fills names
   * and descriptions. Any other value just sets `curState`, which is how menu item 2 opens help.
   */
  private void setState(byte state)
  {
    this.curState = state;
    switch (state)
    {
    case 0:
      this.backgroundImage = game.backgroundImage;
      this.arrowBackImage = ImageLoader.load("/back.png");
      this.popupMenuImage = ImageLoader.load("/popmenu.png");
      this.progressBarImage = ImageLoader.load("/bar.png");
      this.menuHandImage = ImageLoader.load("/hand.png");
      this.recoverOnImage = ImageLoader.load("/sound_on.png");
      this.recoverOffImage = ImageLoader.load("/sound_off.png");
      this.purchaseIconImage = ImageLoader.load("/buy.png");
      this.shopBackgroundImage = ImageLoader.load("/tools.png");
      this.shopTextImage = ImageLoader.load("/tools2.png");
      this.sliderImage = ImageLoader.load("/arrow1.png");

      this.menuItemSelected = 0;
      this.shopItems[0] = "杀虫剂";
      this.shopItems[1] = "晕虫剂";
      this.shopItems[2] = "放大镜";
      this.shopItems[3] = "手电筒";
      this.shopItems[4] = "连环杀";

      this.shopItemDescription[0] = "杀虫剂，连续杀灭三块地区的害虫。";
      this.shopItemDescription[1] = "晕虫剂，捣乱所有害虫的位置。";
      this.shopItemDescription[2] = "放大镜，帮你找出隐匿的害虫。";
      this.shopItemDescription[3] = "手电筒，消除黑暗的笼罩。";
      this.shopItemDescription[4] = "连环杀，完全消灭一种害虫。";
      this.shopItemDescription[5] = "肥料，游戏进入下一关的必备道具。";

      return;
    default:
      break;
    }
  }

  public final void init()
  {
    try
    {
      // Load errors are printed and swallowed, so a failed load leaves the later fields unassigned
      // and the failure surfaces in `render`.
      setState((byte)0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * `render` in states 0 and 2 draws these two images, so `init` must run again before either
   * state is shown.
   */
  public final void release()
  {
    this.popupMenuImage = null;
    this.menuHandImage = null;
  }

  public final void update()
  {
    switch (this.curState)
    {
    case 1:
      // The back key leaves help for the menu with the first entry highlighted.
      if (Screen.canvas.isKeyDown(262144)) {
        this.curState = 0; this.menuItemSelected = 0;
      }break;
    case 0:
      // Up and down wrap around, for example up from 0 gives 4.
      if (Screen.canvas.isKeyDown(4096))
      {
        this.menuItemSelected -= 1;
        if (this.menuItemSelected < 0)
          this.menuItemSelected = 4;
      }
      else if (Screen.canvas.isKeyDown(8192))
      {
        this.menuItemSelected += 1;
        if (this.menuItemSelected > 4)
          this.menuItemSelected = 0;
      }
      else if ((Screen.canvas.isKeyDown(65536)) || (Screen.canvas.isKeyDown(131072)))
      {
        // Entry 0 resumes the game, 1 opens the shop, 2 help, 3 music and 4 game state 6.
        if (this.menuItemSelected == 0)
        {
          this.game.gameScene.loadComboImages();
          this.game.setState((byte)1);
        }
        else if (this.menuItemSelected == 1)
        {
          this.menuItemSelected = 0;
          this.curState = 2;
        }
        else
        {
          if (this.menuItemSelected == 2) {
            try
            {
              setState((byte)1);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          else if (this.menuItemSelected == 3)
          {
            // After the toggle, a true flag stops the music and a false one restarts
            // `currentMusic` looping; `render` reads the same flag to pick the icon.
            Screen.canvas.setMusicEnabled(!Screen.canvas.isMusicEnabled());
            if (Screen.canvas.isMusicEnabled())
              Screen.canvas.stopMusic();
            else
              Screen.canvas.playMusic(FarmGameScreen.currentMusic, true);
          }
          else if (this.menuItemSelected == 4)
          {
            this.game.setState((byte)6);
          }
        }
      }break;
    case 2:
      if (Screen.canvas.isKeyDown(4096))
      {
        // At the top row, further presses scroll instead, for example cursor 0 with scroll 2
        // becomes cursor 0 with scroll 1.
        shopCursor -= 1;
        if (shopCursor < 0) {
          this.shopCursor = 0;
          if (this.shopScroll > 0)
            this.shopScroll -= 1;
        }
        // The list index is scroll plus row, for example scroll 3 with cursor 2 selects entry 5.
        this.menuItemSelected = (this.shopScroll + this.shopCursor);
        // Restarts the description scroller for the new entry.
        this.textOffset = 30;
      }
      else if (Screen.canvas.isKeyDown(8192)) {
        shopCursor += 1;
        if (this.shopCursor > 2) {
          this.shopCursor = 2;
          if (this.shopScroll < 3)
            this.shopScroll += 1;
        }
        this.menuItemSelected = (this.shopScroll + this.shopCursor);
        this.textOffset = 30;
      }
      if ((Screen.canvas.isKeyDown(131072)) || (Screen.canvas.isKeyDown(65536)))
      {
        // List entry 5 is passed on as item 6; entries 0 to 4 keep their index, with a count of 1.
        game.startPurchase(
                menuItemSelected == 5 ? 6 : menuItemSelected, 1);

        // Returning here skips the back-key check in the same frame.
        return;
      }if (Screen.canvas.isKeyDown(262144)) {
        // Clears the scroll and cursor so the next visit starts at the top.
        this.curState = 0; this.menuItemSelected = 0; this.shopScroll = 0; this.shopCursor = 0;
        if (soundDisabled) {
          this.game.gameScene.loadComboImages();
          this.game.setState((byte)1);
        }
      }
      break;
    default:
      break;
    }
  }

  public final void render(Graphics graphics)
  {
    // Anchor 3 centres the background on both axes.
    graphics.drawImage(this.backgroundImage, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2() >> 1, 3);
    String string;
    switch (this.curState) { 
    case 0:
      this.menuItemX = 45;
      this.menuItemY = 86;
      this.menuItemHeight = 22;
      
      // Tiles the bar across the full width at y 66.
      for (int j1 = 0; j1 < Screen.canvas.getWidth2(); 
        j1 += this.progressBarImage.getWidth())
        graphics.drawImage(this.progressBarImage, j1, 66, 0);
      graphics.drawImage(this.popupMenuImage, Screen.canvas.getWidth2() >> 1, 78, 17);
      // The hand's y steps by row, for example entry 3 gives 86 + 3 × 22 = 152.
      graphics.drawImage(this.menuHandImage, this.menuItemX, this.menuItemY + this.menuItemSelected * this.menuItemHeight, 0);
      
      if (!Screen.canvas.isMusicEnabled())
        graphics.drawImage(this.recoverOnImage, this.recoverX, this.recoverY, 0);
      else
        graphics.drawImage(this.recoverOffImage, this.recoverX, this.recoverY, 0);
      graphics.drawImage(this.game.birdImage, 166, 58, 24);
      break;
    case 1:
      // Shows `Cover.helpText` across the full width with a single right-hand label.
      game.drawDialog(graphics, Screen.canvas.getWidth2() >> 1, Screen.canvas.getHeight2(), 0, Screen.canvas.getWidth2(), Cover.helpText, null, "返回", -1);

      break;
    case 2:
      this.menuItemX = 41;
      this.menuItemY = 59;
      this.menuItemHeight = 25;
      // Vertical start that centres one line of text on y 171.
      int k1 = 171 - (FarmGameScreen.fontHeight >> 1);
      
      graphics.drawImage(this.shopBackgroundImage, Screen.canvas.getWidth2() >> 1, 4, 17);
      
      // A 180°-rotated arrow, anchored by its bottom centre, shows there are rows above.
      if (this.shopScroll > 0)
        SpriteDrawer.drawRegion(graphics, this.sliderImage, 0, 0, this.sliderImage.getWidth(), this.sliderImage.getHeight(), Sprite.TRANS_ROT180, Screen.canvas.getWidth2() >> 1, this.menuItemY - 5, 33);
      if (this.shopScroll < 3) {
        // The down arrow sits 5 pixels below the third row: 59 + 75 + 5 = 139.
        graphics.drawImage(this.sliderImage, Screen.canvas.getWidth2() >> 1, this.menuItemY + 3 * this.menuItemHeight + 5, 17);
      }
      // Clips to the three visible rows, y 59 to 134, so the scrolled list and counts cannot draw
      // outside them.
      graphics.setClip(0, this.menuItemY, Screen.canvas.getWidth2(), this.menuItemHeight * 3);
      // The whole list image shifts up by one row height per scroll step.
      graphics.drawImage(this.shopTextImage, Screen.canvas.getWidth2() >> 1, this.menuItemY - this.shopScroll * this.menuItemHeight, 17);
      
      // Loaded on the first shop frame, so the counts appear from the next frame on.
      if (numberImage == null)
        numberImage = ImageLoader.load("/nums.png");
      else {
        // Row r is drawn at 66 + 25·r − 25·scroll, for example row 4 with scroll 3 lands at 91.
        drawNumber(graphics, numberImage, new StringBuffer().append(FarmGame.stockA).toString(), 144, this.menuItemY + 7 - this.shopScroll * this.menuItemHeight);
        drawNumber(graphics, numberImage, new StringBuffer().append(FarmGame.stockB).toString(), 144, this.menuItemY + 7 + this.menuItemHeight - this.shopScroll * this.menuItemHeight);
        drawNumber(graphics, numberImage, new StringBuffer().append(FarmGame.stockC).toString(), 144, this.menuItemY + 7 + 2 * this.menuItemHeight - this.shopScroll * this.menuItemHeight);
        drawNumber(graphics, numberImage, new StringBuffer().append(FarmGame.stockD).toString(), 144, this.menuItemY + 7 + 3 * this.menuItemHeight - this.shopScroll * this.menuItemHeight);
        drawNumber(graphics, numberImage, new StringBuffer().append(FarmGame.stockE).toString(), 144, this.menuItemY + 7 + 4 * this.menuItemHeight - this.shopScroll * this.menuItemHeight);
        drawNumber(graphics, numberImage, new StringBuffer().append(FarmGame.getFertilizer()).toString(), 144, this.menuItemY + 7 + 5 * this.menuItemHeight - this.shopScroll * this.menuItemHeight);
      }
      
      graphics.setColor(0);
      graphics.setClip(this.menuItemX, k1, 128, FarmGameScreen.fontHeight);
      // Drawn inside a 128-pixel clip, so only part of a long description shows as it scrolls.
      graphics.drawString(this.shopItemDescription[this.menuItemSelected], this.textOffset + this.menuItemX, k1, 0);
      this.textOffset -= 2;
      // Once the text's right edge passes `menuItemX`, it restarts from offset 138.
      if (this.textOffset + graphics.getFont().stringWidth(this.shopItemDescription[this.menuItemSelected]) < this.menuItemX)
      {
        this.textOffset = 138;
      }
      // Clips to the hand's own bounds so the earlier description clip does not hide it.
      graphics.setClip(this.menuItemX, this.menuItemY + this.shopCursor * this.menuItemHeight, this.menuHandImage.getWidth(), this.menuHandImage.getHeight());
      graphics.drawImage(this.menuHandImage, this.menuItemX, this.menuItemY + this.shopCursor * this.menuItemHeight, 0);
      // Limits drawing to the bottom 50 pixels; anchor 36 is bottom-left and 40 is bottom-right.
      graphics.setClip(0, Screen.canvas.getHeight2() - 50, Screen.canvas.getWidth2(), 50);
      graphics.drawImage(this.purchaseIconImage, 0, Screen.canvas.getHeight2(), 36);
      graphics.drawImage(this.arrowBackImage, Screen.canvas.getWidth2(), Screen.canvas.getHeight2(), 40);
      break;
    case 3:
      graphics.drawImage(null, 0, 0, 0);
      graphics.drawImage(this.purchaseIconImage, 0, Screen.canvas.getHeight2(), 36);
      graphics.drawImage(this.arrowBackImage, Screen.canvas.getWidth2(), Screen.canvas.getHeight2(), 40);
      graphics.setColor(0);
      string = new StringBuffer("购买").append(this.shopItems[this.menuItemSelected]).append("吗?").toString();
      // Subtraction binds before the shift, so x is (width − textWidth) / 2.
      graphics.drawString(string, Screen.canvas.getWidth2() - graphics.getFont().stringWidth(string) >> 1, 10, 0);
      string = "为你游戏添活力哦";
      graphics.drawString(string, Screen.canvas.getWidth2() - graphics.getFont().stringWidth(string) >> 1, 10 + graphics.getFont().getHeight() + 5, 0);
      graphics.drawImage(this.purchaseIconImage, 2, 300, 0);
    }
  }

  /**
   * Draws each decimal digit from a ten-column strip in `i`, one digit width apart starting at x
   * 144, with the top edge at y.
   */
  private static void drawNumber(Graphics g, Image i, String s, int x, int y)
  {
    for (int n = 0; n < s.length(); n++) {
      // Each character is parsed alone, so only the digits 0 to 9 are accepted; a minus sign would
      // fail to parse.
      int d = Integer.parseInt(s.substring(n, n + 1));
      // Digit d is taken from x d·w/10. For a 100-pixel strip, "12" draws source x 10 at 144 and
      // source x 20 at 154.
      SpriteDrawer.drawRegion(g, i, d * i.getWidth() / 10, 0, i.getWidth() / 10, i.getHeight(), 144 + i.getWidth() / 10 * n, y, 20);
    }
  }
}
