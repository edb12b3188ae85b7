/*
 * A FileOutputStream subtype that accepts writes and stores nothing. The constructor opens the
 * empty temp file that getFile returns and closes the inherited stream at once, so no bytes reach
 * the file. Each overridden write only checks the class's own closed flag. The temp-file name
 * parts and the error message come from strings decoded once in the static block.
 */
package com.lanvotro.lib.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Duplicates {@link NullOutputStream}, but is subtype of {@link FileOutputStream}. 
 */
public class NullFileOutputStream extends FileOutputStream {
	
	private static final String decodedStrings[];

	static {
		decodedStrings = new String[] {
			// Temp file prefix
			decrypt(toKeyedChars("")),
			// Temp file suffix
			decrypt(toKeyedChars("")),
			// Message used when writing after close
			decrypt(toKeyedChars(""))
		};
	}
	
	/**
	 * After construction the superclass is already closed, so this flag alone decides whether a
	 * write throws; only close() sets it.
	 */
	private boolean m_closed = false;
	
	public NullFileOutputStream() throws IOException {
		super(getFile());
		// Closing the inherited stream releases the file descriptor. Every write method is
		// overridden, so nothing ever writes to the closed superclass.
		super.close();
	}
	/**
	 * @see java.io.FileOutputStream#write(byte[])
	 */
	public void write(byte[] b) throws IOException {
		checkClose();
	}
	/**
	 * @see java.io.FileOutputStream#write(byte[], int, int)
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		checkClose();
	}
	/**
	 * @see java.io.FileOutputStream#write(int)
	 */
	public void write(int b) throws IOException {
		checkClose();
	}
	/**
	 * @see java.io.FileOutputStream#close()
	 */
	public void close() {
		m_closed = true;
	}
	
	private void checkClose() throws IOException {
		if (m_closed) {
			throw new IOException(decodedStrings[2]);
		}
	}

	/**
	 * Returns an empty temp file that is deleted when the JVM exits, or null if creating or
	 * opening it throws IOException.
	 */
	public static File getFile() {
		try {
			File temp = File.createTempFile(decodedStrings[0], decodedStrings[1]);
			temp.deleteOnExit();
			// Opening and closing a stream on the file truncates it to zero length.
			new FileOutputStream(temp).close();
			return temp;
		} catch (IOException e) {
			return null;
		}
	}

	private static String decrypt(char[] str) {
		char[] arr = str;
		int count = arr.length;
		
		for (int i = 0; count > i; i++) {
			char c = arr[i];
			
			// Each char is XORed with a key char chosen by its index modulo 5, so the key repeats
			// every five chars; for example, index 7 uses the case 2 key.
			switch (i % 5) {
				case 0: {
					c ^= 'o';
					break;
				}
				case 1: {
					c ^= ' ';
					break;
				}
				case 2: {
					c ^= 'Y';
					break;
				}
				case 3: {
					c ^= 'T';
					break;
				}
				default: {
					c ^= 'M';
					break;
				}
			}
	
			arr[i] = c;
		}
		return new String(arr).intern();
	}

	private static char[] toKeyedChars(String str) {
		char[] keyed = str.toCharArray();
		// A one-char input gets an extra XOR with the same char that the default case uses, before
		// decrypt runs.
		if(keyed.length < 2){
			keyed[0] ^= 'M';
		}
		return keyed;
	}
}
