/**
 * Static data tables used by the game.
 */
public final class Tables
{
    /**
     * A flat list of 130 ints: an 11-value first row, nine 13-value rows and a final pair, so
     * inserting or removing a value shifts the position of every later entry.
     */
    public static final int[] levelData = {
        0, 2, 2, 1,        20, 1, 100, 5,       4,  65538,   65538,
        1, 100, 1, 2,       2, 1, 15, 0,        110, 6,   4,  65538,   65538,
        1, 110, 2, 2,       2, 1, 15, 0,        120, 7,   5,  65539,   65538,
        1, 120, 3, 2,       3, 1, 15, 0,        130, 8,   5,  65540,   65538,
        1, 130, 4, 2,       3, 1, 13, 1,        140, 8,   5,  65540,   65539,
        1, 140, 0, 3,       3, 1, 10, 1,        150, 8,   5,  65540,   65539,
        1, 150, 1, 3,       3, 1, 10, 1,        160, 9,   6,  65541,   65540,
        1, 160, 2, 3,       3, 1, 10, 0,        170, 9,   6,  65541,   65540,
        1, 170, 3, 3,       4, 1, 10, 0,        180, 10,  7,  65542,   65541,
        1, 180, 4, 3,       4, 1,  7, 0,        190, 10,  7,  65542,   65543,
        1, 190,
    };

    /**
     * Entry i equals i for all nine entries.
     */
    public static final int[] soundIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

    /**
     * Only three entries, covering indexes 0 to 2, unlike the five-entry tables below; each name
     * joins string and char constants, e.g. the first is "NP.CLASSIC4".
     */
    public static final String[] modeNames = {
        "NP" + '.' + "CLASSIC4",
        "NP" + '.' + "CLASSIC6",
        "NP" + '.' + "STORYMODE",
    };

    /**
     * Each value has a single distinct bit set, so they can be OR-ed together and each tested
     * separately.
     */
    public static final int[] keyBits = { 2, 4, 8 };
    public static final int[] counts = { 3, 4, 5, 3, 6 };

    /**
     * Rises from 0 to 3 and back to 1, so repeated end to end it runs 0,1,2,3,2,1,0,1,... with no
     * value twice in a row; patternLength follows the array, here 6.
     */
    public static final int[] pattern      = { 0, 1, 2, 3, 2, 1 };
    public static final int   patternLength = pattern.length;

    /**
     * Paired image and data id tables hold five entries each and are indexed by game mode 0..4; an
     * entry added to one table of a pair has to be added to its partner too.
     */
    public static final int[] overlayDataIds = { 0x2e, 0x37, 0x40, 0x2e, 0x50 };
    /**
     * Entry 3 repeats entry 0 here, in the partner table and in both blink tables.
     */
    public static final int[] overlayImageIds = { 0x2d, 0x36, 0x3f, 0x2d, 0x4f };

    /**
     * Cutscene passes blinkOverlayImageIds[mode] as the image id and blinkOverlayDataIds[mode] as
     * the data id to Sprite, so these two must name a matching image and frame-data pair.
     */
    public static final int[] blinkOverlayImageIds = { 0x21, 0x23, 0x25, 0x21, 0x27 };
    public static final int[] blinkOverlayDataIds = { 0x20, 0x22, 0x24, 0x20, 0x26 };

    /**
     * The id tables from here through backgroundImageIds hold five entries each, one per game mode
     * 0 to 4.
     */
    public static final int[] scoreImageIds = { 0x34, 0x3d, 0x46, 0x4d, 0x56 };
    public static final int[] holeImageIds = { 0x2f, 0x38, 0x41, 0x48, 0x51 };

    public static final int[] starImageIds = { 0x30, 0x39, 0x42, 0x49, 0x52 };
    public static final int[] entityImageIds = { 0x32, 0x3b, 0x44, 0x4b, 0x54 };

    public static final int[] entityDataIds = { 0x33, 0x3c, 0x45, 0x4c, 0x55 };
    public static final int[] pointerImageIds = { 0x31, 0x3a, 0x43, 0x4a, 0x53 };

    public static final int[] backgroundImageIds = { 0x2c, 0x35, 0x3e, 0x47, 0x4e };

    public static final int[] pairFlags = { 1, 0 };
    public static final int[] pairIds   = { 1, 2 };

    public static final int[] tierSizes    = { 3,3,3, 4,4,4, 5,5,5 };
    public static final int[] stepCounts   = { 6,6,1,1, 7,7,1,1 };
    public static final int[] strideCounts = { 1,1,8,8, 9,9,8,8, 9,9,8,8, 9,9 };
    /**
     * Runs of three count 0 to 4 and then jump to 6, 18 entries in all.
     */
    public static final int[] groupIndex   = { 0,0,0, 1,1,1, 2,2,2, 3,3,3, 4,4,4, 6,6,6 };
    /**
     * The 22 deltas sum to zero, so applying them all in order returns to the start; deltaCount
     * follows the array.
     */
    public static final int[] deltas       = { 0,-1,-1,-1, -2,-2,-1,-1, -1,0,0,0, 1,1,1, 2,2,1, 1,1,0,0 };
    public static final int   deltaCount = deltas.length;

