package com.norvano.graphicsgl;

/**
 * 条件に合致しているか判定するのだ．
 */
public interface Readiness {
	/**
	 * 条件に合致しているか判定します．
	 * 
	 * @return 条件合致の結果を返します．
	 */
	boolean isReady();
}
