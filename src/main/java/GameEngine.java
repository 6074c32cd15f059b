/*
 * Draws a projected match view on a 320×240 MIDP screen and steers the camera and scripted unit
 * moves for each game state. paint runs once per frame. It reads ball and marker state from the
 * shared Canvas and lets updateCameraTarget pick a target and advance timed states. It then draws
 * tiles, lines, goals, units, referee, ball, markers, status text and the score panel in a fixed
 * order. onStateChanged places kicker, camera and units for the state Game reports, and the
 * images, pitch anchors, camera and minimap rectangle are static and shared. setSelection and
 * start must run before paint, and releaseImages leaves paint unusable until images load again.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine
{
	/**
	 * Chosen value per side, index 0 and 1. It picks the names drawn from StringTable's values
	 * and, through start, the sets given to PlayerAnimation.init, so it must be set before start.
	 */
	private int[] selection = new int[2];

	/**
	 * Accumulated movement per [team][unit index], sized in start. drawUnitsLayer adds each unit's
	 * speed estimate here to choose walk frames, so paint needs start to have run first.
	 */
	public static int[][] unitAnimTimes;
	private static Image playerShadowImage;
	private static Image ballShadowImage;
	private static Image fieldImage;
	private static Image starImage;
	private static Image verticalMarkerImage;
	private static Image exitImage;
	private static Image horizontalMarkerImage;
	private static Image verticalKeyImage;
	private static Image horizontalKeyImage;
	private static Image panelImage;
	private static Image topGoalLeftImage;
	private static Image topGoalRightImage;
	private static Image topGoalCenterImage;
	private static Image bottomGoalLeftImage;
	private static Image bottomGoalRightImage;
	private static Image bottomGoalCenterImage;
	/**
	 * Counts ticks. drawStatusText zeroes it whenever the canvas state is non-zero, and drawHud
	 * shows the score panel only for the first 16 of every 256 counts.
	 */
	private int hudTimer;
	/**
	 * Drives the arrow pulse in drawArrow through animationTicks % 20, and only tick advances it.
	 */
	private int animationTicks;
	/**
	 * Counts calls spent in state 24 before exitGame runs. layoutUnits also clears it.
	 */
	private int exitDelay;
	/**
	 * Every draw method projects through this one instance, and updateCameraTarget moves its
	 * target.
	 */
	public static Camera camera;
	/**
	 * For each pose, a list of two-int frames whose values are passed as the two sprite indices of
	 * PlayerAnimation.draw. Entry 0 is the standing frame, and the others cycle while the unit
	 * moves.
	 */
	private static int[][][] poseFrames;
	/**
	 * The 22 pitch line points, in world units until the first drawPitchLines call replaces them
	 * with screen positions from a fresh Camera. Indices 0..3 are the corners, 4..19 are four
	 * boxes of four points each, and 20 and 21 are two spots.
	 */
	private static int[] lineAnchorsX;
	private static int[] lineAnchorsY;
	/**
	 * Eight goal points with heights, projected alongside the line anchors in drawPitchLines.
	 */
	private static int[] goalFrameX;
	private static int[] goalFrameY;
	private static int[] goalFrameHeights;
	/**
	 * Set once drawPitchLines has replaced the anchor arrays. reset leaves it alone, so that
	 * projection happens once per class load.
	 */
	private static boolean layoutDone;
	private static Canvas canvas;
	//Minimap
	public static int miniMapHeight;
	/**
	 * drawMiniMap rewrites all four minimap fields on every call, preview or not, so the values
	 * from the static block hold only until then. drawSquadDots reads them.
	 */
	public static int miniMapWidth;
	public static int miniMapX;
	public static int miniMapY;
	
	/**
	 * Pitch corners 0..3 in screen pixels for the current frame, refilled by drawGrid before it
	 * places the key and marker strips.
	 */
	private int[] cornerScreenXs = new int[4];
	private int[] cornerScreenYs = new int[4];
	/**
	 * Set by drawGrid on every paint and cleared only by hideHud.
	 */
	private static boolean hudVisible;
	public static Pitch previewPitch;
	/**
	 * While true, the next paint measures cameraOffsetX and cameraOffsetY once and then clears it.
	 */
	public boolean firstPaint = true;
	/**
	 * Set in state 19 so that the next frame in state 18 runs layoutUnits once before clearing it.
	 */
	private boolean needsLayout = true;
	/**
	 * Frames spent in state 19. After 31 of them the state moves to 11.
	 */
	private int waitCounter = 0;
	/**
	 * Step count of the state-21 camera sweep. onStateChanged sets it, and updateCameraTarget
	 * increments it and returns to Match.pendingState once it passes 25.
	 */
	public static int introCounter = 0;
	private static boolean showHint = false;
	private static boolean showGoal = false;
	/**
	 * Screen distance from the projected pitch origin to the projected pitch centre, measured on
	 * the first paint. drawGrid adds it to place the star image.
	 */
	public int cameraOffsetX;
	public int cameraOffsetY;
	/**
	 * The referee's accumulated speed estimate, used the same way as unitAnimTimes to pick its
	 * walk frame.
	 */
	public int refereeAnimTime = 0;
	/**
	 * Squad whose dots drawMiniMap shows in preview mode, so it must be set before a preview call.
	 */
	public static PathCost previewSquad;

	/**
	 * All 34 poseFrames slots are filled, each with at least 2 frames. The frame cycling in
	 * drawUnitSprite relies on that.
	 */
	static
	{
		// The camera has to exist before any draw call, because every projection goes through this
		// static instance.
		camera = new Camera();
		poseFrames = new int[34][][];
		poseFrames[0] = new int[][]
		{
			{0,0},{0,3},{0,3},{0,1},{0,1},{0,6},{0,6},{0,4},{0,4}
		};
		poseFrames[1] = new int[][]
		{
			{7,0},{7,3},{7,3},{7,1},{7,1},{7,6},{7,6},{7,4},{7,4}
		};
		poseFrames[2] = new int[][]
		{
			{6,0},{6,3},{6,3},{6,1},{6,1},{6,6},{6,6},{6,4},{6,4}
		};
		poseFrames[3] = new int[][]
		{
			{5,0},{5,3},{5,3},{5,1},{5,1},{5,6},{5,6},{5,4},{5,4}
		};
		poseFrames[4] = new int[][]
		{
			{4,0},{4,3},{4,3},{4,1},{4,1},{4,6},{4,6},{4,4},{4,4}
		};
		poseFrames[5] = new int[][]
		{
			{3,0},{3,3},{3,3},{3,1},{3,1},{3,6},{3,6},{3,4},{3,4}
		};
		poseFrames[6] = new int[][]
		{
			{2,0},{2,3},{2,3},{2,1},{2,1},{2,6},{2,6},{2,4},{2,4}
		};
		poseFrames[7] = new int[][]
		{
			{1,0},{1,3},{1,3},{1,1},{1,1},{1,6},{1,6},{1,4},{1,4}
		};
		poseFrames[8] = new int[][]
		{
			{0,0},{8,0},{8,0},{8,1},{8,1}
		};
		poseFrames[9] = new int[][]
		{
			{4,0},{9,0},{9,0},{9,1},{9,1}
		};
		poseFrames[10] = new int[][]
		{
			{8,5},{8,5}
		};
		poseFrames[11] = new int[][]
		{
			{8,2},{8,2}
		};
		poseFrames[12] = new int[][]
		{
			{9,2},{9,2}
		};
		poseFrames[13] = new int[][]
		{
			{9,5},{9,5}
		};
		poseFrames[16] = new int[][]
		{
			{8,4},{8,4}
		};
		poseFrames[17] = new int[][]
		{
			{8,3},{8,3}
		};
		poseFrames[15] = new int[][]
		{
			{9,3},{9,3}
		};
		poseFrames[14] = new int[][]
		{
			{9,4},{9,4}
		};
		poseFrames[30] = new int[][]
		{
			{4,7},{4,7}
		};
		poseFrames[31] = new int[][]
		{
			{3,7},{3,7}
		};
		poseFrames[32] = new int[][]
		{
			{2,7},{2,7}
		};
		poseFrames[33] = new int[][]
		{
			{1,7},{1,7}
		};
		poseFrames[26] = new int[][]
		{
			{0,7},{0,7}
		};
		poseFrames[27] = new int[][]
		{
			{7,7},{7,7}
		};
		poseFrames[28] = new int[][]
		{
			{6,7},{6,7}
		};
		poseFrames[29] = new int[][]
		{
			{5,7},{5,7}
		};
		poseFrames[22] = new int[][]
		{
			{5,8},{5,8}
		};
		poseFrames[23] = new int[][]
		{
			{5,8},{5,8}
		};
		poseFrames[24] = new int[][]
		{
			{5,8},{5,8}
		};
		poseFrames[25] = new int[][]
		{
			{5,8},{5,8}
		};
		poseFrames[18] = new int[][]
		{
			{5,8},{5,8}
		};
		poseFrames[19] = new int[][]
		{
			{5,8},{5,8}
		};
		poseFrames[20] = new int[][]
		{
			{5,8},{5,8}
		};
		poseFrames[21] = new int[][]
		{
			{5,8},{5,8}
		};
		// The corners sit 1536 in on x and 5760 in on y from the extents computed below.
		lineAnchorsX = new int[22];
		lineAnchorsY = new int[22];
		// Worked values: extentX is 462 << 7 = 59136 and extentY is 1020 << 7 = 130560, so maxX =
		// 59136 - 1536 = 57600 and maxY = 130560 - 5760 = 124800.
		int extentX = 462 << 7;
		int extentY = 1020 << 7;
		int maxX = extentX - 3072 / 2;
		int maxY = extentY - 46080 / 8;
		lineAnchorsX[0] = 3072 / 2;
		lineAnchorsY[0] = 46080 / 8;
		lineAnchorsX[1] = maxX;
		lineAnchorsY[1] = 46080 / 8;
		lineAnchorsX[2] = 3072 / 2;
		lineAnchorsY[2] = maxY;
		lineAnchorsX[3] = maxX;
		lineAnchorsY[3] = maxY;
		// Boxes 4..7 and 8..11 span x 14086 to 45051 and reach 19008 in from the top and bottom
		// lines. (14086 + 45051) / 2 rounds down to 29568, the midpoint of 1536 and 57600. Boxes
		// 12..15 and 16..19 span 22541 to 36610 with a depth of 6336.
		lineAnchorsX[4] = 14086;
		lineAnchorsY[4] = 46080 / 8;
		lineAnchorsX[5] = 14086 + 30965;
		lineAnchorsY[5] = 46080 / 8;
		lineAnchorsX[6] = 14086;
		lineAnchorsY[6] = 24768;
		lineAnchorsX[7] = 14086 + 30965;
		lineAnchorsY[7] = 24768;
		lineAnchorsX[10] = 14086;
		lineAnchorsY[10] = maxY;
		lineAnchorsX[11] = 14086 + 30965;
		lineAnchorsY[11] = maxY;
		lineAnchorsX[8] = 14086;
		lineAnchorsY[8] = maxY - 19008;
		lineAnchorsX[9] = 14086 + 30965;
		lineAnchorsY[9] = maxY - 19008;
		lineAnchorsX[12] = 22541;
		lineAnchorsY[12] = 46080 / 8;
		lineAnchorsX[13] = 14069 + 22541;
		lineAnchorsY[13] = 46080 / 8;
		lineAnchorsX[14] = 22541;
		lineAnchorsY[14] = 12096;
		lineAnchorsX[15] = 14069 + 22541;
		lineAnchorsY[15] = 12096;
		lineAnchorsX[18] = 22541;
		lineAnchorsY[18] = maxY;
		lineAnchorsX[19] = 14069 + 22541;
		lineAnchorsY[19] = maxY;
		lineAnchorsX[16] = 22541;
		lineAnchorsY[16] = maxY - 6336;
		lineAnchorsX[17] = 14069 + 22541;
		lineAnchorsY[17] = maxY - 6336;
		// Both spots sit on x 29568, 12672 in from each line: 5760 + 12672 = 18432, and maxY -
		// 12672 = 112128.
		lineAnchorsX[20] = 29568;
		lineAnchorsY[20] = 18432;
		lineAnchorsX[21] = 29568;
		lineAnchorsY[21] = maxY - 12672;
		// Posts at x 26765 and 32371 on both goal lines. Each post appears twice, at height 0 and
		// at height 1843.
		goalFrameX = new int[8];
		goalFrameY = new int[8];
		goalFrameHeights = new int[8];
		goalFrameX[0] = 26765;
		goalFrameY[0] = 46080 / 8;
		goalFrameHeights[0] = 0;
		goalFrameX[1] = 26765;
		goalFrameY[1] = 46080 / 8;
		goalFrameHeights[1] = 1843;
		goalFrameX[2] = 32371;
		goalFrameY[2] = 46080 / 8;
		goalFrameHeights[2] = 1843;
		goalFrameX[3] = 32371;
		goalFrameY[3] = 46080 / 8;
		goalFrameHeights[3] = 0;
		goalFrameX[4] = 26765;
		goalFrameY[4] = maxY;
		goalFrameHeights[4] = 0;
		goalFrameX[5] = 26765;
		goalFrameY[5] = maxY;
		goalFrameHeights[5] = 1843;
		goalFrameX[6] = 32371;
		goalFrameY[6] = maxY;
		goalFrameHeights[6] = 1843;
		goalFrameX[7] = 32371;
		goalFrameY[7] = maxY;
		goalFrameHeights[7] = 0;
		layoutDone = false;
		// Bottom-left placement for a 320×240 screen, with y = 240 - 60 - 2 = 178. drawMiniMap
		// overrides these values when it runs.
		miniMapHeight = 60;
		miniMapWidth = 80;
		miniMapX = 2;
		miniMapY = 240 - miniMapHeight - 2;
		hudVisible = false;
		previewPitch = new Pitch();
		introCounter = 0;
		showHint = false;
		showGoal = false;
	}

	/**
	 * The canvas is kept in a static field, so constructing another GameEngine points every static
	 * draw method at the newer canvas.
	 */
	public GameEngine(Canvas canvas)
	{
		GameEngine.canvas = canvas;
	}

	/**
	 * Must run after both setSelection calls and before the first paint. An exception from the
	 * string table or the allocation is printed and swallowed, which can leave unitAnimTimes null.
	 */
	public final void start()
	{
		try
		{
			loadImages(selection[0], selection[1]);
			StringTable.getInstance();
			// Sized from the player count at this moment, while drawUnitsLayer indexes it with
			// getPlayerCount() on every frame.
			unitAnimTimes = new int[2][Canvas.getPlayerCount()];
		}
		catch (Exception exception)
		{
			System.out.println((new StringBuffer())
				.append("3+").append(exception).toString());
			exception.printStackTrace();
		}
	}

	/**
	 * team must be 0 or 1. The value later indexes StringTable's values and is passed to
	 * PlayerAnimation.init.
	 */
	public final void setSelection(int team, int value)
	{
		selection[team] = value;
	}

	/**
	 * Called once per frame outside paint. Both counters only grow here, apart from drawStatusText
	 * zeroing hudTimer.
	 */
	public final void tick()
	{
		hudTimer++;
		animationTicks++;
	}

	public final void paint(Graphics mainGraph, int width, int height)
	{
		// The clear always covers 320×240, whatever width and height are passed.
		mainGraph.setColor(0);
		mainGraph.fillRect(0, 0, 320, 240);
		// Projects the origin and the pitch centre once, using Pitch.viewWidth and viewHeight
		// rather than the paint size, and keeps their difference.
		if (firstPaint)
		{
			Point3D origin = new Point3D(0, 0);
			int originPos[] = {0,0};
			camera.project(origin, originPos, Pitch.viewWidth, Pitch.viewHeight);
			Point3D centre = new Point3D(Pitch.centerX, Pitch.centerY);
			int centrePos[] = {0,0};
			camera.project(centre, centrePos, Pitch.viewWidth, Pitch.viewHeight);
			cameraOffsetX = centrePos[0] - originPos[0];
			cameraOffsetY = centrePos[1] - originPos[1];
			firstPaint = false;
		}
		// Only ballState[2], the ball's height, is read here. drawBall fetches the ball state
		// again for drawing.
		int[] ballState = new int[4];
		boolean[] ballMoving = new boolean[1];
		canvas.getBallState(ballState, ballMoving);
		// The target is updated before anything is projected, so every layer of this frame uses
		// the same view.
		updateCameraTarget();
		drawGrid(mainGraph, width, height, camera);
		// Layer 0 draws the home side's target triangle under goals and units, and the layer-1
		// pass after them draws the arrows on top.
		drawMarkers(mainGraph, width, height, camera, 0);
		// In Game state 4 the ball is drawn before the goals and units, so they cover it. In every
		// other state it is drawn after them.
		if (Game.getState() == 4)
		{
			if (ballState[2] == 0 && !canvas.hasBallOwner())
			{
				drawBall(mainGraph, width, height);
			}
			else if (ballState[2] != 0 || canvas.hasBallOwner())
			{
				drawBall(mainGraph, width, height);
			}
			drawTopGoal(mainGraph, width, height, camera);
			drawUnits(mainGraph, width, height, camera);
			drawBottomGoal(mainGraph, width, height, camera);
		}
		else
		{
			drawTopGoal(mainGraph, width, height, camera);
			drawUnits(mainGraph, width, height, camera);
			drawBottomGoal(mainGraph, width, height, camera);
			if (ballState[2] == 0 && !canvas.hasBallOwner())
			{
				drawBall(mainGraph, width, height);
			}
			else if (ballState[2] != 0 || canvas.hasBallOwner())
			{
				drawBall(mainGraph, width, height);
			}
		}
		drawMarkers(mainGraph, width, height, camera, 1);
		// Text and the score panel come last, so nothing in the scene covers them.
		drawStatusText(mainGraph, width, height);
		drawHud(mainGraph);
	}


	/**
	 * Draws an 8-pixel-wide white triangle with its base on the unit's ground point and its tip
	 * toward the canvas target position. Nothing is drawn when getTargetPosition returns false.
	 */
	private static void drawSelectionMarker(Graphics graph, int width, int height, int unitPos[])
	{
		int target[] = new int[3];
		if (canvas.getTargetPosition(target))
		{
			graph.setColor(5631573);
			int targetPos[] = {1,1};
			Point3D targetPoint = new Point3D(target[0], target[1]);
			camera.project(targetPoint, targetPos, width, height);
			graph.setColor(0xffffff);
	        // The tip lies a quarter of the way from unit to target. A unit at (100, 100) with
	        // target (180, 140) gives a tip at 180 - 60 = 120 and 140 - 30 = 110.
	        graph.fillTriangle(
					targetPos[0]-((targetPos[0]-unitPos[0])*3/4), 
					targetPos[1]-((targetPos[1]-unitPos[1])*3/4),
					unitPos[0]-4,
					unitPos[1],  
					unitPos[0]+4,
					unitPos[1]);
		}
	}
	/**
	 * Parks each unit in a row beyond the far end of the pitch, swaps in scaledSpeed, and sends
	 * each unit toward its side's line near halfway. The normal speeds come back in
	 * updateCameraTarget while the canvas state is 0.
	 */
	private void layoutUnits() 
	{
		exitDelay=0;
		// Both loops take their length from players[0], so players[1].units must be at least as
		// long. Null slots are skipped.
		for (byte unitIndex = 0; unitIndex < Match.instance.players[0].units.length; unitIndex++) 
		{
			for (byte team = 0; team < 2; team++) 
			{
				if (Match.instance.players[team].units[unitIndex] != null) 
				{
					// Units are lined up beyond the far end, 4000 apart. The y offset is -333 for
					// side 0 and +333 for side 1, because 2*(1-side)-1 is +1 or -1.
					Match.instance.players[team].units[unitIndex].worldX = Pitch.getLength() * 6 / 5 + (1000 * unitIndex * 4);
					// strength is used here as the across-pitch coordinate, the same way
					// drawSquadDots reads it.
					Match.instance.players[team].units[unitIndex].strength = Pitch.getWidth() / 2 - (2 * (1 - Match.instance.players[team].side) - 1) * 1000 / 3;
				}
			}
		}
		for (byte unitIndex = 0; unitIndex < Match.instance.players[0].units.length; unitIndex++) 
		{
			for (byte team = 0; team < 2; team++) 
			{
				if (Match.instance.players[team].units[unitIndex] != null) 
				{
					// baseSpeed keeps the normal speed so that updateCameraTarget can restore it.
					Match.instance.players[team].units[unitIndex].baseSpeed = Match.instance.players[team].units[unitIndex].speed;
					Match.instance.players[team].units[unitIndex].speed = Match.instance.players[team].units[unitIndex].scaledSpeed;
					// Targets are spaced 2000 apart around halfway. For 11 units, index 0 goes to
					// L/2 - 11000 and index 10 to L/2 + 9000. y becomes width/2 - 4000 for side 0
					// and width/2 + 3000 for side 1.
					Match.instance.players[team].units[unitIndex].moveTo(
							Pitch.getLength()/2 + 2*1000*unitIndex - 
							Match.instance.players[0].units.length*2*1000/2, 
							Pitch.getWidth()/2 - 3*1000*(2*(1-Match.instance.players[team].side)-1) -
							1000*(1-Match.instance.players[team].side));
				}
			}
		}
	}
	public static boolean isShowHint()
	{
		return showHint;
	}

	public static void setShowHint(final boolean showHint)
	{
		GameEngine.showHint = showHint;
	}

	public static boolean isShowGoal()
	{
		return showGoal;
	}

	public static void setShowGoal(final boolean showGoal)
	{
		GameEngine.showGoal = showGoal;
	}
	/**
	 * Clears the hint and goal flags, then sets positions, counters and Game.snapTicks for the
	 * state Game.getState() now reports. Any state not listed changes nothing beyond the two
	 * flags.
	 */
	public static void onStateChanged()
	{
		setShowHint(false);
		setShowGoal(false);

		switch (Game.getState())
		{
            case 3:
            {
                // The chained assignment also stores targetX and targetY, which states 6 and 16
                // use to put the camera and kicker back on this spot.
                Match.instance.camera.worldX =
                		Match.instance.camera.targetX = Pitch.centerX;

                // Turn 1 kicks off the goal-kick distance from the bottom goal line, and any
                // other turn from the top one.
                if (Match.currentTurn == 1)
                {
                	Match.instance.camera.strength =
                			Match.instance.camera.targetY = (Pitch.bottom - Match.instance.field.goalKickSpot);
                }
                else
                {
                	Match.instance.camera.strength =
                			Match.instance.camera.targetY = (Pitch.top + Match.instance.field.goalKickSpot);	
                }
                Match.instance.camera.stop();     
                // Unit 0 of the squad that findPlayerIndex returns for the current turn is put on
                // that spot, deactivated, made the attacking unit and given animState 2.
                Match.instance.players[Match.instance.findPlayerIndex(Match.currentTurn)].units[0].setPosition(Match.instance.camera.worldX, Match.instance.camera.strength);
                Match.instance.players[Match.instance.findPlayerIndex(Match.currentTurn)].units[0].deactivate();
                Match.instance.players[Match.instance.findPlayerIndex(Match.currentTurn)].attackUnit = 0;
                Match.instance.players[Match.instance.findPlayerIndex(Match.currentTurn)].units[0].animState = 2;
                Game.snapTicks = 1;
                break;
            }

            case 6:
            case 16:
            {
                Game.snapTicks = 2;
                Game.cardTicks = 0;
                // Every unit's timer and animation state are cleared and it turns to its home
                // facing. blockedCount is cleared per squad.
                for (byte player = 0; player < 2; player++)
                {
                    for (byte unitIndex = 0; unitIndex < Match.instance.players[player].units.length; unitIndex++)
                    {
                        if (Match.instance.players[player].units[unitIndex] != null)
                        {
                            Match.instance.players[player].units[unitIndex].moveTimer = 0;
                            Match.instance.players[player].units[unitIndex].animState = 0;
                            Match.instance.players[player].units[unitIndex].turnTo(Match.instance.players[player].units[unitIndex].getHomeFacing());
                        }
                    }
                    Match.instance.players[player].blockedCount = 0;
                }

                // This restores the spot recorded on entering state 3. If state 3 never ran,
                // targetX and targetY keep whatever they last held.
                Match.instance.camera.setPosition(Match.instance.camera.targetX, Match.instance.camera.targetY);
                Match.instance.camera.stop();     
                // In state 16 the turn is the booked side's: the skip only ends the card pause, and
                // the restart that follows it (awardFreeKick, awardWallFreeKick, awardPenalty) sets up the kick.
                if (Game.getState() == 16) break;
                final PathCost squad = Match.instance.players[Match.instance.findPlayerIndex(Match.currentTurn)];
                // The opponent holds no ball while the kicker is set up. The kicker's index is
                // set before takeBall hands him the ball.
                squad.opponent.attackUnit = -1;
                // The unit that closestToBall reports becomes the kicker and is moved to the spot
                // held in targetX and targetY.
                squad.targetIndex = squad.closestToBall();
                squad.units[squad.targetIndex].deactivate();
                squad.units[squad.targetIndex].setPosition(Match.instance.camera.targetX, Match.instance.camera.targetY);

                squad.attackUnit = squad.targetIndex;
                squad.units[squad.attackUnit].animState = 2;
                squad.takeBall(squad.attackUnit);
                break;
            }

            case 7:
            {
                Game.snapTicks = 3;
                break;
            }

            // Units jump straight to homeX and homeY without moving, and then the state is
            // switched to 11.
            case 18:
            {
                for (byte player = 0; player < 2; player++)
                {
                    for (byte unitIndex = 0; unitIndex < Match.instance.players[player].units.length; unitIndex++)
                    {
                        if (Match.instance.players[player].units[unitIndex] != null)
                        {
                            Match.instance.players[player].units[unitIndex].worldX = Match.instance.players[player].units[unitIndex].homeX;
                            Match.instance.players[player].units[unitIndex].strength = Match.instance.players[player].units[unitIndex].homeY;
                        }
                    }
                }
                Game.setState(11);
                Game.snapTicks = 1;
                break;
            }

            // setShowGoal(true) comes after Game.setState(15), so the flag is set last, whatever
            // that call does.
            case 20:
            {
            	Game.setState(15);
                setShowGoal(true);
                // The fixed bound of 11 needs both units arrays to hold at least 11 slots.
                for (int unitIndex = 0; unitIndex < 11; ++unitIndex)
                {
                    if (Match.instance.players[0].units[unitIndex] != null)
                    {
                        Match.instance.players[0].units[unitIndex].resetAction();
                    }
                    if (Match.instance.players[1].units[unitIndex] != null)
                    {
                        Match.instance.players[1].units[unitIndex].resetAction();
                    }
                }

                Game.snapTicks = 2;
                break;
            }

            // 28 already exceeds the limit of 25 checked in updateCameraTarget, so from here the
            // sweep leaves state 21 on its first call.
            case 21:
            {
                introCounter = 28;
                Audio.getInstance().stopPlayer((byte) 4);
                Game.snapTicks = 2;
                break;
            }
		}
	}

    /**
     * Runs on every paint. It restores speeds in canvas state 0, then picks a camera target for
     * the canvas state, and advances timers and transitions for states 15, 18, 19, 20, 21 and 24.
     */
    private void updateCameraTarget()
    {
        if (canvas.getState() == 0)
        {
            for (byte team = 0; team < 1; team++)
            {
                for (byte unitIndex = 0; unitIndex < Match.instance.players[team].units.length; unitIndex++)
                {
                    if (Match.instance.players[team].units[unitIndex] != null)
                    {
                        Match.instance.players[team].units[unitIndex].speed = Match.instance.players[team].units[unitIndex].baseSpeed;
                    }
                }
            }
            for (byte team = 1; team < 2; team++)
            {
                for (byte unitIndex = 0; unitIndex < Match.instance.players[team].units.length; unitIndex++)
                {
                    if (Match.instance.players[team].units[unitIndex] != null)
                    {
                        // When Game.training is set, the away team runs at half speed. The home team
                        // always gets its base speed back.
                        if (Game.training)
                        {
                            Match.instance.players[team].units[unitIndex].speed = Match.instance.players[team].units[unitIndex].baseSpeed / 2;
                        }
                        else
                        {
                            Match.instance.players[team].units[unitIndex].speed = Match.instance.players[team].units[unitIndex].baseSpeed;
                        }
                    }
                }
            }
        }
        // These buffers are new on each call, so stateData stays all zero unless a getter fills
        // it.
        final int[] ballState = new int[4];
        final boolean[] ballFlags = new boolean[1];
        final int[] stateData = new int[5];
        boolean anyEngaged;
        final boolean[] stateFlags = new boolean[1];
        switch (canvas.getState())
        {
            case 1:
            case 2:
            case 3:
            case 10:
            case 6:
            case 14:
            {
            	// The away marker wins when both are present. When neither is, the camera keeps
            	// its previous target.
            	if (canvas.getAwayMarker(stateData, stateFlags))
            	{
        			camera.setTarget(new Point3D(stateData[0], stateData[1]));
        			return;
            	}
                else if (canvas.getHomeMarker(stateData, stateFlags))
                {
        			camera.setTarget(new Point3D(stateData[0], stateData[1]));
        			return;
                }
                break;
            }

            // Unless the pending state is already 20, units head for the same line-up beyond the
            // far end that layoutUnits uses (skipped in phase 4) and the state changes to 20. The
            // camera aims at three quarters of the length, mid-width.
            case 15:
            {
                if (Match.pendingState != 20)
                {
                    if (Match.phase != 4)
                    {
                        for (byte unitIndex = 0; unitIndex < Match.instance.players[0].units.length; unitIndex++)
                        {
                            for (byte owner = 0; owner < 2; owner++)
                            {
                                if (Match.instance.players[owner].units[unitIndex] != null)
                                {
                                    Match.instance.players[owner].units[unitIndex].moveTo(6 *Pitch.getLength()/5 +(1000*unitIndex*4),Pitch.getWidth()/2-((2*(1-Match.instance.players[owner].side)-1)*1000/3));
                                }
                            }
                        }
                        // The referee heads for x equal to the length, at width/2 - 4000.
                        Match.instance.referee.moveTo(Pitch.getLength(), Pitch.getWidth() / 2 - 4000);
                    }
                    Game.setState(20);
                }
            	camera.setTarget(new Point3D(Pitch.getLength()*3/4, Pitch.getWidth() / 2));
    			break;
            }
            
            // needsLayout stays set, so re-entering state 18 lays the units out again. After 31
            // calls the state goes to 11 and the counter restarts.
            case 19:
            {
            	needsLayout = true;
                waitCounter++;
                if(waitCounter > 30)
                {
                	Game.setState(11);
                	waitCounter = 0;
                }
            	break;
            }
            case 18:
            {           	
            	// layoutUnits runs only on the first frame of each stay in this state.
            	if (needsLayout)
                {
                    layoutUnits();
                    needsLayout = false;
                }
            	// This state needs players[0] to hold a unit at index 5. The camera follows
            	// that unit, and the state ends via key 19 once the unit is no longer engaged.
            	Canvas.readUnitState(Match.instance.players[0].units[5], stateData, stateFlags);
    			camera.setTarget(new Point3D(stateData[0], stateData[1]));
    			if (!Match.instance.players[0].units[5].engaged)
                {
    				waitCounter = 0;
                    Game.setState(19);
                }
            	break;
            }

            case 20:
            {
                anyEngaged = false;
                // anyEngaged ends up true if any unit is still engaged. The state then keeps the
                // camera on the three-quarter point, and otherwise moves on with key 15.
                for (byte team = 0; team < 2; team++)
                {
                    for (byte unitIndex = 0; unitIndex < Match.instance.players[0].units.length; unitIndex++)
                    {
                        if (Match.instance.players[team].units[unitIndex] != null)
                        {
                            if (!Match.instance.players[team].units[unitIndex].engaged)
                            {
                                Match.instance.players[team].unitCount--;
                                Match.instance.players[team].units[unitIndex].animState = 6;
                            }
                            anyEngaged = ((anyEngaged || Match.instance.players[team].units[unitIndex].engaged) ? true : false);
                        }
                    }
                }
                if (!anyEngaged)
                {
                    Game.setState(15);
                }
                else
                {
		            camera.setTarget(new Point3D(Pitch.getLength()*3/4, Pitch.getWidth() / 2));
                }
                break;
            }

            case 21:
            {
                // Each call aims half a length beyond the end on the current target's side, with y
                // stepping 3000 per count in from the edge on that side. A count of 5 gives y
                // 15000, or width - 15000 on the far half.
                final int halfLength = Pitch.getLength() / 2;
                if (camera.target.x >  Pitch.getLength() / 2)
                {
                    if (camera.target.y > Pitch.getWidth() / 2 )
                    {
                        camera.setTarget(new Point3D(Pitch.getLength() + halfLength, Pitch.getWidth() - introCounter * 3000));
                    }
                    else
                    {
                        camera.setTarget(new Point3D(Pitch.getLength() + halfLength, introCounter * 3000));
                    }
                }
                else
                {
                   if (camera.target.y > Pitch.getWidth() / 2 )
                   {
                       camera.setTarget(new Point3D(-halfLength, Pitch.getWidth() - introCounter * 3000));
                   }
                   else
                   {
                       camera.setTarget(new Point3D(-halfLength, introCounter * 3000));
                   }
                }
                // Starting from 0, the counter passes 25 after 26 calls. Then the hint is hidden,
                // the state becomes Match.pendingState and the counter is cleared.
                introCounter++;
                if (introCounter > 25)
                {
                    setShowHint(false);
                    Game.setState(Match.pendingState);
                    introCounter = 0;
                }
                break;
            }

            case 24:
            {
                // exitDelay has to climb from 0 past 25 first, so exitGame runs on the 27th call
                // in state 24.
                if (exitDelay > 25)
                {   
                	Match.instance.exitGame();
                	exitDelay = 0;
                }
                else
                {
                    exitDelay++;
                }
                break;
            }

            // While Ball.isBeforeFirstFrame is true the target comes from stateData, which is all
            // zero here. Otherwise the camera follows the ball whenever getBallState succeeds.
            default:
            {
	            if (Ball.isBeforeFirstFrame())
	            {
	    			camera.setTarget(new Point3D(stateData[0], stateData[1]));
	    			return;
	            }
	
	            if (canvas.getBallState(ballState, ballFlags))
	            {
	    			camera.setTarget(new Point3D(ballState[0], ballState[1]));
	            }
            	break;
            }
        }
    }

	/**
	 * Tiles the field image over the view and draws the star, the key and marker strips around the
	 * pitch corners, the exit image and the pitch lines. It also marks the HUD visible.
	 */
	private void drawGrid(Graphics mainGraph, int width, int height, Camera camera) //draws pitch
	{
		int gridWidth = 118;
		int gridHeight = 79;
		int originPos[] = {0,0};
		camera.project(new Point3D(0, 0), originPos, width, height);
		// Subtracting a whole tile from the origin's offset modulo the tile size makes tiling
		// start at or left of the screen edge. Origin x 250 gives 14 - 118 = -104, and origin x
		// -50 gives -50 - 118 = -168, because Java's % keeps the sign.
		int startX = originPos[0] % gridWidth - gridWidth;
		int startY = originPos[1] % gridHeight - gridHeight;
		for (int row = 0; row < 6; row++)
		{
			for (int column = 0; column < 5; column++)
			{
				// The grid is 5 columns by 6 rows, and a tile is drawn only if its rectangle
				// overlaps the screen. Anchor 20 is Graphics.TOP | Graphics.LEFT.
				int tileX = gridWidth * column + startX - 9;
				int tileY = gridHeight * row + startY + 2;
				if (tileX < width && tileY < height && tileX + fieldImage.getWidth() > 0 && tileY + fieldImage.getHeight() > 0)
				{
					mainGraph.drawImage(fieldImage, tileX, tileY, 20);
				}
			}
		}
		// The star is centred on the projected origin plus cameraOffset, nudged 3 pixels right and
		// 2 down.
		mainGraph.drawImage(starImage, originPos[0] + 3 - starImage.getWidth() / 2 + cameraOffsetX, originPos[1] + 2 - starImage.getHeight() / 2 + cameraOffsetY, 20);
		// These sums treat lineAnchors as screen offsets from a fresh Camera. That holds once
		// drawPitchLines, called at the end of this method, has projected them.
		for (int corner = 0; corner < 4; corner++)
		{
			cornerScreenXs[corner] = lineAnchorsX[corner] + originPos[0] - (width >> 1);
			cornerScreenYs[corner] = lineAnchorsY[corner] + originPos[1] - (height >> 1);
		}

		// Nine tiles per strip step diagonally. x moves by the tile width minus 1, so neighbours
		// overlap by a pixel, and y moves by half the tile height. The key strip starts 60 pixels
		// above corner 0 and the marker strip 60 below corner 2.
		for (int step = 0; step < 9; step++)
		{
			Image keyImg = horizontalKeyImage;
			int keyW = keyImg.getWidth();
			int keyH = keyImg.getHeight();
			int u1 = cornerScreenXs[0] + (keyW - 1) * step + 0;
			int v1 = cornerScreenYs[0] - keyH - 0 - 60 + keyH / 2 * step;
			if (u1 < width && v1 < height && u1 + keyW > 0 && v1 + keyH > 0)
			{
				mainGraph.drawImage(keyImg, u1, v1, 20);
			}
			Image markImg = horizontalMarkerImage;
			int markW = markImg.getWidth();
			int markH = markImg.getHeight();
			int u2 = cornerScreenXs[2] + (markW - 1) * (step - 1) - 0;
			int v2 = cornerScreenYs[2] + 60 + markH / 2 * step + 0;
			if (u2 < width && v2 < height && u2 + markW > 0 && v2 + markH > 0)
			{
				mainGraph.drawImage(markImg, u2, v2, 20);
			}
		}

		// The vertical strips run leftward: the keys from corner 0, and the markers from 60 pixels
		// right of corner 1.
		for (int step = 0; step < 9; step++)
		{
			Image keyVImg = verticalKeyImage;
			int keyVW = keyVImg.getWidth();
			int keyVH = keyVImg.getHeight();
			int u1 = cornerScreenXs[0] - (keyVW - 1) * (step + 1) - 0;
			int v1 = cornerScreenYs[0] - keyVH - 0 - 60 + keyVH / 2 * step;
			if (u1 < width && v1 < height && u1 + keyVW > 0 && v1 + keyVH > 0)
			{
				mainGraph.drawImage(keyVImg, u1, v1, 20);
			}
			Image markVImg = verticalMarkerImage;
			int markVW = markVImg.getWidth();
			int markVH = markVImg.getHeight();
			int u2 = cornerScreenXs[1] + 60 - (markVW - 1) * step + 0;
			int v2 = cornerScreenYs[1] + 60 + markVH / 2 * step + 0;
			if (u2 < width && v2 < height && u2 + markVW > 0 && v2 + markVH > 0)
			{
				mainGraph.drawImage(markVImg, u2, v2, 20);
			}
		}

		// Placed from the projected origin plus the screen gap between corners 1 and 0, with fixed
		// pixel offsets.
		int exitX = -335 + originPos[0] + lineAnchorsX[1] - lineAnchorsX[0] + 0 + 60 - 7;
		int exitY = 260 + originPos[1] + lineAnchorsY[1] - lineAnchorsY[0] + 0 + 60 - 7;
		mainGraph.drawImage(exitImage, exitX, exitY, 20);
		drawPitchLines(mainGraph, width, height, camera);
		setHudVisible();
	}

	/**
	 * Builds the top goal from a left piece, three centre pieces and a right piece, placed from
	 * the midpoint of the two projected posts on the top line.
	 */
	private static void drawTopGoal(Graphics mainGraph, int width, int height, Camera camera)
	{
		int leftPostPos[] = {0,0};
		camera.project(new Point3D(Pitch.goalLeft, Pitch.top), leftPostPos, width, height);
		int rightPostPos[] = {0,0};
		camera.project(new Point3D(Pitch.goalRight, Pitch.top), rightPostPos, width, height);
		mainGraph.drawImage(topGoalLeftImage, (leftPostPos[0] + rightPostPos[0]) / 2 - 37, leftPostPos[1] - 50 - 4, 20);
		for (int segment = 0; segment < 3; segment++)
		{
			// Each centre piece moves right by its width minus 1 and down 8, so neighbours overlap
			// by a pixel.
			mainGraph.drawImage(topGoalCenterImage, (leftPostPos[0] + rightPostPos[0]) / 2 - 37 + topGoalLeftImage.getWidth() + segment * (topGoalCenterImage.getWidth()-1), leftPostPos[1] - 50 + 3 + segment * 8, 20);
		}
		mainGraph.drawImage(topGoalRightImage, (leftPostPos[0] + rightPostPos[0]) / 2 - 37 + 71, leftPostPos[1] - 50 - 4 + 31, 20);
	}

	/**
	 * Builds the bottom goal from the same three parts, but places it from the left post alone and
	 * steps the centre pieces by their full width.
	 */
	private static void drawBottomGoal(Graphics mainGraph, int width, int height, Camera camera)
	{
		int leftPostPos[] = {0,0};
		camera.project(new Point3D(Pitch.goalLeft, Pitch.bottom), leftPostPos, width, height);
		int rightPostPos[] = {0,0};
		camera.project(new Point3D(Pitch.goalRight, Pitch.bottom), rightPostPos, width, height);
		mainGraph.drawImage(bottomGoalLeftImage, leftPostPos[0] - 41 - 2, leftPostPos[1] - 45, 20);
		for (int segment = 0; segment < 3; segment++)
		{
			mainGraph.drawImage(bottomGoalCenterImage, leftPostPos[0] - 41 - 2 +bottomGoalLeftImage.getWidth() + segment * (bottomGoalCenterImage.getWidth()), leftPostPos[1] - 45 + 2 + segment * 8, 20);
		}
		mainGraph.drawImage(bottomGoalRightImage, leftPostPos[0] - 41 - 2 + 74, leftPostPos[1] - 45 + 25, 20);
	}

	/**
	 * Both line helpers set the colour on every call, so callers need not set it.
	 */
	private static void drawGreenLine(Graphics graph, int x1, int y1, int x2, int y2)
	{
		graph.setColor(215,255,162);
		graph.drawLine(x1, y1, x2, y2);
	}

	private static void drawGreenArc(Graphics graph, int x, int y, int arcWidth, int arcHeight, int startAngle, int arcAngle)
	{
		graph.setColor(215,255,162);
		graph.drawArc(x, y, arcWidth, arcHeight, startAngle, arcAngle);
	}

	/**
	 * Draws the pitch outline, the halfway line, the centre circle and spot, the two spot marks
	 * with their arcs, and four boxes, all from the anchor arrays.
	 */
	private void drawPitchLines(Graphics graph, int width, int height, Camera cam)
	{
		// Projects the anchors once with a fresh Camera at the first paint's size and stores the
		// results in place of the world values. Later frames only shift them, so a size change
		// after the first paint is never reprojected.
		if (!layoutDone)
		{
			int newAnchorsX[] = new int[lineAnchorsX.length];
			int newAnchorsY[] = new int[lineAnchorsX.length];
			layoutDone = true;
			int heights[] = new int[lineAnchorsX.length];
			Camera tmpCam = new Camera();
			tmpCam.projectAll(lineAnchorsX, lineAnchorsY, heights, newAnchorsX, newAnchorsY, width, height);
			lineAnchorsX = newAnchorsX;
			lineAnchorsY = newAnchorsY;
			int newGoalFrameX[] = new int[goalFrameX.length];
			int newGoalFrameY[] = new int[goalFrameX.length];
			tmpCam.projectAll(goalFrameX, goalFrameY, goalFrameHeights, newGoalFrameX, newGoalFrameY, width, height);
			goalFrameX = newGoalFrameX;
			goalFrameY = newGoalFrameY;
		}
		int anchorX[] = new int[lineAnchorsX.length];
		int anchorY[] = new int[lineAnchorsX.length];
		int originPos[] = {0,0};
		cam.project(new Point3D(0, 0), originPos, width, height);
		for (int anchor = 0; anchor < lineAnchorsX.length; anchor++)
		{
			// Adding the projected origin and subtracting half the screen moves the fixed
			// projection along with the live camera.
			anchorX[anchor] = lineAnchorsX[anchor] + originPos[0] - (width >> 1);
			anchorY[anchor] = lineAnchorsY[anchor] + originPos[1] - (height >> 1);
		}

		// + binds tighter than >>, so this is the midpoint of corners 0 and 3.
		int centerX = anchorX[0] + anchorX[3] >> 1;
		int centerY = anchorY[0] + anchorY[3] >> 1;
		
		// Arc angles follow MIDP, in degrees counterclockwise from three o'clock. The spot arcs
		// below sweep only 100 and 120 degrees.
		drawGreenArc(graph,centerX - 90,centerY - 60,90*2+6,60*2+4,0,360);
		drawGreenArc(graph,centerX - 2,centerY - 1,3,2,0,360);
		//scoringspot L
		drawGreenArc(graph,anchorX[20] - 2,anchorY[20] -1,3,2,0,360);
		drawGreenArc(graph,anchorX[20] - 90,anchorY[20] -60-7,90*2+9,60*2+6,175,100);
		//scoringspot R
		drawGreenArc(graph,anchorX[21] - 4,anchorY[21] -2,3,2,0,360);
		drawGreenArc(graph,anchorX[21] - 90,anchorY[21]-60-7,90*2+9,60*2+6,-14,120);
		
		// The four boundary edges, drawn in the order 0-1-3-2.
		drawGreenLine(graph,anchorX[0], anchorY[0], anchorX[1], anchorY[1]);
		drawGreenLine(graph,anchorX[1], anchorY[1], anchorX[3], anchorY[3]);
		drawGreenLine(graph,anchorX[3], anchorY[3], anchorX[2], anchorY[2]);
		drawGreenLine(graph,anchorX[2], anchorY[2], anchorX[0], anchorY[0]);
		drawGreenLine(graph,anchorX[2] + anchorX[0] >> 1, anchorY[2] + anchorY[0] >> 1, anchorX[3] + anchorX[1] >> 1, anchorY[3] + anchorY[1] >> 1);
		// Each box draws three sides, because its fourth lies on a goal line already drawn.
		// Anchors 4, 5, 12 and 13 share the top line's y, and 10, 11, 18 and 19 share the
		// bottom's.
		drawGreenLine(graph,anchorX[5], anchorY[5], anchorX[7], anchorY[7]);
		drawGreenLine(graph,anchorX[7], anchorY[7], anchorX[6], anchorY[6]);
		drawGreenLine(graph,anchorX[6], anchorY[6], anchorX[4], anchorY[4]);
		drawGreenLine(graph,anchorX[8], anchorY[8], anchorX[9], anchorY[9]);
		drawGreenLine(graph,anchorX[9], anchorY[9], anchorX[11], anchorY[11]);
		drawGreenLine(graph,anchorX[10], anchorY[10], anchorX[8], anchorY[8]);
		drawGreenLine(graph,anchorX[13], anchorY[13], anchorX[15], anchorY[15]);
		drawGreenLine(graph,anchorX[15], anchorY[15], anchorX[14], anchorY[14]);
		drawGreenLine(graph,anchorX[14], anchorY[14], anchorX[12], anchorY[12]);
		drawGreenLine(graph,anchorX[16], anchorY[16], anchorX[17], anchorY[17]);
		drawGreenLine(graph,anchorX[17], anchorY[17], anchorX[19], anchorY[19]);
		drawGreenLine(graph,anchorX[18], anchorY[18], anchorX[16], anchorY[16]);
	}

	/**
	 * A null ballShadowImage only skips the shadow. The ball sprite is still drawn.
	 */
	private static void drawBall(Graphics mainGraph, int width, int height)
	{
		int ballState[] = new int[4];
		boolean moving[] = new boolean[1];
		// Nothing is drawn when getBallState reports false.
		if (canvas.getBallState(ballState, moving))
		{
			if (ballShadowImage != null)
			{
				// The shadow is projected at height 0, and only the ball sprite uses ballState[2]
				// as its height.
				Point3D shadow =
						new Point3D(ballState[0], ballState[1], 0);
				int shadowPos[] = {0,0};
				camera.project(shadow, shadowPos, width, height);
				int shadowX = shadowPos[0] + 1;
				int shadowY = shadowPos[1] + 4;
				mainGraph.drawImage(ballShadowImage, shadowX, shadowY, 20);
			}
			Point3D position =
					new Point3D(ballState[0], ballState[1], ballState[2]);
			int ballPos[] = {0,0};
			camera.project(position, ballPos, width, height);
			int ballX = ballPos[0];
			// Masking with & 3 keeps the spin frame in 0..3 even for negative sums. Ball at (256,
			// 0) gives row (8 + 0) & 3 = 0 and column (0 - 2) & 3 = 2.
			int ballY = ballPos[1] + 2;

			// the spin frame follows the ball's position on the pitch
			PlayerAnimation.draw(mainGraph, 4, (ballState[0] >> 5) + (ballState[1] >> 7) & 3,
					(ballState[1] >> 5) - (ballState[0] >> 7) & 3, ballX, ballY);
		}
	}

	/**
	 * Team 1 is drawn before team 0, so team 0 units cover team 1 where they overlap. The referee
	 * comes last.
	 */
	private void drawUnits(Graphics graph, int width, int height, Camera cam)
	{
		drawUnitsLayer(graph, width, height, 1, cam);
		drawUnitsLayer(graph, width, height, 0, cam);
		int refereeState[] = new int[5];
		boolean refereeMoving[] = new boolean[1];
		Canvas.readUnitState(Match.instance.referee, refereeState, refereeMoving);
		int speedX = Math.abs(refereeState[3]);
		int speedY = Math.abs(refereeState[4]);
		// This uses the same speed estimate as drawUnitsLayer, but it feeds the referee's own
		// accumulated animation time.
		speedX = speedX + speedY + (speedX > speedY ? speedX : speedY) >> 1;
		refereeAnimTime += speedX;
		drawReferee(graph, width, height, refereeState, refereeMoving, refereeAnimTime);
	}

	/**
	 * Called twice per paint, with layer 0 and then layer 1. drawTeamMarker decides what each
	 * layer draws.
	 */
	private void drawMarkers(Graphics graph, int width, int height, Camera cam, int layer)
	{
		int markerState[] = new int[5];
		boolean moving[] = new boolean[1];
		if (canvas.getHomeMarker(markerState, moving))
		{
			drawTeamMarker(graph, width, height, markerState, 
					cam, 0,layer);
		}
		if (canvas.getAwayMarker(markerState, moving))
		{
			drawTeamMarker(graph, width, height, markerState, 
					cam, 1,layer);
		}
	}
	
	/**
	 * Draws the pulsing arrow that marks a selected unit.
	 */
	public final void drawArrow(Graphics mainGraph, int arrowColor,
			int direction, int width, int height, int x, int y, int spriteWidth) 
	{
		mainGraph.setColor(arrowColor);
		mainGraph.setClip(0, 0, width, height);
		int centerX = x + spriteWidth / 2;
		int centerY = y + 5;
		// Only directions 0, 2, 4 and 6 draw anything. Any other value leaves the screen untouched.
		switch (direction) 
		{
		case 0:
		{
			byte phase;
			byte size;
			// size rises from 0 to 10 and falls back to 1 over each 20 ticks. animationTicks 13
			// gives phase 13 and size 7.
			if ((phase = (byte) (animationTicks % 20)) > 10)
				size = (byte) (20 - phase);
			else
				size = phase;
			int left = centerX - size / 2;
			int top = centerY - 5;
			// Row r spans size - size*r/10 pixels, starting size*r/20 right of left, so the rows
			// narrow toward a centred point. Here the widest row is at the bottom, making an
			// upward arrow. Case 4 mirrors it downward, case 2 points right and case 6 points
			// left.
			for (int row = 0; row < 10; row++)
				mainGraph.fillRect(left + size * row/20, 
						top + 10 - row, 
						size - size * row/10, 
						1);

			break;
		}

		case 2:
		{
			byte phase;
			byte size;
			if ((phase = (byte) (animationTicks % 20)) > 10)
				size = (byte) (20 - phase);
			else
				size = phase;
			int left = centerX - 5;
			int top = centerY - size / 2;
			for (int column = 0; column < 10; column++)
				mainGraph.fillRect(left + column, 
						top + size * column/20, 
						1, 
						size - size * column/10);

			break;
		}

		case 4:
		{
			byte phase;
			byte size;
			if ((phase = (byte) (animationTicks % 20)) > 10)
				size = (byte) (20 - phase);
			else
				size = phase;
			int left = centerX - size / 2;
			int top = centerY - 5;
			for (int row = 0; row < 10; row++)
				mainGraph.fillRect(left + size * row /20, 
						top + row, 
						size - size * row/10, 
						1);

			break;
		}

		case 6:
		{
			byte phase;
			byte size;
			if ((phase = (byte) (animationTicks % 20)) > 10)
				size = (byte) (20 - phase);
			else
				size = phase;
			int left = centerX - 5;
			int top = centerY - size / 2;
			for (int column = 0; column < 10; column++)
				mainGraph.fillRect(left + 10 - column, 
						top + size * column/20, 
						1, 
						size - size * column/10);

			break;
		}
		}
	}
	

	/**
	 * Draws an arrow above a marked unit. When the point 1500 above the unit is off screen, the
	 * arrow is pinned to the edge and points outward. Team 1 draws only on layer 1, while team 0
	 * draws its target triangle on layer 0 and its arrow on layer 1.
	 */
	private void drawTeamMarker(Graphics mainGraph, int width, int height,
			int markerState[], Camera cam, int team, int layer) 
	{
			Point3D above = new Point3D(markerState[0],
					markerState[1], 1500); // position above unit
			Point3D ground = new Point3D(markerState[0],
					markerState[1], 0); // position on ground
			int abovePos[] = {0, 0};
			int groundPos[] = {0, 0};
			camera.project(above, abovePos, width, height);
			camera.project(ground, groundPos, width, height);
			int screenX = abovePos[0];
			int screenY = abovePos[1];
			int	x = screenX;
			int	y = screenY;
			int direction = -1;
			// Off the left edge the arrow pins to x 0 and points left (6). Off the right it pins
			// to width - 10 and points right (2).
			if (screenX < 0) 
			{
				x = 0;
				direction = 6;
			}
			if (screenX > width) {
				x = width - 10;
				direction = 2;
			}
			if (screenY < 0) 
			{
				y = 0;
				if (direction == -1) 
				{
					direction = 0;
				} 
				else 
				{
					// When the point is off a side and the top, the larger overshoot wins. screenX
					// = width + 30 with screenY = -50 gives 50 > 30, so the arrow points up.
					if (direction == 2) {
						if (-screenY > screenX - width)
							direction = 0;
					} 
					else 
					{
						if (-screenY > -screenX)
							direction = 0;
					}
				}
			}
			if (screenY > height) 
			{
				y = height - 10;
				if (direction == -1) 
				{
					direction = 4;
				} 
				else {
					if (direction == 2) {
						if (screenY > screenX - width)
							direction = 4;
					} else {
						if (screenY > -screenX)
							direction = 4;
					}
				}
			}
			// A marker that is on screen gets a down arrow above the unit.
			if (direction == -1)
				direction = 4;	
			int pose = markerState[2];
			// pose comes straight from the unit state and must be in 0..33. Every slot there
			// is filled by the static block.
			int frames[][] = poseFrames[pose];
			int frame[] = new int[2];
			frame[0] = frames[0][0];
			frame[1] = frames[0][1];
			// The standing frame is remapped before the width lookup. First values 5..7 become
			// 3..1, rows 8 and 9 swap second values 4 and 5 for 3 and 2, and a second value of 8
			// forces the first to 5.
			if (frame[0] >= 5 && frame[0] <= 7) {
				if (frame[0] < 8)
					frame[0] = 8 - frame[0];
			} else if ((frame[0] == 8 || frame[0] == 9)
					&& (frame[1] == 4 || frame[1] == 5))
				frame[1] = 7 - frame[1];
			else if (frame[1] == 8 && frame[0] != 5)
				frame[0] = 5;
			// The index is the first value times 9 plus the second, read at even slots. Pair (3,
			// 2) gives 2 + 27 = 29 and slot 58.
			int index = frame[1] + frame[0] * 9;
			int spriteWidth = PlayerAnimation.frames[2][index << 1].getWidth();
			PlayerAnimation.frames[2][index << 1].getHeight();
			// setColor keeps only the low 24 bits, so -256 draws 0xFFFF00 and -65536 draws
			// 0xFF0000.
			if (team == 1)
			{
				if (layer == 1)
				{
					drawArrow(mainGraph, -256, direction, width, height, x, y, spriteWidth);
					return;
				}
			}
			else
			{
				if (layer == 0)
				{
					drawSelectionMarker(mainGraph, width, height, groundPos);
					return;
				}
				drawArrow(mainGraph, -65536, direction, width, height, x, y, spriteWidth);
			}
	}

	private void drawUnitsLayer(Graphics mainGraph, int width, int height,
			int team, Camera cam)
	{
		int unitState[] = new int[5];
		boolean moving[] = new boolean[1];
        // Walks indices from last to first, so lower indices are drawn later and appear on top.
        for (int index = Canvas.getPlayerCount() - 1; index >= 0; index--)
        {
            if (canvas.getPlayerState(team, index, unitState, moving))
            {
                int speedX = Math.abs(unitState[3]);
                int speedY = Math.abs(unitState[4]);
                // A cheap speed estimate, (|dx| + |dy| + max) / 2, since + binds before >>. Speeds
                // (3, 4) give (3 + 4 + 4) >> 1 = 5.
                speedX = speedX + speedY + (speedX > speedY ? speedX : speedY) >> 1;
                unitAnimTimes[team][index] += speedX;

                drawUnitSprite(mainGraph, width, height, unitState, moving, team, unitAnimTimes[team][index], index);
            }
        }
	}

	/**
	 * Projects the unit, returns early if it is culled, then draws its shadow and the pose frame
	 * chosen from poseFrames.
	 */
	private static void drawUnitSprite(Graphics mainGraph, int width, int height, int unitState[], boolean moving[], int team, int animTime, int index)
	{
		Point3D position =
				new Point3D(unitState[0], unitState[1]);
		int screenPos[] = {0,0};
		camera.project(position, screenPos, width, height);
		int spriteX = screenPos[0];
		int spriteY = screenPos[1];
		int shadowX = spriteX - 4;
		int shadowY = spriteY + 2;

		// In states 18 and 19, a unit more than a third of the pitch outside it on either axis is
		// not drawn. This hides units of the layoutUnits row that lie beyond 4/3 of the length.
		if (Game.getState() == 18 || Game.getState() == 19)
        {
            if (unitState[0] < 0 - Pitch.getLength() / 3
                || unitState[0] > (4 * Pitch.getLength()) / 3
                || unitState[1] < 0 - Pitch.getWidth() / 3
                || unitState[1] > (4 * Pitch.getWidth()) / 3)
            {
                return;
            }
        }

		// Culls with a 40-pixel margin around 320×240, tested on the shadow position.
		if (shadowX <= -40 || shadowX >= 360 || shadowY <= -40 || shadowY >= 280)
		{
			return;
		}
		mainGraph.drawImage(playerShadowImage, shadowX, shadowY, 20);
		int pose = unitState[2];
		int frames[][] = poseFrames[pose];
		
		// Frame 0 is the standing pose; while moving[0] is set, the frame cycles through 1..length-1
		// at animTime*3/1024 steps. For example, a 9-frame pose with animTime 1024 gives (3072 >>
		// 10) % 8 + 1 = 4. Every poseFrames entry has at least 2 frames, so the modulus is never
		// zero.
		int frame[] = frames[moving[0] ? ((animTime * 3 >> 10) % (frames.length - 1) + 1) : 0];
		
		// Frames with a second value of 8 are drawn 5 pixels right and 10 down. frameHeight -10
		// gives spriteX - (-5) and spriteY + 10.
		int frameHeight = 0;
		if (frame[1] == 8)
		{
			frameHeight -= 10;
		}
		// The unit at index 0 is drawn with animation set 2 instead of its team's set.
		if (index == 0)
		{
			team = 2;
		}
		PlayerAnimation.draw(mainGraph, team, frame[0], frame[1], spriteX - (frameHeight >> 1), spriteY - frameHeight);
	}

	/**
	 * Works like drawUnitSprite with animation set 3, but has no screen culling and no index-0
	 * substitution.
	 */
	private static void drawReferee(Graphics mainGraph, int width, int height, int state[], boolean moving[],
			 int animTime) 
	{
		// The referee is hidden in states 20, 4 and 21.
		if ((Game.getState() == 20) || (Game.getState() == 4) || (Game.getState() == 21)) 
		{
			return;
		}
		Point3D position = new Point3D(state[0], state[1]);
		int screenPos[] = {0,0};
		camera.project(position, screenPos, width, height);
		int spriteX = screenPos[0];
		int spriteY = screenPos[1];
		mainGraph.drawImage(playerShadowImage, spriteX - 4, spriteY + 2, 20);
		int frames[][] = poseFrames[state[2]];
		int frame[] = frames[moving[0] ? (3 * animTime >> 10) % (frames.length - 1) + 1 : 0];
		int frameHeight = 0;
		if (frame[1] == 8)
		{
			frameHeight -= 10;
		}
		PlayerAnimation.draw(mainGraph, 3, frame[0], frame[1], spriteX - (frameHeight >> 1), spriteY - frameHeight);
	}	
	/**
	 * Picks a centred message from the canvas state and phase, then draws the hint and, in state
	 * 16, the card block with the chosen name.
	 */
	private void drawStatusText(Graphics mainGraph, int width, int height) 
	{	
		mainGraph.setColor(255, 255, 255);
		if (canvas.getState() != 0) 
		{
			// Zeroing on every non-zero state keeps drawHud's panel showing throughout those
			// states.
			hudTimer = 0;
			switch (canvas.getState()) {
			case 1:
				drawCenteredText(mainGraph, Strings.getString(0), width, height, false);
				break;

			case 2:
				drawCenteredText(mainGraph, Strings.getString(1), width, height, false);
				break;

			case 3:
			case 14:
				drawCenteredText(mainGraph, Strings.getString(6), width, height, false);
				break;

			case 4:
				drawCenteredText(mainGraph, Strings.getString(2), width, height, true);
				break;

			case 6:
			case 7:
				drawCenteredText(mainGraph, Strings.getString(3), width, height, false);
				break;

			case 9:
				drawCenteredText(mainGraph, Strings.getString(4), width, height, false);
				break;

			case 10:
				drawCenteredText(mainGraph, Strings.getString(5), width, height, false);
				break;

			// Phase 2 picks string 8, and every other phase picks string 7.
			case 11:
				if (canvas.getPhase() == 2) 
				{
					drawCenteredText(mainGraph, Strings.getString(8), width, height, false);
				} 
				else 
				{
					drawCenteredText(mainGraph, Strings.getString(7), width, height, false);
				}
				break;
			case 12:
				drawCenteredText(mainGraph, Strings.getString(9), width, height, false);
				break;
			// Only phases 0 and 2 show any text in state 15.
			case 15:
				if (canvas.getPhase() == 0) {
					drawCenteredText(mainGraph, Strings.getString(10), width, height, false);
				} else if (canvas.getPhase() == 2) {
					drawCenteredText(mainGraph, Strings.getString(12), width, height, false);
				}
				break;
			case 21:
				if (Match.phase == 4)
				{
					drawCenteredText(mainGraph, Strings.getString(2), width, height, true);
				}
				break;
			case 24:
			{
				String message;
				int score[];
				// If index 0's score is higher, string 13 is chosen, if it is lower string 14, and
				// if they are equal string 15.
				if ((score = canvas.getScore())[0] > score[1])
				{
					message = Strings.getString(13);
				} 
				else
				{
					if (score[0] < score[1])
					{
						message = Strings.getString(14);
					} 
					else 
					{
						message = Strings.getString(15);
					}
				}
				drawCenteredText(mainGraph, message, width, height,true);
				break;
			}
			}
		}
		// The hint sits 2 pixels below the panel image.
		if (isShowHint() && Match.phase != 4)
		{
			BitmapFont.drawWrapped( 
					Strings.getString(16),
					mainGraph, 
					panelImage.getHeight() + 2, 
					0);
		}
		if (canvas.getState() == 16)
		{
			// Card value 1 fills yellow and 2 fills red. Any other value keeps the white set at
			// the top of this method.
			switch (canvas.getCards(canvas.getActiveTeam(), canvas.getSelectedIndex(canvas.getActiveTeam()))) 
			{
				case 1:
					mainGraph.setColor(250, 250, 0);
					break;
				case 2:
					mainGraph.setColor(250, 0, 0);
					break;
			}
			// A 20×40 block at x 150, with the active side's selection text drawn at its lower
			// edge.
			mainGraph.fillRect(150, height/2 - 40 + 21, 20, 40);
			BitmapFont.drawCentered(StringTable.getInstance().values[selection[canvas.getActiveTeam()]],
					mainGraph, height / 2 + 21, 1);
		}
	}
	
	/**
	 * Wraps the text to width - 48 and draws each line through BitmapFont. Centred mode stacks the
	 * lines around mid-height, and the other mode uses y 120. The extra text is drawn only when
	 * image is null, and only its first wrapped line.
	 */
	private static void drawMessage(Graphics graph, String text,
			Image image, String extraText, int width, int height, boolean centered) 
	{
		String lines[];
		// If the text needs more than one line in the current font, it switches to small bold
		// system font and rewraps. That font stays set on graph after return.
		if ((lines = TextWrapper.wrap(text, graph.getFont(), width - 48)).length > 1) 
		{
			graph.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			lines = TextWrapper.wrap(text, graph.getFont(), width - 48);
		}
		int lineHeight = graph.getFont().getHeight() - 2;
		int length = lines.length;
		for (int line = 0; line < length; line++)
		{
			if (centered)
			{
				// Line i of n sits at height/2 - lineHeight/2 - (n-1)*lineHeight/2 + i*lineHeight.
				// With height 240, lineHeight 12 and 3 lines, the lines land at y 102, 114 and
				// 126.
				BitmapFont.drawWrapped(lines[line], graph,height / 2 - lineHeight / 2
								- (length - 1) * lineHeight / 2 + (line) * lineHeight,2);
			} 
			else
			{
				BitmapFont.drawWrapped(lines[line], graph,120,1);	
			}
		}
		if (image != null)
		{
			return;
		}
		if (extraText != null)
		{
			String extraLines[] = TextWrapper.wrap(extraText, graph.getFont(), width - 48);
			if (centered) 
			{
				BitmapFont.drawWrapped(extraLines[0], graph, height / 2 + lineHeight / 2
								+ 1 * lineHeight, 2);
			} 
			else
			{
				BitmapFont.drawWrapped(extraLines[0], graph, 120, 1);	
			}
		}
	}

	/**
	 * Draws the text with no image and no extra line. centered chooses mid-height stacking.
	 */
	public static void drawCenteredText(Graphics graphics, String text, int width, int height,
			boolean centered) 
	{	
		drawMessage(graphics, text, null, null, width, height, centered);
	}

	/**
	 * Draws the panel only while (hudTimer >> 4) & 15 is 0. hudTimer 20 gives 1, so the panel is
	 * hidden; 256 gives 16 & 15 = 0, so it is shown.
	 */
	private void drawHud(Graphics graphics) 
	{
		int ticks = hudTimer >> 4 & 15;
		if (ticks == 0)
		{
			// The panel image is drawn in two parts: its left 132 pixels at the top-left, and the
			// rest right-aligned at x 320 with anchor 24, Graphics.TOP | Graphics.RIGHT. The clip
			// restricts each copy to its part and is reset to the full screen afterwards.
			graphics.setClip(0, 0, 132, panelImage.getHeight());
			graphics.drawImage(panelImage, 0, 0, 20);
			graphics
			.setClip(320 - (panelImage.getWidth() - 132) + 1, 0, 320, panelImage.getHeight());
			graphics.drawImage(panelImage, 320, 0, 24);
			graphics.setClip(0, 0, 320, 240);
			int score[] = canvas.getScore();
			// The home score and name use drawTextReversed near x 71..73, with the name moved left
			// by the score's width plus 4. The away score and name use drawText to the right, with
			// the name moved right by the score's width plus 3.
			BitmapFont.drawTextReversed(Integer.toString(score[0]), graphics, 71, 6, 0);
			BitmapFont.drawTextReversed(StringTable.getInstance()
					.values[selection[0]], graphics, 73 - BitmapFont.textWidth(Integer
					.toString(score[0]), 0) - 4, 6, 0);
			BitmapFont.drawText(Integer.toString(score[1]), graphics, 71 + 3, 6, 0);
			BitmapFont.drawText(StringTable.getInstance()
					.values[selection[1]], graphics, 73 + BitmapFont.textWidth(Integer
					.toString(score[1]), 0) + 3, 6, 0);
			// The clock text is centred on x 292 using its own width.
			BitmapFont.drawText(formatTwoDigits(canvas.getClock()), graphics, 290 + 2 - BitmapFont.textWidth(formatTwoDigits(canvas.getClock()), 0) / 2, 6, 0);
		}
	}
	
	/**
	 * Values below 10 get a leading "0", so 7 gives "07" and 12 gives "12". A negative value such
	 * as -5 also takes that branch and gives "0-5".
	 */
	private static String formatTwoDigits(int value)
	{
		if (value < 10)
		{
			return (new StringBuffer()).append("0").append(value).toString();
		} 
		else
		{
			return (new StringBuffer()).append("").append(value).toString();
		}
	}
	public static boolean isHudVisible()
	{
		return hudVisible;
	}
	private static void setHudVisible()
	{
		hudVisible = true;
	}
	public static void hideHud()
	{
		hudVisible = false;
	}
	/**
	 * Clears the intro counter and the hint and goal flags so the next match starts fresh.
	 * layoutDone stays set: the pitch anchors are already projected.
	 */
	public static void reset()
	{
		introCounter = 0;
		showHint = false;
		showGoal = false;
	}
	
	/**
	 * Sets the minimap rectangle for preview or in-game use, draws the outline and markings, then
	 * the dots. Exceptions are printed and swallowed.
	 */
	public static void drawMiniMap(Graphics graphics, short width, short height,
			boolean rotated, boolean preview) 
	{
		if (preview)
		{
            miniMapWidth = 200;
            miniMapHeight = 130;

            // The preview is 200×130, centred and shifted 4 pixels down. A 320×240 screen gives x
            // 60 and y (240 - 130) / 2 + 4 = 59.
            miniMapX = (width - miniMapWidth) / 2;
            miniMapY = (height - miniMapHeight) / 2 + 4;
		} 
		else
		{
			// In game the map sits in the bottom-right corner: 238 + 80 = 318 and 178 + 60 = 238.
			miniMapX = 238;
			miniMapY = 178;
			miniMapWidth = 80;
			miniMapHeight = 60;
		}
		graphics.setClip(0, 0, width, height);
		if (preview)
		{
			drawMiniPitch(graphics, miniMapX, miniMapY, miniMapWidth, miniMapHeight);
		}
		graphics.setColor(255,255,255);
		try {
			if (!preview) 
			{
				if (!rotated) 
				{
					// The outline is miniMapHeight wide and miniMapWidth tall, 60 by 80 in game.
					// The halfway line crosses it at mid-height, and the circle and boxes are
					// scaled by Pitch's length and width.
					graphics.drawRect(miniMapX, miniMapY, miniMapHeight,
							miniMapWidth);
					graphics.drawLine(miniMapX, miniMapY + miniMapWidth / 2,
							miniMapX + miniMapHeight, miniMapY + miniMapWidth / 2);
					graphics.drawArc(miniMapX + miniMapHeight / 2
							- (4684 * miniMapHeight / Pitch.getLength()), miniMapY
							+ miniMapWidth / 2 - (4684 * miniMapHeight / Pitch.getLength()),
							9368 * miniMapHeight / Pitch.getLength(), 9368 * miniMapHeight
									/ Pitch.getLength(), 0, 360);
					graphics.drawRect(miniMapX + (Pitch.getLength() / 2 - (10321))
							* miniMapHeight / Pitch.getLength(), miniMapY, 20643
							* miniMapHeight/Pitch.getLength(), 8448
							* miniMapWidth / Pitch.getWidth());

					graphics.drawRect(miniMapX + (Pitch.getLength() / 2 - (10321))
							* miniMapHeight / Pitch.getLength(), miniMapY + miniMapWidth
							- 8448 * miniMapWidth / Pitch.getWidth(), 20643
							* miniMapHeight / Pitch.getLength(), 8448 * miniMapWidth
							/ Pitch.getWidth());
				} 
				else 
				{
					// The rotated layout keeps miniMapWidth as the width, with a vertical halfway
					// line and boxes against the left and right edges.
					graphics.drawRect(miniMapX + 3, miniMapY - 1, miniMapWidth - 3,
							miniMapHeight);
					graphics.drawLine(miniMapX + miniMapWidth / 2 + 2, miniMapY,
							miniMapX + miniMapWidth / 2 + 2, miniMapY
									+ miniMapHeight - 1);
					graphics.drawArc(miniMapX + miniMapWidth / 2 - (7808 * miniMapHeight
							/ Pitch.getLength()) + 1, miniMapY + miniMapHeight / 2
							- (7808 * miniMapHeight / Pitch.getLength()) - 2,
							15616 * miniMapHeight / Pitch.getLength(), 15616 * miniMapHeight
									/ Pitch.getLength(), 0, 360);
					graphics.drawRect(miniMapX + 3, miniMapY
							+ (Pitch.getLength() / 2 - (10321)) * miniMapHeight / Pitch.getLength(),
							8448 * miniMapWidth / Pitch.getWidth(), 20643 * miniMapHeight
									/ Pitch.getLength() - 3);
					graphics.drawRect(miniMapX + miniMapWidth - 8448
							* miniMapWidth / Pitch.getWidth(), miniMapY
							+ (Pitch.getLength() / 2 - (10321)) * miniMapHeight / Pitch.getLength(),
							8448 * miniMapWidth / Pitch.getWidth(), 20643 * miniMapHeight
									/ Pitch.getLength() - 3);
				}
			}
			if (preview) 
			{
				// Preview shows only previewSquad.
				drawSquadDots(graphics, previewSquad, 0x00990000,0x00ff0000,0x00cc9900);
			}
			else
			{
				// In game both squads are drawn. Squad 1 uses 153 for all three colours, so its
				// hover and target marks match its outline.
				drawSquadDots(graphics, Match.instance.players[0],0x00990000,0x00ff0000,0x00cc9900);
				drawSquadDots(graphics, Match.instance.players[1],153,153,153);
			}
		} 
		catch (Exception exception) 
		{
			System.out.println((new StringBuffer()).append("10-").append(
					exception).toString());
			exception.printStackTrace();
		}
	}

	/**
	 * Draws each unit as a 2×2 grey dot with an outline, then overlays marks for the hovered unit,
	 * that unit's current target, units with hits, and the booked unit.
	 */
	private static void drawSquadDots(Graphics graphics, PathCost squad, int outlineColor, int selectedColor, int targetColor)
	{
		for (byte unitIndex = 0; unitIndex < squad.units.length; unitIndex++) 
		{
			if (squad.units[unitIndex] != null) 
			{
				// strength maps right to left: strength 0 lands on the right edge and
				// Pitch.getWidth() on the left. worldX maps top to bottom.
				int dotX = miniMapX + miniMapWidth - squad.units[unitIndex].strength
						* miniMapWidth / Pitch.getWidth();
				int dotY = miniMapY + squad.units[unitIndex].worldX * miniMapHeight / Pitch.getLength();
				graphics.setColor(192,192,192);
				graphics.fillRect(dotX, dotY, 2, 2);
				graphics.setColor(outlineColor);
				graphics.drawRect(dotX - 1, dotY - 1, 3, 3);
				// The try wraps each unit, so a failing lookup is printed and the loop goes on
				// with the next unit.
				try 
				{
					
					// The hovered unit's 4×4 fill covers its dot and part of its outline.
					if (unitIndex == squad.hoverUnit)//unit is selected
					{
						graphics.setColor(selectedColor);
						graphics.fillRect(dotX - 2, dotY - 2, 4, 4);
					}
					// The target is the unit index in the hovered unit's current queue entry,
					// looked up in this same squad.
					if (squad.hoverUnit >= 0 && 
							squad.units[squad.hoverUnit].currentIndex() >= 0
							&& unitIndex == squad.units[squad.hoverUnit].queue[squad.units[squad.hoverUnit].currentIndex()].index)//target of the selected unit
					{
						graphics.setColor(targetColor);
						graphics.fillRect(dotX - 2, dotY - 2, 4, 4);
					}
					// Units with hits get a yellow centre. The booked unit of the side whose turn
					// it is also gets a 6-pixel ring while the canvas state is 16.
					if (squad.units[unitIndex].hits > 0) 
					{
						graphics.setColor(250, 250, 0);
						graphics.fillRect(dotX, dotY, 2, 2);
						if (squad.bookedIndex == unitIndex
								&& squad.side == Match.currentTurn && 
								canvas.getState() == 16) 
						{
							graphics.drawRect(dotX - 3, dotY - 3, 5, 5);
						}
					}
				} 
				catch (Exception exception) 
				{
					System.out.println((new StringBuffer()).append("11-")
							.append(exception).toString());
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * Drops the background image, builds player animations for the two selections, then loads the
	 * fixed graphics. One catch covers every load, so a failure leaves the images after it with
	 * their previous values.
	 */
	private static void loadImages(int homeSelection, int awaySelection) 
	{
		try 
		{
			System.err.println("INNNIT");
			// Clearing this reference before System.gc lets the background be collected before the
			// large images are allocated.
			Images.backgroundImage = null;
			System.gc();
			try 
			{
				// A failure here is only printed, and the other images still load.
				PlayerAnimation.init(homeSelection, awaySelection);
			} 
			catch (Exception animationException)
			{
				animationException.printStackTrace();
			}
			System.gc();
			verticalMarkerImage = ResourceLoader.loadImage("/const_graph/bvm.png");
			exitImage = ResourceLoader.loadImage("/const_graph/bvm_exit.png");
			horizontalMarkerImage = ResourceLoader.loadImage("/const_graph/bhm.png");
			verticalKeyImage = ResourceLoader.loadImage("/const_graph/bvk.png");
			horizontalKeyImage = ResourceLoader.loadImage("/const_graph/bhk.png");
			bottomGoalLeftImage = ResourceLoader.loadImage("/const_graph/bg_left.png");
			bottomGoalCenterImage = ResourceLoader.loadImage("/const_graph/bg_center.png");
			bottomGoalRightImage = ResourceLoader.loadImage("/const_graph/bg_right.png");
			topGoalLeftImage = ResourceLoader.loadImage("/const_graph/tg_left.png");
			topGoalCenterImage = ResourceLoader.loadImage("/const_graph/tg_center.png");
			topGoalRightImage = ResourceLoader.loadImage("/const_graph/tg_right.png");
			Images.overlayImage = ResourceLoader.loadImage("/panel_gmenu.png");
			System.gc();
			fieldImage = ResourceLoader.loadImage("/const_graph/field.png");
			System.gc();
			playerShadowImage = ResourceLoader.loadImage("/const_graph/splayer.png");
			System.gc();
			ballShadowImage = ResourceLoader.loadImage("/const_graph/sball.png");
			System.gc();
			starImage = ResourceLoader.loadImage("/const_graph/star.png");
			System.gc();
			panelImage = ResourceLoader.loadImage("/p.png");
			System.gc();
		} 
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
	}

	/**
	 * After this, paint fails on the nulled images until loadImages runs again. Only drawBall
	 * checks for a null image, and only for the ball shadow.
	 */
	public static void releaseImages() 
	{
		System.err.println("REEELEAASE");
		playerShadowImage = null;
		ballShadowImage = null;
		fieldImage = null;
		starImage = null;
		verticalMarkerImage = null;
		exitImage = null;
		horizontalMarkerImage = null;
		verticalKeyImage = null;
		horizontalKeyImage = null;
		panelImage = null;
		bottomGoalLeftImage = null;
		bottomGoalCenterImage = null;
		bottomGoalRightImage = null;
		topGoalLeftImage = null;
		topGoalCenterImage = null;
		topGoalRightImage = null;
		PlayerAnimation.release();
	}

	/**
	 * Draws a preview pitch scaled to the given rectangle: fill, outline, halfway line, centre
	 * spot and circle, boxes, box arcs and corner arcs.
	 */
	private static void drawMiniPitch(Graphics mainGraph, int x, int y,int width, int height) 
	{
		mainGraph.setColor(2261518);
		mainGraph.fillRect(x, y, width, height);
		mainGraph.setColor(0xffffff);
		mainGraph.drawRect(x, y, width, height);
		mainGraph.drawLine(x + width / 2, y, x + width / 2, y + height);
		// All sizes come from width. A width of 200 gives a 16-pixel spot, 30-pixel boxes and a
		// 40-pixel centre circle.
		int spotSize = width * 2 / 25;
		int boxWidth = width * 3 / 20;
		mainGraph.fillArc(x + width / 2 - width / 25, y + height / 2
				- width / 25, spotSize, spotSize, 0, 360);
		mainGraph.drawArc(x + width / 2 - width / 10, y + height / 2
				- width / 10, width / 5, width / 5, 0, 360);
		mainGraph.drawRect(x, y + (height - height / 2) / 2, boxWidth, height / 2);
		mainGraph.drawRect(x + width - boxWidth, y + height / 4, boxWidth, height / 2);
		mainGraph.drawRect(x, y + (height - height / 4) / 2, spotSize, height / 4);
		mainGraph.drawRect(x + width - spotSize, y + (height - height / 4) / 2, spotSize,
				height / 4);
		// Clipping to the area between the big boxes shows only the part of each arc that lies
		// outside them.
		mainGraph.setClip(x + boxWidth, y, width - boxWidth * 2, height);
		mainGraph.drawArc(x, y + height / 2 - width / 10, width / 5, width / 5, 0, 360);
		mainGraph.drawArc(x + width - width / 5, y + height/ 2 - width / 10,width/5,width/5,0,360);
		mainGraph.setClip(x, y, width, height);
		// The clip set just above trims the corner arcs to quarter circles. It stays set after
		// return, so the dots that drawMiniMap draws next are limited to this rectangle.
		mainGraph.drawArc(x - spotSize, y - spotSize, boxWidth, boxWidth, 0, 360);
		mainGraph.drawArc(x - spotSize, y - spotSize + height, boxWidth, boxWidth, 0, 360);
		mainGraph.drawArc(x - spotSize + width, y - spotSize, boxWidth, boxWidth, 0, 360);
		mainGraph.drawArc(x - spotSize + width, y - spotSize + height, boxWidth, boxWidth, 0, 360);
	}
}
