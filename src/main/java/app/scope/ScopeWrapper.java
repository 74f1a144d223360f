package app.scope;

public final class ScopeWrapper {
	public final Scope scope;

	public ScopeWrapper(Scope scope) {
		this.scope = scope;
	}
}
