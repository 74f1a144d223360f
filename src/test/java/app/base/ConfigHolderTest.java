package app.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ConfigHolderTest {
	@Test
	public void wrapperWrapsTheSharedScope() {
		assertNotNull(ConfigHolder.scope);
		assertSame(ConfigHolder.scope, ConfigHolder.scopeWrapper.scope);
	}
}
