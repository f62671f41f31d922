/*
 * Plain message record: sender, text and time start empty, type starts at 0 and read starts false.
 */
package unnamed;

public final class MessageInfo {
    public String sender = "";
    public String text = "";
    public int type;
    public boolean read;
    public String time = "";
}
