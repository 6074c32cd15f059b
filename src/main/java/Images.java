/*
 * Runs the match screen and reports to a CommandListener through Commands whose priority carries
 * the outcome. All instances share one static LoadingScreen and a set of static images filled by
 * loadImages. A state field picks the behaviour: 0 forwards keys to the shared screen and paints
 * it, 1 waits out a 2000 ms splash, and 3 signals the listener on every update. openDialog and
 * closeDialog pause and resume the shared screen. Hiding the screen opens the dialog, and showing
 * it again in state 0 turns that into an exit command.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Images extends Screen {
   /**
    * Set by loadImages to a 1x1 image so the state-1 branch of update can fire once; that branch
    * sets it back to null.
    */
   public static Image splashImage = null;
   public static Image backgroundImage = null;
   public CommandListener commandListener;
   /**
    * Set on the first paint only; update measures the 2000 ms splash delay from it.
    */
   private long startTime;
   private boolean introStarted = false;
   /**
    * Set to 0 by activate, 1 by the constructor and showMenu, and 3 by showEnd; handleKey ignores
    * keys in states 1, 2 and 3.
    */
   private int state;
   public int keyCount;
   public static LoadingScreen screen;
   /**
    * True while openDialog has paused the shared screen; closeDialog and onShow in states 1 to 3
    * clear it.
    */
   private boolean dialogOpen = false;
   public static Image overlayImage = null;
   public static Image popupUpImage=null;
   public static Image popupDownImage=null;
   public static Image cursorImage = null;
   public static Image loadingBar = null;
   public static Image loadingImage = null;
   public static Image menuSelectedImage=null;
   public static Image menuUnselectedImage=null;
   public static Image arrowsImage=null;   
   public static Image bottomButtonsImage=null;
   private boolean animFrame;
   
   public final void activate() {
      Audio.getInstance().musicMuted = true;
      this.state = 0;
   }
   
   public final void showMenu() {
      this.state = 1;
   }
   
   public final void showEnd() {
      this.state = 3;
   }
   
   public Images(CommandListener listener) {
      new Vector();
      this.dialogOpen = false;
      this.state = 1;
      this.keyCount = 0;
      this.commandListener = listener;
      // The screen is static and built only when it is still null, so every instance drives the
      // same 320x240 screen.
      if(screen == null) {
         screen = new LoadingScreen(320,240);
      }

   }
   
   public final void startLevel(MatchSetup setup) {
      Audio.getInstance().musicMuted = true;
      screen.setTournament(setup.tournament);
      screen.setFirstTeam(setup.firstTeam);
      screen.setSecondTeam(setup.secondTeam);
      this.dialogOpen = false;
      screen.startLoading();
   }
   
   public final void handleKey(int keyCode, int type) {
      if(LoadingScreen.running) {
         return;
      }
      ++this.keyCount;
      // Key code 48 is the MIDP '0' key. While a hint shows, this key goes to onStateChanged,
      // except in Match phase 4 with game state 21, and is consumed either way.
      if (GameEngine.isShowHint() && keyCode == 48) {
            if(Match.phase != 4 || Game.getState() != 21) {
                GameEngine.onStateChanged();
            }
         return;
      }
      
      if(this.state == 1 || this.state == 2 || this.state == 3) {
         return;
      }

      // Only events of type 0 go further; other types are dropped.
      if(type != 0) {
         return;
      }

      // An open dialog is closed first, which resumes the screen, and the same key is then still
      // handled below.
      if(this.dialogOpen) {
         this.closeDialog();
      }

      // Key code -6 pauses the screen and sends the exit command, which also unmutes music.
      if(keyCode == -6) {
         this.openDialog();
         this.notifyExit();
      } else {
         try {
            if(!screen.keyPressed(keyCode, type)) {
               return;
            }
         } catch (IllegalStateException e) {
            System.out.println("13-" + e);
            e.printStackTrace();
         }
      }
   }
   
   public final void update() {
      if(this.state == 3) {
         if(splashImage != null) {
            System.currentTimeMillis();
         }

         this.commandListener.commandAction(new Command("", 1, 0), null);
      } else if(this.state == 1) {
         // The hand-over fires once, 2000 ms after the first paint and only with no dialog open;
         // clearing splashImage stops it repeating. Before any paint startTime is 0, so the time
         // test passes at once.
         if(splashImage != null && this.startTime + 2000L <= System.currentTimeMillis() && !this.dialogOpen) {
            this.commandListener.commandAction(new Command("", 1, 0), null);
            splashImage = null;
         }

      } else {
         super.update();

         try {
            // The result is sent on each update in which screen.ready is true, before the screen
            // itself advances.
            if(screen.ready) {
               this.notifyResult();
            }

            screen.update();
         } catch (IllegalStateException e) {
            System.out.println("M_MainCanvase" + e);
         }

      }
   }
   
   public final void paint(Graphics graphics) {
      try {
          // Face 0, style 1 and size 8 are the MIDP system face, bold style and small size.
          graphics.setFont(Font.getFont(0, 1, 8));
         if(!this.introStarted) {
            this.introStarted = true;
            this.startTime = System.currentTimeMillis();
         }

         if(this.state != 3) {

            if(splashImage != null) {
               splashImage = popupUpImage;
            } else {
               if(this.state == 0) {
                   
                     try {
                        // While a dialog is open the match frame and minimap are not redrawn and
                        // animFrame holds, but the arrow is still drawn.
                        if(!this.dialogOpen) {
                           screen.paint(graphics, 320, 240);
                           if (GameEngine.isHudVisible())
                               GameEngine.drawMiniMap(graphics, (short) 320, (short) 240, true, false);
                           this.animFrame = !this.animFrame;
                        }
                     
                        screen.engine.drawArrow(graphics, -1, 4, 320, 240, 2, 232, 6);
                     
                     } catch (Exception e) {
                        System.out.println("15-" + e);
                        e.printStackTrace();
                     }
               }

            }
         }
      } catch (Exception e) {
         System.out.println("16-" + e);
         e.printStackTrace();
      }
   }
   
   public final void onShow() {
      if(this.state == 1 || this.state == 2 || this.state == 3) {
         this.dialogOpen = false;
      }

      // A dialog can still be open here only in state 0, from onHide; the listener gets an exit
      // command instead of the match resuming.
      if(this.dialogOpen) {
         this.notifyExit();
      }

   }
   
   public final void onHide() {
      this.openDialog();
   }
   
   private void openDialog() {
      try {
         this.dialogOpen = true;
         screen.pause();
      } catch (IllegalStateException e) {
         System.out.println("15-" + e);
         e.printStackTrace();
      }

   }
   
   public final void closeDialog() {
      try {
         this.dialogOpen = false;
         screen.resume();
      } catch (IllegalStateException e) {
         System.out.println("16-" + e);
         e.printStackTrace();
      }

   }
   
   private void notifyExit() {
      Audio.getInstance().musicMuted = false;
      this.commandListener.commandAction(new Command("", 1, 0), null);
   }
   
   /**
    * The priority packs the result as 1 + 2*result[0] + 512*result[1], which is always odd, while
    * other commands here use priority 0. For example, result {2, 1} gives 1 + 4 + 512 = 517.
    */
   private void notifyResult() {
      Audio.getInstance().musicMuted = false;
      int[] result = screen.getResult();
      this.commandListener.commandAction(new Command("", 1, 1 + (result[0] << 1) + (result[1] << 9)), null);
   }
   
   public final void release() {
      cleanupScreen();
   }
   
   private static void cleanupScreen() {
      screen.release();
      System.gc();
   }
   /**
    * All loads share one try, so a failing load stops it, and that image and the ones after it
    * keep their earlier values.
    */
   public static void loadImages() {
       try {
           backgroundImage=ResourceLoader.loadImage("/b.png");
           popupUpImage= ResourceLoader.loadImage("/pup.png");
           popupDownImage= ResourceLoader.loadImage("/pdown.png");
           loadingBar=ResourceLoader.loadImage("/panelka.png");
           splashImage = Image.createImage(1,1);
           menuSelectedImage = ResourceLoader.loadImage("/menu_selected.png");
           menuUnselectedImage = ResourceLoader.loadImage("/menu_unselected.png");
           arrowsImage = ResourceLoader.loadImage("/arrows.png");
           bottomButtonsImage = ResourceLoader.loadImage("/bottom_buttons.png");
       } catch (Exception e) {
           System.out.println("14-" + e);
           e.printStackTrace();
       }
   
   }


}
