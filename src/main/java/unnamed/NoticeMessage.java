/*
 * Stores a notice with a title, content, link, time and read flag as a record that converts to
 * bytes and back. serialize writes the id, then the four strings, then the flag. deserialize reads
 * them in the same order. Adding or reordering a field means changing both methods together, or
 * stored records will be misread.
 */
package unnamed;

//消息类。
public final class NoticeMessage extends RmsRecord {
    public String title;
    public String content;
    public String linkUrl;
    public String time;
    public boolean read;
    public NoticeMessage(int recordId){
    super.recordId = recordId;
    }//end constructor();

    //实现具体序列化类
    public final byte[] serialize(){
    ByteWriter bw = new ByteWriter();
    // The id is written with width 2 and read back with readUnsigned(2), so the two widths must
    // match.
    bw.writeInt(super.recordId,2);
    bw.writeString(this.title);
    bw.writeString(this.content);
    bw.writeString(this.linkUrl);
    bw.writeString(this.time);
    bw.writeBoolean(this.read);
    return bw.toByteArray();
    }//end serialize()

    //实现具体反序列化方法
    public final void deserialize(byte[] data){
    BinaryReader br = new BinaryReader(data);
    super.recordId = br.readUnsigned(2);
    this.title = br.readString();
    this.content = br.readString();
    this.linkUrl = br.readString();
    this.time = br.readString();
    // Reads the flag byte straight from the reader's buffer and advances its position. Only a byte
    // equal to 1 counts as read.
    this.read = (br.data[br.position++]==1);
    }//end deserialize()

    /**
     * read is left out of this text.
     */
    public final String toString(){
       return new StringBuffer()
                .append("m_nRMSID = "   ).append(super.recordId)
                .append(",title = "     ).append(this.title)
                .append(",context = "   ).append(this.content)
                .append(",linkUrl = "    ).append(this.linkUrl)
                .append("time = "    ).append(this.time)
                .toString();
    }
}
