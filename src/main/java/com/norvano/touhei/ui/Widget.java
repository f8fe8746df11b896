package com.norvano.touhei.ui;

import com.norvano.graphicsgl.Graphics;

/**
 * Base for widgets driven by a WidgetPanel: draw, touch and reset are supplied by each subclass.
 */
public abstract class Widget {

	protected abstract void draw(Graphics g, int alpha);
	protected abstract boolean onTouch(int act, float x, float y);
	protected abstract void reset();
	
	
	
	/** タッチイベントを伝番するリスナ */
	protected WidgetPanel listener = null;
	/**
	 * リスナ(WidgetPanel)を設定する。
	 * @param l リスナにするWidgetPanel
	 */
	protected final void setListener(WidgetPanel l) {
		// The panel set here is the route for touch events; RotaryDial also reaches its Context
		// through it.
		listener = l;
	}
	
	
	
	/** 表示状態 */
	protected boolean visible = true;
	/**
	 * 表示状態を設定する。
	 * @param _visible true:表示する false:非表示
	 */
	public void setVisible(boolean _visible) {
		visible = _visible;
	}
	/**
	 * 表示状態を取得する。
	 * @return 表示時true 非表示でfalse
	 */
	public final boolean isVisible() {
		return visible;
	}
	
	
	
	/** タッチ有効状態 */
	protected boolean enabled = true;
	/**
	 * タッチ有効状態を設定する。
	 * @param _enabled true:タッチ有効 false:タッチ無効
	 */
	public final void setEnabled(boolean _enabled) {
		enabled = _enabled;
	}
	/**
	 * タッチ有効状態を取得する。
	 * @return タッチ有効時true タッチ無効でfalse
	 */
	public final boolean isEnabled() {
		return enabled;
	}
	
	
	
	/** タッチ受け付け状態 */
	protected boolean touchable = true;
	/**
	 * タッチ受け付け状態を判定する。
	 * @return タッチ受け付け状態
	 */
	public final boolean isTouchable() {
		return touchable;
	}
	
	
	
	/**
	 * 状態更新処理。
	 * @param dt 前回呼び出しからの経過時間[ms]
	 */
	protected void tick(long dt) {
		// 継承時に更新処理を記述
	}
	
}
