/*
 * Starts the game on the first startApp: builds the canvas, loads its resources and starts a
 * thread that calls the canvas's gameLoop over and over. The loop ends once the static is_gamerun
 * flag goes false, for example through GameCanvas.stopGame, and then calls notifyDestroyed. On a
 * resume, startApp only puts the existing canvas back on screen.
 */
package HG.Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class Midlet extends MIDlet implements Runnable
{
	// 主线程
	public Thread td;
	// Display是Canvas以及Screen的重要管理容器
	public Display display;
	// Canvas是销毁Screen后继续用户显示的唯一屏幕
	public GameCanvas canvas;
	
	public static boolean is_gamerun;
	
	// 初始化
	public void old_init() 
	{
		is_gamerun = true;
		// 主线程
		td = null;
		// Display是Canvas以及Screen的重要管理容器
	    display = null;
	    // Canvas是销毁Screen后继续用户显示的唯一屏幕
	    canvas = null;
		
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this);
		canvas.initResources();
		is_gamerun = true;
		// The loop thread starts before setCurrent, so gameLoop can run before the canvas is
		// shown.
		td = new Thread(this);
	    td.start();
		display.setCurrent(canvas);
	}
	
	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException 
	{

	}

	public void pauseApp() 
	{
		// 程序暂停,直切Canvas的后台功能
		canvas.hideNotify();
	}

	public void startApp() throws MIDletStateChangeException 
	{
		// The first start creates the display, canvas and loop thread; a resume only shows them.
		if (canvas == null)
		{
			old_init();
			return;
		}
		display.setCurrent(canvas);
	}

	public void run() 
	{
		// Seeds lastTime so that the first frame's elapsed time is measured from the start of the
		// loop, not from zero.
		GameCanvas.lastTime = System.currentTimeMillis();
		while (is_gamerun)
		{
			canvas.gameLoop();
		}
		notifyDestroyed();
	}

	public void Vibrate()
	{
		display.vibrate(800);
	}

	public void WebRequest(String url)
    {
        try
        {
            platformRequest(url);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	
}
