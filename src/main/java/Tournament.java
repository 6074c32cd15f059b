/*
 * Runs one player's tournament as static state: a four-team group played as a double round robin
 * over rounds 0-5, two-legged knockout ties in rounds 6-7 and 8-9, and a one-match final in round
 * 10. seeds holds team indices by slot and results[slot][round] holds own and opposing goals, -1
 * meaning unplayed. createAt draws and saves a new tournament, create restores the saved one, and
 * each playRound records the finished match, may end the run through the controller, and otherwise
 * advances the round and saves. paintStandings and paintMatches draw tables from the same arrays.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Tournament extends Screen {

    private static ScreenController controller;
    private static int round;
    private static final int teamCount;
    /**
     * Slot 0 is the player, slots 1-3 the group rivals and slots 4-6 the knockout opponents, one
     * per tie.
     */
    private static int[] seeds;
    /**
     * Indexed by slot, round and side: [0] is that slot's own goals and [1] the opponent's.
     */
    private static int[][][] results;
    /**
     * One row per group round: slots [0] and [1] meet, as do [2] and [3]; slot 0 leads every row,
     * so the player meets each rival in two consecutive rounds.
     */
    private static final int[][] pairings;
    private static final String[] letters;
    /**
     * Only picks the group letter shown in the standings title (0-7 gives A-H).
     */
    private static int groupIndex;
    private static Random random;

    static {
        // drawSeeds fills seven slots from this many teams, so at least seven are needed.
        teamCount = StringTable.count;
        seeds = new int[7];
        results = new int[7][12][2];

        pairings = new int[][]{new int[]{0, 1, 2, 3}, new int[]{0, 1, 2, 3},
                new int[]{0, 2, 1, 3}, new int[]{0, 2, 1, 3},
                new int[]{0, 3, 1, 2}, new int[]{0, 3, 1, 2}};

        letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H"};

        random = new Random();
    }

    public static Tournament create(ScreenController controller) {
        Tournament tournament;
        // The game state comes from loadState, so this relies on a tournament already saved by
        // createAt.
        Tournament.controller = controller;
        tournament = new Tournament();

        Tournament.loadState();
        return tournament;
    }

    public static Tournament createAt(int team, ScreenController controller) {
        Tournament.controller = controller;
        Tournament.initTournament(team);

        Tournament tournament = new Tournament();

        // Setting 5 marks a tournament in progress. hasTournament reads it and clearTournament resets
        // it, but the saved bytes are not erased.
        BitReader.getInstance().setSetting(5, 1);
        return tournament;
    }

    private static void initTournament(int team) {
        round = 0;
        groupIndex = nextRandom(8);
        drawSeeds(team);

        resetResults();

        saveState();
    }

    /**
     * Each team gets a key with a random part from 10000 to 109900 plus its index in the low two
     * digits, e.g. index 5 with random 42 gives 14205. The player's key is its bare index, below
     * every random key, so after sorting seeds[0] is the player and seeds[1..6] are the teams with
     * the smallest random parts; % 100 recovers the index only for indices below 100.
     */
    private static void drawSeeds(int team) {
        int[] teams = new int[teamCount];
        for (int i = 0; i < teamCount; i++) {
            teams[i] = (100 + nextRandom(1000)) * 100 + i;
        }

        teams[team] = team;
        sortAscending(teams);
        for (int i = 0; i < 7; i++) {
            seeds[i] = teams[i] % 100;
        }
    }

    private static void resetResults() {
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 12; c++) {
                // -1 in both fields marks an unplayed match, which paintResults shows as "- / -".
                results[r][c][0] = -1;
                results[r][c][1] = -1;
            }
        }
    }

    public static void clearTournament() {
        BitReader.getInstance().setSetting(5, 0);

        System.out.println("Active tournament was removed");
    }

    public static boolean hasTournament() {
        if (BitReader.getInstance().getSetting(5) == 0) {
            return false;
        } else {
            return true;
        }
    }

    private Tournament() {
    }

    public final void paint(Graphics graphics) {
    }

    public final void onTouch(int x, int y) {
    }

    public final void onEnter() {
    }

    public static int getPlayerTeam() {
        // drawSeeds always places the player's team in slot 0.
        return seeds[0];
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isGroupStage() {
        // Rounds 0-5 are the six group rounds.
        if (round < 6) {
            return true;
        } else {
            return false;
        }
    }

    public static int getOpponentTeam() {
        int index = 0;
        int result = 0;
        if (isGroupStage()) {
            index = 1;
            // The player is always pairing slot [0], so the rival is slot [1].
            result = seeds[pairings[round][index]];
        } else {
            // Rounds 6 and 7 give slot 4, rounds 8 and 9 slot 5, and round 10 slot 6; e.g. round
            // 8: 4 + (4 - 3) = 5.
            index = 4 + (round / 2 - 3);
            result = seeds[index];
        }
        return result;
    }

    public static void playRound() {
        // Called after a match ends, with Match.instance holding the player's goals in players[0]
        // and the opponent's in players[1].
        if (isGroupStage()) {
            // The other group match is simulated with 0-4 goals per side.
            int scoreA = nextRandom(5);
            int scoreB = nextRandom(5);
            // Each result is stored from both sides, so every slot's entry lists its own goals
            // first.
            results[pairings[round][0]][round][0] = Match.instance.players[0].goals;
            results[pairings[round][0]][round][1] = Match.instance.players[1].goals;
            results[pairings[round][1]][round][0] = Match.instance.players[1].goals;
            results[pairings[round][1]][round][1] = Match.instance.players[0].goals;
            results[pairings[round][2]][round][0] = scoreA;
            results[pairings[round][2]][round][1] = scoreB;
            results[pairings[round][3]][round][0] = scoreB;
            results[pairings[round][3]][round][1] = scoreA;

            // After the last group round, points over rounds 0-5 (3 per win, 1 per draw) decide
            // whether the player goes through.
            if (round == 5) {
                int[] points = new int[4];

                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < round + 1; j++) {
                        if (results[i][j][0] != -1) {
                            int ownScore = results[i][j][0];
                            int otherScore = results[i][j][1];
                            if (ownScore > otherScore) {
                                points[i] += 3;
                            }
                            if (ownScore == otherScore) {
                                points[i]++;
                            }
                            if (ownScore < otherScore) {
                                points[i] += 0;
                            }
                        }
                    }
                }

                // The player's points are taken before sorting and compared with the two highest;
                // e.g. sorted [3, 7, 9, 12] lets 9 or 12 through but not 7, and matching either
                // value counts as going through.
                int playerPoints = points[0];
                sortAscending(points);

                if ((points[points.length - 1] != playerPoints) && (points[points.length
                        - 2] != playerPoints)) {
                    // Ending here returns early, so round is not advanced and nothing is saved.
                    clearTournament();
                    controller.lastMenu = 2;
                    controller.screenId = 2;
                    controller.showScreen(2);

                    return;
                }
            }

        } else {
            results[0][round][0] = Match.instance.players[0].goals;
            results[0][round][1] = Match.instance.players[1].goals;
            results[4 + (round / 2 - 3)][round][0] = Match.instance.players[1].goals;
            results[4 + (round / 2 - 3)][round][1] = Match.instance.players[0].goals;

            // A draw does not count as lost.
            boolean lost = results[0][round][0] < results[0][round][1];

            // In the second leg of a tie (odd round) the player goes out when that leg alone is
            // lost; the first leg's score is not added in.
            if ((round % 2 == 1) && lost) {
                clearTournament();
                controller.lastMenu = 2;
                controller.screenId = 2;
                controller.showScreen(2);

                return;
            }

            // Round 10 is the final: the tournament ends either way, showing screen 64 on a win or
            // draw and screen 2 on a loss.
            if (round == 10) {
                System.out.println("END START");

                clearTournament();
                controller.lastMenu = 2;
                controller.screenId = 2;

                if (lost) {
                    controller.showScreen(2);
                    return;
                } else {
                    controller.showScreen(64);
                    return;
                }

            }
        }

        // Reached after every match that does not end the run, including qualifying from round 5
        // into round 6.
        round++;
        saveState();
    }

    public final void goBack() {
        // Stops all audio when the screen is left.
        Audio.getInstance().stopAll();
    }

    private static int nextRandom(int bound) {
        // The remainder keeps the sign of nextInt, so a negative one is negated to give 0 to bound
        // - 1; e.g. -7 % 5 = -2 gives 2.
        int value = random.nextInt() % bound;
        if (value < 0) {
            return -value;
        }
        return value;
    }

    /**
     * Sorts the array in ascending order using a shell sort with gaps 3 and 1.
     *
     * @param arr the array to be sorted.
     */
    private static void sortAscending(int[] arr) {
        int n = arr.length;
        int gap = 3;
        while (gap > 0) {
            for (int i = 0; i < n; i++) {
                int j = i;
                int value = arr[i];
                for (; j >= gap && arr[j - gap] > value; j -= gap) {
                    arr[j] = arr[j - gap];
                }
                arr[j] = value;
            }
            if (gap / 2 != 0) {
                gap /= 2;
                continue;
            }
            if (gap == 1) {
                gap = 0;
                continue;
            }
            gap = 1;
        }
    }

    private void paintResults(Graphics g, int[] homeTeams, int[] leftScore, int[] awayTeams, int[] rightScore) {
        // One row per match across three 106-pixel columns (home, score, away), the rows sharing
        // 168 pixels from y = 26: 14 pixels each for 12 group matches, 84 each for a two-leg tie.
        int startY = 26;

        int height = 168 / homeTeams.length;

        int count = homeTeams.length;

        g.setColor(13, 90, 13);

        String[] teamValues = StringTable.getInstance().values;
        String[][] valueData = new String[count][3];
        for (int i = 0; i < count; i++) {
            String[] line = new String[3];
            line[0] = teamValues[homeTeams[i]];

            // Both sides -1 means the match has not been played.
            if (leftScore[i] == -1 && rightScore[i] == -1) {
                line[1] = "- / -";

            } else {
                line[1] = new String(String.valueOf(leftScore[i]) + " - "
                        + String.valueOf(rightScore[i]));
            }

            line[2] = teamValues[awayTeams[i]];
            valueData[i] = line;
        }

        int row = 0;
        for (int i = 0; i < rightScore.length; i++) {
            g.setColor(15, 80, 15);
            g.fillRoundRect(0, startY + row * height, 320, height - 1, 10, 10);
            g.setColor(30, 100, 30);

            int columns = 3;
            int columnWidth = 320 / columns;
            for (int j = 0; j < columns; j++) {
                g.fillRoundRect(0 + j * columnWidth, startY + row * height, columnWidth - 2, height - 1, 10, 10);

                // Cells are matched by text, so any cell equal to the player's team name gets a
                // yellow frame.
                if (teamValues[getPlayerTeam()].equals(valueData[i][j])) {
                    int color = g.getColor();
                    g.setColor(0xFFFF00);
                    g.drawRect(0 + j * columnWidth, startY + row * height, columnWidth - 2, height - 1);
                    g.setColor(color);
                }

                if (j == 1) {
                    // The score is centred on the full width, which falls in the middle column.
                    BitmapFont.drawCentered(valueData[i][j], g, startY + row * height - 2, 0);
                } else {
                    BitmapFont.drawText(valueData[i][j], g, j * columnWidth + columnWidth / 2 - BitmapFont.textWidth(valueData[i][j], 0) / 2, startY + row * height - 2, 0);
                }
            }

            row++;
        }
    }

    /**
     * Paints the group standings table.
     */
    private void paintStandingsTable(Graphics g, int group, int[] seeds, int[] played, int[] wins, int[] draws, int[] defeats, int[] points) {
        int columns = 6;

        int startY = 22;
        int rowHeight = 30;
        int columnWidth = 320 / columns;
        // Row 0 at startY holds the title, so backgrounds start at row 1 (headings) and rows 2-5
        // hold the four teams, in 53-pixel columns.
        for (int i = 1; i < columns; i++) {
            g.setColor(15, 80, 15);
            g.fillRoundRect(0, startY + i * rowHeight - 5, 320, 28, 10, 10);

            for (int j = 0; j < columns; j++) {
                g.setColor(30, 100, 30);
                g.fillRect(j * columnWidth + 3, startY + i * rowHeight - 5, columnWidth - 5, 28);
            }
        }

        BitmapFont.drawCentered(Strings.getString(38) + " " + letters[group], g, startY, 0);

        String[] headings = Strings.getSection(10);

        BitmapFont.drawText(headings[0], g, 0 + (columnWidth - BitmapFont.textWidth(headings[0], 0)) / 2, startY + rowHeight + 15 - BitmapFont.lineHeight(0), 0);
        for (int i = 1; i < headings.length; i++) {
            BitmapFont.drawText(headings[i], g, columnWidth * i + 0 + (columnWidth - BitmapFont.textWidth(headings[i], 0)) / 2, startY + rowHeight + 15 - BitmapFont.lineHeight(0), 0);
        }

        // Order matches heading columns 1-5; column 0 holds the team name.
        int[][] figures = new int[][]{played, wins, draws, defeats, points};

        for (int i = 0; i < 4; i++) {
            paintTeamCell(g, columnWidth, rowHeight, 0, startY + rowHeight * (i + 2), seeds[i]);

            for (int j = 0; j < figures.length; j++) {
                BitmapFont.drawText("" + figures[j][i], g, (j + 1) * columnWidth + 0 + (columnWidth - BitmapFont.textWidth("" + figures[j][i], 0)) / 2, startY + rowHeight * (i + 2) + 15 - BitmapFont.lineHeight(0), 0);
            }
        }
    }

    /**
     * Renders a team name cell, framing the player's team.
     */
    private void paintTeamCell(Graphics g, int cellWidth, int cellHeight, int cellX, int cellY, int team) {
        String[] values = StringTable.getInstance().values;
        // For a 30-pixel cell the text sits (30 - 17) / 2 - 5 = 1 pixel below cellY.
        BitmapFont.drawText(values[team], g, cellX + (cellWidth - BitmapFont.textWidth(values[team], 0)) / 2, cellY + (cellHeight - 17) / 2 - 5, 0);
        if (getPlayerTeam() == team) {
            g.setColor(0xFFFF00);
            g.drawRect(cellX + (cellWidth - BitmapFont.textWidth(values[team], 0)) / 2, cellY + (cellHeight - 17) / 2 - 5, BitmapFont.textWidth(values[team], 0), 16);
        }
    }

    private static void saveState() {
        // Layout, which loadState must read in the same order: byte 0 round, bytes 1-7 seeds,
        // bytes 8-175 results by slot, round and side (168 bytes), byte 176 groupIndex, so pointer
        // ends at 177 and the rest stays 0. Java bytes are signed, so -1 reloads as -1, but only
        // values from -128 to 127 survive.
        int size = 256;
        int pointer = 0;
        byte[] data = new byte[size];
        data[pointer] = (byte) (round);
        pointer++;

        for (int s = 0; s < 7; s++) {
            data[pointer] = (byte) seeds[s];
            pointer++;
        }

        for (int t = 0; t < 7; t++) {
            for (int r = 0; r < 12; r++) {
                for (int c = 0; c < 2; c++) {
                    data[pointer] = (byte) results[t][r][c];
                    pointer++;
                }
            }
        }
        data[pointer] = (byte) groupIndex;
        pointer++;
        BitReader.getInstance().saveBytes(0, data);
        BitReader.getInstance().flush();

        System.out.println("LENGTH = " + pointer);
    }

    private static void loadState() {
        int pointer = 0;
        // Reads the layout saveState writes, field by field in the same order.
        byte[] data = BitReader.getInstance().loadBytes(0);

        round = data[pointer];
        pointer++;

        for (int s = 0; s < 7; s++) {
            seeds[s] = data[pointer];
            pointer++;
        }

        for (int t = 0; t < 7; t++) {
            for (int r = 0; r < 12; r++) {
                for (int c = 0; c < 2; c++) {
                    results[t][r][c] = data[pointer];
                    pointer++;
                }
            }
        }
        groupIndex = data[pointer];
    }

    public final void paintStandings(Graphics g) {
        // Everyone is shown as having played round matches, and only rounds before the current one
        // are counted, since playRound has filled those.
        int[] played = new int[]{round, round, round, round};
        int[] wins = new int[4];
        int[] draws = new int[4];
        int[] defeats = new int[4];
        int[] points = new int[4];

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < round; j++) {
                int ownScore = results[i][j][0];
                int otherScore = results[i][j][1];
                if (ownScore > otherScore) {
                    wins[i]++;
                    points[i] += 3;
                }
                if (ownScore == otherScore) {
                    draws[i]++;
                    points[i]++;
                }
                if (ownScore < otherScore) {
                    defeats[i]++;
                    points[i] += 0;
                }
            }
        }

        paintStandingsTable(g, groupIndex, seeds, played, wins, draws, defeats, points);
    }

    public final void paintMatches(Graphics g) {
        // Two rows per group round: in even rounds the player's match (slot 0 at home) comes
        // first; in odd rounds, the return legs, home and away swap and the player's match moves
        // to the second row.
        if (isGroupStage()) {
            int[] homeTeams = new int[12];
            int[] awayTeams = new int[12];
            int[] leftScore = new int[12];
            int[] rightScore = new int[12];

            for (int i = 0; i < 6; i++) {
                if (i % 2 == 0) {
                    homeTeams[i * 2 + 0] = seeds[pairings[i][0]];
                    awayTeams[i * 2 + 0] = seeds[pairings[i][1]];

                    // Each side's score comes from its own slot's own-goals entry, so an unplayed
                    // round gives -1 on both sides.
                    leftScore[i * 2 + 0] = results[pairings[i][0]][i][0];
                    rightScore[i * 2 + 0] = results[pairings[i][1]][i][0];
                    homeTeams[i * 2 + 1] = seeds[pairings[i][2]];
                    awayTeams[i * 2 + 1] = seeds[pairings[i][3]];

                    leftScore[i * 2 + 1] = results[pairings[i][2]][i][0];
                    rightScore[i * 2 + 1] = results[pairings[i][3]][i][0];
                } else {
                    homeTeams[i * 2 + 1] = seeds[pairings[i][1]];
                    awayTeams[i * 2 + 1] = seeds[pairings[i][0]];

                    leftScore[i * 2 + 1] = results[pairings[i][1]][i][0];
                    rightScore[i * 2 + 1] = results[pairings[i][0]][i][0];
                    homeTeams[i * 2 + 0] = seeds[pairings[i][3]];
                    awayTeams[i * 2 + 0] = seeds[pairings[i][2]];
                    leftScore[i * 2 + 0] = results[pairings[i][3]][i][0];
                    rightScore[i * 2 + 0] = results[pairings[i][2]][i][0];
                }
            }

            paintResults(g, homeTeams, leftScore, awayTeams, rightScore);
        } else {

            int[] homeTeams = new int[2];
            int[] awayTeams = new int[2];
            int[] leftScore = new int[2];
            int[] rightScore = new int[2];

            // firstLeg is an even round and secondLeg the round after it. In round 10,
            // secondLeg is 11, which is never written and stays -1, so the second row shows "- / -".
            int firstLeg = (round / 2) * 2;
            int secondLeg = (round / 2) * 2 + 1;

            int r = 0;

            // Row 0 is the first leg with the player at home, row 1 the second leg with the
            // opponent at home.
            homeTeams[r] = seeds[0];
            awayTeams[r] = seeds[4 + (round / 2 - 3)];
            leftScore[r] = results[0][firstLeg][0];
            rightScore[r] = results[4 + (round / 2 - 3)][firstLeg][0];

            ++r;
            homeTeams[r] = seeds[4 + (round / 2 - 3)];
            awayTeams[r] = seeds[0];
            leftScore[r] = results[4 + (round / 2 - 3)][secondLeg][0];
            rightScore[r] = results[0][secondLeg][0];
            paintResults(g, homeTeams, leftScore, awayTeams, rightScore);
        }
    }

    public static boolean isBeforeFinal() {
        // True for the group rounds and for round 6, the first knockout leg.
        if (round <= 6) {
            return true;
        } else {
            return false;
        }
    }
}
