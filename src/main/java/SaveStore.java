import javax.microedition.rms.RecordStore;

// Records of a RecordStore by id: the store named at construction, or the one each call names.
public final class SaveStore {
    private final String name;

    public SaveStore() {
        this(null);
    }

    public SaveStore(String name) {
        this.name = name;
    }

    public byte[] read(int id) {
        return read(name, id);
    }

    public void write(int id, byte[] data) {
        write(name, id, data);
    }

    // Null where the record is missing or empty.
    public byte[] read(String store, int id) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, true);
            return id < rs.getNextRecordID() ? rs.getRecord(id) : null;
        } catch (Exception e) {
            return null;
        } finally {
            close(rs);
        }
    }

    // Empty records are added up to the id, then the record is set.
    public void write(String store, int id, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, true);
            while (rs.getNextRecordID() <= id) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
    }
}
