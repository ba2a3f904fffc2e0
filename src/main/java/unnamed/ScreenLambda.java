/*
 * Composable content blocks for a weather display, all reading one shared WeatherState, with index
 * choosing which layout to emit. Some layouts nest others by creating a new ScreenLambda over the
 * same state with another index. The default case nests index 1, case 0 nests 3, case 6 nests 2,
 * and case 2 nests 4. Each case draws icons and text into the composer given as the second
 * argument and returns the unit value.
 */
package unnamed;

public final class ScreenLambda implements ThreeArgFunction {
    /**
     * Indexes 0 to 6 have their own cases, and any other value uses the default layout.
     */
    public final int index;
    public final WeatherState state;

    public ScreenLambda(WeatherState state, int index) {
        this.index = index;
        this.state = state;
    }

    @Override
    public final Object apply(Object scopeIn, Object composerIn, Object changedIn) {
        VoidResult unit = VoidResult.INSTANCE;
        switch (this.index) {
            case 0: {
                RowArea scope = (RowArea) scopeIn;
                UiComposer composer = (UiComposer) composerIn;
                ((Number) changedIn).intValue();
                // Throws NullPointerException when no scope is given, a check repeated in every
                // case.
                scope.getClass();
                WeatherIcon.show(this.state.icon, composer, 0);
                // The icon is followed by an 8-unit spacer before the text column built from index
                // 3.
                Layouts.spacer(Layouts.size(8.0f), composer, 0);
                Columns.column(null, 0, 0, Lambdas.composable(-716185142, new ScreenLambda(this.state, 3), composer), composer, 3072, 7);
                return unit;
            }
            case 1: {
                ColumnArea scope = (ColumnArea) scopeIn;
                UiComposer composer = (UiComposer) composerIn;
                ((Number) changedIn).intValue();
                scope.getClass();
                // Headline in 18 sp: for example, temperature 21 and condition "Sunny" give "21°
                // Sunny".
                TextElement.draw(this.state.temperature + "° " + this.state.condition, null, new TextStyleSpec(new ColorValue(Palette.primaryText), new DurationValue(KtSupport.sp(18)), new WeightValue(), 120), 1, composer, 3072, 2);
                String subtitle = this.state.subtitle;
                Number humidity = this.state.humidity;
                // When humidity is present it is passed with the "Hum: " prefix and "%" suffix;
                // when absent the entry is null.
                String humidityText = humidity != null ? StringFormat.surround(humidity.intValue(), "Hum: ", "%") : null;
                Number uvIndex = this.state.uvIndex;
                // Subtitle, humidity text and UV text (UV built from "UV: " and the integer) are
                // gathered and joined with " • " into one details line.
                String details = CollectionUtils.join(ArrayUtils.nonNullList(new String[]{subtitle, humidityText, uvIndex != null ? StringJoin.append("UV: ", uvIndex.intValue()) : null}),
                        " • ", null, null, null, 62);
                // The details line is drawn in 12 sp with a fixed color constant instead of the
                // palette's primary text color.
                TextElement.draw(details, null, new TextStyleSpec(new ColorValue(Converters.color(3875536895L)), new DurationValue(KtSupport.sp(12)), null, 124), 1, composer, 3072, 2);
                return unit;
            }
            case 2: {
                ColumnArea scope = (ColumnArea) scopeIn;
                UiComposer composer = (UiComposer) composerIn;
                ((Number) changedIn).intValue();
                scope.getClass();
                WeatherIcon.show(this.state.icon, composer, 0);
                long color = Palette.primaryText;
                // The large 36 sp temperature is shown alone, and the condition follows in the
                // default size.
                TextElement.draw(this.state.temperature + "°", null, new TextStyleSpec(new ColorValue(color), new DurationValue(KtSupport.sp(36)), new WeightValue(), 120), 0, composer, 0, 10);
                TextElement.draw(this.state.condition, null, new TextStyleSpec(new ColorValue(color), null, null, 126), 0, composer, 0, 10);
                // A padded row built by index 4 adds the humidity and UV labels beneath.
                Layouts.row(CoroutineHelper.pad(EmptyModifier.INSTANCE, 13), 0, 0, Lambdas.composable(-1622653860, new ScreenLambda(this.state, 4), composer), composer, 3072, 6);
                return unit;
            }
            case 3: {
                ColumnArea scope = (ColumnArea) scopeIn;
                UiComposer composer = (UiComposer) composerIn;
                ((Number) changedIn).intValue();
                scope.getClass();
                TextElement.draw(this.state.temperature + "°", null, new TextStyleSpec(new ColorValue(Palette.primaryText), new DurationValue(KtSupport.sp(20)), new WeightValue(), 120), 0, composer, 0, 10);
                TextElement.draw(this.state.condition, null, new TextStyleSpec(new ColorValue(Converters.color(3875536895L)), new DurationValue(KtSupport.sp(10)), null, 124), 1, composer, 3072, 2);
                return unit;
            }
            case 4: {
                RowArea scope = (RowArea) scopeIn;
                UiComposer composer = (UiComposer) composerIn;
                ((Number) changedIn).intValue();
                scope.getClass();
                Number humidity = this.state.humidity;
                // The absent and present branches open groups with different keys, so the composer
                // keeps the two shapes of this content apart.
                if (humidity == null) {
                    composer.startGroup(-624183379);
                    composer.endGroup(false);
                } else {
                    composer.startGroup(-624183378);
                    // For example, humidity 65 is passed with "H: " and "% ", and the trailing
                    // space separates it from the UV label.
                    TextElement.draw(StringFormat.surround(humidity.intValue(), "H: ", "% "), null, new TextStyleSpec(new ColorValue(Converters.color(3439329279L)), new DurationValue(KtSupport.sp(12)), null, 124), 0, composer, 0, 10);
                    composer.endGroup(false);
                }
                Number uvIndex = this.state.uvIndex;
                // Unlike the humidity block, both branches here leave their group open for the
                // shared endGroup below.
                if (uvIndex == null) {
                    composer.startGroup(-623934418);
                } else {
                    composer.startGroup(-623934417);
                    TextElement.draw(StringJoin.append("UV: ", uvIndex.intValue()), null, new TextStyleSpec(new ColorValue(Converters.color(3439329279L)), new DurationValue(KtSupport.sp(12)), null, 124), 0, composer, 0, 10);
                }
                // Closes the UV group opened by whichever branch ran.
                composer.endGroup(false);
                return unit;
            }
            case 5: {
                ColumnArea scope = (ColumnArea) scopeIn;
                UiComposer composer = (UiComposer) composerIn;
                ((Number) changedIn).intValue();
                scope.getClass();
                WeatherIcon.show(this.state.icon, composer, 0);
                long color = Palette.primaryText;
                // A compact card: 32 sp temperature, then 12 sp condition, then the subtitle in 11
                // sp with the dimmer color.
                TextElement.draw(this.state.temperature + "°", null, new TextStyleSpec(new ColorValue(color), new DurationValue(KtSupport.sp(32)), new WeightValue(), 120), 0, composer, 0, 10);
                TextElement.draw(this.state.condition, null, new TextStyleSpec(new ColorValue(color), new DurationValue(KtSupport.sp(12)), null, 124), 1, composer, 3072, 2);
                TextElement.draw(this.state.subtitle, null, new TextStyleSpec(new ColorValue(Converters.color(3439329279L)), new DurationValue(KtSupport.sp(11)), null, 124), 1, composer, 3072, 2);
                return unit;
            }
            case 6: {
                RowArea scope = (RowArea) scopeIn;
                UiComposer composer = (UiComposer) composerIn;
                ((Number) changedIn).intValue();
                scope.getClass();
                ExpandSize expandSize = ExpandSize.INSTANCE;
                // The first column fills the width and expands in height, and holds the content
                // from index 2.
                Columns.column(new WidthModifier(FillSize.INSTANCE).then(new HeightModifier(expandSize)), 1, 1, Lambdas.composable(869961720, new ScreenLambda(this.state, 2), composer), composer, 3072, 0);
                // A second column of size 120, also expanded in height, holds
                // CommonUtils.defaultContent.
                Columns.column(CoroutineHelper.pad(Layouts.size(120.0f).then(new HeightModifier(expandSize)), 14), 1, 0, CommonUtils.defaultContent, composer, 3072, 4);
                return unit;
            }
            default: {
                RowArea scope = (RowArea) scopeIn;
                UiComposer composer = (UiComposer) composerIn;
                ((Number) changedIn).intValue();
                scope.getClass();
                WeatherIcon.show(this.state.icon, composer, 0);
                // The default layout puts a 12-unit spacer after the icon, then a width-filling
                // column built from index 1.
                Layouts.spacer(Layouts.size(12.0f), composer, 0);
                Columns.column(new WidthModifier(FillSize.INSTANCE), 0, 0, Lambdas.composable(1160297676, new ScreenLambda(this.state, 1), composer), composer, 3072, 6);
                return unit;
            }
        }
    }
}
