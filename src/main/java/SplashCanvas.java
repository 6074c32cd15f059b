/*
 * Shows the start-up sequence on a full-screen canvas, then builds the ScreenController. The
 * constructor starts a thread that repaints and waits for each paint about every 100 ms until
 * stage reaches 6. Each paint performs one stage and then increments it. Stages 0 to 2 show a
 * company logo and two animation frames, stages 3 and 4 show a second logo, and stage 5 loads
 * audio, strings and fonts. The sleep calls run inside paint, so each one holds up that paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SplashCanvas extends Canvas implements Runnable {
   public MIDlet midlet;
   public Display display;
   public ScreenController game;
   private Thread thread;
   public Image frameImage;
   public Image logoImage;
   public int stage;
   public int frameX;
   public int frameY;
   /**
    * Set to 1 when the first logo was drawn; stage 3 then waits instead of drawing the second
    * logo.
    */
   public int logoReady=0;    
   public SplashCanvas(MIDlet midlet) {
      this.setFullScreenMode(true);
      this.midlet = midlet;
      this.display = Display.getDisplay(this.midlet);
      this.thread = new Thread(this);
      this.thread.start();
   }
   private static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch(Exception e) {
         e.printStackTrace();
      }
   }
   /**
    * Images one pixel or less in either dimension count as absent.
    */
   private static boolean isValid(Image image) {
      return image.getWidth() > 1 && image.getHeight() > 1;
   }
   public final void paint(Graphics graphics) {
      System.out.println("START OF PAINT");
      long startMillis;
      switch(this.stage) {
      case 0:
         frameImage = ResourceLoader.loadImage("/logo.png");
         if(isValid(frameImage)) {
             logoReady=1;
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the top-left corner.
            graphics.drawImage(frameImage, 0, 0, 20);
            System.err.println("show company logo");
         } else {
            // Setting 2 followed by the increment at the end lands on stage 3, so both animation
            // frames are skipped; the same happens when stage 1 fails.
            this.stage = 2;
         }
         break;
      case 1:
         sleep(2000L);
         this.frameImage = null;
         System.gc();
         frameImage = ResourceLoader.loadImage("/anim2.png");
         if(isValid(frameImage)) {
            graphics.drawImage(frameImage, this.frameX, this.frameY, 20);
         } else {
            this.stage = 2;
         }
         break;
      case 2:
         sleep(1000L);
         this.frameImage = null;
         System.gc();
         frameImage = ResourceLoader.loadImage("/anim1.png");
         if(isValid(frameImage)) {
            graphics.drawImage(frameImage, this.frameX, this.frameY, 20);
         }
         break;
      case 3:
         logoImage =ResourceLoader.loadImage("/i.png");
         if(logoReady==0){
             graphics.setColor(0);
             graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
             graphics.drawImage(logoImage, 0, 0, 20);
         }
         else{
             sleep(1000L);
         }
         System.err.println("show logo");
         break;
      case 4:
         sleep(300L);
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         graphics.drawImage(logoImage, 0, 0, 20);
         break;
      case 5:
         startMillis = System.currentTimeMillis();
         if(logoImage != null) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.drawImage(logoImage, 0, 0, 20);
         }

         logoImage = null;
         System.gc();
         Audio.getInstance();
         Strings.load();
         BitmapFont.load();
         System.gc();
         this.game = new ScreenController(this.display, (football)this.midlet);
         // Sleeps for whatever is left of 2000 ms, so stage 5 lasts at least two seconds; max
         // keeps the delay from going below zero when loading takes longer.
         sleep(Math.max(0L, 2000L - (System.currentTimeMillis() - startMillis)));
      }

      ++this.stage;
      System.out.println("END OF PAINT");
   }
   public final void run() {
      while(this.stage < 6) {
         this.repaint();
         this.serviceRepaints();
         sleep(100L);
      }

   }
}
