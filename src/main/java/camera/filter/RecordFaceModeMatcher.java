package camera.filter;

import com.huawei.camera2.utils.ModeUtil;

import java.util.function.Predicate;

/**
 * Matches a listed mode against a mode name for switching cameras while recording.
 */
public final class RecordFaceModeMatcher implements Predicate<String> {
    private final String modeName;

    /**
     * What the matcher checks: 1 the record switch face support.
     */
    private final int kind;

    /**
     * Creates the matcher.
     *
     * @param modeName the mode name to match
     * @param kind what the matcher checks
     */
    public RecordFaceModeMatcher(String modeName, int kind) {
        this.modeName = modeName;
        this.kind = kind;
    }

    @Override
    public boolean test(String mode) {
        // Any kind other than 1 matches nothing, so a stream filtered with such a matcher comes
        // out empty.
        return kind == 1 && ModeUtil.isRecordSwitchFaceModeMatch(modeName, mode);
    }
}
