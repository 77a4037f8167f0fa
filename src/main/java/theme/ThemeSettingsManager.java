package theme;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's skin: the default look or a named skin ("night" = dark). The chosen skin is kept in
 * the preferences "sp_skin" (key "skin"), which the app reads at start, and applied as the night
 * mode of every screen.
 */
public class ThemeSettingsManager {

    private static final String PREFS = "sp_skin";
    private static final String KEY_SKIN = "skin";
    private static final String NIGHT = "night";

    private static ThemeSettingsManager instance;

    private final Context context;
    private final List<Object> plugins = new ArrayList<>();
    private boolean logEnabled;
    private boolean cacheEnabled;
    private String skin = "";

    private ThemeSettingsManager(Context context) {
        this.context = context.getApplicationContext();
        this.skin = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SKIN, "");
    }

    /** Starts setting up the manager for the application. */
    public static ThemeSettingsManager from(Application application) {
        synchronized (ThemeSettingsManager.class) {
            if (instance == null) {
                instance = new ThemeSettingsManager(application);
            }
            return instance;
        }
    }

    public static ThemeSettingsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ThemeSettingsManager.from(application) has not run");
        }
        return instance;
    }

    public static ThemeSettingsManager getManager() {
        return getInstance();
    }

    /** A view-inflation plugin that takes part in skinning. */
    public ThemeSettingsManager addPlugin(Object plugin) {
        plugins.add(plugin);
        return this;
    }

    public ThemeSettingsManager setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    public ThemeSettingsManager setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
        return this;
    }

    public ThemeSettingsManager build() {
        apply();
        return this;
    }

    public String getSkin() {
        return skin;
    }

    public boolean isNight() {
        return NIGHT.equals(skin);
    }

    /** Switches to the named skin; strategy 1 is a built-in skin (the only kind the app has). */
    public void setSkin(String name, int strategy) {
        skin = name == null ? "" : name;
        save();
        apply();
    }

    public void applySkin(String name, int strategy) { setSkin(name, strategy); }
    public void loadTheme(String name, int strategy) { setSkin(name, strategy); }
    public void setMode(String name, int strategy) { setSkin(name, strategy); }

    public void useDefaultSkin() {
        setSkin("", 0);
    }

    public void restoreDefault() { useDefaultSkin(); }
    public void restoreDefaultTheme() { useDefaultSkin(); }
    public void reset() { useDefaultSkin(); }

    private void save() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_SKIN, skin).apply();
    }

    private void apply() {
        AppCompatDelegate.setDefaultNightMode(isNight()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
