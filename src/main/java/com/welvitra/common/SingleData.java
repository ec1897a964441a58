package com.welvitra.common;

import org.json.JSONArray;

/**
 * Holds the list a picture viewer pages through.
 */
public class SingleData {
    private static final SingleData sSingleData = new SingleData();

    public JSONArray photosInfo;

    public static SingleData getSingleData() {
        return sSingleData;
    }
}
