package com.norvano.touhei.ui;

/**
 * SELECTED comes just before UNCHECKED on release.
 */
public enum CheckEvent {
	/** チェック状態に変化 */
	CHECKED,
	/** 未チェック状態に変化 */
	UNCHECKED,
	/** チェック項目が選択された */
	SELECTED;
}
