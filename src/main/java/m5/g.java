/*
 * Factory whose method a builds an h_2 from data and s5.m_2 options.
 */
package m5;

public interface g {
  h_2 a(Object data, s5.m_2 options);
}
