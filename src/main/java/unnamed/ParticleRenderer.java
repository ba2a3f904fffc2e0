/*
 * Draws a list of particle specs onto a canvas each frame, in one of two styles fixed by the mode
 * given at construction: mode 0 draws lines and any other mode draws circles. Each spec's vertical
 * position comes from the timer value times the spec's speed plus its phase, keeping only the
 * fractional part. The list must hold the spec type that matches the mode, or the loop's element
 * cast throws ClassCastException.
 */
package unnamed;

import java.util.List;

public final class ParticleRenderer implements FrameAction
{
    public final int mode;
    public final List particles;
    public final ValueProvider timer;

    public ParticleRenderer(List particles, ElapsedTimer timer, int mode)
    {
        this.mode = mode;
        this.particles = particles;
        this.timer = timer;
    }

    @Override public final Object invoke(Object canvasIn)
    {
        VoidResult unit = VoidResult.INSTANCE;
        switch(mode)
        {
        case 0:
            {
                Canvas canvas = (Canvas)canvasIn;
                // Each spec is a short line that moves down the canvas and wraps around
                for(RingSpec spec : (Iterable<RingSpec>)particles)
                {
                    // For example, a timer of 2.5, speed 0.4 and phase 0.3 give 1.3, whose
                    // remainder 0.3 puts the line at 30% of the height.
                    float progress = (((Number) timer.getValue()).floatValue() * spec.speed + spec.phase) % 1.0F;
                    float y = Sizes.height(canvas.size()) * progress;
                    float x = Sizes.width(canvas.size()) * spec.x;
                    canvas.drawLine(Palette.withAlpha(0.3F, Palette.BASE), Vectors.offset(x, y), Vectors.offset(x, y + spec.length), 2.0F);
                }

                return unit;
            }

        // Every mode other than 0 lands here.
        default:
            {
                Canvas canvas = (Canvas)canvasIn;
                // Each spec is a circle that moves down the canvas while swaying sideways
                for(WaveSpec spec : (Iterable<WaveSpec>)particles)
                {
                    float progress = (((Number) timer.getValue()).floatValue() * spec.speed + spec.phase) % 1.0F;
                    float y = Sizes.height(canvas.size()) * progress;
                    float x = Sizes.width(canvas.size()) * spec.x;
                    // One full sine cycle passes per timer unit, shifted by the phase, so the
                    // circle swings up to 20 units either side of x.
                    float swayedX = (float)Math.sin(((Number) timer.getValue()).floatValue() * 2.0 * Math.PI
                            + spec.phase) * 20.0F + x;
                    Canvas.drawCircle(spec.radius, 120, Palette.withAlpha(0.7F, Palette.BASE), Vectors.offset(swayedX, y), canvas);
                }

                // The canvas is only drawn on, so the shared unit value is returned.
                return unit;
            }
        }
    }
}
