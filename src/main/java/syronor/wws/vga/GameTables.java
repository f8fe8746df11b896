/*
 * Holds fixed lookup data as array constants on an interface, so every class that implements or
 * reads it shares the same array instances. There are eleven-entry tables indexed 0 to 10,
 * six-entry tables of one common length, label strings, the loading text as separate characters,
 * an 18-entry table of paired values, and stageLayout, a flat list of x, y, width, height
 * quadruples where rectangle n starts at index 4n. Interface fields are static and final, but
 * array contents stay writable, so a write to any element is seen by every reader.
 */
package syronor.wws.vga;

/**
 * ゲーム内部テーブル・定数
 */
public interface GameTables {

    /**
     * Index 0 is 0, and index i from 1 to 10 holds 8.5 × i rounded half up; for example, index 3
     * gives 25.5, stored as 26.
     */
    int[] pitchOffsets = {
            0,
            9, 17, 26, 34, 43, 51, 60, 68, 77, 85
    };

    /**
     * Exactly 9 × i at each index, from 0 at index 0 to 90 at index 10.
     */
    int[] stepSizes = {
            0,
            9, 18, 27, 36, 45, 54, 63, 72, 81, 90
    };

    /**
     * 10 × i, so index 10 gives 100.
     */
    int[] volumeLevels = {
            0,
            10, 20, 30, 40, 50, 60, 70, 80, 90, 100
    };

    /**
     * Four entries, and index 2 holds 0 where the others hold a positive size.
     */
    int[] bufferSizes = {
            256, 512, 0, 128
    };

    // Speed settings
    String[] speedLabels = {
            "\u6a19\u6e96", "\u901f\u3044", "\u77ac\u6642", "\u9045\u3044"
    };

    // Key mode settings
    String[] keyModeLabels = {
            "\u65b9\u5411\u30ad\u30fc(\u56fa\u5b9a)", "\u65b9\u5411\u30ad\u30fc(\u53ef\u52d5)", "\u30bf\u30c3\u30c1"
    };

    // Difficulty names
    String[] difficultyNames = {
            "NORMAL", "EASY", "HARD"
    };

    /**
     * Six entries in descending order, the same length as priceTable and multiplierTable.
     */
    int[] turnCounts = {
            24, 12, 6, 3, 2, 1
    };

    int[] priceTable = {
            25, 37, 50, 100, 100, 100
    };

    int[] multiplierTable = {
            1, 2, 3, 5, 10, 100
    };

    // Loading screen text
    char[] loadingText = {
            'N', 'o', 'w', ' ', 'L', 'o', 'a', 'd', 'i', 'n', 'g'
    };

    // Menu labels
    String[] menuLabels = {
            "\u30cb\u30e5\u30fc\u30b2\u30fc\u30e0",
            "\u30b3\u30f3\u30c6\u30a3\u30cb\u30e5\u30fc",
            "\u30aa\u30d7\u30b7\u30e7\u30f3"
    };

    // 18 entries
    int[] spawnRules = {
            0, 0, 5, 5,      // indices 0-3
            5, 5, 20, 20,     // indices 4-7
            10, 10, 1, 1,     // indices 8-11
            0, 0, 1, 1,       // indices 12-15
            0, 0              // indices 16-17
    };

    // 48 rectangles of 4 entries each: x, y, width, height
    int[] stageLayout = {
            0, 48, 21, 23, 25, 48, 10, 23, 39, 48, 13, 23,
            55, 48, 13, 23, 0, 0, 18, 23, 21, 0, 15, 23,
            39, 0, 10, 23, 52, 0, 14, 23, 69, 0, 10, 23,
            82, 0, 15, 23, 100, 0, 15, 23, 118, 0, 11, 23,
            0, 96, 19, 23, 22, 96, 14, 23, 40, 96, 13, 23,
            56, 96, 11, 23, 70, 96, 13, 23, 86, 96, 13, 23,
            0, 72, 18, 23, 21, 72, 16, 23, 40, 72, 18, 23,
            61, 72, 17, 23, 81, 72, 13, 23, 98, 72, 14, 23,
            115, 72, 15, 23, 0, 24, 20, 23, 23, 24, 15, 23,
            40, 24, 16, 23, 58, 24, 14, 23, 75, 24, 18, 23,
            95, 24, 17, 23, 115, 24, 11, 23, 129, 24, 16, 23,
            148, 24, 25, 23, 0, 144, 21, 23, 24, 144, 14, 23,
            41, 144, 18, 23, 62, 144, 13, 23, 78, 144, 15, 23,
            96, 144, 15, 23, 114, 144, 11, 23, 128, 144, 11, 23,
            142, 144, 14, 23, 159, 144, 15, 23, 0, 120, 17, 23,
            20, 120, 13, 23, 36, 120, 18, 23, 58, 120, 16, 23
    };
}
