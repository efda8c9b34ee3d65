package at.iem.tools.gui;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A class implementing a simple splash screen.
 */
public class SplashWindow extends Window {
	/**
	 * the image to be displayed
	 */
	private Image splashImage;
	private boolean paintCalled = false;

	static final long serialVersionUID=1;

	/**
	 * instantiate a splash-window without a listener
	 * @param parent the parent frame of the splash window
	 * @param splashImage the bitmap to display
	 */
	public SplashWindow(Frame parent, Image splashImage) {
		this(parent, splashImage, false);
	}

	/**
	 * instantiate a splash-window
	 * @param parent the parent frame of the splash window
	 * @param splashImage the bitmap to display
	 * @param enableListener whether or not to listen to any mouse-clicks (and close afterwards)
	 */
	public SplashWindow(Frame parent, Image splashImage, boolean enableListener) {
		super(parent);
		this.splashImage = splashImage;

		// Load the image
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(splashImage, 0);
		try {
			// Blocks until the image is loaded so that its width and height are known for sizing.
			// An interrupt is ignored and sizing goes ahead.
			mt.waitForID(0);
		} catch(InterruptedException ie) {
		}


		// Center the window on the screen
		int imgWidth = splashImage.getWidth(this);
		int imgHeight = splashImage.getHeight(this);
		setSize(imgWidth, imgHeight);
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centred: a 400x300 image on a 1280x1024 screen goes to (440, 362).
		setLocation((screenDim.width - imgWidth) / 2,
								(screenDim.height - imgHeight) / 2);

		//make my window closeable
		MouseAdapter listener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				synchronized(SplashWindow.this) {
					// A click also sets paintCalled and wakes any waiter in splash(), so a window
					// closed before its first paint cannot leave that wait hanging.
					paintCalled = true;
					SplashWindow.this.notifyAll();
				}
				dispose();
			}
		};

		if (enableListener)
			addMouseListener(listener);
	}

	/**
	 * 
	 * @param g the graphical context to be updated
	 */
	public void update(Graphics g) {
		g.setColor(getForeground());
		// Paints straight over the old content without clearing the background first.
		paint(g);
	}

	/**
	 * 
	 * @param g the graphical context to draw itself
	 */
	public void paint(Graphics g) {
		g.drawImage(splashImage, 0, 0, this);
		// Notify method splash that the window
		// has been painted.
		if (!paintCalled) {
			paintCalled = true;
			synchronized (this) {
				notifyAll();
			}
		}
	}

	/**
	 * will create a SplashWindow 
	 * @param imgURL the splash-bitmap to be displayed
	 * @return a Frame if you want to attach the SplashWindow to a frame
	 */
	public static Frame splash(Image imgURL) {

		Frame f = new Frame();
		SplashWindow s = new SplashWindow(f, imgURL);
		s.toFront();
		s.setVisible(true);

		// On the event thread, waiting would block the very paint that ends the wait, so only
		// other threads wait.
		if (!EventQueue.isDispatchThread()) {
			// Wait for splash to be painted
			synchronized(s) {
				while(!s.paintCalled) {
					try {
						s.wait(); 
					} catch(InterruptedException e) {
					}
				}
			}
		}
		return f;
	}

}
