/*
 * Its single method k maps a name to an a_2 handle.
 */
package m4;

public interface b_2 {
    a_2 k(String name);
}
