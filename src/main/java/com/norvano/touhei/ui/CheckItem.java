package com.norvano.touhei.ui;

import android.graphics.Rect;

import com.norvano.graphicsgl.ImageHandle;

/**
 * One entry of a CheckGroup: drawn rect, baseRect for pressing, and a larger hitArea for staying
 * checked.
 */
final class CheckItem {
	
	final CheckGroup owner;
	
	
	
	protected CheckItem(CheckGroup o, int id, int x, int y, int w, int h, String text,
			boolean drawable, int order) {
		// [機能] 初期化
		// [引数] o:所属するCheckGroup, id:項目ID, x,y:矩形の左上座標, w,h:矩形サイズ,
		//        text:項目テキスト, drawable:描画の有無, order:Zオーダー
		// [戻値] なし
		// [補足] 各変数に初期値をセットする。
		this(o, id, new Rect(x, y, x + w, y + h), text, drawable, order);
	}
	private CheckItem(CheckGroup o, int id, Rect rect, String text, boolean drawable, int order) {
		owner = o;
		enabled = true;
		this.id = id;
		// Fields are still null in the constructor, so the else branches always run; copies keep
		// the caller's Rect unshared.
		if(this.rect != null) this.rect.set(rect);
		else this.rect = new Rect(rect);
		if(this.baseRect != null) this.baseRect.set(rect);
		else this.baseRect = new Rect(rect);
		updateHitArea();
		this.text = text;
		this.icon = null;
		this.drawable = drawable;
		this.checked = false;
		this.checkedTime = 0;
		this.justChecked = false;
		this.order = order;
	}
	
	/**
	 * Resets baseRect to the new rect, undoing any earlier expandItemHitArea.
	 */
	protected final void setRect(int x, int y, int w, int h) {
		// [機能] 矩形を変更
		// [引数] x,y:矩形の左上座標, w,h:矩形サイズ
		// [戻値] なし
		// [補足] 項目矩形と判定矩形を変更する。
		if(rect != null) {
			rect.set(x, y, x + w, y + h);
		}else {
			rect = new Rect(x, y, x + w, y + h);
		}
		if(baseRect != null) {
			baseRect.set(rect);
		}else {
			baseRect = new Rect(rect);
		}
		updateHitArea();
	}
	
	protected final void updateHitArea() {
		// [機能] 当たり判定矩形を更新
		// [引数] なし
		// [戻値] なし
		// [補足] 基準矩形を縦横1/3ずつ広げて当たり判定矩形とする。
		int dw = baseRect.width() / 3;
		int dh = baseRect.height() / 3;
		if(hitArea != null) {
			hitArea.set(baseRect);
			hitArea.inset(-dw, -dh);
		}else {
			hitArea = new Rect(baseRect);
			hitArea.inset(-dw, -dh);
		}
	}
	
	
	
	/**
	 * メンバ変数
	 */
	/** 入力による更新を有効にする */
	protected boolean enabled;
	
	/** 項目ID */
	protected int id;
	
	/** 項目矩形 */
	protected Rect rect;
	
	/** 基準矩形(当たり判定矩形の算出元) */
	protected Rect baseRect;
	
	/** 当たり判定矩形 */
	protected Rect hitArea;
	
	/** 表示への反映のあり/なし */
	protected boolean drawable;
	
	/** 項目テキスト */
	protected String text;
	
	/** 項目アイコン */
	protected ImageHandle icon;
	
	/** チェック状態 */
	protected boolean checked;
	
	/** チェックされている時間[ms] */
	protected long checkedTime;
	
	/** 現在のタッチ操作でチェックされた */
	protected boolean justChecked;

	/** アイテムZオーダー */
	protected int order;
	
}
