import javax.microedition.lcdui.Graphics;

/**
 * The game's own canvas (not the lcdui one): LoadingScreen extends it. It creates and drives the
 * Match, hands it the settings and keys, and answers GameEngine's questions about the match.
 * Team 0 is Match.players[0] (the human side, home kit), team 1 the other.
 */
public abstract class Canvas {
    public int width;
    public int height;
    /** Difficulty 0..2 (3 when unset); in a friendly or tournament it picks the skill levels (Match.difficulty). */
    public int difficulty;
    /** Real minutes for the whole match; Match.setFrameRate takes the same number. */
    private int minutes = 3;
    /** True for a tournament match (MatchSetup.tournament). */
    public boolean tournament;

    public Canvas(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void paint(Graphics graphics, int width, int height);

    /** Overlay paint: the match screen drawn over the current one. */
    public void paintAt(Graphics graphics, int width, int height) {
        paint(graphics, width, height);
    }

    public void setTournament(boolean tournament) {
        this.tournament = tournament;
    }

    /** Formation page 0..6 (a row of Match.formations). */
    public void setFormationPage(int page) {
        Match.formationPage = page;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void createMatch(LoadingScreen screen) {
        // update, pressKey and startMatch use Match.instance without a null check, so this must
        // run first.
        new Match();
        Match.setDisplay(screen);
    }

    public void startMatch() {
        // Difficulty and frame rate are passed in before startGame and startRound.
        Match.instance.difficulty = difficulty;
        Match.instance.setFrameRate(minutes);
        Match.instance.startGame();
        Match.instance.startRound();
    }

    public void pause() {
        if (Match.instance != null) {
            Match.instance.pause();
        }
    }

    public void resume() {
        if (Match.instance != null) {
            // Unlike pause, this only clears Match's paused flag.
            Match.instance.paused = false;
        }
    }

    /** One simulation step; called every frame. */
    public void update() {
        Match.instance.update();
    }

    /** Ends the match when it is left before its end (suspend frees the match images). */
    public void release() {
        // A match whose round is over is left as it is.
        if (Match.instance != null && !Match.instance.roundOver) {
            Match.instance.suspend();
        }
    }

    public void pressKey(int key) {
        // The key is stored before onKey, so the team controllers see it while it is handled.
        Input.keyState = key;
        Match.instance.onKey(key);
    }

    /** A state change shows on the next paint; this asks for it now. */
    public void refresh() {
        GameCanvas.getInstance().repaint();
    }

    public int getState() {
        return Game.getState();
    }

    /** The match phase: 0/1 halves, 2/3 extra time, 4 penalties. */
    public int getPhase() {
        return Match.phase;
    }

    public int[] getScore() {
        // Goals of team 0 (the human side) come first, then team 1.
        return new int[] {Match.instance.players[0].goals, Match.instance.players[1].goals};
    }

    public int[] getResult() {
        return getScore();
    }

    /** Match minutes played. */
    public int getClock() {
        return Match.instance.stageTicks;
    }

    /** The team being booked (state 16). */
    public int getActiveTeam() {
        return Match.instance.findPlayerIndex(Match.currentTurn);
    }

    public int getSelectedIndex(int team) {
        return Match.instance.players[team].bookedIndex;
    }

    /** Cards of a unit: 1 yellow, 2 red (a sent-off unit is gone from the squad). */
    public int getCards(int team, int index) {
        Actor unit = Match.instance.players[team].units[index];
        // A null slot means the unit was sent off, so it is reported as red.
        return unit == null ? 2 : unit.hits;
    }

    public static int getPlayerCount() {
        return 11;
    }

    public boolean getPlayerState(int team, int index, int[] state, boolean[] moving) {
        Actor unit = Match.instance.players[team].units[index];
        if (unit == null) {
            return false;
        }
        readUnitState(unit, state, moving);
        return true;
    }

    public boolean getHomeMarker(int[] state, boolean[] moving) {
        return getMarker(Match.instance.players[0], state, moving);
    }

    public boolean getAwayMarker(int[] state, boolean[] moving) {
        return getMarker(Match.instance.players[1], state, moving);
    }

    /** The unit the team steers at the moment. */
    private static boolean getMarker(PathCost team, int[] state, boolean[] moving) {
        // hoverUnit is -1 when the team steers no unit.
        if (team.hoverUnit < 0 || team.units[team.hoverUnit] == null) {
            return false;
        }
        readUnitState(team.units[team.hoverUnit], state, moving);
        return true;
    }

    /** Where the home side's steered unit would pass: its current pick in the target queue. */
    public boolean getTargetPosition(int[] target) {
        PathCost team = Match.instance.players[0];
        if (team.hoverUnit < 0 || team.units[team.hoverUnit] == null) {
            return false;
        }
        Actor unit = team.units[team.hoverUnit];
        int index = unit.currentIndex();
        // A negative index means the queue has no current pick.
        if (index < 0 || unit.queue[index] == null) {
            return false;
        }
        // This is the centre of the picked entry, and the target lies on the ground.
        target[0] = unit.queue[index].worldX + unit.queue[index].offsetX;
        target[1] = unit.queue[index].strength + unit.queue[index].offsetY;
        target[2] = 0;
        return true;
    }

    /** x, y on the ground, height above it; moving[0] while it flies or rolls. */
    public boolean getBallState(int[] ball, boolean[] moving) {
        // Match keeps the ball in its camera field.
        Ball b = Match.instance.camera;
        if (b == null) {
            return false;
        }
        ball[0] = b.worldX + b.offsetX;
        ball[1] = b.strength + b.offsetY;
        ball[2] = b.altitude;
        moving[0] = b.moving;
        return true;
    }

    public boolean hasBallOwner() {
        // Unlike getBallState, this does not check for a missing ball.
        return Match.instance.camera.holder != null;
    }

    /** x, y (feet), pose 0..33, velocity x and y; moving[0] while it walks. */
    public static void readUnitState(HumanBall unit, int[] state, boolean[] moving) {
        // This is the centre point, not the top-left corner.
        state[0] = unit.worldX + unit.offsetX;
        state[1] = unit.strength + unit.offsetY;
        state[2] = unit.action;
        state[3] = unit.velocityX;
        state[4] = unit.velocityY;
        moving[0] = unit.moving;
    }
}
