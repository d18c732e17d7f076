// Stand-in for the bundled ad SDK's task base class; the ad SDK is not rebuilt.
package com.ironsource.adqualitysdk.sdk.core;

abstract class BaseTask {

    public abstract void execute();
}
