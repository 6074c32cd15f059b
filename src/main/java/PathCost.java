import java.util.Random;

// Class for controlling a team of play objects in a level.
// This class contains methods for generating the layout
// of an array of play objects, as well as methods used for
// handling their behavior during various stages of a match,
// such as selecting, aiming, shooting and AI control.

public final class PathCost extends PlayerTeam
{

    // Base constructor
    public PathCost( int facing, Pitch pitch, Ball ball )
    {
        rng    = new Random();
        // setPage reads units.length for unitCount and startCount before replacing the array, so
        // an array must exist first.
        units  = new Actor[ 11 ];     // Initializes array of characters

        fieldSettings = pitch;
        this.ball  = ball;

        column = 0;                      // Current formation variation
        pressureDistance  = 1400 * Pitch.unitScale;  // Distance limit used by defending units

        // units[ 0 ] and units[ 1 ] are read below, so the team must be populated before the
        // offsets and timers are set.
        setPage( facing, page );        // Populates team with units

        // Half the width difference centres the ball on the unit: bodyWidth 300 and a ball of 100
        // give 100. The height difference is used whole.
        offsetX = ( units[ 0 ].bodyWidth - ball.bodyWidth ) / 2;
        offsetY = ( units[ 0 ].bodyHeight - ball.bodyHeight );

        System.out.println( "PWIDTH = " + units[ 0 ].bodyWidth );

        // Derives the touch margins from the unit width

        touchMarginX  = ( ( units[ 0 ].bodyWidth / 100 ) * 58 );
        // touchMarginX divides before multiplying and drops the remainder: bodyWidth 250 gives 2 * 58 = 116,
        // and any width under 100 gives 0.
        touchMarginY  = touchMarginX;

        // Creates the aim timer for the shot target

        ballTimer = new Timer( ( Pitch.goalAreaRight - Pitch.goalAreaLeft ) >> 7, 3, 4 );
        ballTimer.period = 100;
        // launchBall adds ballTimer.elapsed() to Pitch.goalAreaLeft, so this span sets the target
        // range across the goal.
        ballTimer.setDuration( Pitch.goalAreaRight - Pitch.goalAreaLeft );
        // The timer starts stopped; handleHoverUnit runs it only while canShoot() holds for the
        // hovered attacker.
        ballTimer.stop();

        powerTimer = new Timer( units[ 1 ].bodyHeight >> 7, 3, 4 );
        powerTimer.setRepeat( true );
        powerTimer.period = 5;
        // launchBall scales ball.power by elapsed() >> 7, so an elapsed 128 gives full power, and
        // 64 with power 200 gives 100.
        powerTimer.setDuration( 128 );
    }

    // Populates team with Actor objects and lays them
    // out on the given page

    public final void setPage( int facing, int page )
    {
        int i;

        // Copies template page

        groupTable = new int[ Match.formations.length ][ 3 ];

        // The template is copied row by row, so later changes to groupTable leave Match.formations
        // untouched. Only the first three columns are taken.
        for( i = 0; i < groupTable.length; i++ )
        {
            for( int j = 0; j < 3; j++ )
            {
                groupTable[ i ][ j ] = Match.formations[ i ][ j ];
            }
        }

        groupCounts = new int[ 3 ];

        for( i = 0; i < groupCounts.length; i++ )
        {
            groupCounts[ i ] = Match.turnOrder[ i ];
        }

        // Initializes field position and selections

        focusUnit   = -1;         // Index of unit marked as focused player
        targetIndex = -1;         // Index of unit marked as pending target
        nearestIndex  = -1;         // Index of closest unit to the ball

        waitTicks       = 0;
        fieldY      = 0;
        wallSize = -1;
        wallSlot = 0;
        wallArrived = 0;

        passInFlight = false;
        kickoffTaker   = -1;
        kickoffReceiver    = -1;
        isHumanControlled   = false;
        waiting     = false;
        goals     = 0;
        // Both counts come from the array made in the constructor, before it is replaced below.
        unitCount   = units.length;  // Current number of units
        hoverUnit   = -1;            // Unit under the pointer
        attackUnit  = -1;            // Unit handling the ball
        startCount  = units.length;  // Starting number of units
        // handleFormation counts remaining down to 0 and restores it from startCount.
        remaining   = startCount;
        side        = facing;

        // Creates a fresh set of units
        units = new Actor[ 11 ];

        // The array is new, so every entry is null here and each slot gets a fresh Actor.
        for( i = 0; i < units.length; i++ )
        {
            if( units[ i ] == null )
            {
                units[ i ] = new Actor();
            }

            else units[ i ].reset();

            units[ i ].animState = 0;
        }

        this.page = page;
        // This always lays out formation 0; refreshPage reapplies the stored column.
        layoutUnits( page, 0, fieldSettings );

        // Sets world coordinates for all units on the team

        for( i = 0; i < units.length; i++ )
        {
            // Positions set by the layout reach world coordinates only here.
            if( units[ i ] != null ) units[ i ].updatePosition();
        }

    }

    // Sets behavior tuning values for the given level

    public final void setSkillLevel( int level )
    {
        // Levels outside 0-3 keep the previous values. foulChance and cardChance are compared with
        // rng.nextInt() % 50, so -12 and -20 pass 37 and 29 of 99 values.
        switch( level )
        {

            case 0:

            touchChance = 40;
            penaltyTouchChance = -35;
            freeKickTouchChance = -15;
            shadowOffset = 150;
            foulChance    = -12;
            cardChance  = -20;

            setBaseSpeed( 74 * Pitch.unitScale );
            break;

            case 1:

            touchChance = 0;
            penaltyTouchChance = -35;
            freeKickTouchChance = -20;
            shadowOffset = 150;
            foulChance    = -12;
            cardChance  = -20;

            setBaseSpeed( 54 * Pitch.unitScale );
            break;

            case 2:

            touchChance = -20;
            penaltyTouchChance = -35;
            freeKickTouchChance = -30;
            shadowOffset = 150;
            foulChance    = -12;
            cardChance  = -20;

            setBaseSpeed( 34 * Pitch.unitScale );
            break;

            case 3:

            touchChance = -40;
            penaltyTouchChance = -35;
            freeKickTouchChance = -30;
            shadowOffset = 150;
            foulChance    = -12;
            cardChance  = -20;

            setBaseSpeed( 74 * Pitch.unitScale );
            break;

        }
    }

    // Sets opponent team

    public final void setOpponent( PathCost team )
    {
        opponent = team;
    }

    // Turns human control on or off

    public final void setHumanControlled( boolean toggle )
    {
        if( toggle )
        {
            isHumanControlled = true;
        }

        else
        {
            isHumanControlled  = false;
            // Turning human control off also drops the hovered unit, so getHoverUnit then returns
            // null.
            hoverUnit   = -1;
        }
    }

    // Returns whether human control is on

    private boolean isHumanControlled()
    {
        return isHumanControlled;
    }

    // Refreshes current page

    public final void refreshPage()
    {
        layoutUnits( page, column, fieldSettings );
    }

    // Changes page arrangement format

    public final void selectPage( int page, int column, Pitch pitch )
    {
        // Ensures variation and position setting are valid

        if( page < 0 || page >= groupTable.length )
        {
            return;
        }

        // page is stored before column is checked, so an out-of-range column still switches the
        // page but leaves column and layout unchanged.
        this.page = page;

        if( column < 0 || column >= groupCounts.length )
        {
            return;
        }

        this.column = column;

        // Generates page from current position values if on field

        if( Game.getState() == 0 ) layoutUnits( page, column, pitch );
    }

    // Lays out all units for the given page and formation

