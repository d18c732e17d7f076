// Stand-in for the bundled ad SDK's object that a ReloadListener belongs to; the ad SDK is not
// rebuilt. A reload keeps the value under its key, and the last flag.
package com.ironsource.adqualitysdk.sdk.core;

import java.util.HashMap;
import java.util.Map;

class Reloader {

    final Map<String, Object> values = new HashMap<>();
    boolean lastFlag;

    void reload(String key, Object value, boolean flag) {
        values.put(key, value);
        lastFlag = flag;
    }
}
