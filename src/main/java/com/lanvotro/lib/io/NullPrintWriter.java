package com.lanvotro.lib.io;

import java.io.PrintWriter;

/**
 * Used to write to the black hole of NullOutputStream.
 */
public class NullPrintWriter extends PrintWriter {

	private NullPrintWriter() {
		super(NullOutputStream.get());
	}
}