    public final void layoutUnits( int page, int formation, Pitch pitch )
    {
        int unit, slotX, targetSpacing,
        width, top, bottom, left, right;

        System.gc();

        // Ensures page and formation are valid

        if( page < 0 || page >= groupTable.length )
        {
            return;
        }

        if( formation < 0 || formation >= groupCounts.length )
        {
            return;
        }

        // Unit counter starts after the goalie

        unit = 1;
        targetSpacing = 0;

        // Creates array to hold the end index of each group

        groupEnds = new int[ groupTable[ page ].length ];

        // Used to divide slot into equal spaces

        if( groupTable[ page ][ 2 ] > 0 )
        {
            // targetSpacing splits pitch.y by the third group's count. It stays 0 when that group is
            // empty, which puts every target at pitch.x.
            targetSpacing = pitch.boxWidth / groupTable[ page ][ 2 ];
        }

        // Places the goalie

        if( side == 0 )
        {
            units[ 0 ].setViewport( new Viewport( pitch.boxX,
                    Pitch.top, pitch.boxWidth, pitch.boxDepth ) );

            units[ 0 ].grid 
                = new Viewport( pitch.boxX, Pitch.top, pitch.boxWidth, pitch.boxDepth );

            units[ 0 ].posX = Pitch.centerX;
            units[ 0 ].posY  = Pitch.top;
        }

        else
        {
            units[ 0 ].setViewport( new Viewport( pitch.boxX,
                    Pitch.bottom - pitch.boxDepth, pitch.boxWidth, pitch.boxDepth ) );

            units[ 0 ].grid
                = new Viewport( pitch.boxX, Pitch.bottom -
                        pitch.boxDepth, pitch.boxWidth, pitch.boxDepth );

            units[ 0 ].posX = Pitch.centerX;
            units[ 0 ].posY  = Pitch.bottom;
        }

        units[ 0 ].state = 3;

        // Generates array of indices that separate slots in
        // indicated formation variation

        groupEnds[ 0 ] = groupTable[ page ][ 0 ];

        for( int i = 1; i < groupEnds.length; i++ )
        {
            // These are running totals: row counts {4,4,2} give groupEnds {4,8,10}. With the
            // goalie at 0, units 1-4 form the first group, 5-8 the second and 9-10 the rest.
            groupEnds[ i ] = groupEnds[ i - 1 ] + groupTable[ page ][ i ];
        }

        // Row height and row spacing

        int rowHeight;

        // Row bands overlap by half a row. With rowHeight 300, line 1 spans Pitch.top+150 to
        // Pitch.top+750; the first band starts at Pitch.top and the last ends at Pitch.bottom.
        rowHeight = ( Pitch.bottom - Pitch.top ) / groupTable[ page ].length;
        // Rows are spread from the goal area's edge toward the centre line. Using rows + 1 parts
        // leaves one spacing free before Pitch.centerY.
        rowSpacing = ( Pitch.centerY - ( Pitch.top +
                pitch.boxDepth ) ) / ( groupTable[ page ].length + 1 );

        // Side 0 lays out from the top, side 1 from the bottom

        if( side == 0 )
        {
            // At least two units must be present, or these scans run past index 0. kickoffTaker
            // becomes the highest present index and kickoffReceiver the next present one below it.
            int back = 1;

            // Finds the last unit present

            while( units[ units.length - back ] == null )
            {
                back++;
            }

            kickoffTaker = units.length - back;

            back++;

            // Finds the unit present before it

            while( units[ units.length - back ] == null )
            {
                back++;
            }

            kickoffReceiver = units.length - back;

            // Iterates through the page by line

            for( int line = 0; line < groupTable[ page ].length; line++ )
            {
                // Row bounds

                top = Pitch.top + rowHeight * line;
                if( line > 0 ) top -= rowHeight / 2;

                if( line < groupTable[ page ].length - 1 )
                {
                    bottom = Pitch.top + rowHeight * ( line + 1 ) + rowHeight / 2;
                }

                else
                {
                    bottom = Pitch.bottom;
                }

                // Skips to next line if none of the slots exist

                if( groupTable[ page ][ line ] <= 0 ) continue;

                // With 1000 between Pitch.left and Pitch.right and 4 units, slotX is 250 and units sit
                // at Pitch.left + 125, 375, 625 and 875. Slot bands overlap by half a slot, like the
                // rows.
                slotX = ( Pitch.right - Pitch.left )
                    / groupTable[ page ][ line ];

                // Iterates through each unit in line
                for( int slot = 0; slot < groupTable[ page ][ line ]; slot++ )
                {
                    // Skips if slot does not exist

                    if( units[ unit ] == null )
                    {
                        unit++;
                        continue;
                    }

                    left = Pitch.left + slotX * slot;
                    if( slot > 0 ) left -= slotX / 2;

                    if( slot < groupTable[ page ][ line ] - 1 )
                    {
                        right = Pitch.left + slotX * ( slot + 1 ) + slotX / 2;
                    }

                    else
                    {
                        right = Pitch.right;
                    }

                    // Sets unit viewport and position

                    units[ unit ].setViewport( new Viewport( left - 1, top - 1, right - left, bottom - top ) );

                    units[ unit ].posX = Pitch.left +
                        slot * slotX + slotX / 2;

                    units[ unit ].posY = Pitch.top +
                        pitch.boxDepth + line * rowSpacing;

                    // Offsets the unit's viewport by a random amount

                    units[ unit ].viewport.shift( 
                            -( units[ unit ].offsetX -
                                rng.nextInt() % units[ unit ].bodyWidth ),
                            -units[ unit ].bodyHeight + rng.nextInt() % units[ unit ].bodyHeight );

                    // Marks units at the ends of the row

                    if( slot == 0 )
                    {
                        // A one-unit row gets rowPosition 0, since slot 0 is tested first.
                        units[ unit ].rowPosition = 0;
                    }

                    else if( slot == groupTable[ page ][ line ] - 1 )
                    {
                        units[ unit ].rowPosition = 2;
                    }

                    else
                    {
                        units[ unit ].rowPosition = 1;
                    }

                    // Row-end units are moved by their height

                    if( units[ unit ].rowPosition != 1 )
                    {
                        // End units are pushed bodyHeight toward the far end; side 1 subtracts the
                        // same amount.
                        units[ unit ].posY  += units[ unit ].bodyHeight;
                    }

                    // Assigns corresponding behavior to units

                    if( unit == 0 )
                    {
                        // Goalie

                        units[ unit ].state = 3;
                    }

                    else if( unit <= groupEnds[ 0 ] )
                    {

                        // First group stays at its spot

                        units[ unit ].state = 2;

                        // homeY is copied after the level shift, so home includes it.
                        units[ unit ].homeX = units[ unit ].posX;
                        units[ unit ].homeY  = units[ unit ].posY;
                        units[ unit ].targetX = units[ unit ].posX;
                        units[ unit ].targetY  = units[ unit ].posY;
                    }

                    else if( unit <= groupEnds[ 1 ] )
                    {
                        // Second group targets halfway to the far end

                        units[ unit ].state = 1;

                        units[ unit ].homeX = units[ unit ].posX;
                        units[ unit ].homeY  = units[ unit ].posY;
                        units[ unit ].targetX   = pitch.boxX 
                            + targetSpacing * ( unit - groupEnds[ 1 ] - 1 ) + targetSpacing / 2;

                        // The target is halfway between the row and the far goal area's edge: posY
                        // 1000 with the edge at 3000 gives 2000.
                        units[ unit ].targetY  = units[ unit ].posY +
                            ( ( Pitch.bottom - pitch.boxDepth ) - units[ unit ].posY )/ 2;
                    }

                    else
                    {
                        // Remaining units target the far end

                        units[ unit ].state = 0;

                        units[ unit ].homeX = units[ unit ].posX;
                        units[ unit ].homeY  = units[ unit ].posY;
                        // unit - groupEnds[ 1 ] - 1 counts the third group from 0. With pitch.x
                        // 100 and targetSpacing 300, its units aim at 250, 550 and 850.
                        units[ unit ].targetX   = pitch.boxX 
                            + targetSpacing * ( unit - groupEnds[ 1 ] - 1 ) + targetSpacing / 2;

                        units[ unit ].targetY  = Pitch.bottom - pitch.boxDepth;
                    }

                    // Stores the unit's index

                    units[ unit ].index = unit;
                    unit++;
                }
            }
        }

        else
        {
            // Side 1 fills indices from the end of the array downward and reads the row counts in
            // reverse, so its formation mirrors side 0 across the pitch.
            int unitFromEnd = units.length - 1, back = 1;

            // Finds the last unit present

            while( units[ units.length - back ] == null )
            {
                back++;
            }

            kickoffTaker = units.length - back;

            back++;

            // Finds the unit present before it

            while( units[ units.length - back ] == null )
            {
                back++;
            }

            kickoffReceiver = units.length - back;

            // Iterates through each group by line

            for( int line = 0; line < groupTable[ page ].length; line++ )
            {
                // Row bounds

                top = Pitch.top + rowHeight * line;                            
                if( line > 0 ) top -= rowHeight / 2;

                if( line < groupTable[ page ].length - 1 )
                {
                    bottom = Pitch.top + rowHeight * ( line + 1 ) + rowHeight / 2;
                }

                else
                {
                    bottom = Pitch.bottom;
                }

                // Skips to next line if none of the slots exist

                if( groupTable[ page ][ groupTable[ page ].length
                        - 1 - line ] <= 0 ) continue;

                width  = ( Pitch.right - Pitch.left )
                    / groupTable[ page ][ groupTable[ page ].length - 1 - line ];

                // Iterates through each unit in line

                for( int slot = 0; slot < groupTable[ page ][ groupTable[ page ].length - 1 - line ]; slot++ )
                {
                    // Skips if slot does not exist

                    if( units[ unitFromEnd ] == null )
                    {
                        unitFromEnd--;
                        continue;
                    }

                    left = Pitch.left + width * slot;                                  
                    if( slot > 0 ) left -= width / 2;

                    if( slot < groupTable[ page ][ groupTable[ page ].length - 1 - line ] - 1 )
                    {
                        right = Pitch.left + width * ( slot + 1 ) + width / 2;
                    }

                    else
                    {
                        right = Pitch.right;
                    }

                    // Sets unit viewport and position

                    units[ unitFromEnd ].setViewport( new Viewport( left, top, right - left, bottom - top ) );

                    units[ unitFromEnd ].posX = Pitch.left +
                        slot * width + width / 2;
                    // Table row k sits at Pitch.bottom - depth - k * rowSpacing, the mirror of
                    // side 0's Pitch.top + depth + k * rowSpacing.
                    units[ unitFromEnd ].posY = Pitch.bottom -
                        pitch.boxDepth - ( groupTable[ page ].length - 1 - line ) * rowSpacing;

                    // Offsets the unit's viewport by a random amount

                    units[ unitFromEnd ].viewport.shift
                        ( units[ unitFromEnd ].bodyWidth + rng.nextInt() % units[ unitFromEnd ].bodyWidth, 
                              ( units[ unitFromEnd ].bodyHeight + rng.nextInt() % units[ unitFromEnd ].bodyHeight ) );

                    // Marks units at the ends of the row

                    if( slot == 0 )
                    {
                        units[ unitFromEnd ].rowPosition = 0;
                    }

                    else if( slot == groupTable[ page ][ groupTable[ page ].length - 1 - line ] - 1 )
                    {
                        units[ unitFromEnd ].rowPosition = 2;
                    }

                    else
                    {
                        units[ unitFromEnd ].rowPosition = 1;
                    }

                    // Row-end units are moved by their height

                    if( units[ unitFromEnd ].rowPosition != 1 )
                    {
                        units[ unitFromEnd ].posY  -= units[ unitFromEnd ].bodyHeight;
                    }

                    // Assigns corresponding behavior to units

                    if( unitFromEnd == 0 )
                    {
                        // Goalie

                        units[ unitFromEnd ].state = 3;
                    }

                    else if( unitFromEnd <= groupEnds[ 0 ] )
                    {
                        // First group stays at its spot

                        units[ unitFromEnd ].state  = 2;

                        units[ unitFromEnd ].homeX  = units[ unitFromEnd ].posX;
                        units[ unitFromEnd ].homeY   = units[ unitFromEnd ].posY;
                        units[ unitFromEnd ].targetX   = units[ unitFromEnd ].posX;
                        units[ unitFromEnd ].targetY   = units[ unitFromEnd ].posY;
                    }

                    else if( unitFromEnd <= groupEnds[ 1 ] )
                    {
                        // Second group targets halfway to the far end

                        units[ unitFromEnd ].state  = 1;

                        units[ unitFromEnd ].homeX  = units[ unitFromEnd ].posX;
                        units[ unitFromEnd ].homeY   = units[ unitFromEnd ].posY;
                        units[ unitFromEnd ].targetX  = pitch.boxX + targetSpacing *
                            ( unitFromEnd - groupEnds[ 1 ] - 1 ) + targetSpacing / 2;

                        units[ unitFromEnd ].targetY   = units[ unitFromEnd ].posY
                            + ( ( Pitch.top + pitch.boxDepth ) - units[ unitFromEnd ].posY ) / 2;
                    }

                    else
                    {
                        // Remaining units target the far end

                        units[ unitFromEnd ].state  = 0;

                        units[ unitFromEnd ].homeX  = units[ unitFromEnd ].posX;
                        units[ unitFromEnd ].homeY   = units[ unitFromEnd ].posY;
                        // Targets are measured back from pitch.x + pitch.y, so the third group's
                        // targets run the other way across.
                        units[ unitFromEnd ].targetX  = pitch.boxX + pitch.boxWidth
                            - targetSpacing * ( unitFromEnd - groupEnds[ 1 ] - 1 ) - targetSpacing / 2;

                        units[ unitFromEnd ].targetY   = Pitch.top + pitch.boxDepth;
                    }

                    // Stores the unit's index

                    units[ unitFromEnd ].index = unitFromEnd;
                    unitFromEnd--;
                }
            }
        }

        shotDistance = pitch.shotDistance;

        // Formation 0 keeps units at their spots
        if( formation == 0 )
        {
            // shotDistance is quartered here and quadrupled in formation 2, but only while
            // human control is on: 4000 becomes 1000 or 16000.
            if( isHumanControlled() ) shotDistance >>= 2;
        }

        // Formation 1 moves units halfway to their targets

        else if( formation == 1 )
        {
            // The loop starts at 1 to leave the goalie and skips sent-off units. posY
            // still equals homeY here, so this adds half the way to targetY.
            for( byte i = 1; i < units.length; i++ )
            {
                if( units[ i ] != null ) units[ i ].posY  += ( -units[ i ].homeY +
                        units[ i ].targetY ) / 2;
            }
        }

        // Formation 2 moves units onto their targets

        else if( formation == 2 )
        {
            for( byte i = 1; i < units.length; i++ )
            {
                if( units[ i ] != null ) units[ i ].posY = units[ i ].targetY;
            }

            if( isHumanControlled() ) shotDistance <<= 2;
        }

        applyLayout();
    }

