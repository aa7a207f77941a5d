package flow;

import kotlin.coroutines.Continuation;

import ui.density.p_2;

/**
 * Callbacks with no-op defaults: the long-returning ones give 0, the suspending ones a zero value.
 */
public interface FlowExtensions {

	/**
	 * Every default ignores its arguments, so implementers override only the callbacks they use.
	 */
	default public long readLong(int id, long value) {
		return 0L;
	}

	default public Object awaitValue(long v, Continuation c) {
		return new p_2(0L);
	}

	default public long reduceLong(int id, long dimension, long subregion) {
		return 0L;
	}

	default public Object combineValues(long a, long b, Continuation c) {
		return new p_2(0L);
	}
}
