package unnamed;

/**
 * A record kept in a record store; recordId is its id in that store.
 */
public abstract class RmsRecord {
   protected int recordId;

   public final int getId() {
      return this.recordId;
   }

   public abstract byte[] serialize();

   public abstract void deserialize(byte[] data);
}
