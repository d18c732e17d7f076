/*
 * Checks that ReloadTask.execute passes its listener's key and value to reload on the listener's
 * outer Reloader with a false flag. The flag starts as true so that the assert proves false was
 * actually written.
 */
package com.ironsource.adqualitysdk.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.junit.Test;

public class ReloadTaskTest {

	@Test
	public void executeReloadsTheListenersKeyAndValueOnItsOuter() {
		ReloadListener listener = new ReloadListener();
		listener.outer = new Reloader();
		listener.outer.lastFlag = true;
		listener.key = "placement";
		listener.value = 3;
		new ReloadTask(listener).execute();
		assertEquals(Map.of("placement", 3), listener.outer.values);
		assertFalse(listener.outer.lastFlag);
	}
}
