package com.huawei.watermark.manager.parse.util;

import android.location.Address;
import android.location.Location;

import java.util.List;

/**
 * Searches points of interest around a location
 */
public interface IHWPoiSearch {

    /**
     * Address callback
     */
    public interface OnPoiSearchCallback {
        /**
         * Result list of addresses
         *
         * @param poiItems List of address
         */
        void onPoiSearched(List<Address> poiItems);
    }

    /**
     * Searches points of interest near the given location
     *
     * @param location Location
     * @param cb callback receiving the found addresses
     */
    void poiSearch(Location location, OnPoiSearchCallback cb);
}
