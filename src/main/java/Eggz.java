import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Eggz extends MIDlet {
    public static byte  sound               = 1;

	public static Eggz midlet;
	public static MainCanvas main       = null;                                       // canvas object
	
	public static int midletState = 0;

	public static Display display;
	
	private static Thread thread;

	public Eggz() {
		midlet = this;
		display = Display.getDisplay(midlet);

		// create the main canvas
		main	= new MainCanvas();
		// and the game loop thread
		thread  = new Thread(main);
	}

	public static boolean canvasHidden;
	
	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	protected void startApp() {
		display.setCurrent(main);

		// start the game updater thread
		if (midletState == 0) {
		    thread.start();
		}
		midletState = 1;
		canvasHidden = false;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	protected void pauseApp() {
		// State 2 marks paused, so the next startApp skips thread.start().
		midletState = 2;
		canvasHidden = true;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	protected void destroyApp(boolean unconditional) {
		// State goes back to 0 here, but the Thread object is dropped rather than stopped.
		thread = null;
		main = null;
		display = null;
		midletState = 0;
		notifyDestroyed();
	}
}
