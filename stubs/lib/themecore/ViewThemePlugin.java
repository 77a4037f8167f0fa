// Stand-in for a skin library plugin (views): registered with ThemeSettingsManager; it swaps nothing itself.
package themecore;

public class ViewThemePlugin {
}
