package com.lanravio.models;

/** An entry of the full star list, with the pinyin used for sorting and the index bar. */
public class StarMeta implements Cloneable {
	private String uid;
	private String nickname;
	private String nicknamePinyin = "";
	/** '\0' means no first letter is stored. */
	private char firstChar;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNicknamePinyin() {
		return nicknamePinyin;
	}

	public void setNicknamePinyin(String nicknamePinyin) {
		this.nicknamePinyin = nicknamePinyin;
	}

	public char getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(char firstChar) {
		this.firstChar = firstChar;
	}

	/** A shallow copy; every field is immutable. */
	@Override
	public StarMeta clone() {
		try {
			return (StarMeta) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, the class is Cloneable
			throw new AssertionError(e);
		}
	}
}
