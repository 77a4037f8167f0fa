// Stand-in for a skin library plugin (extension views): registered with ThemeSettingsManager; it swaps nothing itself.
package themeextension;

public class ExtensionThemePlugin {
}
