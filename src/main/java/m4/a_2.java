/*
 * Closeable handle whose g0 takes SQL text and returns a closeable c_2.
 */
package m4;

public interface a_2 extends AutoCloseable {
    c_2 g0(String sql);
}