    /**
     * Two rows of eight, matching the two entries of pairFlags and pairIds.
     */
    public static final int[][] pairTable = {
        { 9,9,9,9,9, 10,10,10 },
        { 8,8,8,8,8,  7, 7, 7 },
    };

    /**
     * Holds 12 row steps and 8 level steps, and both counts follow their arrays when entries are
     * added.
     */
    public static final int[] rowSteps   = { 0xb, 0xb, 0xc, 0xc, 0xd, 0xd, 0xc, 0xd, 0xc, 0xd, 0xd, 0xd };
    public static final int   rowStepCount = rowSteps.length;
    public static final int[] levelSteps = { 3, 3, 2, 2, 1, 1, 1, 1 };
    public static final int   levelStepCount = levelSteps.length;

    /**
     * columnIndex and rowIndex both hold 24 entries; columnIndex keeps runs of three up to 7,
     * while rowIndex ends with nine 5s.
     */
    public static final int[] columnIndex    = { 0,0,0, 1,1,1, 2,2,2, 3,3,3, 4,4,4, 5,5,5, 6,6,6, 7,7,7 };
    public static final int   columnCount = columnIndex.length;
    public static final int[] columnLoop     = { 8,8, 9,9, 0xa,0xa, 0xb,0xb, 0xc,0xc };
    public static final int   heightStepCount = columnLoop.length;

    public static final int[] rowIndex  = { 0,0,0, 1,1,1, 2,2,2, 3,3,3, 4,4,4, 5,5,5,5,5,5,5,5,5 };
    public static final int   rowCount = rowIndex.length;
    public static final int[] tailSteps = { 6, 7, 8, 7 };
    public static final int   tailCount = tailSteps.length;

    /**
     * 24 entries: two 0s, two 1s, then twenty 2s.
     */
    public static final int[] bandIndex  = { 0,0, 1,1, 2,2,2,2,2,2,2,2,2,2,2,2, 2,2,2,2,2,2,2,2 };
    public static final int[] bandSteps  = { 0,0, 1,1, 2,2, 3,3, 4,4, 5,5,5,5 };

    /**
     * 48 entries in runs of four following 0, 1, 2, 1, a 16-value cycle repeated three times.
     */
    public static final int[] cellPattern = {
        0,0,0,0, 1,1,1,1, 2,2,2,2, 1,1,1,1, 0,0,0,0, 1,1,1,1,
        2,2,2,2, 1,1,1,1, 0,0,0,0, 1,1,1,1, 2,2,2,2, 1,1,1,1,
    };
    public static final int cellPatternCount = cellPattern.length;

    public static final int[] lineSteps = { 6, 5, 4 };

    /**
     * Seven non-negative values rising to 18 and falling back, then seven non-positive ones, 14 in
     * all and summing to zero.
     */
    public static final int[] waveOffsets = {
        0, 6, 0xe, 0x12, 0x12, 0xc, 6, 0, -6, -0xc, -0x12, -0x12, -0xe, -6,
    };
    public static final int waveCount = waveOffsets.length;

    /**
     * baseLength is an alias of lineStepCount; both equal 3.
     */
    public static final int lineStepCount = lineSteps.length;
    public static final int baseLength = lineStepCount;

    /**
     * The offset tables from here through pathEndY hold five entries each, one per game mode.
     */
    public static final int[] rowOffsetY = { 0, 0, 0, -0xe, 0 };
    public static final int[] launcherX = { 0, 0, -2, 0,  0 };

    public static final int[] launcherOffsetY = { -0x25, -0x25, -0x24, -0x25, -0x25 };
    public static final int[] itemOffsetX = { -9, -7, -7, -9, -9 };

    public static final int[] itemOffsetY = { -0xe, -0xe, -0xe, -0xe, -0xe };
    public static final int[] pathStartX = { 0x10, 0x10, 0x10, 0x10, 0x10 };

    public static final int[] pathStartY = { 9, 9, 0xa, 0xa, 9 };
    public static final int[] pathEndX = { 0x48, 0x48, 0x48, 0x48, 0x4a };

    public static final int[] pathEndY = { 0x18, 0x18, 0x19, 0x1b, 0x19 };

    /**
     * Unlike the offset tables above, this one has two entries, not five, so it cannot be indexed
     * by game mode.
     */
    public static final int[] scrollEnds = { 0x18, 0xef };

    /**
     * Both limit tables are in ascending order.
     */
    public static final int[] pairLimits = { 0x3b, 0x4f };
    public static final int[] tierLimits = { 0x84, 0xb2, 0xe1 };
}
