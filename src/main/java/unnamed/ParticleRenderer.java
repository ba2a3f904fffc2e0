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

    @Override public final Object invoke(Object obj)
    {
        // mode picks the drawing: 0 draws falling lines from RingSpec entries, any other value
        // draws swaying circles from WaveSpec entries; the list must hold the matching type or the
        // loop cast fails.
        int i = mode;
        VoidResult unit = VoidResult.INSTANCE;
        ValueProvider elapsedtimer = timer;
        Iterable iterable = particles;
        switch(i)
        {
        case 0:
            {
                Canvas canvas = (Canvas)obj;
                // Each spec is a short line that moves down the canvas and wraps around
                for(RingSpec spec : (Iterable<RingSpec>)iterable)
                {
                    float phase = spec.phase;
                    // Java % keeps the sign of the dividend, so progress stays in [0, 1) only
                    // while time*speed+phase is non-negative; e.g. 2.5*0.4+0.3 = 1.3 gives 0.3.
                    float progress = (((Number) elapsedtimer.getValue()).floatValue() * spec.speed + phase) % 1.0F;
                    // y is measured from the top, so progress 0.3 on a 500px canvas puts the line
                    // 150px down.
                    float y = Sizes.height(canvas.size()) * progress;
                    float xFraction = spec.x;
                    float x = Sizes.width(canvas.size()) * xFraction;
                    canvas.drawLine(Palette.withAlpha(0.3F, Palette.BASE), Vectors.offset(x, y), Vectors.offset(x, y + spec.length), 2.0F);
                }

                return unit;
            }

        default:
            {
                Canvas canvas1 = (Canvas)obj;
                // Each spec is a circle that moves down the canvas while swaying sideways
                for(WaveSpec wavespec : (Iterable<WaveSpec>)iterable)
                {
                    float phase = wavespec.phase;
                    float progress = (((Number) elapsedtimer.getValue()).floatValue() * wavespec.speed + phase) % 1.0F;
                    float y = Sizes.height(canvas1.size()) * progress;
                    float xFraction = wavespec.x;
                    float x = Sizes.width(canvas1.size()) * xFraction;
                    // One full sway per time unit, shifted by phase, with an amplitude of 20px to
                    // either side of x.
                    float swayedX = (float)Math.sin(((Number) elapsedtimer.getValue()).floatValue() * 2.0 * 3.141592653589793
                            + wavespec.phase) * 20.0F + x;
                    long color = Palette.withAlpha(0.7F, Palette.BASE);
                    Canvas.drawCircle(wavespec.radius, 120, color, Vectors.offset(swayedX, y), canvas1);
                }

                return unit;
            }
        }
    }
}
