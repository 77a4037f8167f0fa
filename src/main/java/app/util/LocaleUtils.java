/*
 * Applies the app's chosen language to Contexts and Resources. getAppLocale picks the locale: the
 * stored "language" preference first, then the system language, then "zh". Only three configured
 * codes map to distinct Locales, and any other code becomes Chinese. wrapContextLocale either
 * swaps an Application's base context through reflection or returns a new configuration context.
 * applyLocale instead updates an existing Resources object in place.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.elnovio.basic.AppConfig;

import java.lang.reflect.Field;
import java.util.Locale;

public abstract class LocaleUtils {
    // 包装 Context 的方法
    public static Context wrapContextLocale(Context baseContext, boolean isApplication) {
        try {
            if (isApplication) {
                return createAppLocaleContext(baseContext);
            } else {
                return createLocaleContext(baseContext);
            }
        } catch (Exception e) {
            // 如果包装失败，返回原 context
            e.printStackTrace();
            return baseContext;
        }
    }

    // 创建带应用语言设置的 Context
    private static Context createLocaleContext(Context baseContext) {
        Configuration config = baseContext.getResources().getConfiguration();
        Locale locale = getAppLocale();
        config.setLocale(locale);
        return baseContext.createConfigurationContext(config);
    }

    // 创建带应用语言设置的 Context；Application 则直接替换其基础上下文
    private static Context createAppLocaleContext(Context baseContext) {
        Configuration config = baseContext.getResources().getConfiguration();
        Locale locale = getAppLocale();
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        
        // For an Application, the same object is returned, with a locale-configured context
        // written into ContextWrapper's private mBase field. Resource lookups through that
        // Application then use the new locale. If the reflection fails, the Application is
        // returned unchanged. Any other context gets a fresh configuration context below.
        if (baseContext instanceof Application) {
            Context localeContext = baseContext.createConfigurationContext(config);
            try {
                // 更新 ApplicationContext 的基础上下文
                Field mBase = ContextWrapper.class.getDeclaredField("mBase");
                mBase.setAccessible(true);
                mBase.set(baseContext, localeContext);
                return baseContext;
            } catch (Exception e) {
                e.printStackTrace();
                return baseContext;
            }
        }
        return baseContext.createConfigurationContext(config);
    }
    
    // 获取应用设置的语言环境
    private static Locale getAppLocale() {
        // Example trace: no stored value and system language "en" give lang "en". That yields
        // Locale.ENGLISH only if it equals AppConfig.englishCode. An unmatched code such as "fr"
        // falls through to Locale.CHINESE.
        String lang = PrefsStore.getString("language","");
        if(StringUtils.isEmpty(lang))
        {
            lang = Locale.getDefault().getLanguage();
            if(StringUtils.isEmpty(lang))
            {
                lang = "zh";
            }
        }

        if (lang.equals(AppConfig.englishCode))
            return Locale.ENGLISH;
        else if (lang.equals(AppConfig.chineseCode))
            return Locale.CHINESE;
        else if (lang.equals(AppConfig.traditionalChineseCode))
            return Locale.TRADITIONAL_CHINESE;
        else
            return Locale.CHINESE;
    }


    // 直接更新 Resources 的方法（用于已经创建的 Resources 实例）
    public static void applyLocale(Resources resources) {
        // A null Resources is ignored. The given instance is changed in place with its current
        // display metrics, and failures are printed and swallowed.
        if (resources == null) return;
        
        try {
            Configuration config = resources.getConfiguration();
            Locale locale = getAppLocale();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            
            config.setLocale(locale);
            config.setLocales(new LocaleList(locale));
            resources.updateConfiguration(config, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
