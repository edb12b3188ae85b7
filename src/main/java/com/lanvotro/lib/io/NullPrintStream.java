package com.lanvotro.lib.io;

import java.io.PrintStream;

/**
 * Used to write to the black hole of NullOutputStream.
 */
public class NullPrintStream extends PrintStream {

	private NullPrintStream() {
		super(NullOutputStream.get());
	}
	
}
