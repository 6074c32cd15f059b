/**
 * Singleton table built from two tab-separated texts. Each row of Strings.texts[21] gives an id, a
 * type and a value, and the row at the same index of Strings.texts[24] gives the name, so both
 * texts need their rows in the same order. count is the number of entry rows, and reloadNames
 * rebuilds only the names.
 */
public final class StringTable {

    public static int count;
    public String[] names;
    public String[] values;
    private int[] types;
    private int[] ids;
    /**
     * Built during class loading, so the first use of the class parses both texts.
     */
    private static StringTable instance = getInstance();

    public static StringTable getInstance() {
        if (instance == null) {
            instance = new StringTable();
        }
        return instance;
    }

    public static void reload() {
        getInstance().reloadNames();
    }

    private StringTable() {
        byte[] order = {24, 0, 4, 8, 21, 6, 2, 3, 14, 19, 23, 30, 17, 20, 1, 10, 22, 7, 31, 12, 5, 15, 13, 9, 25, 16, 26, 18, 11, 29, 27, 28};
        try {
            String[][] nameRecords = ResourceLoader.parseRecords('\t', '\n', Strings.texts[24]);
            String[][] entryRecords = ResourceLoader.parseRecords('\t', '\n', Strings.texts[21]);
            count = entryRecords.length;
            names = new String[count];
            values = new String[count];
            types = new int[count];
            ids = new int[count];
            for (int idx = 0; idx < count; idx++) {
                // A parse failure stops the loop, and entries after it keep null or 0.
                ids[idx] = Integer.parseInt(entryRecords[idx][0]);
                types[idx] = Integer.parseInt(entryRecords[idx][1]);
                values[idx] = entryRecords[idx][2];
                names[idx] = nameRecords[idx][0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reloadNames() {
        BitReader.getInstance();
        String[][] nameRecords = ResourceLoader.parseRecords('\t', '\n', Strings.texts[24]);
        names = new String[count];
        for (int idx = 0; idx < count; idx++) {
            names[idx] = nameRecords[idx][0];
        }
    }
}
