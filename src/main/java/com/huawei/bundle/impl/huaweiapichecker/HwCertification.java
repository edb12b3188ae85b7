/*
 * Holds the empty CertificationData type nested inside HwCertification.
 */
package com.huawei.bundle.impl.huaweiapichecker;

public class HwCertification {

    /**
     * Api certification
     */
    public static class CertificationData {
    }
}
