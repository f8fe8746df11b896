package com.norvano.touhei.ui;

import java.util.Comparator;

final class ZOrderComparator implements Comparator {
	
	@Override
	public int compare(Object o1, Object o2) {
		// [機能] オブジェクトの大小比較
		// [引数] o1,o2:比較対象のオブジェクト
		// [戻値] 正数：o1>o2 / 0:o1==o2 / 負数：o1<o2
		// [補足] 項目をZオーダーで比較する。
		CheckItem item1 = (CheckItem)o1;
		CheckItem item2 = (CheckItem)o2;
		// Subtraction is fine for order values from nextOrder, which stay far from overflow.
		return (item1.order) - (item2.order);
	}
	
	
	
	ZOrderComparator(CheckGroup p) {
		// [機能] 初期化
		// [引数] p:所属するCheckGroup
		// [戻値] なし
		// [補足] 各変数の初期化を行う。
		owner = p;
	}

	
	
	/**
	 * メンバ変数定義
	 */
	final CheckGroup owner;
	
}
