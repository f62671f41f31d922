package unnamed;

/**
 * Wraps a javax.microedition.rms record store by name. Each call opens and closes the store,
 * and errors are swallowed, so callers need no cleanup. Ids are the store's own, from 1.
 */
public final class RecordStore {
   private static final Object lock = new Object();
   private final String name;

   public RecordStore(String name) {
      this.name = name;
   }

   private javax.microedition.rms.RecordStore open() throws Exception {
      return javax.microedition.rms.RecordStore.openRecordStore(this.name, true);
   }

   private static void close(javax.microedition.rms.RecordStore rs) {
      try {
         if (rs != null) {
            rs.closeRecordStore();
         }
      } catch (Exception e) {
      }
   }

   public final int size() {
      synchronized (lock) {
         javax.microedition.rms.RecordStore rs = null;
         try {
            rs = this.open();
            return rs.getNumRecords();
         } catch (Exception e) {
            return 0;
         } finally {
            close(rs);
         }
      }
   }

   /** Appends a record and returns its new id, or -1 on failure. */
   public final int addRecord(byte[] data) {
      synchronized (lock) {
         javax.microedition.rms.RecordStore rs = null;
         try {
            rs = this.open();
            return rs.addRecord(data, 0, data.length);
         } catch (Exception e) {
            return -1;
         } finally {
            close(rs);
         }
      }
   }

   /** Replaces the record with this id, or appends the data if there is no such record. */
   public final void addRecord(int id, byte[] data) {
      synchronized (lock) {
         javax.microedition.rms.RecordStore rs = null;
         try {
            rs = this.open();
            try {
               rs.getRecordSize(id);
               rs.setRecord(id, data, 0, data.length);
            } catch (javax.microedition.rms.InvalidRecordIDException e) {
               rs.addRecord(data, 0, data.length);
            }
         } catch (Exception e) {
         } finally {
            close(rs);
         }
      }
   }

   /** Returns the record's bytes, or null if it is missing or empty. */
   public final byte[] readRecord(int id) {
      synchronized (lock) {
         javax.microedition.rms.RecordStore rs = null;
         try {
            rs = this.open();
            byte[] data = rs.getRecord(id);
            return data != null && data.length > 0 ? data : null;
         } catch (Exception e) {
            return null;
         } finally {
            close(rs);
         }
      }
   }

   /** All records in ascending id order. */
   public final byte[][] readAllRecords() {
      synchronized (lock) {
         javax.microedition.rms.RecordStore rs = null;
         java.util.Vector found = new java.util.Vector();
         try {
            rs = this.open();
            int next = rs.getNextRecordID();
            for (int id = 1; id < next; id++) {
               try {
                  byte[] data = rs.getRecord(id);
                  found.addElement(data != null ? data : new byte[0]);
               } catch (javax.microedition.rms.InvalidRecordIDException e) {
               }
            }
         } catch (Exception e) {
         } finally {
            close(rs);
         }
         byte[][] all = new byte[found.size()][];
         found.copyInto(all);
         return all;
      }
   }

   /** Deletes the record; a missing id is ignored. */
   public final void deleteRecord(int id) {
      synchronized (lock) {
         javax.microedition.rms.RecordStore rs = null;
         try {
            rs = this.open();
            rs.deleteRecord(id);
         } catch (Exception e) {
         } finally {
            close(rs);
         }
      }
   }
}
