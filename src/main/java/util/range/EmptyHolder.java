/*
 * Declares an empty package-private class with no members.
 */
package util.range;

class EmptyHolder {}
