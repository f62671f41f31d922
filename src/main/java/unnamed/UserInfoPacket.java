/*
 * Holds one user's profile record with record id 2 and turns it to and from bytes with ByteWriter
 * and BinaryReader. encode and decode use the same field order and widths, so a change to one must
 * be matched in the other.
 */
package unnamed;

public final class UserInfoPacket extends IndexHolder {    
    
    public int userId;
    public String userName = "";
    
    public int province = 0;
    public int city = 0;
    
    public String phoneNum = "";
    
    /**
     * Stays -1 until a score is set or decoded.
     */
    public int score = -1;
    
    public UserInfoPacket() {
        // Record id 2 tags this record type and is written first by encode.
        super.recordId= 2;
    }   
    
    public final byte[] encode() {
        ByteWriter writer = new ByteWriter();
        // Layout: id in 2 bytes, userId in 4, name string, province in 4, city in 4, phone string,
        // score in 4.
        writer.writeInt(super.recordId, 2);
        writer.writeInt(userId, 4);        
        writer.writeString(userName);
        writer.writeInt(province, 4);
        writer.writeInt(city, 4);
        writer.writeString(phoneNum);
        writer.writeInt(score, 4);
        return writer.toByteArray();
    }

    public final void decode(byte[] data) {
        BinaryReader reader = new BinaryReader(data);
        super.recordId = reader.readUnsigned(2);
        userId = reader.readUnsigned(4);
        userName = reader.readString();
        province = reader.readUnsigned(4);
        city = reader.readUnsigned(4);
        phoneNum = reader.readString();
        score = reader.readUnsigned(4);
    }

    /**
     * Copies field by field. The strings are shared, but Java strings cannot change, so later
     * edits to either object do not reach the other.
     */
    public final UserInfoPacket copy() {
        UserInfoPacket extend = new UserInfoPacket();
        extend.recordId = super.recordId;
        extend.userId = userId;
        extend.userName = userName;
        extend.province = province;
        extend.city = city;
        extend.phoneNum = phoneNum;
        extend.score = score;
        return extend;
    }

    public final String toString() {
        return "m_nRMSID = " + super.recordId + ", userId = " + userId
        		+ ", userName = " + userName + ", province = " + province + ",city = " + city + ",phoneNum = " + phoneNum + ",score = " + score;
    } 
}