    // Hook run at the end of every layout; nothing more is applied
    private void applyLayout()
    {
    }

    // Switches which side the team is facing.
    // If relayout is set, the team is laid out again;
    // otherwise only the goalie is moved

    public final void toggleSide( boolean relayout )
    {
        if( side == 1 ) side = 0;
        else  side = 1;

        // Resets shot length and positions

        if( relayout )
        {
            // This lays out with Match.difficulty as the page and formation 0, not the stored page
            // and column.
            layoutUnits( Match.formationPage, 0, fieldSettings );

            for( int i = 0; i < units.length; i++ )
            {
                if( units[ i ] != null )
                {
                    units[ i ].animState = 0;
                    units[ i ].updatePosition();
                }
            }

            return;
        }

        // Moves the goalie to the new end

        if( side == 0 )
        {
            units[ 0 ].setViewport( new Viewport
                    ( fieldSettings.boxX, Pitch.top, fieldSettings.boxWidth, fieldSettings.boxDepth ) );

            // Destination and position are written together, so the goalie has no distance left to
            // cover.
            units[ 0 ].moveY = units[ 0 ].posY  =
                Pitch.top + 5000;

            units[ 0 ].moveX = units[ 0 ].posX =
                Pitch.centerX - 5000;
        }

        else
        {
            units[ 0 ].setViewport( new Viewport
                    ( fieldSettings.boxX, Pitch.top - fieldSettings.boxDepth, fieldSettings.boxWidth, fieldSettings.boxDepth ) );

            units[ 0 ].moveY = units[ 0 ].posY  =
                Pitch.top;

            units[ 0 ].moveX = units[ 0 ].posX =
                Pitch.centerX;
        }

        units[ 0 ].updatePosition();
    }

