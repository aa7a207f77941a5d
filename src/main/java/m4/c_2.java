/*
 * Closeable handle that takes indexed byte[], double, long and String values, reads columns by
 * index, and offers W and reset.
 */
package m4;

public interface c_2 extends AutoCloseable {
    void d(int index, byte[] value);
    void a(int index, double value);
    void c(int index, long value);
    void e(int index);
    void w(int index, String value);

    int getColumnCount();
    String getColumnName(int index);
    double getDouble(int index);
    long getLong(int index);
    String M(int index);
    boolean isNull(int index);

    /**
     * A nonzero column 0 gives true and 0 gives false.
     */
    default boolean getBoolean() {
        return getLong(0) != 0L;
    }

    boolean W();

    void reset();
}
