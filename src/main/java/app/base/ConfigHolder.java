/*
 * Shares one Scope from ScopeFactory, and a ScopeWrapper around it, statically across all
 * subclasses, each of which supplies a name.
 */
package app.base;

import app.scope.Scope;
import app.scope.ScopeFactory;
import app.scope.ScopeWrapper;

public abstract class ConfigHolder {
	public static final Scope scope = ScopeFactory.create();
	public static final ScopeWrapper scopeWrapper = new ScopeWrapper(
			scope);

	public abstract String getName();
}
