package com.norvano.touhei.ui;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.norvano.graphicsgl.Graphics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Group of touch items keyed by id; at most one item is checked unless multiSelect is on, and
 * results go to the CheckListener.
 */
public final class CheckGroup extends Widget {

	public CheckGroup() {
		// [機能] 初期化
		// [引数] なし
		// [戻値] なし
		// [補足] 各変数の初期化を行う。
		items = new SparseArray();
		// Passing null installs the DefaultRenderer, so renderer is never null after construction.
		setCheckListener(null);
		setRenderer(null);
		holdThreshold = 0;
		multiSelect = false;
		nextOrder = 0;
		candidates = new ArrayList<CheckItem>();
	}
	
	protected void draw(Graphics g, int alpha) {
		// [機能] 描画処理
		// [引数] g:グラフィックオブジェクト, alpha:アルファ値
		// [戻値] なし
		// [補足] 保持しているアイテムごとに描画処理を呼び出す。
		synchronized(this) {
			if(items.size() > 0) {
				for(int i = 0; i < items.size(); i++) {
					CheckItem item = (CheckItem)items.valueAt(i);
					// Items implementing Pinned are skipped here and must be drawn elsewhere.
					if(item.drawable && !((Object)item instanceof Pinned) && renderer != null)
						renderer.draw(g, item.rect.left, item.rect.top,
								item.rect.width(), item.rect.height(), item.rect,
								item.text, item.icon, alpha, item.enabled, item.checked);
				}
			}
		}
	}
	protected boolean onTouch(int act, float x, float y) {
		// [機能] タッチイベントの処理
		// [引数] act:アクションタイプ, x,y:タッチ座標
		// [戻値] true:処理あり false:処理なし
		// [補足] タッチ操作でアイテムを選択、
		//        結果をチェックイベントで通知する。
		synchronized(this) {
			if(items.size() > 0) {
				// candidates is a shared work list, cleared before and after each event; the
				// method holds the lock meanwhile.
				candidates.clear();
				for(int i = 0; i < items.size(); i++) {
					CheckItem item = (CheckItem)items.valueAt(i);
					if(item.enabled) candidates.add(item);
				}
				if(candidates.isEmpty()) return false;
				// Items are visited in ascending order value, so the earliest added or re-added
				// item gets first claim.
				Collections.sort(candidates, new ZOrderComparator(this));
				
				boolean handled = false;
				Iterator it = candidates.iterator();
				while(it.hasNext()) {
					CheckItem item = (CheckItem)it.next();
					switch(act) {
					case MotionEvent.ACTION_MOVE : {
						if(item.checked) {
							// Leaving the enlarged hitArea, not baseRect, unchecks, so a finger
							// can drift a third of the size past the edge.
							if(!item.hitArea.contains((int)x, (int)y)) {
								item.checked = false;
								if(checkListener != null)
									checkListener.onCheckChanged(CheckEvent.UNCHECKED, item.id);
							}
						}else {
							if(multiSelect && item.enabled) {
								if(item.baseRect.contains((int)x, (int)y)) {
									// justChecked stops an item from being rechecked on every move
									// event while the finger stays inside it.
									if(!item.checked && !item.justChecked) {
										boolean leave = false;
										Iterator iter = candidates.iterator();
										while(iter.hasNext()) {
											CheckItem candidate = (CheckItem)iter.next();
											if(candidate.id != item.id && candidate.checked) {
												// A checked item still under the finger keeps its
												// check and blocks checking this one.
												if(!candidate.enabled || !candidate.hitArea.contains((int)x, (int)y)) {
													candidate.checked = false;
													candidate.justChecked = false;
													if(checkListener != null)
														checkListener.onCheckChanged(CheckEvent.UNCHECKED, candidate.id);
												}else leave = true;
											}
										}
										if(!leave) {
											item.checked = true;
											item.justChecked = true;
											item.checkedTime = 0;
											if(checkListener != null)
												checkListener.onCheckChanged(CheckEvent.CHECKED, item.id);
										}
									}
								}else item.justChecked = false;
							}
						}
					}	break;
					
					case MotionEvent.ACTION_DOWN : {
						// A press on an item checks it and unchecks every other checked candidate.
						if(item.enabled && item.baseRect.contains((int)x, (int)y)) {
							if(!item.checked) {
								item.checked = true;
								item.justChecked = true;
								item.checkedTime = 0;
								if(checkListener != null)
									checkListener.onCheckChanged(CheckEvent.CHECKED, item.id);
								Iterator iter = candidates.iterator();
								while(iter.hasNext()) {
									CheckItem candidate = (CheckItem)iter.next();
									if(candidate.id != item.id) {
										if(candidate.checked) {
											candidate.checked = false;
											candidate.justChecked = false;
											if(checkListener != null)
												checkListener.onCheckChanged(CheckEvent.UNCHECKED, candidate.id);
										}
									}
								}
							}
						}
					}	break;
					
					case MotionEvent.ACTION_UP : {
						if(item.checked) {
							// SELECTED fires only for a short press: threshold 0 disables the
							// limit, else the hold must stay below it, e.g. threshold 500 with 620
							// ms held gives no SELECTED.
							if(checkListener != null && (holdThreshold <= 0 ||
									item.checkedTime < holdThreshold))
								checkListener.onCheckChanged(CheckEvent.SELECTED, item.id);
							item.checked = false;
							if(checkListener != null)
								checkListener.onCheckChanged(CheckEvent.UNCHECKED, item.id);
						}
						item.justChecked = false;
					}	break;
					
					case MotionEvent.ACTION_CANCEL :
					case MotionEvent.ACTION_OUTSIDE : {
						if(item.checked) {
							item.checked = false;
							if(checkListener != null)
								checkListener.onCheckChanged(CheckEvent.UNCHECKED, item.id);
						}
						item.justChecked = false;
					}	break;
					}
					// The first checked item found ends the loop, so later items do not see this
					// event.
					if(item.checked) {
						handled = true;
						break;
					}
				}
				candidates.clear();
				return handled;
			}
		}
		return false;
	}
	protected void tick(long dt) {
		// [機能] 更新処理
		// [引数] dt:前回呼び出しからの経過時間
		// [戻値] なし
		// [補足] チェック継続時間を更新する。
		if(holdThreshold > 0) {
			for(int i = 0; i < items.size(); i++) {
				CheckItem item = (CheckItem)items.valueAt(i);
				if(item.checked) item.checkedTime += dt;
			}
		}
	}
	protected void reset() {
		// [機能] 状態をリセット
		// [引数] なし
		// [戻値] なし
		// [補足] チェック状態をリセットする。
		//        チェックイベントも通知する。
		synchronized(this) {
			if(items.size() > 0) {
				for(int i = 0; i < items.size(); i++) {
					CheckItem item = (CheckItem)items.valueAt(i);
					if(item.checked) {
						item.checked = false;
						item.justChecked = false;
						if(checkListener != null)
							checkListener.onCheckChanged(CheckEvent.UNCHECKED, item.id);
					}
				}
			}
		}
	}

	
	
