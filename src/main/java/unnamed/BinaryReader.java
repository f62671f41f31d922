package unnamed;

/**
 * A utility class for reading binary data.
 * Provides methods to read little-endian integers and strings from a byte array.
 */
public final class BinaryReader
{
	/** The data source. */
	public byte[] data = null;
	
	/** The current read position. */
	public int position = 0;
		
	/**
	 * Instantiates a new binary reader.
	 *
	 * @param data the data to read from
	 */
	public BinaryReader(byte[] data)
	{
		this.data = data;
		this.position = 0;
	}
	
	/**
	 * Reads a little-endian integer of the specified length.
	 *
	 * @param len the number of bytes to read
	 * @return the integer value, or 0 if end of data is reached
	 */
    public final int readUnsigned(int len)
    {
    	// Reading past the end returns 0 and leaves position unchanged, so a truncated value looks
    	// the same as a real zero.
    	if (this.position + len > this.data.length )
    		return 0;
    		
		int val = 0;
		
		// Little-endian: byte i is shifted left by 8*i. For example, bytes 0x34, 0x12 with len 2
		// give 0x1234. Only len up to 4 fits an int.
		for(int i = 0; i < len; i++)
			val |= (this.data[this.position + i] & 0xFF) << (8 * i);
		
		this.position += len;
		
		return val;
    }
           
    /**
     * Reads a UTF-16 encoded string.
     * The string length is read first (2 bytes), followed by the actual string data.
     *
     * @return the decoded string, "" for a zero length, or null if the data is empty or an error occurs
     */
    public final String readString()
    {
    	int outLen = this.readUnsigned(2);
    	return this.readStringOfLength(outLen);
    }    
    
    // Decodes up to outLen bytes, stopping at a two-byte zero terminator, then skips all outLen bytes.
    private String readStringOfLength(int outLen)
    {
    	// A zero length returns "" without moving position.
    	if (outLen == 0)
    		return "";
    	
    	if ( this.position + outLen > this.data.length ) 
    		throw new ArrayIndexOutOfBoundsException("getString() outLen = " + (this.position + outLen - this.data.length));
    	
    	try
   		{
    		int actualLen = 0;
    		// Scans two bytes per character and stops at the first pair of zero bytes or at
    		// outLen. If the first pair is zero, actualLen stays 0.
    		for(int i = 0; i < outLen && this.position + i + 1 < this.data.length && !(this.data[this.position + i] == 0 && this.data[this.position + i + 1] == 0); i += 2)
    			actualLen += 2;
    		
    		// If the first character is zero the result is null, but position still skips the full
    		// outLen.
    		if (actualLen == 0)
    		{
    			this.position += outLen;
    			return null;
    		}
	    	
			String outStr = decodeUtf16(this.data, this.position, actualLen);
	
			// Advances by the declared length rather than actualLen, so any bytes after the
			// terminator are skipped too.
			this.position += outLen;
			return outStr;
   		}
   		catch(Exception e)
   		{
   			e.printStackTrace();
   		}
    	return null;
    }
    
    /**
     * Decodes a little-endian UTF-16 encoded byte array to a string.
     *
     * @param dataUTF16 the UTF-16 data
     * @param start_i the start position
     * @param len the length of the data to decode
     * @return the decoded string
     */
    private static String decodeUtf16(byte[] dataUTF16, int start_i, int len)
    {
    	int i, j;
        StringBuffer str = new StringBuffer();

        for(i=0; i < len; i++ )
        {
        	// Each char is built at odd i from the byte before (low) and the current byte (high).
        	// For example, 0x41, 0x00 gives 'A'. An odd len drops its last byte.
        	if ( i%2 != 0 )
        	{
        		j = i+start_i;
        		str.append( (char)((dataUTF16[j-1 ]&0xff) | (dataUTF16[j  ]&0xff)<<8));
        	}
        }

      	return str.toString();
	
	}
}
