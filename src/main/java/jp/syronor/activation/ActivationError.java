/*
 * Holds one activation failure: a numeric code, a name, user-facing text and a flag for whether
 * the failure dialog shows that text. Each setter returns the same object, so calls chain.
 */
package jp.syronor.activation;

/**
 * 認証中に発生したエラー情報。
 * SyronorContainer.addErrorで蓄積され、失敗ダイアログとサポートメールに表示されます。
 */
public class ActivationError {
	/** エラーコード */
	int code;
	/** エラー名 */
	String name;
	/** 利用者向けの説明 */
	String info;
	/** 失敗ダイアログに説明を表示するか */
	boolean visible;

	public ActivationError Builder() {
		return this;
	}

	public ActivationError setCode(int code) {
		this.code = code;
		return this;
	}

	public ActivationError setName(String name) {
		this.name = name;
		return this;
	}

	public ActivationError setInfo(String info) {
		this.info = info;
		return this;
	}

	public ActivationError setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}
}
