/*
 * Stateless PageRequest with a shared INSTANCE for callers to reuse.
 */
package app.update;

public final class IdleState implements PageRequest {
	public static final IdleState INSTANCE = new IdleState();
}
