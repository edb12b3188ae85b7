package camera.filter;

import com.huawei.camera2.utils.ModeUtil;

import java.util.function.Predicate;

/**
 * Matches a listed mode against a mode name for the video mirror switch.
 */
public final class MirrorModeMatcher implements Predicate<String> {
    private final String modeName;

    /**
     * What the matcher checks: 1 the mirror switch support.
     */
    private final int kind;

    /**
     * Creates the matcher.
     *
     * @param modeName the mode name to match
     * @param kind what the matcher checks
     */
    public MirrorModeMatcher(String modeName, int kind) {
        this.modeName = modeName;
        this.kind = kind;
    }

    @Override
    public boolean test(String mode) {
        // Any kind other than 1 matches nothing, so a stream filtered with such a matcher comes
        // out empty.
        return kind == 1 && ModeUtil.isSwitchMirrorModeMatch(modeName, mode);
    }
}
