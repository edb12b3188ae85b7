/*
 * A FileWriter subtype that accepts every write and flush and stores nothing. Construction borrows
 * an empty temp file from NullFileOutputStream.getFile and then closes the inherited writer at
 * once. After close(), each write or flush throws an IOException whose message is decoded once in
 * the static block.
 */
package com.lanvotro.lib.io;

import java.io.FileWriter;
import java.io.IOException;

/**
 * This is a sibling of {@link NullPrintWriter} that subtypes 
 * {@link FileWriter}.
 */
public class NullFileWriter extends FileWriter {

	private static final String closedMessage;

   
    static {
	 	closedMessage = decrypt(toKeyedChars(""));
    }
	
	/**
	 * The superclass is closed by the end of the constructor, so this flag, not the superclass
	 * state, decides whether writes fail.
	 */
	private boolean m_closed;
	/**
	 * @throws IOException
	 */
	public NullFileWriter() throws IOException {
		super(NullFileOutputStream.getFile());
		// Closing the inherited writer releases the temp file. Every write path and flush is
		// overridden, so the closed superclass is never written to.
		super.close();
		// Set explicitly after super.close() so the wrapper starts out open.
		m_closed = false;
	}
	/**
	 * @see java.io.FileWriter#write(char[])
	 */
	public void write(char[] arg0) throws IOException {
		checkClose();
	}
	/**
	 * @see java.io.FileWriter#write(char[], int, int)
	 */
	public void write(char[] arg0, int arg1, int arg2) throws IOException {
		checkClose();
	}
	/**
	 * @see java.io.FileWriter#write(int)
	 */
	public void write(int arg0) throws IOException {
		checkClose();
	}
	/**
	 * @see java.io.FileWriter#write(String)
	 */
	public void write(String arg0) throws IOException {
		checkClose();
	}
	/**
	 * @see java.io.FileWriter#write(String, int, int)
	 */
	public void write(String arg0, int arg1, int arg2) throws IOException {
		checkClose();
	}

	/**
	 * @see java.io.FileWriter#flush()
	 */
	public void flush() throws IOException {
		// A closed writer rejects flush as well as writes. Close, by contrast, can be called again
		// without error.
		checkClose();
	}

	 /**
	 * @see java.io.FileWriter#close()
	 */
	public void close() {
		// This only sets the flag and never throws, so repeated calls are harmless.
		m_closed = true;
	}
	
	private void checkClose() throws IOException {
		if (m_closed) {
			throw new IOException(closedMessage);
		}
	}
	
	private static String decrypt(char[] str){
	    char[] arr = str;
	    int sz = arr.length;
	    for (int i = 0; sz > i; i++) {
	        char c = arr[i];
	        // This uses the same positional XOR scheme as NullFileOutputStream.decrypt with a
	        // different five-char key; for example, index 6 falls to case 1.
	        switch(i%5){
	            case 0:{
	                c ^= '|';
	                break;
	            }
	            case 1:{
	                c ^= 3;
	                break;
	            }
	            case 2:{
	                c ^= ';';
	                break;
	            }
	            case 3:{
	                c ^= 24;
	                break;
	            }
	            default:{
	                c ^= ':';
	                break;
	            }
	        }

	        arr[i] = c;
	    }
	    // Interning returns the canonical pooled instance of the decoded text.
	    return new String(arr).intern();
	}
	
	private static char[] toKeyedChars(String str){
		char[] keyed = str.toCharArray();
		// A one-char input is XORed once more with the default-case key char before decoding.
		if(keyed.length < 2){
			keyed[0] ^= ':';
		}
		return keyed;
	}
}