	/**
	 * パブリックメソッド実装
	 */
	@Override
	public void setVisible(boolean v) {
		// [機能] 表示状態設定
		// [引数] v:true=表示 false=非表示
		// [戻値] なし
		// [補足] 表示状態を設定する。
		//        非表示にした場合はチェックは全てOFFにされる。
		super.setVisible(v);
		// Hiding clears checks silently; uncheckAll sends no events.
		if(v == false) uncheckAll();
	}
	
	public boolean addItem(int id, int x, int y, int w, int h, String text, boolean drawable) {
		// [機能] 項目を追加
		// [引数] id:項目ID, x,y:矩形の左上座標, w,h:矩形サイズ,
		//        text:項目テキスト, drawable:項目の描画切り替え
		// [戻値] 成功時true, 失敗でfalse
		// [補足] 指定したIDで項目を追加する。
		if(items.get(id) == null) {
			// nextOrder grows on every add, so a re-added id moves behind all others in touch
			// order.
			items.put(id, new CheckItem(this, id, x, y, w, h, text, drawable, nextOrder++));
			return true;
		}else {
			CheckItem item = (CheckItem)items.get(id);
			if(item != null) {
				item.enabled = true;
				item.setRect(x, y, w, h);
				item.text = text;
				item.icon = null;
				item.drawable = drawable;
				item.checked = false;
				item.order = nextOrder++;
				return true;
			}
		}
		return false;
	}

