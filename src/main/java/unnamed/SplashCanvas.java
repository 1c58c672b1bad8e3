/*
 * Shows a logo on a white screen for two seconds, or less if a key is pressed, then hands control
 * back to the midlet. Each instance starts its own thread as soon as it is built. That thread
 * waits on the canvas and then calls finishSplash. keyPressed ends the wait early through notify.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import velmerio.VelmeRio;

public class SplashCanvas extends FullCanvas implements Runnable {

	 private VelmeRio midlet;
	 private Image logoImage;

	 public SplashCanvas(VelmeRio midlet, String imagePath) {
		  this.midlet = midlet;
		  try
		  {
				logoImage = Image.createImage(imagePath);
		  }
		  catch (Exception ex)
		  {
				System.out.println("error file");
		  }
		  // The wait starts at construction, before the canvas is shown.
		  Thread t = new Thread(this);
		  t.start();
	 }

	 public void run() {

		  // wait and notify need this monitor. keyPressed notifies under the same lock.
		  synchronized(this) {
				try {
					 this.wait(2000); // show the splash for two seconds
				}
				catch (java.lang.InterruptedException ie) {}
				finishSplash();
		  }

	 }

	 private void finishSplash() {

		  // Increments the count before showMainMenu, which uses it to choose between the next
		  // splash and the menu.
		  midlet.splashCount++;
		  midlet.showMainMenu();

	 }

	 public void paint(Graphics g) {

		int logoWidth = logoImage.getWidth();
		int logoHeight = logoImage.getHeight();
		int canvasWidth = this.getWidth();
		int canvasHeight = this.getHeight();
		Font labelFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setColor(0xffffff);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		int anchor = Graphics.HCENTER|Graphics.TOP;

		// The logo's y is half of the free height, less the label allowance when it fits, plus 20.
		// For example, a 208-pixel canvas, a 100-pixel logo and a 15-pixel font give (108-19)/2+20
		// = 64.
		int availableHeight = canvasHeight - logoHeight;
		int labelHeight = 4 + labelFont.getHeight();
		
		if (  canvasHeight >=  logoHeight + 4 + labelFont.getHeight() )
				availableHeight -= labelHeight;
				
		int logoY = availableHeight / 2;
		logoY += 20;
		g.drawImage(logoImage,canvasWidth/2,logoY,anchor);
	 }

	public void keyPressed(int keyCode) {
		// Ends run()'s wait early, so finishSplash still runs once, from run().
		synchronized(this) {
			this.notify();
		}
	}
}
