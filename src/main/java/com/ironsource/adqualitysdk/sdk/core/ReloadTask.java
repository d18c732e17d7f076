/*
 * Defers a reload of the owner's key and value until execute runs.
 */
package com.ironsource.adqualitysdk.sdk.core;

final class ReloadTask extends BaseTask {

    private ReloadListener owner;

    ReloadTask(ReloadListener owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        // Key and value are read at run time, not when the task is built.
        owner.outer.reload(owner.key, owner.value, false);
    }
}