    // Updates all units in team, including the AI
    // of units not under the pointer

    public final void updateUnits()
    {
        // Picks the unit that should go for the ball

        if( opponent.attackUnit == -1 )
        {
            // Priority: while the opponent's pass is in flight, the unit nearest its focused unit;
            // otherwise the one nearest the ball. With an opposing attacker, the one nearest the
            // ball at its strength, then the one nearest the attacker.
            if( opponent.passInFlight && opponent.focusUnit != -1 )
            {
                nearestIndex = closestToUnit
                    ( opponent.units[ opponent.focusUnit ] );
            }

            // Otherwise finds the closest unit to the ball

            else nearestIndex = closestToBall();
        }

        else 
        {
            // Finds closest unit for the opponent's attacking unit

            nearestIndex = nearestToBall( opponent.units[ opponent.attackUnit ].strength );

            // Falls back to the unit closest to the attacker

            if( nearestIndex == -1 )
            {
                nearestIndex = closestToUnit
                    ( opponent.units[ opponent.attackUnit ] );
            }
        }

        for( int i = 0; i < units.length; i++ )
        {
            if( units[ i ] == null ) continue;

            // Unit was hit; waits for its cooldown

            if( units[ i ].animState == 8 )
            {
                // State 8 is set by strikeUnit with a cooldown of 25. Until it runs out, the unit
                // skips every other step below.
                if( units[ i ].decrementCooldown() )
                {
                    units[ i ].animState = 0;
                    updateRestart( i );
                }

                continue;
            }

            // Finishes a pending kick

            if( units[ i ].moving ) units[ i ].walk();

            if( units[ i ].animState == 10 )
            {
                // Random chance to hit a nearby opponent

                if( ( rng.nextInt() % 50 ) < foulChance )
                {
                    for( int j = 0; j < opponent.units.length; j++ )
                    {
                        if( opponent.units[ j ] == null ) continue;

                        // Every opponent within 1100 in x and 1500 in strength is struck, not only
                        // the first, and each strike sets a game state again.
                        if( Math.abs( units[ i ].worldX -
                                    opponent.units[ j ].worldX ) < 1100 && Math.abs
                                ( units[ i ].strength - opponent.units[ j ].strength ) < 1500 )
                        {
                            strikeUnit( i, j );

                            // Tracks hit unit

                            GameEngine.camera.target.x = opponent.units[ j ].worldX;

                            GameEngine.camera.target.y = opponent.units[ j ].strength;

                            ball.targetX = opponent.units[ j ].worldX;
                            ball.targetY = opponent.units[ j ].strength;

                            units[ i ].cooldown = 0;
                            units[ i ].animState    = 0;

                            // Restores speed and animation, then deactivates

                            units[ i ].speed  = units[ i ].baseSpeed;
                            units[ i ].action  = units[ i ].action - 26;
                            units[ i ].action  = units[ i ].getFacing();
                            units[ i ].deactivate();
                        }
                    }
                }

                if( touchesBall( i ) ) tackleBall( i );

                // Ends the slide after its cooldown

                if( units[ i ].decrementCooldown() )
                {
                    units[ i ].animState = 0;
                    units[ i ].speed  = units[ i ].baseSpeed;
                    units[ i ].action  = units[ i ].action - 26;
                    units[ i ].action  = units[ i ].getFacing();

                    // Releases ball

                    if( units[ i ] == ball.holder )
                    {
                        ball.release();
                    }

                    touchesBall( i );
                    units[ i ].deactivate();
                }
            }

            else
            {
                // Sets the unit's kick direction

                if( Game.getState() == 19 )
                {
                    // In state 19 units face fixed directions: 4 for side 0 and 0 for side 1, the
                    // middle of the facings isInDanger accepts toward each far end.
                    if( side == 0 ) units[ i ].idleFacing = 4;
                    else units[ i ].idleFacing = 0;
                }

                else units[ i ].idleFacing =
                    units[ i ].directionTo( ball.worldX, ball.strength );

                if( i != hoverUnit )                 // Calls appropriate control method
                {
                    if( Game.getState() == 0 )
                    {
                        // Every unit but the goalie is reset to 0 here, so only the goalie can
                        // reach the state-2 branch below.
                        if( i != 0 ) units[ i ].animState = 0;

                        if( units[ i ].animState == 2 )
                        {
                            units[ i ].animState = 0;
                        }

                        else        // Handles team waiting, shooting and finding position
                        {
                            targetIndex = -1;

                            if( attackUnit != -1 || passInFlight == true )
                            {
                                if( i != attackUnit )        // Another unit has the ball
                                {
                                    moveByRole( i );

                                    if( attackUnit == -1 && tryTakeBall( i ) && isHumanControlled() )
                                    {
                                        setCarrier( i );
                                    }
                                }

                                else if( i == 0 )
                                {
                                    moveKeeper( i );
                                    placeBall();
                                }

                                else
                                {
                                    handlePossession( i );
                                }
                            }

                            else                // No unit has the ball
                            {
                                moveOther( i );

                                if( tryTakeBall( i ) )
                                {
                                    if( isHumanControlled() && units[ i ].state != 3 )
                                    {
                                        setCarrier( i );
                                    }

                                    else if( units[ i ].state != 3 )
                                    {
                                        setCarrier( -1 );
                                    }
                                }

                                else if( isHumanControlled() && opponent.attackUnit != -1 && hoverUnit == -1 )
                                {
                                    setCarrier( nearestIndex );
                                }
                            }
                        }
                    }

                    else            // Triggers different behavior, depending on game state
                    {
                        if( units[ i ].animState == 7 )
                        {
                            units[ i ].animState = 0;
                        }

                        if( Game.getState() == 1 ) updateThrowIn( i );

                        else if( Game.getState() == 3 ) updateGoalKick( i );

                        else if( Game.getState() == 4 ) handleGoal( i );

                        else if( Game.getState() == 2 ) updateCorner( i );

                        else if( Game.getState() == 5 ) handleRun( i );

                        else if( Game.getState() == 7 ) updateWallFreeKick( i );

                        else if( Game.getState() == 8 ) updateBallFlight( i );

                        else if( Game.getState() == 17 ) updateBallFlight( i );

                        else if( Game.getState() == 6 ) updateRestart( i );

                        else if( Game.getState() == 9 ) updatePenalty( i );

                        else if( Game.getState() == 10 ) updateRestart( i );

                        else if( Game.getState() == 11 ) handleFormation( i );

                        else if( Game.getState() == 12 )
                        {
                            if( Match.gameOver ) completePass( i );
                        }

                        else if( Game.getState() == 14 ) updateKeeperBall( i );

                        else if( Game.getState() == 15 ) startRecover( i );
                    }

                    // The attacker, the goalie, units with a kick pending, and states 15 and 11
                    // are not ticked here.
                    if( units[ i ].moving == false &&
                            i != attackUnit && i != 0 && Game.getState() != 15 &&
                            Game.getState() != 11 )
                    {
                        units[ i ].turnTo( units[ i ].idleFacing );
                    }
                }

                else              // Handles the unit under the pointer
                {
                    handleHoverUnit( i );
                }
            }
        }
    }

    // Returns the unit under the pointer, or null when there is none

    public final Actor getHoverUnit()
    {
        if( hoverUnit == -1 )
        {
            return null;
        }

        return units[ hoverUnit ];
    }

    // Switches the hovered unit between its fast and base speed

    private void setHoverSpeed( boolean fast )
    {
        if( hoverUnit != -1 )
        {
            setSpeedFor( hoverUnit, fast );
        }
    }

    // Turns the hovered unit to the given direction, avoiding
    // units that are sliding or were fouled

