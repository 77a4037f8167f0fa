// Stand-in for a skin library plugin (add-on views): registered with ThemeSettingsManager; it swaps nothing itself.
package themeaddon;

public class AddonThemePlugin {
}
