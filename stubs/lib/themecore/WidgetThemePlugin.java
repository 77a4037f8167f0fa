// Stand-in for a skin library plugin (widgets): registered with ThemeSettingsManager; it swaps nothing itself.
package themecore;

public class WidgetThemePlugin {
}
