package com.torvodex.coreum;

/**
 * A meeting account: name is a jid for type 0 (video member) or a phone number for type 3 (phone
 * member). Used as a map key, so two accounts with the same name and type are equal.
 */
public class Account {
	public String name;
	public int type;

	public Account(String name) {
		this(name, 0);
	}

	public Account(String name, int type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Account)) return false;
		Account that = (Account) o;
		return type == that.type && (name == null ? that.name == null : name.equals(that.name));
	}

	@Override
	public int hashCode() {
		return 31 * (name == null ? 0 : name.hashCode()) + type;
	}

	@Override
	public String toString() {
		return "{" + name + "," + type + "}";
	}
}
