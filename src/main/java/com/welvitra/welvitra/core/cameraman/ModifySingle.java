/*
 * Process-wide holder that carries one photo's JSON to ModifyCaptionActivity.
 */
package com.welvitra.welvitra.core.cameraman;

import org.json.JSONObject;

public class ModifySingle {
    public JSONObject photoInfo;
    static ModifySingle modifySingle = new ModifySingle();

    private ModifySingle(){}

    public static ModifySingle getSingle(){
        return modifySingle;
    }
}
