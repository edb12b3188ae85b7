/*
 * Merge function that keeps the first AnimState and drops the second, so when two entries collide,
 * as in Collectors.toMap, the earlier value wins.
 */
package app.camera.halffold;

import java.util.function.BinaryOperator;

public final class KeepFirstOperator implements BinaryOperator<HalfFoldAnimController.AnimState> {
    public KeepFirstOperator() {
        super();
    }

    public final HalfFoldAnimController.AnimState apply(HalfFoldAnimController.AnimState first, HalfFoldAnimController.AnimState second) {
        return first;
    }
}