    public final void handleDirection( int direction )
    {
        if( hoverUnit != -1 )
        {
            // A sliding (10) or fouled (8) unit ignores direction input.
            if( units[ hoverUnit ].animState == 10 || units[ hoverUnit ].animState == 8 )
            {
                return;
            }
        }

        if( Game.getState() == 2 || Game.getState() == 1 ||
                Game.getState() == 3 || Game.getState() == 9 ||
                Game.getState() == 14 || Game.getState() == 4 || Game.getState() == 11 )
        {
            return;
        }

        // Switches the hovered unit's speed
        if( hoverUnit != -1 )
        {
            if( units[ hoverUnit ].action == direction &&
                    Match.pendingExit == true )
            {
                setHoverSpeed( true );
            }

            else setHoverSpeed( false );
        }

        // When hoverUnit is not -1, the first two terms together are always true. So this only
        // returns when no unit is hovered, and the code below can index units[ hoverUnit ].
        if( !( ( attackUnit == hoverUnit && hoverUnit != -1 ) ||
                ( attackUnit != hoverUnit && hoverUnit != -1 ) ||
                ( Game.getState() != 0 && hoverUnit != -1 ) ) ) return;

        // Turns the hovered unit while this side has the turn

        if( Game.getState() != 0 && Match.currentTurn == side )
        {
            // The goalie is never turned here.
            if( units[ hoverUnit ].action != direction && hoverUnit != 0 )
            {
                units[ hoverUnit ].deactivate();
                units[ hoverUnit ].moveTimer = 0;
                units[ hoverUnit ].turnTo( direction );
                collectDirectional( hoverUnit );
                units[ hoverUnit ].deactivate();
            }
        }

        // Otherwise sets the facing directly

        else
        {
            if( direction == -1 )
            {
                units[ hoverUnit ].deactivate();
            }

            else
            {
                if( units[ hoverUnit ].action != direction )
                {
                    units[ hoverUnit ].deactivate();
                    units[ hoverUnit ].moveTimer = 0;

                    units[ hoverUnit ].runInDirection( direction );

                    // Puts the ball at his feet again if this unit has it

                    if( attackUnit == hoverUnit )
                    {
                        placeBall();
                        waiting = false;
                        ball.release();
                    }
                }

                units[ hoverUnit ].runInDirection( direction );

                if( attackUnit == hoverUnit && !waiting ) kickFull( hoverUnit );
            }

            // Updates the pointer

            if( attackUnit == hoverUnit )
            {
                collectDirectional( hoverUnit );
            }
        }
    }

    // Handles the action key for the hovered unit

    public final void handleAction()
    {
        if( hoverUnit != -1 && hoverUnit == attackUnit )
        {
            switch( Game.getState() )
            {

                case 1:
                case 2: fire(); break;

                case 9:
                // This waits until the opposing goalie has no kick pending.
                if( !opponent.units[ 0 ].moving )
                {
                    units[ hoverUnit ].animState = 0;
                    shootAtGoal();
                    ballTimer.stop();
                    Game.setState( 17 );
                }
                break;

                case 6:
                case 10:
                powerTimer.running = false;
                setupLongPass();
                powerTimer.stop();
                Game.setState( 0 );
                units[ hoverUnit ].animState = 0;
                setCarrier( -1 );
                break;

                case 7:
                launchBall();
                ballTimer.stop();
                powerTimer.stop();
                Game.setState( 8 );
                units[ hoverUnit ].animState = 0;
                break;

                // Shoots when close to goal, otherwise passes

                default:
                if( canShoot() ) shootAtGoal();
                else setupLongPass();

                setCarrier( -1 );
                Game.setState( 0 );
                break;

            }
        }
        else if( hoverUnit != -1 && units[ hoverUnit ].animState == 0 )
        {
            // A hovered unit without the ball starts a slide with a cooldown of 4.
            units[ hoverUnit ].startSlide();
            units[ hoverUnit ].cooldown = 4;
        }
    }

    // Called when cancel key is pressed in-game

    public final void handleCancel()
    {
        // Moves control to the unit picked to go for the ball

        if( hoverUnit != -1 )
        {
            if( hoverUnit != attackUnit )
            {
                if( nearestIndex != -1 ) setCarrier( nearestIndex );
            }

            // Cycles the queue of the unit with the ball

            else units[ hoverUnit ].advanceQueue();
        }
    }

    // Stores the extreme strength value among units for this side

    public final void computeLineY()
    {
        int i;

        // The scan skips the goalie and returns, keeping lineY, when no unit is present from index 1
        // on. Side 0 keeps the smallest strength and side 1 the largest.
        for( i = 1; units[ i ] == null; i++ ) if( i == units.length - 1 ) return;

        lineY = units[ i ].strength;

        for( i++; i < units.length; i++ )
        {
            if( units[ i ] != null )
            {
                if( ( side == 0 && lineY > units[ i ].strength ) ||
                        ( side == 1 && lineY < units[ i ].strength ) )
                {
                    lineY = units[ i ].strength;
                }
            }
        }
    }

    // Returns index of the unit closest to the ball
    // for the given y limit

    private int nearestToBall( int limit )
    {
        return findNearestTo( ball, limit );
    }


    // Finds the player closest to ball
    // using the far goal line as the limit

    public final int closestToBall()
    {
        // Each side measures against the end it launches toward: Pitch.bottom for side 0 and
        // Pitch.top for side 1.
        if( side == 0 ) return nearestToBall( Pitch.bottom );
        return nearestToBall( Pitch.top );
    }

    // Compares the positions of two units

    public static int cost( HumanBall unit, HumanBall unit2 )
    {
        return PlayerTeam.manhattan( unit.worldX, unit.strength, unit2.worldX, unit2.strength );
    }

    // Resets the animation state of the goalie

    public final void resetKeeper()
    {
        for( int i = 0; i < units.length; i++ )
        {
            // Skips empty spaces

            if( units[ i ] == null ) continue;

            // Only the first goalie-state unit found is reset; every path then breaks out.
            if( units[ i ].state != 3 ) continue;

            units[ i ].animState = 0;
            units[ i ].cooldown = 0;

            // Facings 10 and 11 return to 0, and 12 and 13 to 4.
            if( units[ i ].action == 10 ||
                    units[ i ].action == 11 )
            {
                units[ i ].action = 0;
                break;
            }

            if( units[ i ].action == 12 ||
                    units[ i ].action == 13 )
            {
                units[ i ].action = 4;
                break;
            }

            break;
        }
    }

    // Launches ball toward the far end

    private void launchBall()
    {
        int power, height, targetX;

        // Shot power scaled by the fire timer

        power = ( ball.power * powerTimer.elapsed() ) >> 7;

        // Shot height from the ball size

        height = 2 * ball.size - ball.size / 6;

        // Takes the target from the aim timer
        // when human control is on

        if( isHumanControlled )
        {
            targetX = Pitch.goalAreaLeft +
                ballTimer.elapsed();
        }

        // Otherwise the target is random

        else
        {
            // Math.abs keeps the target between the thirds.
            targetX = Pitch.goalAreaLeft +
                Math.abs( rng.nextInt() % ( Pitch.goalAreaRight - Pitch.goalAreaLeft ) );
        }

        // Launches toward the far end

        if( side == 1 )
        {
            ball.launch
                ( targetX,  Pitch.top, height, power );
        }

        else
        {
            ball.launch( targetX, Pitch.bottom, height, power );
        }

        clearOwner();
    }

    // Handles AI for a unit which is running and may
    // attempt a shot or have their goal shifted

    private void handleRun( int i )
    {
        if( units[ i ].animState == 2 ) units[ i ].animState = 0;

        // Attempts shot under specified conditions

        if( tryTakeBall( i ) )
        {
            if( Match.currentTurn == side )
            {
                shootAtGoal();
            }

            else kickUpfield();

            Game.setState( 0 );
            return;
        }

        else if( ball.isLowerThan( 1 ) )
        {
            // Play returns to state 0, but the focused unit is still sent toward the landing spot
            // below.
            Game.setState( 0 );
        }

        // Focused unit runs to where the ball lands

        if( Match.currentTurn == side )
        {
            if( focusUnit != i ) return;

            units[ i ].moveTo( ball.moveX, ball.moveY );
        }
    }

