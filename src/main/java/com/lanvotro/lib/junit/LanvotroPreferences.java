package com.lanvotro.lib.junit;

/**
 * Run-time Lanvotro preferences.
 */
public interface LanvotroPreferences {

    /**
     * Marks a class that should never be mocked.
     */
    public void neverMockClass(String fullyQualifiedClassname);
    
    /**
     * Marks a field on which no asserts should be generated.
     */
    void neverAssertOnField(String fullyQualifiedFieldName);

    /**
     * Marks a field on which no asserts should be generated for the given method.
     */
    void neverAssertOnField(String fullyQualifiedFieldName, String methodSignature);
    
    /**
     * @return the class under test
     */
    String getClassUnderTest();        
}
