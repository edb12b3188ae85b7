/*
 * Holds one shared instance; the private constructor prevents any other.
 */
package app.util;

import org.jetbrains.annotations.NotNull;

public final class KotlinObject {

    @NotNull
    public static final KotlinObject instance = new KotlinObject();
    private KotlinObject(){
    }
}
