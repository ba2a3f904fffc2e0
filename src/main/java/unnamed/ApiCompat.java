/*
 * Static one-line wrappers that each apply a platform setting to the builder or params object
 * passed in. They cover PrecomputedText params, the window's display cutout mode, JobInfo builder
 * options and StaticLayout line spacing. None of them keeps any state.
 */
package unnamed;

import android.app.job.JobInfo;
import android.net.NetworkRequest;
import android.text.PrecomputedText;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.WindowManager;

public abstract class ApiCompat {
    public static void buildParams(PrecomputedText.Params.Builder builder) {
        // The built Params object is not returned, so only the build call itself takes effect.
        builder.build();
    }

    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static void setCutoutModeAlways(WindowManager.LayoutParams layoutParams) {
        // ALWAYS lets the window extend into the cutout area on every edge.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    public static void setCutoutModeShortEdges(WindowManager.LayoutParams layoutParams) {
        // SHORT_EDGES lets the window extend into the cutout area only on the short edges of the
        // screen.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public static void setImportantWhileForeground(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void setJobNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        // Behaves the same as setRequiredNetwork below: both set the network the job requires on
        // the same builder.
        builder.setRequiredNetwork(networkRequest);
    }

    public static void setLineSpacingFromFallbacks(StaticLayout.Builder builder, boolean useLineSpacingFromFallbacks) {
        builder.setUseLineSpacingFromFallbacks(useLineSpacingFromFallbacks);
    }

    public static void setRequiredNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        builder.setRequiredNetwork(networkRequest);
    }
}
