/*
 * Value object for a wanted index. It is equal to another only by index, hashCode matches that,
 * and toString prints Vlc(indiceDeseado=2) for index 2.
 */
package app.player;

public final class VlcTrackSelection {
   /**
    * No range check is made, so any int, negative values included, is kept as given.
    */
   public final int index;

   public VlcTrackSelection(int index) {
      this.index = index;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof VlcTrackSelection)) {
         return false;
      } else {
         VlcTrackSelection selection = (VlcTrackSelection) other;
         return this.index == selection.index;
      }
   }

   @Override
   public final int hashCode() {
      return Integer.hashCode(this.index);
   }

   @Override
   public final String toString() {
      int wanted = this.index;
      StringBuilder builder = new StringBuilder("Vlc(indiceDeseado=");
      builder.append(wanted);
      builder.append(")");
      return builder.toString();
   }
}
