package solretro;

/**
 * Stand-in for the language runtime: a mutable pair, the cell of a list.
 */
public final class pair {
	public Object car;
	public Object cdr;

	public pair(final Object car, final Object cdr) {
		this.car = car;
		this.cdr = cdr;
	}
}
