/*
 * Stands in for java.io.File in tests by overriding File's methods so that none of them touches
 * the file system. Each overriding method packs its arguments into an Object array and passes them
 * to Caller.check, together with this instance, its own entry of encodedStrings and the class's
 * loader. If Caller.check returns a Value, the method converts it to its return type. If it
 * returns null, or throws a checked exception the method does not declare, the method returns a
 * default instead. Errors and runtime exceptions are rethrown. encodedStrings and classLoader are
 * filled during class initialization, so they are ready before the constructor or any method runs.
 */
package com.lanvotro.lib.mockingbird.java.io;

import com.lanvotro.lib.mockingbird.Caller;
import com.lanvotro.lib.mockingbird.Mockingbird;
import com.lanvotro.lib.mockingbird.MockingbirdSubclassProxyMarker;
import com.lanvotro.lib.mockingbird.Utils;
import com.lanvotro.lib.mockingbird.Value;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.net.URI;
import java.net.URL;

/**
 * Test subclass proxy for java.io.File.  Every call is routed through Caller.check; when no value
 * is supplied, a fixed default is returned.
 */
public class File_Mock
extends File 
implements MockingbirdSubclassProxyMarker
{

	/**
	 * Holds 37 entries, and each is used by exactly one member: index 5 by the constructor and the
	 * other 36 by one method each, so adding a method means adding an entry and giving it an
	 * unused index. Each entry is built by passing a literal through prepareChars and then
	 * decodeString. Because this field is declared before classLoader, it is filled first.
	 */
	private static final String[] encodedStrings = new String[]
	{
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) ),
		decodeString( prepareChars( "" ) )	};
	/**
	 * Fetched once, when the class is initialized, as the loader that defined File_Mock, and
	 * passed as the last argument of every Caller.check call.
	 */
	private static final ClassLoader classLoader = 
		File_Mock.class.getClassLoader();


	/**
	 * Gives File's constructor the entry at index 5 as the pathname. Any File method not
	 * overridden here still works on that pathname, while every overridden one ignores it.
	 */
	public File_Mock()
	{
		super( encodedStrings[5]  );
	}



	/**
	 * Each argument goes through Utils.wrap before it is stored, and args keeps the parameter
	 * order, so Caller.check receives one element per parameter.
	 */
	public File[] listFiles( FileFilter p0 )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
			Utils.wrap(p0),
		};


		// Weaved code
		Value retValue = null;

		// The same steps repeat in every method: call Caller.check, sort out any throwable it
		// raises, convert the returned Value, and fall back to a default.
		try
		{
			// The first argument is null and the second is this proxy; index 33 belongs only to
			// this overload of listFiles.
			retValue = Caller.check( null, this, encodedStrings[33], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			// fillInStackTrace records the current stack into the throwable, so the rethrown trace
			// starts at this proxy method.
			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			// A Throwable that is neither an Error nor a RuntimeException is dropped here, and
			// retValue stays null, so execution reaches the default return at the end.
			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    // A result is only converted when Caller.check returned a non-null Value.
		    try
		    {
		      Object returnObject = retValue.getValue();
		      // If the Value holds anything other than a File array or null, this cast throws
		      // ClassCastException, and the catch below passes it on rather than falling back to
		      // the default.
		      return (File[]) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      // Rethrowing a caught Throwable compiles because the try block throws no checked
		      // exceptions, so Java's precise rethrow treats it as unchecked.
		      throw except;
		    }
		  }





		// With no Value, the result is an empty array, never null. java.io.File itself returns
		// null when the path is not a directory, so callers tested against this proxy never meet
		// that case.
		return new File[0];
	}

	/**
	 * Has no arguments, so args is an empty array, yet Caller.check still receives it.
	 */
	public File getParentFile(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			// Uses index 12.
			retValue = Caller.check( null, this, encodedStrings[12], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (File) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is null. This is unlike getName and getPath, which fall back
		// to an empty string.
		return null;
	}

	/**
	 * The long argument is handed to Utils.wrap like any object argument before being placed in
	 * args.
	 */
	public boolean setLastModified( long p0 )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
			Utils.wrap(p0),
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[31], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      // booleanValue converts the Value directly to the primitive result, with no cast
		      // step as in the reference-returning methods.
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result reports that the timestamp was not changed.
		return false;
	}

	/**
	 * The overload without a filter uses index 14; the filtered overload uses index 20, so the two
	 * can be answered separately.
	 */
	public String[] list(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[14], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (String[]) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is an empty array, never null.
		return new String[0];
	}

	/**
	 * Every boolean query here follows the same fallback: false unless Caller.check supplies a
	 * Value.
	 */
	public boolean exists(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[25], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false whatever the pathname given in the constructor.
		return false;
	}

	/**
	 * Uses index 3.
	 */
	public String getName(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[3], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (String) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is an empty string, not the name part of the constructor's
		// pathname.
		return "";
	}

	/**
	 * hashCode is routed through Caller.check as well, so a supplied Value can give a proxy any
	 * hash.
	 */
	public int hashCode(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[13], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      // intValue supplies the primitive int directly from the Value.
		      return retValue.intValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is the identity hash. It stays the same for this instance
		// across calls and does not depend on the pathname.
		return System.identityHashCode( this );
	}

	/**
	 * Uses index 34.
	 */
	public boolean canWrite(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[34], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false.
		return false;
	}

	/**
	 * The compared object is wrapped and passed like any other argument, so Caller.check can
	 * decide equality.
	 */
	public boolean equals( Object p0 )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
			Utils.wrap(p0),
		};


		// Weaved code
		Value retValue = null;

		try
		{
			// Uses index 11.
			retValue = Caller.check( null, this, encodedStrings[11], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false, even when p0 is this same proxy instance.
		return false;
	}

	/**
	 * Declares MalformedURLException, so this method rethrows that checked type as well.
	 */
	public URL toURL(  ) throws java.net.MalformedURLException
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[19], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



			// Because this method declares MalformedURLException, that type is rethrown here. Any
			// other checked throwable is still dropped, and the method returns null.
			if( except instanceof java.net.MalformedURLException )
				throw (java.net.MalformedURLException) except.fillInStackTrace();

		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (URL) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is null.
		return null;
	}

	/**
	 * The target File is wrapped as the single argument.
	 */
	public boolean renameTo( File p0 )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
			Utils.wrap(p0),
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[15], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false.
		return false;
	}

	/**
	 * Uses index 24.
	 */
	public boolean canRead(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[24], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false.
		return false;
	}

	/**
	 * Uses index 26.
	 */
	public boolean isDirectory(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[26], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false.
		return false;
	}

	/**
	 * The FilenameFilter is wrapped and passed, never applied here; any filtering would come from
	 * whatever Caller.check supplies.
	 */
	public String[] list( FilenameFilter p0 )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
			Utils.wrap(p0),
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[20], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (String[]) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is an empty array.
		return new String[0];
	}

	/**
	 * Shares the FilenameFilter parameter type with list but uses its own index, 23.
	 */
	public File[] listFiles( FilenameFilter p0 )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
			Utils.wrap(p0),
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[23], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (File[]) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is an empty array.
		return new File[0];
	}

	/**
	 * Uses index 9; mkdirs uses 32.
	 */
	public boolean mkdir(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[9], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false, so code under test sees the directory as not
		// created.
		return false;
	}

	/**
	 * Uses index 10.
	 */
	public boolean isHidden(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[10], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false.
		return false;
	}

	/**
	 * The no-argument overload of listFiles uses index 18; the two filtered overloads use 33 and
	 * 23.
	 */
	public File[] listFiles(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[18], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (File[]) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is an empty array.
		return new File[0];
	}

	/**
	 * Uses index 6.
	 */
	public boolean isAbsolute(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[6], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false.
		return false;
	}

	/**
	 * Uses index 32.
	 */
	public boolean mkdirs(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[32], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false.
		return false;
	}

	/**
	 * Uses index 1. Unlike the other methods, it has two fallbacks, chosen by
	 * Mockingbird.isInTestMode.
	 */
	public String toString(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[1], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (String) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		  // The test-mode check only runs when Caller.check returned no Value. It decides between
		  // Utils.computeToString and an empty string.
		  if( Mockingbird.isInTestMode() ){
		    return Utils.computeToString( this );
		  }

		// Reached only outside test mode.
		return "";
	}

	/**
	 * Uses index 30.
	 */
	public String getPath(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[30], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (String) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is an empty string.
		return "";
	}

	/**
	 * Overrides the compareTo(File) overload. The File argument is wrapped and passed on.
	 */
	public int compareTo( File p0 )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
			Utils.wrap(p0),
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[2], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.intValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is 0, so any two files compare as equal unless a Value is
		// supplied.
		return 0;
	}

	/**
	 * Declares IOException, so this method rethrows that checked type as well.
	 */
	public boolean createNewFile(  ) throws java.io.IOException
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[4], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



			// Because this method declares IOException, that type, including its subclasses, is
			// rethrown with a refilled trace.
			if( except instanceof java.io.IOException )
				throw (java.io.IOException) except.fillInStackTrace();

		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false.
		return false;
	}

	/**
	 * Uses index 22.
	 */
	public long length(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[22], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      // longValue supplies the primitive long directly from the Value.
		      return retValue.longValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is 0L.
		return 0L;
	}

	/**
	 * Uses index 35, not the index 31 of setLastModified, so setting a time does not change what
	 * this method returns.
	 */
	public long lastModified(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[35], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.longValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is 0L.
		return 0L;
	}

	/**
	 * Uses index 0.
	 */
	public File getAbsoluteFile(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[0], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (File) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is null, not a File built from the constructor's pathname.
		return null;
	}

	/**
	 * Uses index 29.
	 */
	public String getAbsolutePath(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[29], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (String) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is an empty string.
		return "";
	}

	/**
	 * Declares IOException, so this method rethrows that type as well as Errors and runtime
	 * exceptions.
	 */
	public File getCanonicalFile(  ) throws java.io.IOException
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[21], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



			// The IOException branch comes after the other two, but the branches cannot overlap,
			// because IOException is neither an Error nor a RuntimeException.
			if( except instanceof java.io.IOException )
				throw (java.io.IOException) except.fillInStackTrace();

		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (File) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is null.
		return null;
	}

	/**
	 * Uses index 17; getParentFile uses 12, so the two answers are supplied separately.
	 */
	public String getParent(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[17], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (String) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is null. This is the same fallback as getParentFile and
		// differs from the empty string of getName.
		return null;
	}

	/**
	 * Uses index 7.
	 */
	public boolean delete(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[7], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false, so nothing is reported as deleted.
		return false;
	}

	/**
	 * Uses index 16. The Value comes from Caller.check alone, so isFile and isDirectory can both
	 * be true.
	 */
	public boolean isFile(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[16], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false.
		return false;
	}

	/**
	 * Declares IOException, so this method rethrows that type as well.
	 */
	public String getCanonicalPath(  ) throws java.io.IOException
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[28], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



			// Like getCanonicalFile, this method rethrows IOException and drops any other checked
			// throwable.
			if( except instanceof java.io.IOException )
				throw (java.io.IOException) except.fillInStackTrace();

		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (String) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is an empty string.
		return "";
	}

	/**
	 * Uses index 8.
	 */
	public boolean setReadOnly(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[8], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      return retValue.booleanValue();
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is false.
		return false;
	}

	/**
	 * Returns nothing, so the Value from Caller.check is discarded and no default is needed.
	 */
	public void deleteOnExit(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		try
		{
			// The call still runs, for its throw behaviour and for whatever Caller.check does with
			// the arguments.
			Caller.check( null, this, encodedStrings[36], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}
	}

	/**
	 * Declares no checked exception, so any checked throwable from Caller.check is dropped and the
	 * method returns null.
	 */
	public URI toURI(  )
	{


		// Formal arguments
		Object[] args = new Object[]
		{				
		};


		// Weaved code
		Value retValue = null;

		try
		{
			retValue = Caller.check( null, this, encodedStrings[27], args, classLoader);

		}
		catch( java.lang.Throwable except )
		{

			if( except instanceof java.lang.Error )
				throw (java.lang.Error) except.fillInStackTrace();




			if( except instanceof RuntimeException )
				throw (RuntimeException) except.fillInStackTrace();



		}




		// Return object
		  if( null != retValue ) 
		  {	
		    try
		    {
		      Object returnObject = retValue.getValue();
		      return (URI) returnObject;
		    }
		    catch( java.lang.Throwable except )
		    {
		      throw except;
		    }
		  }





		// With no Value, the result is null.
		return null;
	}

	// XORs each char with a key that cycles through five values
	private static String decodeString( char[] data )
	{

	    // Works on the array in place, so the caller's array holds the converted chars afterwards.
	    final int n = data.length;
	    for( int i = 0; n > i; i++ )
	    {
	       char c;
	       int mask;
	       // The key depends on the position mod 5. For example, index 7 gives 7 % 5 = 2, which
	       // selects the third key, and index 10 gives 0, which selects the first again.
	       switch( i % 5 )
	       {
	          case 0:
	             mask = 9;
	             break;
	          case 1:
	             mask = 88;
	             break;
	          case 2:
	             mask = 59;
	             break;
	          case 3:
	             mask = 27;
	             break;
	          default:
	             mask = 91;
	             break;
	       }
	       c = data[i];
	       // XOR with the same key undoes itself, so applying this step twice restores the
	       // original char.
	       c = (char) (c ^ mask);
	       data[i] = c;
	    }
	    // intern returns the shared instance for this content, so equal entries are the same
	    // object as any other interned equal String.
	    return (new String( data )).intern();
	}

	/**
	 * Converts the input to a char array for decodeString. When the array has fewer than two
	 * chars, its first char is XORed with 91 here and then with the index-0 key in decodeString,
	 * so one char ends up XORed with both. Longer input is returned unchanged.
	 */
	private static char[] prepareChars( String str )
	{
	    char[] chars = str.toCharArray();
	    if( 2 > chars.length )
	    {
	       chars[0] = (char) (chars[0] ^ 91);
	       return chars;
	    }
	    return chars;
	}
 	
}//end of class
