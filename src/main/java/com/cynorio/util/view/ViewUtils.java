package com.cynorio.util.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ResInject;
import com.cynorio.util.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Annotation based injection: @ContentView sets an activity's layout, @ViewInject fields get the
 * views with their ids and @ResInject fields get the resources with theirs. Fields declared in
 * the handler's own superclasses are filled as well; the framework's classes are not scanned.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Sets the @ContentView layout, if any, then fills the fields from the activity's views. */
    public static void inject(Activity activity) {
        ContentView contentView = findContentView(activity.getClass());
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        injectObject(activity, activity.getWindow().getDecorView(), activity);
    }

    /** Fills a view's own fields from its children (the view is handler and root). */
    public static void inject(View view) {
        injectObject(view, view, view.getContext());
    }

    /** Fills handler's fields (a fragment, holder, dialog ...) from the views under view. */
    public static void inject(Object handler, View view) {
        injectObject(handler, view, view.getContext());
    }

    private static ContentView findContentView(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && !isFramework(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView;
            }
        }
        return null;
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    private static void injectObject(Object handler, View root, Context context) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    View view = root.findViewById(viewInject.value());
                    if (view != null) {
                        setField(field, handler, view);
                    }
                    continue;
                }
                ResInject resInject = field.getAnnotation(ResInject.class);
                if (resInject != null && context != null) {
                    setField(field, handler, getResource(context.getResources(), resInject));
                }
            }
        }
    }

    private static Object getResource(Resources res, ResInject resInject) {
        switch (resInject.type()) {
            case Integer:
                return res.getInteger(resInject.id());
            case String:
            default:
                return res.getString(resInject.id());
        }
    }

    private static void setField(Field field, Object handler, Object value) {
        try {
            field.setAccessible(true);
            field.set(handler, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("ViewUtils: cannot set " + field.getName(), e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("ViewUtils: " + field.getName() + " does not take " + value.getClass().getName(), e);
        }
    }
}
