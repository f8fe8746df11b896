/*
 * Callback interface with one method, onArmResult, which takes no arguments and returns nothing.
 */
package com.skt.arm;

public interface ArmResultListener {
	void onArmResult();
}
