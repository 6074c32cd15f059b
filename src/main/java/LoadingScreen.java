/*
 * Screen that builds a GameEngine on a background thread and shows an animated loading picture
 * until that is done. Team choices set before startLoading wait in pendingTeams and are passed to
 * the engine. While loading is true, team setters, update and keys are ignored, and paint draws
 * the loading image, bar and a growing row of dots. Once run clears the flag, update ticks the
 * engine, paint delegates to it and keys become pressKey codes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Canvas implements Runnable {

    private boolean loading = false;
    /**
     * Dropped by a pause during loading; playMusic checks it.
     */
    private boolean active = true;
    /**
     * Team ids for sides 0 and 1, copied into the engine by initGame.
     */
    private int[] pendingTeams = new int[2];
    public GameEngine engine;
    public static boolean running = false;
    public boolean ready = false;
    private int frame = 0;
    /**
     * A non-null value selects the first branch of initGame.
     */
    public byte[] savedState = null;

    public LoadingScreen(int width, int height) {
        super(width, height);
    }

    public final void setFirstTeam(int value) {
        storeTeam(0, value);
    }

    public final void setSecondTeam(int value) {
        storeTeam(1, value);
    }

    private void storeTeam(int index, int value) {
        if (loading) {
            return;
        }
        pendingTeams[index] = value;
    }

    /**
     * During loading only the active flag drops, so playMusic stays silent; the base pause is
     * skipped.
     */
    public final void pause() {
        if (loading) {
            active = false;
            return;
        }
        super.pause();
    }

    public final void resume() {
        active = true;
        if (loading) {
            return;
        }
        super.resume();
    }

    /**
     * Starts initGame on a new thread once; loading stays true until run ends, and that blocks
     * keys, setters and update.
     */
    public final void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        running = true;
        new Thread(this).start();
    }

    private void initGame() {
        try {
            engine = new GameEngine(this);
            engine.setSelection(0, pendingTeams[0]);
            engine.setSelection(1, pendingTeams[1]);
            ready = false;
            // Saved state resumes the game. Otherwise the settings are read from BitReader: setting 2
            // for the difficulty, out-of-range values falling back to 3; setting 4 for the formation
            // page, 7..15 giving 3; setting 3 for the match minutes, 0/1/2 giving 3/5/10 and others 3.
            if (savedState != null) {
                // Here the match is created before engine.start, while the settings branch starts
                // the engine first and then creates and starts the match. savedState is cleared
                // afterward, so a later load takes the settings branch.
                super.createMatch(this);
                savedState = null;
                storeTeam(0, pendingTeams[0]);
                storeTeam(1, pendingTeams[1]);
                StringTable.getInstance();
                engine.start();
            } else {
                BitReader reader = BitReader.getInstance();
                // This value is overwritten by the difficulty set below.
                this.difficulty = reader.getSetting(2);
                int difficulty = 3;
                switch (reader.getSetting(2)) {
                    case 0:
                        difficulty = 0;
                        break;
                    case 1:
                        difficulty = 1;
                        break;
                    case 2:
                        difficulty = 2;
                }
                this.difficulty = difficulty;
                int page = 3;
                switch (reader.getSetting(4)) {
                    case 0:
                        page = 0;
                        break;
                    case 1:
                        page = 1;
                        break;
                    case 2:
                        page = 2;
                        break;
                    case 3:
                        page = 3;
                        break;
                    case 4:
                        page = 4;
                        break;
                    case 5:
                        page = 5;
                        break;
                    case 6:
                        page = 6;
                }
                setFormationPage(page);
                int minutes = 3;
                switch (reader.getSetting(3)) {
                    case 0:
                        minutes = 3;
                        break;
                    case 1:
                        minutes = 5;
                        break;
                    case 2:
                        minutes = 10;
                }
                setMinutes(minutes);
                engine.start();
                super.createMatch(this);
                startMatch();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("102+").append(e).toString());
            e.printStackTrace();
        }
    }

    public final void update() {
        if (loading) {
            return;
        }
        super.update();
        engine.tick();
    }

    public final void paint(Graphics gfx, int width, int height) {
        try {
            if (loading) {
                if (Images.loadingImage == null) {
                    System.gc();
                    Images.loadingImage = Image.createImage("/load.png");
                    System.err.println("lolad make++++");
                }
                if (Images.loadingImage != null) {
                    gfx.drawImage(Images.loadingImage, 0, 0, 20);
                }
                // Anchor 36 is BOTTOM|LEFT, which pins the bar to the lower edge. The text is
                // centered vertically in the bar using the small font's 17-pixel line height.
                gfx.drawImage(Images.loadingBar, 0, height, 36);
                gfx.setColor(7829367);
                // The dot count is (frame >> 1) % 10, so a dot is added every two paints and the
                // row restarts after nine; frame 7 shows 3 dots.
                frame++;
                String text = Strings.getString(26);
                String dots = "..........";
                BitmapFont.drawText(new StringBuffer().append(text).append(dots.substring(0, (frame >> 1) % dots.length())).toString(), gfx, 2, height - (Images.loadingBar.getHeight() + 17) / 2, 0);
            } else {
                if (Images.loadingImage != null) {
                    // The loading image is dropped on the first paint after loading to free
                    // memory.
                    Images.loadingImage = null;
                    System.gc();
                    System.err.println("lolad kill++++");
                }
                engine.paint(gfx, width, height);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("1+").append(e).toString());
            e.printStackTrace();
        }
    }

    public final boolean keyPressed(int key, int type) {
        if (loading) {
            return true;
        }
        // Only type 0 events are acted on, but every event is reported as consumed.
        if (type != 0) {
            return true;
        }
        // Each positive code is the ASCII value of a key ('5', '0', '*', '2', '8', '4', '6'), and
        // each negative code shares a branch with one of them.
        if (key == -5 || key == 53) {
            pressKey(9);
        } else if (key == 48) {
            pressKey(10);
        } else if (key == 42) {
            pressKey(11);
        } else if (key == -1 || key == 50) {
            pressKey(1);
        } else if (key == -2 || key == 56) {
            pressKey(2);
        } else if (key == -3 || key == 52) {
            pressKey(3);
        } else if (key == -4 || key == 54) {
            pressKey(4);
        }
        return true;
    }

    public final void release() {
        super.release();
        GameEngine.reset();
        GameEngine.hideHud();
        engine = null;
        System.gc();
    }

    public final void setReady() {
        ready = true;
    }

    public final void run() {
        // initGame catches its Exceptions, so the flags are cleared even when setup fails.
        initGame();
        loading = false;
        running = false;
    }

    public final void playMusic() {
        if (active) {
            Audio.getInstance().playAmbience();
        }
    }

    public static void resumeMusic() {
        Audio.getInstance().playAmbienceAgain();
    }

    public static void stopMusic() {
        Audio.getInstance().stopAll();
    }
}
