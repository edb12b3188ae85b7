package androidx.dynamicanimation.animation;

/**
 * Common base class that the shrinker gave some controllers (the AR engine controller); the code
 * uses none of its members, so it declares none.
 */
public abstract class a {
}
