/*
 * Fieldless KeyItem with one shared instance, objectKey, told apart by reference.
 */
package activation;

public final class ObjectKey extends KeyItem {
    public static final ObjectKey objectKey = new ObjectKey();
}