    // Launches the ball from the attacking unit's position
    // toward the far end

    private void kickUpfield()
    {
        // rng.nextInt() can be negative, and Java's % keeps the dividend's sign. So power is
        // ball.power / 2 plus or minus up to one less than ( ball.power * 10 ) >> 7; for power 256
        // that is 128 ± 19. ball.power must be at least 13, or the divisor is 0 and the remainder
        // throws ArithmeticException.
        int power = ball.power / 2 + rng.nextInt()
            % ( ( ball.power * 10 ) >> 7 ), height;

        height = ball.size;

        // Height gets the same kind of spread: size 64 gives 64 ± 4. A size below 13 makes the
        // divisor 0.
        height = height + rng.nextInt() % ( ( height * 10 ) >> 7 );

        if( side == 1 )
        {
            ball.launch( units[ attackUnit ].worldX,
                    Pitch.top, height, power );
        }

        else
        {
            ball.launch( units[ attackUnit ].worldX, Pitch.bottom, height, power );
        }

        clearOwner();

        // Finds the unit nearest the landing spot

        focusUnit = findIndexAt( ball.moveX, ball.moveY );
    }

    // Handles AI for the unit that has the ball

    private void handlePossession( int i )
    {
        // Releases the ball if waiting and touching it

        if( waiting && touchesBall( i ) )
        {
            ball.release();
            placeBall();
            waiting = false;
        }

        if( waiting == false )
        {
            collectNearbyOpponents( i );

            // Chooses behavior based on the unit's grid

            if( units[ i ].grid.count > 0 && units[ i ].grid.distanceFrom( 0 ) < pressureDistance )
            {
                // This branch runs when the unit's grid holds a first entry under limit, 1400 *
                // Pitch.unitScale. canShoot() checks attackUnit, not i.
                if( canShoot() )
                {
                    shootAtGoal();
                    return;
                }

                collectTargets( i );

                // Passes to the first queued unit

                if( !units[ i ].isQueueEmpty() )
                {
                    preparePass( i );
                    passTo( units[ i ].queue[ 0 ] );
                    return;
                }

                // Side 0 below Pitch.centerY, or side 1 above it, kicks long; past the centre line
                // the unit dribbles.
                if( ( side == 0 && units[ i ].strength < Pitch.centerY ) ||
                        ( side == 1 && units[ i ].strength > Pitch.centerY ) )
                {
                    kickUpfield();
                }

                else
                {
                    dribble( i );
                    return;
                }
            }

            else
            {
                collectNeighbors( i, units[ i ].strength );

                // The pass goes ahead only when the first queued receiver's grid is empty.
                if( !units[ i ].isQueueEmpty() && units[ i ].
                            queue[ 0 ].grid.count == 0 )
                {
                    preparePass( i );
                    passTo( units[ i ].queue[ 0 ] );
                    return;
                }

                // Shoots when near the far end

                if( ( side == 0 && units[ i ].strength >
                            Pitch.bottom - fieldSettings.boxDepth )
                        || ( side == 1 && units[ i ].strength <
                            Pitch.top + fieldSettings.boxDepth ) )
                {
                    shootAtGoal();
                }

                else
                {
                    dribble( i );
                    return;
                }
            }
        }
    }

    // Handles the unit under the pointer

    private void handleHoverUnit( int i )
    {
        // Hovering the goalie hands control to state 14.
        if( hoverUnit == 0 )
        {
            Game.setState( 14 );
            return;
        }

        else if( Game.getState() == 0 )
        {
            if( i != attackUnit )
            {
                ballTimer.stop();
                tryTakeBall( i );
            }

            else
            {
                // Releases the ball if touching it

                if( touchesBall( i ) )
                {
                    ball.release();
                    placeBall();
                    waiting = false;
                }

                // Runs the aim timer only close to goal

                if( canShoot() )
                {
                    ballTimer.start();
                }

                else ballTimer.stop();
            }
        }

        // Advances running timers

        if( ballTimer.running )
        {
            // In this class the aim and fire timers advance only here, so they stop while no unit
            // is hovered.
            ballTimer.tick();
        }

        if( powerTimer.running )
        {
            powerTimer.tick();
        }
    }

    // Returns whether the attacking unit is close enough to
    // the far end and facing a usable direction

    private boolean canShoot()
    {
        boolean test = false;

        if( side == 0 )
        {
            // attackUnit must be a valid index. A non-hovered attacker in the zone always counts;
            // a hovered one must also face the goal for its third of the width.
            if( units[ attackUnit ].strength > Pitch.bottom - fieldSettings.dangerZone )
            {
                if( attackUnit == hoverUnit )
                {
                    if( ( units[ attackUnit ].worldX > Pitch.goalAreaLeft )
                            && ( units[ attackUnit ].worldX < Pitch.goalAreaRight ) )
                    {
                        // Checks if facing the right way

                        if( units[ attackUnit ].action >= 3 &&
                                units[ attackUnit ].action <= 5 )
                        {
                            test = true;
                        }

                        else test = false;
                    }

                    else if( units[ attackUnit ].worldX <= Pitch.goalAreaLeft )
                    {
                        if( units[ attackUnit ].action >= 2 &&
                                units[ attackUnit ].action <= 4 )
                        {
                            test = true;
                        }

                        else test = false;
                    }

                    else if( units[ attackUnit ].worldX >= Pitch.goalAreaRight )
                    {
                        if( units[ attackUnit ].action >= 4 &&
                                units[ attackUnit ].action <= 6 )
                        {
                            test = true;
                        }

                        else test = false;
                    }
                }

                else test = true;
            }
        }

        else
        {
            // Facings wrap as a ring where 7 neighbours 0, so side 1 accepts 7, 0 and 1 in the
            // middle third.
            if( units[ attackUnit ].strength < Pitch.top + fieldSettings.dangerZone )
            {
                if( attackUnit == hoverUnit )
                {
                    if( ( units[ attackUnit ].worldX > Pitch.goalAreaLeft )
                            && ( units[ attackUnit ].worldX < Pitch.goalAreaRight ) )
                    {
                        // Checks if facing the right way

                        if( units[ attackUnit ].action == 7 ||
                                units[ attackUnit ].action <= 1 )
                        {
                            test = true;
                        }

                        else test = false;
                    }

                    else if( units[ attackUnit ].worldX <= Pitch.goalAreaLeft )
                    {
                        if( units[ attackUnit ].action >= 0 &&
                                units[ attackUnit ].action <= 2 )
                        {
                            test = true;
                        }

                        else test = false;
                    }

                    else if( units[ attackUnit ].worldX >= Pitch.goalAreaRight )
                    {
                        if( units[ attackUnit ].action >= 6 ||
                                units[ attackUnit ].action == 0 )
                        {
                            test = true;
                        }

                        else test = false;
                    }
                }

                else test = true;
            }
        }

        return test;
    }

    // Hands the turn to the opponent and computes
    // the wall positions for this team

