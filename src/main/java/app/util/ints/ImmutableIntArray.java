/*
 * Wraps an int array as a serializable value with checked reads and element-by-element equality,
 * hashing and printing. size is fixed from the array length at construction.
 */
package app.util.ints;

import java.io.Serializable;

public final class ImmutableIntArray implements Serializable {

   public static final ImmutableIntArray EMPTY = new ImmutableIntArray(new int[0]);
   public final int[] values;
   public final int size;

   /**
    * The given array is stored by reference without a copy, so any later writes through the
    * caller's reference show up in this object.
    */
   public ImmutableIntArray(int[] values) {
      this.values = values;
      this.size = values.length;
   }

   public static ImmutableIntArray of(int value) {
      return new ImmutableIntArray(new int[]{value});
   }

   public int get(int index) {
      r4.a_2.h(index, this.size);
      return this.values[index];
   }

   public boolean equals(Object obj) {
      if(obj == this) {
         return true;
      } else if(!(obj instanceof ImmutableIntArray)) {
         return false;
      } else {
         ImmutableIntArray other = (ImmutableIntArray)obj;
         int length = this.size;
         if(other.size != length) {
            return false;
         } else {
            for(int i = 0; i < length; ++i) {
               if(this.get(i) != other.get(i)) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   public int hashCode() {
      int length = this.size;
      int result = 1;

      for(int i = 0; i < length; ++i) {
         // Uses the same 31-based scheme as Arrays.hashCode: for [1, 2], 1*31+1 = 32, then 32*31+2
         // = 994.
         result = result * 31 + this.values[i];
      }

      return result;
   }

   public String toString() {
      int length = this.size;
      if(length == 0) {
         return "[]";
      }
      // The capacity assumes about five characters per element and grows if that is too small. The
      // empty case returns earlier because values[0] does not exist there.
      StringBuilder builder = new StringBuilder(5 * length).append('[').append(this.values[0]);
      for(int i = 1; i < length; ++i) {
         builder.append(", ").append(this.values[i]);
      }
      return builder.append(']').toString();
   }
}
