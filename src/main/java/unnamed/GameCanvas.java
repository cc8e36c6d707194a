/*
 * A full-screen canvas that owns the shared resources (text renderer, file loader, font data,
 * language lines) and runs one frame per gameLoop call from the MIDlet's thread. Key and pointer
 * events arrive on the system thread and are parked in pending fields, where 1024 means no key and
 * -1 means no pointer. gameLoop paints, hands the parked input to the screen manager, updates it,
 * and then sleeps out the rest of 100 ms. initResources must run before the first frame, because
 * gameLoop calls screenManager without a null check.
 */
package unnamed;

import HG.Main.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas
{
	public Midlet midlet = null;
	public TextRenderer renderer = null;
	public static FileLoader fileLoader = null;
	public static FontData fontData = null;
	public AppFlags screenManager = null;
	public boolean repaintEnabled = true;
	/**
	 * 1024 is the "no key" marker that gameLoop skips and then restores after dispatching.
	 */
	public int pendingKey = 1024;
	public int pendingKeyReleased = 1024;
	private int pointerX = -1;
	private int pointerY = -1;
	public static long totalElapsed = 0L;
	public static long lastTime = 0L;
	public static String[] langText = null;

	
	public GameCanvas(Midlet midlet)
	{
		setFullScreenMode(true);
		this.midlet = midlet;
	}
	public final void initResources()
	{
		renderer = new TextRenderer();
		fileLoader = new FileLoader();
		fontData = new FontData("/txt/font.dat");
		screenManager = new AppFlags(this);
		// Language lines are indexed by the name indexes that DialogView reads from its script
		// rows.
		langText = fileLoader.readLines("/txt/lang.data");
	}
	
	public final void paint(Graphics g)
	{
		if (screenManager != null)
		{
			TextRenderer.applyFont(g);
			screenManager.drawScreen(g);
		}
		else
		{
			GraphicsUtil.fillBackground(g, 0);
		}
	}
	
	public final synchronized void keyPressed(int keyCode)
	{
		pendingKey = keyCode;
	}

	public final synchronized void keyReleased(int keyCode)
	{
		pendingKeyReleased = keyCode;
	}
	
	/**
	 * One frame: paint, dispatch pending input, update, then pad to 100 ms. For example, 30 ms
	 * of work in this frame gives a 70 ms sleep.
	 */
	public final void gameLoop()
	{
		
		long now;
    	long elapsed = (now = System.currentTimeMillis()) - lastTime;
    	lastTime = now;
    	totalElapsed += elapsed;
    	if (repaintEnabled)
    	{
    		flushFrame();
    	}
		
    	// Taken and cleared under the lock that keyPressed holds, so a press during handleKey waits
    	// for the next frame instead of being overwritten.
    	int key;
    	int keyReleased;
    	synchronized (this)
    	{
    		key = pendingKey;
    		keyReleased = pendingKeyReleased;
    		pendingKey = 1024;
    		pendingKeyReleased = 1024;
    	}
    	if (key != 1024)
    	{
    		screenManager.handleKey(key);
    	}
    	if (keyReleased != 1024)
    	{
    		screenManager.handleKeyRelease(keyReleased);
    	}
    	// A pointer press is forwarded once and then cleared, so it is never repeated on the next
    	// frame.
    	if (pointerX != -1 && pointerY != -1)
    	{
    		screenManager.onPointerDown(pointerX, pointerY);
    	}
    	pointerX = -1;
    	pointerY = -1;
    	
        screenManager.updateScreen();
        elapsed = System.currentTimeMillis() - now;
        if (elapsed < 100L)
        {
        	long delay = 100L - elapsed;
        	sleepMs(delay);
        }
	}
	
	public final void pointerPressed(int px, int py)
	{
		// Presses in the bottom strip (y ≥ 220) become soft keys. x < 80 queues -6, x > 240 queues
		// -7, and 80–240 passes through as a pointer press. For example, a press at (300, 230)
		// queues -7.
		if (py >= 220)
		{
			if (px < 80)
			{
				pendingKey = -6;
			}
			else if (px <= 240)
			{
				pointerX = px;
				pointerY = py;
			}
			else
			{
				pendingKey = -7;
			}
		}
		else
		{
			pointerX = px;
			pointerY = py;
		}
	}
	
	public final void pointerDragged(int px, int py)
	{
	}

	public final void pointerReleased(int px, int py)
	{
		// Releases in the bottom strip split at x = 160, so every release there, including the
		// middle band, becomes a -6 or -7 key release.
		if (py >= 220)
		{
			if (px < 160)
			{
				pendingKeyReleased = -6;
			}
			else
			{
				pendingKeyReleased = -7;
			}
		}
		else
		{
			screenManager.onPointerUp(px, py);
		}
	}
	
	public final void showNotify()
	{
		resetInput();
	}

	public final void hideNotify()
	{
		// When gm2010.zz() returns true, hiding leaves the input, the screen and the music
		// untouched.
		if (gm2010.zz())
		{
			return;
		}
		resetInput();
		screenManager.onLeave();
		MusicPlayer.getInstance().closePlayer();
	}
	
	public final void resetInput()
    {
        pendingKey = 1024;
        pendingKeyReleased = 1024;
        pointerX = -1;
        pointerY = -1;
    }
	
	public final void flushFrame()
    {
        repaint();
        serviceRepaints();
    }
	
	public static void sleepMs(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			System.out.println("Thread sleep error!");
		}
	}
	
	public static void stopGame()
    {
        // Clearing this flag makes Midlet.run leave its loop after the current frame and call
        // notifyDestroyed.
        Midlet.is_gamerun = false;
    }
	
	public static void log(String msg)
    {
        System.out.println(msg);
    }
	
}
