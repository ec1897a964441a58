/*
 * A single lazily created instance that carries lists of checked images and groups, plus a checked
 * count, for any code that obtains it through getInstance.
 */
package com.welvitra.welvitra.core.cameraman;

import java.util.ArrayList;

public class UploadDetailSingle {
    private static UploadDetailSingle instance = null;

    public ArrayList<String> m_checkImgs; //已选图片
    public ArrayList<String> m_group;

    public int checkedCount;

    private UploadDetailSingle()
    {

    }
    public static UploadDetailSingle getInstance()
    {
        if(instance == null)
        {
            instance = new UploadDetailSingle();
        }
        return instance;
    }
    public int curSelectedCount()
    {
        // m_checkImgs is never created here, so callers must assign it before calling this.
        return m_checkImgs.size();
    }
}
