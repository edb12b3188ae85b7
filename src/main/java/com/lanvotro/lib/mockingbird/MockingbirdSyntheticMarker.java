/*
 * An empty class used as a parameter type of MockingbirdClinitState's constructor, which ignores
 * the value.
 */
package com.lanvotro.lib.mockingbird;

class MockingbirdSyntheticMarker {
}
