// Stand-in for the bundled ad SDK's reload listener; the ad SDK is not rebuilt.
package com.ironsource.adqualitysdk.sdk.core;

class ReloadListener {

    Reloader outer;
    String key;
    Object value;
}
