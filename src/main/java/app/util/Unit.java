/*
 * Holds one shared instance, whose toString returns the text kotlin.Unit; the private constructor
 * prevents others.
 */
package app.util;

import org.jetbrains.annotations.NotNull;

public final class Unit {

    @NotNull
    public static final Unit instance = new Unit();
    private Unit(){
    }

    @Override
    @NotNull
    public final String toString() {
        return "kotlin.Unit";
    }
}
