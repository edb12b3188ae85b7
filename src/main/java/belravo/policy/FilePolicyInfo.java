/*
 * Holds no fields; toString always reports the fixed label name, value and flag that
 * FileLabelPolicy applies.
 */
package belravo.policy;

public final class FilePolicyInfo
{
    @Override
    public final String toString() {
        return "FilePolicyInfo { mLabelName = SecurityLevel, mLabelValue = S2, mFlag = 0 }";
    }
}
