package solretro;

import java.util.HashMap;

/**
 * Stand-in for the language runtime: an interned symbol, one object a name.
 */
public final class symbol {
	private static final HashMap<String, symbol> table = new HashMap<>();
	public final String name;

	private symbol(final String name) {
		this.name = name;
	}

	public static symbol intern(final String name) {
		return table.computeIfAbsent(name, symbol::new);
	}

	public String toString() {
		return name;
	}
}
