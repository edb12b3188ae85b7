package com.lanvotro.lib.io;

import java.io.OutputStream;

/**
 * This class implements an output stream in which the data is 
 * written into an empty black hole.
 * 
 * @see com.lanvotro.lib.io.NullPrintStream
 */

public class NullOutputStream extends OutputStream {
	
	/**
	 * Lazily created singleton instance.
	 */
	private static NullOutputStream theOne;

	private NullOutputStream() {
	}

    /**
     * Discards the given bytes.
     *
     * @param b  - the data.
     */
    public void write(byte b[]) {
    }

    /**
     * Discards the given range of bytes.
     *
     * @param b     - the data.
     * @param off   - the start offset in the data.
     * @param len   - the number of bytes to write.
     */
    public void write(byte b[], int off, int len) {
    }
    
	/**
	 * Discards the given byte.
	 *
	 * @param b  - the byte.
	 */
	public void write(int b) {
	}
	
	/**
	 * Access the singleton
	 */
	public static NullOutputStream get(){
		
		if(NullOutputStream.theOne == null)
			NullOutputStream.theOne = new NullOutputStream();
		return NullOutputStream.theOne;
	}
}