	public boolean setRootBounds(int x, int y, int w, int h) {
		// [機能] 固定ID(0x10000)の項目の矩形を変更
		// [引数] x,y:矩形の左上座標, w,h:矩形サイズ
		// [戻値] 成功時true, 失敗でfalse
		// [補足] ID 0x10000 の項目の矩形を変更する。
		if(items.size() > 0) {
			// Looks up id 0x10000, which is not ROOT_ITEM_ID.
			CheckItem item = (CheckItem)items.get(0x10000);
			if(item != null) {
				item.setRect(x, y, w, h);
				return true;
			}
		}
		return false;
	}
	
	public boolean moveItem(int id, int dx) {
		// [機能] 項目の移動
		// [引数] id:項目ID, dx:移動量
		// [戻値] 成功時true, 失敗でfalse
		// [補足] 項目を水平方向に移動する。
		if(items.size() > 0) {
			CheckItem item = (CheckItem)items.get(id);
			if(item != null) {
				item.rect.offset(dx, 0);
				item.baseRect.offset(dx, 0);
				item.updateHitArea();
				return true;
			}
		}
		return false;
	}
	
	public boolean expandItemHitArea(int id) {
		// [機能] 項目の判定矩形を拡大する
		// [引数] id アイテムID
		// [戻値] True=成功 False=失敗
		if(items.size() > 0) {
			CheckItem item = (CheckItem)items.get(id);
			if(item != null) {
				// Widens the base rect by 20 on each side, then the hit area by a further third of
				// the new size.
				item.baseRect.inset(-20, -20);
				item.updateHitArea();
				return true;
			}
		}
		return false;
	}
	
	public boolean removeItem(int id) {
		// [機能] 項目を削除
		// [引数] id:項目ID
		// [戻値] 成功時true, 失敗でfalse
		// [補足] 指定したIDの項目を削除する。
		if(items.get(id) != null) {
			items.delete(id);
			return true;
		}
		return false;
	}
	
	public int getItemId(int index) {
		// [機能] インデックスを指定して項目IDを取得
		// [引数] index:取得インデックス
		// [戻値] 成功時：項目ID、失敗時：Integer.MIN_VALUE
		// [補足] 指定したインデックスの項目IDを取得する。
		if(index >= 0 && index < items.size())
			return ((CheckItem)items.valueAt(index)).id;
		// Integer.MIN_VALUE signals a bad index, so it cannot be used as an item id.
		return Integer.MIN_VALUE;
	}
	
	public int getItemCount() {
		// 項目数を取得
		return items.size();
	}
	
	public void uncheckAll() {
		// [機能] 全項目のチェックを解除
		// [引数] なし
		// [戻値] なし
		// [補足] 全項目のチェックを解除する。
		//        チェックイベントは通知しない。
		if(items.size() > 0) {
			for(int i = 0; i < items.size(); i++) {
				((CheckItem)items.valueAt(i)).checked = false;
			}
		}
	}
	
	public boolean isItemChecked(int id) {
		// [機能] 指定ID項目のチェック状態を取得
		// [引数] id:取得項目ID
		// [戻値] 該当項目のチェック時true 未チェックでfalse, 指定IDがない場合もfalse
		// [補足] 指定したIDの項目のチェック状態を取得する。
		CheckItem item = (CheckItem)items.get(id);
		return (item != null) ? item.checked : false;
	}
	
	public boolean setItemText(int id, String text) {
		// [機能] 項目のテキストを変更
		// [引数] id:項目ID, text:変更予定テキスト
		// [戻値] 成功時true, 失敗でfalse
		// [補足] 指定したIDの項目テキストを変更する。
		if(items.size() > 0) {
			CheckItem item = (CheckItem)items.get(id);
			if(item != null) {
				item.text = text;
				return true;
			}
		}
		return false;
	}
	
	public String getRootText() {
		// [機能] ルートアイテムのテキストを取得
		// [引数] なし
		// [戻値] 成功時:テキスト、失敗でnull
		// [補足] ルートアイテムのテキストを取得する。
		CheckItem root = (CheckItem)items.get(ROOT_ITEM_ID);
		if(root != null) return root.text;
		return null;
	}
	
