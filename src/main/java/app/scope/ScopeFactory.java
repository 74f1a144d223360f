package app.scope;

public final class ScopeFactory {
	public static Scope create() {
		return new Scope();
	}
}
