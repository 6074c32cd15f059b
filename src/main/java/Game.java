/**
 * Holds the current game state and applies the side effects of state changes
 */
public final class Game {
	
	public static boolean paused = false;

	/** The current game state */
	private static int state = 11;
	
	public static int frameCount = 0;

	public static int retryCount = 0;

	/**
	 * Switches to a new game state and applies its side effects
	 */
	public final static void setState(int keyCode) {
		// In state 24 every request except 23 is ignored. 23 always resets to state 11.
		if(state==24 && keyCode!=23)
		{
			return;
		}
		if (keyCode == 23) {
			state = 11;
			return;
		}
		if (keyCode == 4
				|| keyCode == 11
				|| keyCode == 12) {
			Match.instance.players[Match.activePlayer].layoutUnits(
					Match.instance.players[Match.activePlayer].page, 0,
					Match.instance.players[Match.activePlayer].fieldSettings);
		}
		if (keyCode == 19) {
			GameEngine.setShowHint(false);
		}
		if (keyCode == 18 || keyCode == 21 || keyCode == 20 || keyCode == 3
				|| keyCode == 6 || keyCode == 7) {
			GameEngine.setShowHint(true);
		}
		// In state 21, requests are dropped until introCounter reaches 25. Only 15 is kept, as
		// pendingState, during phase 4.
		if (state == 21) {
			if (GameEngine.introCounter < 25) {
				if (Match.phase == 4) {
					if (keyCode == 15) {
						Match.pendingState = keyCode;
					}
				}
				return;
			}
			GameEngine.introCounter = 0;
		}
		if (keyCode == 21) {
			Audio.getInstance().playCheers();
		}
		// These requests go to state 21 by recursion, with the target parked in pendingState.
		if ((Match.phase == 4) && (keyCode == 4)) {
			Match.pendingState = 9;
			Math.abs(Match.random.nextInt());
			setState(21);
			return;
		}
		if (keyCode == 11 && (state == 4)) {
			Match.pendingState = 11;
			Math.abs(Match.random.nextInt());
			setState(21);
			return;
		}
		// The state is set only after all early returns above.
		state = keyCode;
		if (keyCode == 0) {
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
