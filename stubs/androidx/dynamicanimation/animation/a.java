/*
 * Stand-in for androidx.dynamicanimation.animation.a, a shrunk (renamed) base class of the dynamic-animation library
 * that the app's AR engine controller extends and the published library doesn't hold.
 */
package androidx.dynamicanimation.animation;

/**
 * Common base class that the shrinker gave some controllers (the AR engine controller); the code
 * uses none of its members, so it declares none.
 */
public abstract class a {
}
