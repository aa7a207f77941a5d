/*
 * Adapts a no-argument action to Runnable, so it can go anywhere a Runnable is taken; each run
 * calls the action once.
 */
package app.update;

import o8.a_2;

/**
 * Runs the wrapped action; {@link #kind} only tells the call sites apart.
 */
public final class DelegatingRunnable implements Runnable {

	public final int kind;
	public final a_2 action;

	public DelegatingRunnable(int kind, a_2 action) {
		this.kind = kind;
		this.action = action;
	}

	@Override
	public final void run() {
		// Every branch, default included, makes the same call, so kind never changes what runs.
		switch (kind) {
			case 0:
				this.action.invoke();
				return;

			case 1:
				this.action.invoke();
				return;

			case 2:
				this.action.invoke();
				return;

			case 3:
				this.action.invoke();
				return;

			case 4:
				this.action.invoke();
				return;

			default:
				this.action.invoke();
				return;
		}
	}
}
