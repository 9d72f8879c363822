/*
 * Maps message names to integer codes for a presenter, with a name computed once and cached. The
 * first call to getCode or containsCode puts the seven base codes and then calls fillCodes. A
 * subclass can therefore add names, or replace a base code by putting the same key.
 */
package com.ixteto.baselibrary;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageCodeMap {
    private String cachedName = null;
    private Map<String, Integer> codeMap = null;

    public abstract void fillCodes(Map<String, Integer> map);

    /**
     * computeName runs only on the first call, and later calls return the cached value.
     */
    public String getName() {
        if(cachedName == null) {
            cachedName = computeName();
        }

        return cachedName;
    }

    /**
     * Example: "MsgOnBack" gives 27 unless fillCodes replaced it, and an unlisted name gives -1.
     */
    public int getCode(String type) {
        if(codeMap == null) {
            codeMap = new HashMap<>();

            codeMap.put("MsgInit", 0);
            codeMap.put("MsgUnInit", 1);
            codeMap.put("MsgOnResume", 2);
            codeMap.put("MsgOnFinish", 3);
            codeMap.put("MsgStartActivity", 4);
            codeMap.put("MsgShow", 5);
            codeMap.put("MsgOnBack", 27);

            fillCodes(codeMap);
        }

        int code = -1;

        if(codeMap != null && codeMap.containsKey(type)) {
            code = codeMap.get(type).intValue();
        }

        return code;
    }

    public boolean containsCode(String type) {
        if(codeMap == null) {
            codeMap = new HashMap<>();

            codeMap.put("MsgInit", 0);
            codeMap.put("MsgUnInit", 1);
            codeMap.put("MsgOnResume", 2);
            codeMap.put("MsgOnFinish", 3);
            codeMap.put("MsgStartActivity", 4);
            codeMap.put("MsgShow", 5);
            codeMap.put("MsgOnBack", 27);

            fillCodes(codeMap);
        }

        boolean result = false;

        if(codeMap != null && codeMap.containsKey(type)) {
            result = true;
        }
        return result;
    }


    public abstract @NonNull String computeName();
}
