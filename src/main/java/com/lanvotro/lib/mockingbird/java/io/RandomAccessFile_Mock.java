/*
 * Stands in for RandomAccessFile: each overridden I/O method boxes its arguments with Utils.wrap
 * and passes them to Caller.check instead of touching the file. Each call also passes this
 * instance, a name from the static table and this class's loader. Results come back through Value
 * as int or long, with 0 when check returns null. Errors, RuntimeExceptions and IOExceptions from
 * check are rethrown; any other Throwable is swallowed. Every method relies on a fixed index into
 * the name table, which prepare and unmask fill once at class load.
 */
package com.lanvotro.lib.mockingbird.java.io;

import com.lanvotro.lib.mockingbird.Caller;
import com.lanvotro.lib.mockingbird.MockingbirdSubclassProxyMarker;
import com.lanvotro.lib.mockingbird.Utils;
import com.lanvotro.lib.mockingbird.Value;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFile_Mock extends RandomAccessFile implements MockingbirdSubclassProxyMarker {
  /**
   * Built at class initialisation; each method reads a fixed slot, so entries must keep their
   * order or methods report the wrong name.
   */
  private static final String[] methodNames = {
    unmask(prepare("")),
    unmask(prepare("")),
    unmask(prepare("")),
    unmask(prepare("")),
    unmask(prepare("")),
    unmask(prepare("")),
    unmask(prepare("")),
    unmask(prepare("")),
    unmask(prepare("")),
    unmask(prepare("")),
    unmask(prepare("")),
    unmask(prepare(""))};
  /**
   * Resolved once and passed on every Caller.check call.
   */
  private static final ClassLoader _my_classloader = RandomAccessFile_Mock.class.getClassLoader();

  public RandomAccessFile_Mock(File file) throws FileNotFoundException {
    // None of the overrides below call their superclass implementation.
    super(file, "");
  }

  @Override
  public void write(byte[] bytes, int off, int len) throws IOException {
    Object[] parms = {Utils.wrap(bytes), Utils.wrap(off), Utils.wrap(len)};
    try {
      // Slot 4 names this three-argument write; every method here passes null as the first
      // argument the same way.
      Caller.check(null, this, methodNames[4], parms, _my_classloader);
    } catch (Throwable e) {

      // fillInStackTrace resets each trace to this frame before rethrow; a checked Throwable other
      // than IOException matches no branch, so the write simply returns.
      if (e instanceof Error) throw (Error) e.fillInStackTrace();
      if (e instanceof RuntimeException) throw (RuntimeException) e.fillInStackTrace();
      if (e instanceof IOException) throw (IOException) e.fillInStackTrace();
    }
  }

  @Override
  public int read(byte[] bytes) throws IOException {
    Object[] parms = {Utils.wrap(bytes)};
    Value result = null;
    try {
      result = Caller.check(null, this, methodNames[10], parms, _my_classloader);
    } catch (Throwable e) {
      if (e instanceof Error) throw (Error) e.fillInStackTrace();
      if (e instanceof RuntimeException) throw (RuntimeException) e.fillInStackTrace();
      if (e instanceof IOException) throw (IOException) e.fillInStackTrace();
    }
    // A null Value, including after a swallowed Throwable, reads as 0 bytes rather than the -1
    // end-of-file value.
    return result != null ? result.intValue() : 0;
  }

  @Override
  public void write(byte[] bytes) throws IOException {
    Object[] parms = {Utils.wrap(bytes)};
    try {
      // Slot 8 here, distinct from slot 4 used by the ranged write overload.
      Caller.check(null, this, methodNames[8], parms, _my_classloader);
    } catch (Throwable e) {
      if (e instanceof Error) throw (Error) e.fillInStackTrace();
      if (e instanceof RuntimeException) throw (RuntimeException) e.fillInStackTrace();
      if (e instanceof IOException) throw (IOException) e.fillInStackTrace();
    }
  }

  @Override
  public int skipBytes(int n) throws IOException {
    Object[] parms = {Utils.wrap(n)};
    Value result = null;
    try {
      result = Caller.check(null, this, methodNames[1], parms, _my_classloader);
    } catch (Throwable e) {
      if (e instanceof Error) throw (Error) e.fillInStackTrace();
      if (e instanceof RuntimeException) throw (RuntimeException) e.fillInStackTrace();
      if (e instanceof IOException) throw (IOException) e.fillInStackTrace();
    }
    // With no result the skip count is 0, meaning no bytes were skipped.
    return result != null ? result.intValue() : 0;
  }

  @Override
  public void write(int b) throws IOException {
    Object[] parms = {Utils.wrap(b)};
    try {
      Caller.check(null, this, methodNames[5], parms, _my_classloader);
    } catch (Throwable e) {
      if (e instanceof Error) throw (Error) e.fillInStackTrace();
      if (e instanceof RuntimeException) throw (RuntimeException) e.fillInStackTrace();
      if (e instanceof IOException) throw (IOException) e.fillInStackTrace();
    }
  }

  @Override
  public void close() throws IOException {
    // No-argument methods still pass an empty array, not null, so Caller.check gets an array every
    // time.
    Object[] parms = {};
    try {
      Caller.check(null, this, methodNames[2], parms, _my_classloader);
    } catch (Throwable e) {
      if (e instanceof Error) throw (Error) e.fillInStackTrace();
      if (e instanceof RuntimeException) throw (RuntimeException) e.fillInStackTrace();
      if (e instanceof IOException) throw (IOException) e.fillInStackTrace();
    }
  }

  @Override
  public void setLength(long newLength) throws IOException {
    Object[] parms = {Utils.wrap(newLength)};
    try {
      Caller.check(null, this, methodNames[11], parms, _my_classloader);
    } catch (Throwable e) {
      if (e instanceof Error) throw (Error) e.fillInStackTrace();
      if (e instanceof RuntimeException) throw (RuntimeException) e.fillInStackTrace();
      if (e instanceof IOException) throw (IOException) e.fillInStackTrace();
    }
  }

  @Override
  public long length() throws IOException {
    Object[] parms = {};
    Value result = null;
    try {
      result = Caller.check(null, this, methodNames[3], parms, _my_classloader);
    } catch (Throwable e) {
      if (e instanceof Error) throw (Error) e.fillInStackTrace();
      if (e instanceof RuntimeException) throw (RuntimeException) e.fillInStackTrace();
      if (e instanceof IOException) throw (IOException) e.fillInStackTrace();
    }
    // A missing result reports a zero-length file.
    return result != null ? result.longValue() : 0;
  }

  @Override
  public void seek(long pos) throws IOException {
    Object[] parms = {Utils.wrap(pos)};
    try {
      // Slot 0; the position is boxed as a long.
      Caller.check(null, this, methodNames[0], parms, _my_classloader);
    } catch (Throwable e) {
      if (e instanceof Error) throw (Error) e.fillInStackTrace();
      if (e instanceof RuntimeException) throw (RuntimeException) e.fillInStackTrace();
      if (e instanceof IOException) throw (IOException) e.fillInStackTrace();
    }
  }

  @Override
  public long getFilePointer() throws IOException {
    Object[] parms = {};
    Value result = null;
    try {
      result = Caller.check(null, this, methodNames[6], parms, _my_classloader);
    } catch (Throwable e) {
      if (e instanceof Error) throw (Error) e.fillInStackTrace();
      if (e instanceof RuntimeException) throw (RuntimeException) e.fillInStackTrace();
      if (e instanceof IOException) throw (IOException) e.fillInStackTrace();
    }
    return result != null ? result.longValue() : 0;
  }

  @Override
  public int read() throws IOException {
    Object[] parms = {};
    Value result = null;
    try {
      result = Caller.check(null, this, methodNames[7], parms, _my_classloader);
    } catch (Throwable e) {
      if (e instanceof Error) throw (Error) e.fillInStackTrace();
      if (e instanceof RuntimeException) throw (RuntimeException) e.fillInStackTrace();
      if (e instanceof IOException) throw (IOException) e.fillInStackTrace();
    }
    // Here 0 is returned when check gives nothing, which callers read as a byte value, not end of
    // stream.
    return result != null ? result.intValue() : 0;
  }

  @Override
  public int read(byte[] bytes, int off, int len) throws IOException {
    Object[] parms = {Utils.wrap(bytes), Utils.wrap(off), Utils.wrap(len)};
    Value result = null;
    try {
      result = Caller.check(null, this, methodNames[9], parms, _my_classloader);
    } catch (Throwable e) {
      if (e instanceof Error) throw (Error) e.fillInStackTrace();
      if (e instanceof RuntimeException) throw (RuntimeException) e.fillInStackTrace();
      if (e instanceof IOException) throw (IOException) e.fillInStackTrace();
    }
    return result != null ? result.intValue() : 0;
  }

  /**
   * XORs each char of the given array in place, then builds and interns a String, so equal names
   * share one instance.
   */
  private static String unmask(final char[] methodName) {
    final int mNleng = methodName.length;
    for (int mNIndx = 0; mNleng > mNIndx; mNIndx++) {
      final char aChar = methodName[mNIndx];
      // Masks cycle every five positions by index % 5, so index 7 takes the case-2 mask and index
      // 10 the case-0 mask.
      final int switchBase = mNIndx % 5;
      final int mask;
      switch (switchBase) {
        //noinspection ConstantConditions
        case 0: mask = 17 + 46; break;              //  63
        //noinspection ConstantConditions
        case 1: mask = 35 - 8; break;               //  27
        //noinspection ConstantConditions
        case 2: mask = 81 - 38; break;              //  43
        //noinspection ConstantConditions
        case 3: mask = 17 + 35 + 14; break;         //  66
        default:mask = 90 + 23; //113
      }
      // Changes the caller's array; prepare hands over a fresh one from toCharArray, so nothing is
      // shared.
      methodName[mNIndx] = (char)(aChar ^ mask);
    }
    return new String(methodName).intern();
  }

  // Converts to chars; a single-character string is pre-masked with 0x71
  private static char[] prepare(String methodName) {
    char[] mName = methodName.toCharArray();
    if (mName.length < 2) {
      // unmask then XORs the same char again with the position-0 mask, so both masks apply to a
      // one-character name.
      mName[0] ^= 0x71;
    }
    return mName;
  }
}
