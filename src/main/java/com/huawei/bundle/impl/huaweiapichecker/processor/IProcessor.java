package com.huawei.bundle.impl.huaweiapichecker.processor;

import com.huawei.bundle.ApkInfo;
import com.huawei.bundle.impl.huaweiapichecker.HwCertification;

import org.xmlpull.v1.XmlPullParser;

/**
 * Steps for handling a certificate: read, parse tags, parse the whole file, then verify against
 * the apk.
 */
public interface IProcessor {
    /**
     * Shared log tag for every processor implementation.
     */
    String TAG = "HwCertificationManager";

    /**
     * Read xml data to data object.
     *
     * @param apkPath Apk path
     * @param data data object
     * @param currentLevel current level
     *
     * @return the result of reading the data: true is success, false is fail.
     */
    boolean readCert(String apkPath, HwCertification.CertificationData data, int currentLevel);

    /**
     * Reads xml data to data objects line by line for parsing.
     *
     * @param param input param
     * @param parser xml tag
     * @param certification certification object
     *
     * @return the result of reading the data: true is success, false is fail.
     */
    boolean parseXmlTag(String param, XmlPullParser parser, HwCertification certification) ;

    /**
     * Parsing the certificate file.
     *
     * @param certConfig certification object
     * @return the result of parsing the data: true is success,false is fail.
     */
    boolean parserCert(HwCertification certConfig);

    /**
     * Verify certificate.
     *
     * @param apkInfo Apk information
     * @param certConfig certification object
     *
     * @return true : verify success false : verify false.
     */
    boolean verifyCert(ApkInfo apkInfo, HwCertification certConfig);
}
