/*
 * Holds seven exposure and capture values as strings, each set and read through its own setter and
 * getter, with no validation or conversion between them.
 */
package com.huawei.camera2.function.externalflash;

public class CustomExifInfo {
    /**
     * Every field starts as null and stays null until its setter runs; no getter substitutes a
     * default value.
     */
    private String shutterExposureValue;
    private String apertureNum;
    private String isoValue;
    private String flashValue;
    private String whiteBalanceValue;
    private String meteringModeValue;
    private String evValue;

    public String getShutterExposureValue() {
        return shutterExposureValue;
    }

    public String getApertureNum() {
        return apertureNum;
    }

    public String getIsoValue() {
        return isoValue;
    }

    public String getFlashValue() {
        return flashValue;
    }

    public String getWhiteBalanceValue() {
        return whiteBalanceValue;
    }

    public String getMeteringModeValue() {
        return meteringModeValue;
    }

    public String getEvValue() {
        return evValue;
    }

    public void setShutterExposureValue(String shutterExposureValue) {
        this.shutterExposureValue = shutterExposureValue;
    }

    public void setApertureNum(String apertureNum) {
        this.apertureNum = apertureNum;
    }

    public void setIsoValue(String isoValue) {
        this.isoValue = isoValue;
    }

    public void setFlashValue(String flashValue) {
        this.flashValue = flashValue;
    }

    public void setWhiteBalanceValue(String whiteBalanceValue) {
        this.whiteBalanceValue = whiteBalanceValue;
    }

    public void setMeteringModeValue(String meteringModeValue) {
        this.meteringModeValue = meteringModeValue;
    }

    public void setEvValue(String evValue) {
        this.evValue = evValue;
    }

}
