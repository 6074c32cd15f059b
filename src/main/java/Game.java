/**
 * Holds the current game state and applies the side effects of state changes
 */
public final class Game {
	
	public static boolean training = false;

	/** The current game state */
	private static int state = 11;
	
	public static int cardTicks = 0;

	public static int snapTicks = 0;

	/**
	 * Switches to a new game state and applies its side effects
	 */
	public final static void setState(int newState) {
		// While in state 24, every request except 23 is dropped, so 23 is the only way out of 24.
		if(state==24 && newState!=23)
		{
			return;
		}
		// Request 23 sets state 11 directly and skips every side effect below, including the unit
		// layout.
		if (newState == 23) {
			state = 11;
			return;
		}
		if (newState == 4
				|| newState == 11
				|| newState == 12) {
			Match.instance.players[Match.activePlayer].layoutUnits(
					Match.instance.players[Match.activePlayer].page, 0,
					Match.instance.players[Match.activePlayer].fieldSettings);
		}
		if (newState == 19) {
			GameEngine.setShowHint(false);
		}
		if (newState == 18 || newState == 21 || newState == 20 || newState == 3
				|| newState == 6 || newState == 7) {
			GameEngine.setShowHint(true);
		}
		// Leaving state 21 is refused until introCounter reaches 25; in phase 4 a request for 15
		// is kept in pendingState instead.
		if (state == 21) {
			if (GameEngine.introCounter < 25) {
				if (Match.phase == 4) {
					if (newState == 15) {
						Match.pendingState = newState;
					}
				}
				return;
			}
			GameEngine.introCounter = 0;
		}
		if (newState == 21) {
			Audio.getInstance().playCheers();
		}
		// During phase 4, entering 4 first passes through 21 with 9 queued in pendingState; the
		// recursive call plays the cheers and shows the hint.
		if ((Match.phase == 4) && (newState == 4)) {
			Match.pendingState = 9;
			Math.abs(Match.random.nextInt());
			setState(21);
			return;
		}
		// Going from 4 to 11 also detours through 21, queuing 11.
		if (newState == 11 && (state == 4)) {
			Match.pendingState = 11;
			Math.abs(Match.random.nextInt());
			setState(21);
			return;
		}
		// Set only after the redirects, so the checks above compare against the previous state.
		state = newState;
		if (newState == 0) {
			Match.instance.players[Match.activePlayer].layoutUnits(
					Match.instance.players[Match.activePlayer].page,
					Match.instance.players[0].column,
					Match.instance.players[Match.activePlayer].fieldSettings);
		}
	}

	/** @return int The current game state */
	public final static int getState() {
		return state;
	}
}
