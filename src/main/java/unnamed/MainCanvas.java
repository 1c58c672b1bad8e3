/*
 * Runs the main menu screen: it tiles the midlet's background image, shows one label of a
 * horizontal label strip through a clip window, and animates two selection icons. Left and right
 * keys change menuIndex and shift the strip by 39 pixels per entry. Fire starts the game, switches
 * the display to another canvas, or exits. A thread started by startThread toggles frame and
 * repaints for as long as midlet.currentScreen is "Main".
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import velmerio.VelmeRio;

public class MainCanvas extends FullCanvas implements Runnable{
    public VelmeRio midlet;
    public Image background=null;
    public int selectorX, selectorY, frame;
    public Thread thread;
    public int menuIndex;
    public OptionsCanvas optionCanvas;
    public TopScoresCanvas topScoresCanvas;
    public NameInputCanvas nameInputCanvas;
    public HelpCanvas helpCanvas;
            
       
public MainCanvas(VelmeRio midlet){
    this.midlet=midlet;
    frame=0;
    try{
     if(background==null)
         background=Image.createImage("/res/fireworks-1.png"); }
    catch(IOException ex){
       System.out.println("error_load_png_inMainCanvas");
    }
   // The thread is only created here; startThread builds a new Thread each time, because a Java
   // Thread cannot be started twice.
   thread = new Thread(this);
   selectorX=68;
   selectorY=170;
   menuIndex=0;
   optionCanvas=new OptionsCanvas(this.midlet);
   nameInputCanvas=new NameInputCanvas(this.midlet);
   topScoresCanvas=new TopScoresCanvas(midlet);
   helpCanvas=new HelpCanvas(midlet);
}

 public void paint(Graphics g)
   {
       for(int i=0;i<5;i++)
          for(int j=0;j<6;j++)
               g.drawImage(midlet.backgroundImage,-10+39*i,-10+39*j,Graphics.TOP|Graphics.LEFT); 
       
       g.drawImage(background,0,0,Graphics.TOP|Graphics.LEFT);
       g.drawImage(midlet.btnMenu,6,5,Graphics.TOP|Graphics.LEFT);
       g.drawImage(midlet.btnBack,58,165,Graphics.TOP|Graphics.LEFT);
       // The 39-pixel clip at x=68 shows one label-width slice of the labelHelp strip. With
       // menuIndex 2, selectorX is 68-78=-10, so strip pixels 78 to 117, the third label, fall in
       // the window.
       g.setClip(68,170,39,198);
       g.drawImage(midlet.labelHelp,selectorX,selectorY,Graphics.TOP|Graphics.LEFT);
       // Each setClip replaces the previous clip, so each icon is limited to its own 12x17 box
       // beside the label window.
       g.setClip(45,167,12,17);
       g.drawImage(midlet.selectionIcons[frame],45,167,Graphics.TOP|Graphics.LEFT);
       g.setClip(120,167,12,17);
       g.drawImage(midlet.selectionIcons[frame],120,167,Graphics.TOP|Graphics.LEFT);
   }


public void startThread()
{
    thread = new Thread(this);
    thread.start();

}

public void keyReleased(int keyCode){

  if(midlet.currentScreen=="Main"){
      switch (getGameAction(keyCode)) {
          case (Canvas.LEFT):
              // menu entry 4 is skipped
              if(menuIndex>0){ 
                  menuIndex--;
                  // Moving left from 5 would land on 4, so it goes to 3 instead.
                  if(menuIndex==4)
                      menuIndex=3;
              }
              else if(menuIndex==0){menuIndex=5;}
              // Puts the strip so that label menuIndex starts at x=68, inside the clip window.
              selectorX=68-39*menuIndex;
              repaint();
              break;
          case (Canvas.RIGHT):
              if(menuIndex<5){
                  menuIndex++;
                  // Moving right from 3 jumps over 4 to 5.
                  if(menuIndex==4)
                      menuIndex=5;
              }
              else if(menuIndex==5){menuIndex=0;}
              selectorX=68-39*menuIndex;
              repaint();
              break;
          case (Canvas.FIRE):
              switch(menuIndex){
                  case 0:
                      // Clearing the field does not stop run(); its loop ends because
                      // currentScreen is changed from "Main".
                      thread=null;
                      midlet.currentScreen="Dragon";
                      midlet.showGame();
                      break;
                  case 1:
                      thread=null;
                      midlet.display.setCurrent(optionCanvas);
                      midlet.currentScreen="Option";
                      break;
                  case 2:
                      thread=null;
                      midlet.display.setCurrent(topScoresCanvas);
                      midlet.currentScreen="TopScores";
                      break;
                  case 3:
                      thread=null;
                      midlet.display.setCurrent(helpCanvas);
                      midlet.currentScreen="HelpCanvas";
                      break;
                  case 4:
                      thread=null;
                      break;
                  case 5:
                      thread=null;
                      try {
                        // notifyDestroyed below still runs when destroyApp throws, because the
                        // exception is only printed.
                        midlet.destroyApp(true);
                    } catch (MIDletStateChangeException ex) {
                        System.out.println(ex.toString());
                        
                    }
                      midlet.notifyDestroyed();
                      break;
              }
              break;
      }
  }
}


public void run() {
    // Each pass toggles frame and requests a repaint; the loop ends once another screen is chosen.
    while(midlet.currentScreen=="Main") {
        // One assignment, so paint on the other thread only ever reads 0 or 1, the two
        // selectionIcons.
        frame=(frame+1)%2;
        repaint();
    }
}

}