	public boolean setItemDrawable(int id, boolean drawable) {
		// [機能] 項目の描画状態を変更
		// [引数] id:項目ID, drawable:描画状態
		// [戻値] 成功時true, 失敗でfalse
		// [補足] 描画状態を変更する。
		//        描画無効にすると、チェック状態は解除される。
		//        チェックイベントは通知する。
		if(items.size() > 0) {
			CheckItem item = (CheckItem)items.get(id);
			if(item != null) {
				item.drawable = drawable;
				if(!item.drawable && item.checked) {
					item.checked = false;
					if(checkListener != null)
						checkListener.onCheckChanged(CheckEvent.UNCHECKED, item.id);
				}
				return true;
			}
		}
		return false;
	}
	
	public boolean isItemDrawable(int id) {
		// [機能] 指定ID項目の描画状態を取得
		// [引数] id:アイテムID
		// [戻値] 該当項目の描画時true 非描画でfalse, 指定IDがない場合もfalse
		CheckItem item = (CheckItem)items.get(id);
		return (item != null) ? item.drawable : false;
	}
	
	public boolean isItemTouchable(int id) {
		// [機能] 指定ID項目のタッチ有効状態を取得
		// [引数] id:アイテムID
		// [戻値] 該当項目のタッチ有効時true 無効でfalse, 指定IDがない場合もfalse
		CheckItem item = (CheckItem)items.get(id);
		return (item != null) ? item.enabled : false;
	}
	
	public boolean setItemTouchable(int id, boolean _enabled) {
		// [機能] 項目のタッチ有効状態を変更
		// [引数] id:対象項目ID, _enabled:タッチ有効状態
		// [戻値] 成功時true, 失敗でfalse,
		// [補足] 指定したタッチ有効状態に変更する。
		if(items.size() > 0) {
			CheckItem item = (CheckItem)items.get(id);
			if(item != null) {
				item.enabled = _enabled;
				if(!item.enabled && item.checked) {
					item.checked = false;
					if(checkListener != null)
						checkListener.onCheckChanged(CheckEvent.UNCHECKED, item.id);
				}
				return true;
			}
		}
		return false;
	}
	
	public void setHoldThreshold(long threshold) {
		// [機能] SELECTION発生しきい値時間設定
		// [引数] threshold:しきい値時間 ms
		// [戻値] なし
		// [補足] チェック継続時間のSELECTION発生しきい値を設定する。
		// 	      閾値以上でSELECTIONイベントを発生させない。
		// 0=機能無効
		holdThreshold = threshold;
	}
	
	public void setMultiSelect(boolean flag) {
		// [機能] マルチチェック機能切り替え
		// [引数] flag:true=有効 false=無効
		// [戻値] なし
		// [補足] 複数項目の同時チェック状態機能を切り替える。
		//        デフォルトはFALSE（全項目の同時チェックが無効）
		multiSelect = flag;
	}
	
	public CheckListener setCheckListener(CheckListener l) {
		// [機能] リスナ設定
		// [引数] l:設定リスナ(null=解除)
		// [戻値] 現在設定されているリスナ(なければnull)
		// [補足] 使用するリスナを変更する。
		//        現在設定されているリスナが戻り値で得られる。
		CheckListener last = checkListener;
		checkListener = l;
		return last;
	}
	
	public ItemRenderer setRenderer(ItemRenderer r) {
		// [機能] レンダラ設定
		// [引数] r:設定レンダラ(null=解除)
		// [戻値] 現在設定されているレンダラ(なければnull)
		// [補足] 使用するレンダラを変更する。
		//        現在設定されているレンダラが戻り値で得られる。
		//        引数nullでデフォルト実装に切り替わる。
		ItemRenderer last = renderer;
		if(r != null) {
			renderer = r;
		}else {
			// A fresh DefaultRenderer is made on each null call.
			renderer = new DefaultRenderer(this);
		}
		return last;
	}
	
	
	
	/**
	 * メンバ変数
	 */
	static final int ROOT_ITEM_ID = 0x40000000;
	
	/** 項目配列 */
	private SparseArray items;
	
	/** アイテムレンダラ */
	private ItemRenderer renderer;
	
	/** チェックリスナ */
	private CheckListener checkListener;
	
	/** ホールド状態のしきい値時間[ms] */
	private long holdThreshold;
	
	/** 複数チェック機能の切り替え(true:有効 false:無効) */
	private boolean multiSelect;
	
	/** 現在割り当て順序 */
	private int nextOrder;
	
	/** 処理対象候補作業リスト */
	private ArrayList candidates;
	
}