    public final void awardWallFreeKick()
    {
        // The turn passes to the opponent before the wall positions are computed for this side's
        // units.
        Game.setState( 7 );

        // Switches turn to opposite team

        Match.currentTurn = opponent.side;

        if( isHumanControlled ) setCarrier( -1 );
        if( opponent.isHumanControlled ) opponent.setCarrier( -1 );

        // Keeps the ball's aim point within the field

        ball.targetX = ball.worldX;
        ball.targetY = ball.strength;

        if( ball.targetY >= Pitch.bottom - fieldSettings.boxDepth )
        {
            // This keeps the aim point one ball height clear of the goal area at either end.
            ball.targetY = Pitch.bottom - fieldSettings.boxDepth -
                ball.bodyHeight;
        }

        else if( ball.targetY <= Pitch.top + fieldSettings.boxDepth )
        {
            ball.targetY = Pitch.top + fieldSettings.boxDepth +
                ball.bodyHeight;
        }

        opponent.clearOwner();

        // Resets ball timings

        powerTimer.stop();
        ballTimer.stop();
        wallSize = 0;

        // This counts the present units from groupEnds[ 0 ] + 1 up to groupEnds[ 1 ], the
        // state-1 units that form the wall.
        for( int i = groupEnds[ 0 ] + 1;
                i <= groupEnds[ 1 ]; i++ )
        {
            if( units[ i ] != null ) wallSize ++;
        }

        wallSlot = 0;
        wallArrived = 0;

        // Ball near the top end

        if( ball.targetY < Pitch.top + fieldSettings.backZone )
        {
            wallMode = 4;
            // This centres a line of wallSize units on the ball: 4 units with
            // units[ 0 ].offsetY 100 start 200 before ball.targetY.
            wallY = ball.targetY - ( wallSize * units[ 0 ].offsetY / 2 );

            // Checks if units will go off screen

            if( ( wallY - units[ 0 ].offsetY ) < Pitch.top )
            {
                // The line is pushed down so one extra spacing stays clear of Pitch.top.
                wallY = Pitch.top + units[ 0 ].offsetY;
            }

            if( ball.targetX < Pitch.centerX )
            {
                wallX = ( ball.targetX + ( ball.bodyWidth + 915 *
                            Pitch.unitScale ) );
            }

            else 
            {
                wallX = ball.targetX - ( ball.bodyWidth + 915 * Pitch.unitScale );
            }
        }

        // Ball near the bottom end

        else if( ball.targetY > Pitch.bottom - fieldSettings.backZone )
        {
            wallMode = 4;
            wallY = ball.targetY - ( wallSize * units[ 0 ].offsetY / 2 );

            // Checks if units will go off screen

            if( ( wallY + wallSize * units[ 0 ].offsetY +
                        units[ 0 ].offsetY ) > Pitch.bottom )
            {
                // The whole line moves up so its end plus one spacing stays within Pitch.bottom.
                wallY = Pitch.bottom - wallSize * units[ 0 ].offsetY
                    - units[ 0 ].offsetY;
            }

            if( ball.targetX < Pitch.centerX )
            {
                wallX = ( ball.targetX + ( ball.bodyWidth + 915 *
                            Pitch.unitScale ) );
            }

            else 
            {
                wallX = ball.targetX - ( ball.bodyWidth + 915 * Pitch.unitScale );
            }
        }

        // Ball within the penalty box's width

        else if( ball.targetX >= fieldSettings.startX
                && ball.targetX <= ( fieldSettings.startX + fieldSettings.span ) )
        {
            // Mode 2 lines the units up across x beside the ball, starting half the line's width
            // left of ball.targetX.
            wallMode = 2;
            wallX = ball.targetX - wallSize * units[ 0 ].offsetX / 2;

            if( side == 0 )
            {
                wallY = ball.targetY - ( ball.bodyHeight + 915 *
                        Pitch.unitScale );
            }

            else
            {
                wallY = ball.targetY + ( ball.bodyHeight + 915 *
                        Pitch.unitScale );
            }
        }

        // Ball left of the span

        else if( ball.targetX < fieldSettings.startX )
        {
            // Near the sides the offsets are cut to 70 percent on both axes, so 1000 becomes 700.
            wallX = ( ball.targetX +
                    ( ( ( ball.bodyHeight + 915 * Pitch.unitScale ) -
                        ( wallSize * units[ 0 ].offsetX / 2 ) ) * 70 ) /100 );

            if( side == 0 )
            {
                wallMode = 3;
                wallY = ( ball.targetY - ( ( ( ball.bodyHeight + 915 *
                                    Pitch.unitScale ) + ( wallSize * units[ 0 ].offsetX / 2 ) ) * 70 ) / 100 );
            }

            else
            {
                wallMode = 1;
                wallY = ( ball.targetY + ( ( ( ball.bodyHeight + 915 *
                                    Pitch.unitScale ) + ( wallSize * units[ 0 ].offsetX / 2 ) ) * 70 ) / 100 );
            }
        }

        // Ball right of the span

        else
        {
            wallX = ball.targetX -
                ( ( ( ball.bodyHeight + 915 * Pitch.unitScale ) +
                    ( wallSize * units[ 0 ].offsetX / 2 ) ) * 70 ) / 100;

            if( side == 1 )
            {
                wallMode = 3;
                wallY = ( ball.targetY + ( ( ( ( ball.bodyHeight + 915 *
                                        Pitch.unitScale ) - ( wallSize * units[ 0 ].offsetX / 2 ) ) * 70 ) / 100 ) );
            }

            else
            {
                wallMode = 1;
                wallY = ( ball.targetY - ( ( ( ( ball.bodyHeight + 915 *
                                        Pitch.unitScale ) - ( wallSize * units[ 0 ].offsetX / 2 ) ) * 70 ) / 100 ) );
            }
        }
    }

    // Handles units while in game state 4

    private void handleGoal( int i )
    {
        if( Match.currentTurn == side )
        {
            switch( units[ i ].animState )
            {

                // Goalie has reached the ball; places it at
                // the center and moves on to state 11

                case 1:
                // The goalie waits while it is engaged or tickWait() is false.
                if( units[ i ].engaged ||
                        !( tickWait() ) ) break;

                takeBall( i );
                placeBall();

                ball.placeAt( Pitch.centerX, Pitch.centerY, ball.size );
                clearOwner();
                // The ball is placed again after clearOwner, so the centre spot is the last
                // position written.
                ball.placeAt( Pitch.centerX, Pitch.centerY, ball.size );
                units[ i ].animState = 0;
                Game.setState( 11 );
                break;

                case 6:
                if( i != 0 )
                {
                    // Ensures that unit will not try
                    // to interrupt the attacking unit

                    if( attackUnit != i ) tryTakeBall( i );
                }

                else if( ( !ball.moving ) || attackUnit != -1 )
                {
                    // When the goalie finishes, kickoffTaker is also reset before state 11.
                    units[ kickoffTaker ].animState = 0;
                    units[ i ].animState = 0;
                    Game.setState( 11 );
                }
                break;

                default:
                if( i == 0 )
                {
                    // Goalie goes for the ball

                    units[ i ].moveTo( ball );
                    targetIndex = i;
                    units[ i ].animState = 1;
                    waitTicks = 15;
                }

                else
                {
                    units[ i ].advance( 0 );
                }

                break;

            }
        }

        else
        {
            units[ i ].advance( 0 );
        }
    }

    // Handles contact between a unit and an opposing unit

    private void strikeUnit( int unit, int fouled )
    {
        // Picks the next state from where the unit is

        if( ( side == 0 && units[ unit ].strength <
                    Pitch.top + fieldSettings.dangerZone )
                || ( side == 1 && ( ( units[ unit ].strength +
                            units[ unit ].offsetY ) > Pitch.bottom -
                        fieldSettings.dangerZone ) ) )
        {
            // The next state depends on where the striking unit stands: near its own end, state 9
            // within shooting range or state 7 otherwise; anywhere else, state 6.
            if( inPenaltyArea( unit ) )
            {
                Game.setState( 9 );
            }

            else Game.setState( 7 );
        }

        else
        {
            Game.setState( 6 );
        }

        // This matches the state-8 wait in updateUnits; the cooldown of 25 below sets its length.
        opponent.units[ fouled ].animState = 8;

        Match.display.refresh();

        opponent.units[ fouled ].deactivate();

        // Sets hit frame

        opponent.units[ fouled ].setAnimation
            ( opponent.units[ fouled ].getFacing() + 18 );

        opponent.units[ fouled ].cooldown = 25;

        opponent.setCarrier( -1 );

        // rng.nextInt() % 50 lies in -49..49, so with cardChance -20 only -49..-21 pass, 29 of 99
        // values. Striking the goalie (index 0) always takes this branch.
        if( ( rng.nextInt() % 50 ) < cardChance ||
                fouled == 0 )
        {
            // Gives the fouling unit a card

            units[ unit ].hits++;
            bookedIndex = unit;

            // Sets time for pause and next state

            Game.cardTicks = 25;
            // This must be read after the setState calls above and before setState( 16 ), so the
            // pause keeps the state picked from the unit's position.
            Match.pendingState = Game.getState();

            Game.setState( 16 );
            Match.currentTurn = side;

            setCarrier( -1 );

            // Turns off focus and attack flags

            focusUnit = -1;
            // Clearing both sides' focus and attacker leaves no one holding the ball during the
            // pause.
            attackUnit = -1;
            opponent.focusUnit = -1;
            opponent.attackUnit = -1;
        }

        else
        {
            switch( Game.getState() )
            {

                case 6: awardFreeKick(); break;

                case 7: awardWallFreeKick(); break;

                case 9: awardPenalty(); break;

                default: break;
            }
        }

        // Updates the ball's aim point

        ball.targetX = ball.worldX;
        ball.targetY = ball.strength;
    }

