import javax.microedition.rms.RecordStore;

/**
 * The settings store (not a bit reader). Setting i is byte i of record 1 of the "settings" record
 * store; byte slot s is record s + 2. A setting that is not stored, or lies outside the range its
 * menu offers, reads as its default.
 */
public final class BitReader {

    // Defaults: sound on, English, normal, 3 min, 4-4-2, no tournament, -, balanced, teams 0 and 1.
    private static final byte[] defaults = {0, 1, 1, 0, 3, 0, 0, 1, 0, 1};
    /**
     * This is the highest valid stored value for each setting. Anything outside 0..maximum falls
     * back to its default, and setting 6 accepts only 0.
     */
    private static final byte[] maxima = {1, 1, 2, 2, 6, 1, 0, 2, 31, 31};
    private static BitReader instance;
    private final byte[] settings = new byte[10];

    public static BitReader getInstance() {
        if (instance == null) {
            instance = new BitReader();
            byte[] stored = read(1);
            for (int i = 0; i < 10; i++) {
                // A missing or short record reads as -1, which fails the range test and gives the
                // default.
                int value = stored != null && i < stored.length ? stored[i] : -1;
                instance.settings[i] = value >= 0 && value <= maxima[i] ? (byte) value : defaults[i];
            }
        }
        return instance;
    }

    public int getSetting(int i) {
        return settings[i];
    }

    public void setSetting(int i, int v) {
        // The value is kept only in memory until flush writes record 1.
        settings[i] = (byte) v;
    }

    public void flush() {
        write(1, settings);
    }

    public void saveBytes(int slot, byte[] d) {
        write(slot + 2, d);
    }

    /**
     * Returns 256 zero bytes when the slot holds nothing.
     */
    public byte[] loadBytes(int slot) {
        byte[] d = read(slot + 2);
        // A fresh array is returned each time a slot is empty.
        return d != null ? d : new byte[256];
    }

    private static byte[] read(int id) {
        byte[] d = null;
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // Ids not yet handed out read as null instead of throwing.
            if (id < store.getNextRecordID()) {
                d = store.getRecord(id);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    private static void write(int id, byte[] d) {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // Record ids are handed out in order, so empty records fill the ids below this one.
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, d, 0, d.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
