package com.lanvotro.lib;

public interface SetupHelper extends TestHelper {
	
	/**
	 * Sets up anything needed so there will be no problems handling types mocked with this 
	 * helper, or otherwise using it at generation time 
	 */
	void setUpTestGeneration() throws Exception;

	/**
	 * Makes sure anything set up in {@link #setUpTestGeneration()} is reset.
	 */
	void tearDownTestGeneration() throws Exception;


	/**
	 * Sets up anything needed for this helper so that it can be used in concrete mock classes.
	 */
	void setUpConcreteMocks();
	
	/**
	 * Sets up anything needed so there will be no problems running tests generated with this helper
	 */
	void setUpTestCase() throws Exception;

	/**
	 * Tears down anything set up in {@link #setUpTestCase()}
	 */
	void tearDownTestCase() throws Exception;

}
