/*
 * Holds the game's fixed data as static final arrays: display strings for menus, commands,
 * messages, instructions and record headings, plus numeric tables for animation steps, frame
 * sizes, grids and scoring. Other code reads the arrays by position, so the order of entries is
 * part of their meaning. GameMenuForm, for example, picks its labels and headings by index. The
 * class keeps no state, and its constructor does nothing.
 */
package Elvetec.Basket;

public class GameData {
    public static final String[] commandLabels = {"Pause", "Menu ", "Next>>"};
    /**
     * GameMenuForm reads navLabels by fixed index: 0, 1 and 5 as command labels in its screen
     * table, 2 and 8 for the record screen's erase and leave commands, and 6 or 7 to name the
     * record table not on view, so reordering entries changes those screens.
     */
    public static final String[] navLabels = {"Ok", "<<Back", "Erase records ",
     "Select", "Exit ", "Play!", "Mates", "Triples", "Leave "};
    /**
     * Entries are picked by index; GameMenuForm uses 10 and 13 as record-section headings and 16
     * and 17 as labels for the mode and player-count inputs, with padding spaces kept as written.
     */
    public static final String[] messages= {"Pause", "  Get Ready!", "   THATS 3 SHOTS !",
     "   Out of Time!  ", "  Final round!", "Attempt  ", "Press any key! ", 
     " RESULTS ", "  YOU WIN!", "Medium time:  ", "Series avg:  ", "AVG. ", 
     "TIME  ", "All time best:             ", "ELIMINATE", "Press any key! ",
      "GAME:", "PLAYERS (1 - 4)  ", "New Game     ", "Continue.", 
      "ORDER PLAYERS  ", "P. m\u00edn. = ", " QUALIFIED ", "Fase ", 
      "DISQUALIFIED ", "   NEW RECORD !", "Loading....", "tiem:", "puntos:"};
    /**
     * Entries 0 to 5 title menu screens 1 to 6 through GameMenuForm.menuLabels, while 6 and 7
     * title the Triples and Mates record tables, chosen by recordTable.
     */
    public static final String[] menuItems= {"Instructions ", "Record Table    ", 
    "Options ", "Select Game Mode", " Names ", "New record  ", "Triples", "Mates"};
    public static final String instructionText= "TRIPLES:\n\nScore as many baskets as you can in the " +
    "shortest time.   \nEl \u00faltimo bal\u00f3n de cada carro\nis double. \n" +
    "Press key '1' and key '3' to pass the ball.                    " +
    "\n\nMATES:\n\nTry to get the best score in each section. " +
    "\nThe total of each series is the sum of the 2 best scores."+
    "  \n\nSTOP BARS: '5'   \n\nMULTIPLAYER MODE: " +
    "\nYou each take turns. The loser of the series will\u00e1 eliminate" +
    "\n\nMODO 1 JUGADOR:\nSe juegan tres series. Para pasar a la " +
    "siguiente tendr\u00e1s que obtener una puntuaci\u00f3n m\u00ednima.";
    /**
     * Order matches gameMode and the modeType that appendResults takes: index 0 is Triples, 1 is
     * Mates.
     */
    public static final String[] modeNames = {"Triples", "Mates"};
    /**
     * Index 0 is bound to the sound flag and 1 to vibration on the options screen.
     */
    public static final String[] optionNames = {"Sound ", "Vibration "};
    /**
     * GameMenuForm appends entries 6 to 9 as headings for the one- to four-player averages.
     */
    public static final String[] recordHeaders = {"***", "High Score", "PL1", "PL2", "PL3", "PL4", "RECORD 1 PLAYER ", "RECORD 2 PLAYERS  ", "RECORD 3 PLAYERS  ", "RECORD 4 PLAYERS  "};
    public static final String[] mainMenuItems = {"Start Game      ", "Instructions ", "Record Table    ", "Options "};
    public static final String gameTitle = "Allstar Basket";
    public static final byte[] scoringSteps = {0, 25, 20, 0, 0, 20, 30, 20, 20, 0, 0, 0};
    public static final byte[][] makeShots = {{0, 0, 0, 0, 1, 0, 0, 0, 0}, {0, 0, 0, 1, 1, 1, 0, 0, 0}, {0, 0, 8, 5, 5, 5, 8, 0, 0}, {0, 8, 8, 2, 7, 2, 8, 8, 0}, {8, 8, 2, 7, 7, 7, 2, 8, 8}, {0, 8, 8, 2, 7, 2, 8, 8, 0},
     {0, 0, 8, 2, 7, 2, 8, 0, 0}, {0, 0, 0, 6, 6, 6, 0, 0, 0}, {0, 0, 0, 0, 6, 0, 0, 0, 0}};
    public static final byte[][] missShots = {{9, 3, 3, 3, 0, 3, 3, 3, 9}, {9, 9, 3, 0, 0, 0, 3, 9, 9}, {9, 9, 9, 0, 0, 0, 9, 9, 9}, {9, 11, 11, 0, 0, 0, 11, 11, 9}, {9, 11, 0, 0, 0, 0, 0, 11, 9},
     {10, 11, 11, 0, 0, 0, 11, 11, 10}, {10, 10, 10, 4, 0, 4, 10, 10, 10}, {10, 10, 4, 4, 4, 4, 4, 10, 10}, {10, 4, 4, 4, 4, 4, 4, 4, 4}};
    public static final byte[] rackShake = {9, 1, 6, 0, 3, 0, 0, 0};
    public static final byte[] netFrames = {0, 1, 2, 3, 4, 0};
    /**
     * Two groups of steps: the first has one entry, the second twenty, and the values 0 to 19 that
     * open the second group's entries each appear once.
     */
    public static final int[][][] shooterSteps = {{{0, 1, 114, 142}}, {{1, 2, 107, 143}, {2, 2, 104, 146}, {3, 2, 101, 147, 101, 178},
     {4, 2, 105, 147, 105, 173}, {5, 2, 109, 145, 107, 170}, {6, 1, 118, 149, 115, 168},
      {7, 2, 128, 151, 131, 165}, {8, 1, 128, 147, 133, 153}, {9, 1, 126, 130, 133, 128},
       {10, 1, 122, 110, 130, 110}, {11, 1, 125, 107, 131, 104}, {12, 1, 124, 105, 126, 96},
        {13, 1, 119, 115, 122, 82}, {14, 1, 117, 124, 65535}, {15, 1, 118, 130, }, {16, 1, 118, 135}, 
        {17, 1, 122, 141}, {18, 1, 118, 147, }, {19, 1, 118, 147}, {0, 1, 114, 142}}};
    /**
     * Each value is the last index of the matching shooterSteps group (0 for the one-entry group,
     * 19 for the twenty-entry one), so the two tables must change together.
     */
    public static final byte[] shooterLastSteps = {0, 19};
    /**
     * Forty values, two for each of the twenty values 0 to 19 that open the shooterSteps entries.
     */
    public static final byte[] shooterFrameSizes = {40, 66, 48, 65, 48, 62, 56, 61, 48, 61, 48, 63, 40, 59, 24, 57, 24, 62, 32, 78, 32, 98, 32, 101, 32, 103, 40, 93, 40, 86, 40, 83, 40, 77, 32, 67, 40, 61, 40, 61};
    public static final byte[] ballFrames = {17, 26, 27, 28};
    /**
     * Fourteen groups: groups 0 to 4 use three-value entries whose first values run 0 to 21, and
     * groups 5 to 13 use four-value entries whose first values run 0 to 26.
     */
    public static final int[][][] dunkerSteps = {{{0, 0, 0}}, {{1, 0, 4}, {2, 1, 9}, {3, 16, -4}, {4, 46, 2}, {5, 16, -2}, {6, 34, -1}, {2, 38, 5}, {3, 16, -4}, {4, 46, 2}, {5, 16, -2}, {6, 34, -1}, {2, 38, 4}}, {{13, -5, 5}, {14, 1, 41}, {15, 6, -12}}, {{13, -5, 5}, {14, 1, 41}, {15, 6, -12}, {15, 0, 0}, {19, -21, 5}, {20, -20, 6}, {21, 14, -9}, {15, 0, -1}}, {{16, 6, 41}, {17, 5, 39}, {18, -1, 18}}, {{7, 38, -1, 0}, {8, 28, 9, 0}, {9, 9, -20, 0}, {0, 6, -28, 1}, {1, 10, -17, 1}, {2, 11, 2, 1}, {26, 12, 6, 1}, {11, 40, 5, 0}, {12, 4, 0, 0}}, {{7, 38, -1, 0}, {8, 27, 9, 0}, {9, 9, -20, 0}, {3, -1, -31, 1}, {4, 7, -3, 1}, {4, 18, -9, 1}, {5, 37, -10, 1}, {11, 41, 19, 0}, {12, 4, 0, 0}}, {{7, 38, -1, 0}, {8, 27, 9, 0}, {9, 9, -20, 0}, {3, -2, -18, 1}, {6, 17, -19, 1}, {7, 18, -4, 1}, {8, 9, -8, 1}, {11, 42, 15, 0}, {12, 5, 0, 0}}, {{7, 38, -1, 0}, {8, 27, 9, 0}, {9, 10, -20, 0}, {9, 12, -22, 1}, {10, 21, -9, 1}, {11, 8, -8, 1}, {2, 17, -6, 1}, {11, 29, 11, 0}, {12, 5, 0, 0}}, {{7, 38, -1, 0}, {8, 27, 9, 0}, {9, 9, -20, 0}, {3, -1, -31, 1}, {12, 12, -2, 1}, {12, 20, -6, 1}, {13, 46, -3, 1}, {14, 13, 8, 1}, {12, 10, 1, 0}}, {{7, 38, -1, 0}, {8, 27, 9, 0}, {9, 9, -20, 0}, {18, 16, -17, 1}, {15, -4, -12, 1}, {16, 23, -10, 1}, {17, 26, 3, 1}, {11, 13, 3, 0}, {12, 7, 3, 0}}, {{10, 15, -5, 0}, {18, 38, -9, 1}, {19, 4, -28, 1}, {20, 38, -19, 1}, {20, 24, -4, 1}, {20, 26, 4, 1}, {17, 23, 14, 1}, {11, 12, 2, 0}, {12, 7, 0, 0}}, {{10, 15, -5, 0}, {18, 38, -9, 1}, {19, 4, -28, 1}, {21, 34, -12, 1}, {21, 23, -5, 1}, {22, 15, 4, 1}, {23, 27, -5, 1}, {23, 12, 6, 1}, {12, 18, 8, 0}}, {{10, 15, -5, 0}, {18, 38, -9, 1}, {24, 0, -23, 1}, {25, 33, -16, 1}, {25, 22, -5, 1}, {2, 27, -2, 1}, {26, 9, 13, 1}, {11, 39, 5, 0}, {12, 7, 0, 0}}};
    /**
     * Last index of each dunkerSteps group, as with shooterLastSteps: the 12 entries of group 1
     * give 11, and the nine entries in each of groups 5 to 13 give 8.
     */
    public static final byte[] dunkerLastSteps = {0, 11, 2, 7, 2, 8, 8, 8, 8, 8, 8, 8, 8, 8};
    public static final byte playerLimit = 5;
    /**
     * 44 values, two for each of 22 slots, matching the first values 0 to 21 in dunkerSteps groups
     * 0 to 4; dunkFrameSizes holds 54 values, two for each of 27 slots, matching 0 to 26 in groups
     * 5 to 13.
     */
    public static final byte[] runFrameSizes = {24, 73, 32, 70, 48, 61, 64, 60, 48, 62, 64, 61, 56, 65, 40, 64, 32, 56, 32, 71, 56, 70, 32, 86, 48, 87, 32, 94, 32, 64, 32, 77, 72, 56, 80, 35, 88, 19, 40, 70, 56, 66, 40, 73};
    public static final byte[] dunkFrameSizes = {32, 92, 32, 96, 40, 92, 40, 76, 56, 66, 40, 84, 48, 67, 40, 61, 40, 75, 24, 86, 24, 77, 48, 76, 48, 59, 32, 93, 32, 91, 40, 70, 40, 81, 32, 83, 40, 80, 48, 96, 24, 102, 40, 86, 40, 70, 32, 85, 64, 80, 40, 85, 56, 86};
    public static final byte[][] dunkSetups = {{52, 6, 12, 8, 28, 0, 20, 30}, {31, 7, 20, 8, 12, 0, 10, 15}, {49, 7, 16, 24, 28, 0, 15, 25}, {45, 7, 24, 8, 24, 0, 5, 18}, {40, 7, 8, 8, 8, 0, 12, 22}, {58, 6, 28, 20, 12, 0, 5, 10}, {25, 7, 16, 8, 24, 0, 10, 25}, {26, 8, 12, 16, 12, 0, 10, 22}, {22, 6, 28, 12, 12, 0, 15, 26}};
    public static final byte[] tileIndexes = {32, 33, 34, 35};
    public static final byte[] frameIds = {22, 23, 24, 25};
    /**
     * One colour per player slot 0 to 3; GameMenuForm passes entry i to Graphics.setColor for the
     * bar under player i's name field.
     */
    public static final int[] paletteColors = {-65536, -14655233, -16736224, -8388436};
    public static final byte[][] floorTiles = {{2, 1, 2, 1, 2, 1, 2}, {3, 4, 5, 6, 7, 8, 9}};
    public static final byte[] barFrameSizes = {120, 9, 24, 11};
    public static final byte[] timingTable = {72, 10, 112, 6, 32, 12};
    /**
     * Three rows of thirteen values, each row non-increasing from left to right.
     */
    public static final byte[][] barScores = {{13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1}, {17, 15, 13, 12, 11, 10, 8, 7, 5, 4, 2, 1, 0}, {20, 17, 15, 12, 11, 9, 7, 6, 4, 3, 1, 0, 0}};
    /**
     * Two rows of three ascending values, one row per entry of modeNames.
     */
    public static final int[][] qualifyingScores = {{15, 20, 25}, {70, 80, 90}};
    
    public GameData() {
    }
}