    // Helper method for determining whether a unit should
    // take or shoot the ball

    private boolean tryTakeBall
        ( int i )
    {
        // Skips when there is no input, no human control
        // and play is normal

        if( Input.keyState == 0 && !isHumanControlled() &&
                Game.getState() == 0 ) return false;

        if( ( i == 0 ) && ( units[ i ].animState == 6 ) ) return false;

        if( Ball.holding ||
                units[ i ] == ball.holder ) return false;

        if( touchesBall( i ) )
        {
            if( ball.isLowerThan( 120 ) || i == 0 )
            {
                // Deflects fast balls

                if( Math.abs( ball.velocityX ) +
                        Math.abs( ball.velocityY ) > ball.size )
                {
                    // Slows the ball

                    ball.velocityX = ( ball.velocityX * 16 ) >> 7;
                    // Both components drop to one eighth, since ( v * 16 ) >> 7 turns 80 into 10
                    // and -80 into -10.
                    ball.velocityY = ( ball.velocityY * 16 ) >> 7;

                    // Sends it back toward the far end and
                    // away from the unit

                    if( side == 0 )
                    {
                        // Side 0 forces velocityY non-negative and side 1 non-positive, matching
                        // the ends launchUnit aims at. In x the ball is turned toward the centre
                        // line from the unit's half.
                        if( ball.velocityY < 0 )
                        {
                            ball.velocityY = -ball.velocityY;
                        }

                        if( units[ i ].worldX < Pitch.centerX )
                        {
                            if( ball.velocityX < 0 )
                            {
                                ball.velocityX = -ball.velocityX;
                            }
                        }

                        else 
                        {
                            if( ball.velocityX > 0 )
                            {
                                ball.velocityX = -ball.velocityX;
                            }
                        }
                    }

                    else
                    {
                        if( ball.velocityY > 0 )
                        {
                            ball.velocityY = -ball.velocityY;
                        }

                        if( units[ i ].worldX < Pitch.centerX )
                        {
                            if( ball.velocityX < 0 )
                            {
                                ball.velocityX = -ball.velocityX;
                            }
                        }

                        else 
                        {
                            if( ball.velocityX > 0 )
                            {
                                ball.velocityX = -ball.velocityX;
                            }
                        }
                    }

                    opponent.passInFlight = false;
                    passInFlight = false;
                    ball.side  = side;

                    ball.shoot();
                }

                // Takes the ball unless an opposing attacker
                // wins the random check

                else if( Game.getState() != 0 ||
                        opponent.attackUnit == -1 ||
                        i == 0 ||
                        ( rng.nextInt() % 50 ) >= foulChance )
                {
                    // The ball is taken outside state 0, with no opposing attacker, by the goalie,
                    // or when the random value is at least chance (62 of 99 values for -12).
                    // Otherwise this unit fouls the opponent's attacker.
                    int contested;

                    // contested is read before takeBall, so resetPlayer or dribble is chosen from
                    // whether the opponent had an attacker at contact.
                    if( opponent.attackUnit != -1 ) contested = 1;
                    else contested = 0;

                    takeBall( i );

                    if( i == 0 )
                    {
                        if( side == 0 ) units[ i ].turnTo( 4 );
                        else units[ i ].turnTo( 0 );
                    }

                    else
                    {
                        passInFlight = false;
                        collectNearbyOpponents( i );

                        if( !isHumanControlled )
                        {
                            if( contested != 0 ) resetPlayer( i );
                            else dribble( i );
                        }
                        else placeBall();
                    }

                    // Only a successful take returns true; deflections, strikes and shots all end
                    // in false.
                    return true;
                }

                else strikeUnit( i, opponent.attackUnit );
            }

            else if( ( passInFlight && i == focusUnit ) ||
                    ( !passInFlight && ball.isLowerThan( 1 ) ) )
            {
                passInFlight = false;
                ball.shoot();
            }
        }

        else if( ball.isLowerThan( 1 ) )
        {
            passInFlight = false;
            ball.shoot();
        }

        return false;
    }

    // Handles units while in game state 11

    private void handleFormation( int i )
    {
        switch( units[ i ].animState )
        {

            case 1:
            // The unit keeps approaching until it holds the ball.
            if( attackUnit != targetIndex )
            {
                moveToBall( i );
                tryTakeBall( i );
                break;
            }

            if( side == 0 ) units[ i ].moveTo
                ( Pitch.centerX - units[ i ].bodyWidth, Pitch.centerY );
            else units[ i ].moveTo
                ( Pitch.centerX + units[ i ].bodyWidth, Pitch.centerY );

            ball.targetX = Pitch.centerX - ball.offsetX;
            ball.targetY = Pitch.centerY - ball.offsetY;

            if( side == 0 ) units[ i ].moveTo
                ( ball.targetX + units[ i ].offsetX,
                  ball.targetY - ball.offsetY );
            else units[ i ].moveTo
                ( ball.targetX - units[ i ].offsetX, ball.targetY
                  - ball.offsetY );

            units[ i ].animState = 2;
            break;

            case 2:
            beginKick( i );
            break;

            case 3:
            // Each unit counts down once when it settles; case 6 waits for both teams to reach 0.
            remaining--;

            if( units[ kickoffReceiver ].worldX < units[ kickoffTaker ].worldX )
            {
                units[ kickoffTaker ].turnTo( 6 );
            }

            else units[ kickoffTaker ].turnTo
                ( 2 );

            units[ i ].animState = 6;
            break;

            case 5:
            if( units[ i ].moving != false ) break;
            remaining--;
            units[ i ].animState = 6;
            break;

            // Waits until both teams are in place

            case 6:
            // Only kickoffTaker on the side whose turn it is moves on, so state 12 is set once.
            if( ( remaining > 0 ) || ( opponent.remaining > 0 ) ||
                    Match.currentTurn != side ||
                    kickoffTaker != i ) break;

            // The counts are restored so the next formation starts full.
            remaining = startCount;
            opponent.remaining = opponent.startCount;

            Game.setState( 12 );

            Match.display.refresh();
            break;

            default:
            if( Match.currentTurn == side )
            {
                if( i == kickoffTaker )
                {
                    moveToBall( i );

                    targetIndex = i;
                    units[ i ].animState = 1;
                }

                else if( i == kickoffReceiver )
                {
                    if( side == 0 ) units[ i ].moveTo
                        ( Pitch.centerX - units[ i ].bodyWidth, Pitch.centerY - ball.bodyHeight );
                    else units[ i ].moveTo
                        ( Pitch.centerX + units[ i ].bodyWidth, Pitch.centerY - ball.bodyHeight );

                    units[ i ].animState = 5;
                }

                else
                {
                    // The other units move one row toward the far end; side 1 moves the other way.
                    if( side == 0 ) units[ i ].advance( rowSpacing );
                    else units[ i ].advance( -rowSpacing );

                    units[ i ].animState = 5;
                }
            }

            else
            {
                // Moves unit toward its target

                if( units[ i ].state == 0 )
                {
                    units[ i ].moveTo( units[ i ].targetX, units[ i ].posY );
                }

                else units[ i ].advance( 0 );

                units[ i ].animState = 5;
            }
            break;

        }
    }

}
