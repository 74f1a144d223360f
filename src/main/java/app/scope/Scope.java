package app.scope;

/**
 * The shared scope that ConfigHolder creates once.
 */
public final class Scope {
}
