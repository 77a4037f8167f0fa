package app.base;

import android.view.View;

import com.elnovio.baseframework.ui.BindView;

import java.lang.reflect.Field;

/**
 * Binds a screen's @BindView fields to the views of its root with those ids; with click = true
 * the screen (a View.OnClickListener) also gets the view's taps.
 */
public final class ViewRegistry {

    private ViewRegistry() {
    }

    public static void register(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                View view = root.findViewById(bind.id());
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot bind " + field, e);
                }
                if (bind.click() && view != null && target instanceof View.OnClickListener) {
                    view.setOnClickListener((View.OnClickListener) target);
                }
            }
        }
    }
}
