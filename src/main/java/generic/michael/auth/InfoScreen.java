/*
 * Shows a scrollable page of fixed text picked by an info type (0 or 1), drawn as a window of
 * eleven lines. keyPressed moves the window's top line or sets a back flag. paint stores the
 * graphics context, draws the window, then returns to the menu once that flag is set.
 */
package generic.michael.auth;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class InfoScreen extends GameCanvas {

	private String[] lines;
	/**
	 * Index of the first line drawn, kept between 0 and lines.length-visibleLines; with the 40
	 * help lines it runs from 0 to 29.
	 */
	private byte topLine = 0;
	private byte visibleLines = 11;
	private byte lineHeight=15;
	private int backPressed;
	/**
	 * Set by paint before each drawPage call, so drawPage depends on being called from paint.
	 */
	private Graphics gr;
	public InfoScreen(int infoType)
	{
		switch(infoType)
		{
			case 0://about
				lines=new String[] {
						"版本：1.0.0",
						"语言：简体中文",
						"详情请访问：",
						"www.game.example",
						"wap.game.example",
						"客服邮件",
						"cs@game.example",
						"客服电话",
						"010-00000000",
						"运营商：", 
						"开发商：示例软件",
				};
				break;
			case 1: //help
				lines=new String[] {
						"游戏描述：", 
						"美国的秘密「兽化士兵」",
						"军事基地发生了暴动，",
						"为了保密，而指派已经",	
						"被改造成功的海军上尉",	
						"纳克前往处理，而纳克",	
						"也将发挥兽化变身的能",	
						"力，面对危险兽人我们",	
						"的纳克又该如何面对？",
						"使用规则:",
						"一款典型的动作类游戏。",
						"玩家可以运用各种连续",
						"技来攻击敌人。还可以",
						"通过拾取物品，能量块",
						"来辅助过关。",
						"操作方法按键控制:",
						"方向键上/按键2  向上走",
						"方向键左/按键4  向左走",
						"方向键右/按键6  向右走",
						"方向键下/按键8  向下走",
						"功能键/按键5 攻击/确定",
						"按键*            变身", 
						"右软键       暂停/返回",
						"左软键       菜单/确定",
						"运营商为:",
						"示例运营商",
						"示例公司",
						"客服电话:010-00000000",	
						"e-mail:",
						"service@operator.example", 
						"资费说明:",
						"按次收费4元/次", 
						"退定方式:", 
						"1.百宝箱门户退定:通过",
						"手机访问百宝箱，在首页",
						"\"取消服务\"栏目中查",
						"询并退定",
						"2.短信退定:发送0000至",
						"1020查询定购信息并",
						"退定。",
				};
				break;
			default:
				break;
		}
	}

	public void drawPage() {
		gr.setFont (Font.getFont (Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));  
		gr.setColor(0 );
		gr.fillRect(0, 0,  Assets.screenWidth,  Assets.screenHeight);
		gr.setColor(124, 57, 8);            
		gr.setClip(0, 0,  Assets.screenWidth,  Assets.screenHeight);
		gr.drawString("返回", 1, 203, 0);

		gr.setColor(0xFFFFFF);		
		for(int i=0; i<visibleLines; i++)
		{
			// Row i is drawn at y=21+15*i, so the eleventh row (i=10) lands at y=171, above the
			// label at 203.
			gr.drawString(lines[topLine+i], 5, 21+i*lineHeight, 0);
		}
	}
	public void goBack(){		
		Assets.returnToMenu();
	}
	public void keyPressed(int keyCode) 	{	
		// Only sets a flag; the return to the menu happens on the next paint.
		if (keyCode == Assets.keyBack || keyCode == 8) 
			backPressed = 1;

		// scroll down: down key or key 8
		if(keyCode == -2 || keyCode == Canvas.KEY_NUM8){
			// Stops scrolling once the last line sits in the bottom row.
			if(topLine<lines.length-visibleLines) topLine++;
		}

		// scroll up: up key or key 2
		if(keyCode == -1 || keyCode == Canvas.KEY_NUM2){
			if(topLine>0) topLine--;
		}
	}

	public void keyReleased(int keyCode){
	}
	public void clearText()
	{
		int end=lines.length-1;
		for(int i=0; i<end; ++i)
			lines[i]=null;				
	}

	/**
	 * Any exception thrown while drawing or returning is caught and ignored, so the frame is
	 * skipped.
	 */
	public void paint(Graphics g) {
		gr=g;
		try	{			
			drawPage();
			if(backPressed == 1) 
				goBack();				
		}
		catch(Exception e) {
		}
	}
}
