/*
 * Wraps a ColorProvider as a ColorModifier, and toString reports the provider it holds.
 */
package unnamed;

public final class BackgroundModifier implements ColorModifier {
   public final ColorProvider colorProvider;

   public BackgroundModifier(ColorProvider colorProvider) {
      this.colorProvider = colorProvider;
   }

   @Override
   public final String toString() {
      return "BackgroundModifier(colorProvider=" + colorProvider + ")";
   }
}
