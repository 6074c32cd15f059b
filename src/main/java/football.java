import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the splash canvas, which builds the ScreenController when it is done.
 */
public class football extends MIDlet {

   /** Set by the "more games" confirmation: leaving opens the game's web page. */
   public static boolean exitToBrowser = false;
   private boolean started = false;

   public void startApp() {
      // startApp runs again after every resume from pauseApp; the flag keeps a resume from
      // building a second splash over the game.
      if(!this.started) {
         this.started = true;
         Display.getDisplay(this).setCurrent(new SplashCanvas(this));
      }
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
      if(exitToBrowser) {
         try {
            // The page comes from the MIDlet's own attributes.
            this.platformRequest(this.getAppProperty("MIDlet-Info-URL"));
         } catch (Exception e) {
            System.out.println("football-" + e);
         }
      }
      // This runs whether or not the page request threw, so the MIDlet always ends.
      this.notifyDestroyed();
   }
}
