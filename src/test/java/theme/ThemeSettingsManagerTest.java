package theme;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The dark-mode setting: the night skin is kept where the app reads it at start and turns every
 * screen dark; the default skin turns it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeSettingsManagerTest {

    @Test
    public void nightSkinIsKeptAndApplied() {
        Application app = RuntimeEnvironment.getApplication();
        ThemeSettingsManager.from(app).build();

        ThemeSettingsManager.getInstance().applySkin("night", 1);
        assertEquals("night", app.getSharedPreferences("sp_skin", Context.MODE_PRIVATE).getString("skin", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        ThemeSettingsManager.getInstance().restoreDefault();
        assertEquals("", app.getSharedPreferences("sp_skin", Context.MODE_PRIVATE).getString("skin", "x"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
