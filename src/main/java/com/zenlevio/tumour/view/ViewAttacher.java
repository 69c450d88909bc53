/*
 * Walks the fields the target's own class declares (inherited ones are not included) and resolves
 * an id for each View-typed field. It assigns the view found under root when that view has the
 * field's type. The id comes from @ViewAnchor if it gives a non-zero value, otherwise from the
 * R.id constant named like the field, looked up by reflection.
 */
package com.zenlevio.tumour.view;

import android.app.Activity;
import android.view.View;

import com.zenlevio.tumour.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Binds each View field of a screen, page or holder to the view whose R.id name is the field's
 * name, or whose id @ViewAnchor gives; @ViewAnchor.Skip fields, fields of other types and fields
 * with no matching view are left as they are.
 */
public class ViewAttacher {

    public static void attach(Activity activity) {
        attach(activity.getWindow().getDecorView(), activity);
    }

    public static void attach(View root, Object target) {
        for (Field field : target.getClass().getDeclaredFields()) {
            // Synthetic fields, such as an inner class's reference to its outer object, are
            // skipped along with statics.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                    || field.isAnnotationPresent(ViewAnchor.Skip.class)
                    || !View.class.isAssignableFrom(field.getType())) {
                continue;
            }
            View view = root.findViewById(idOf(field));
            // isInstance is false for null, so a field whose view was not found, or whose view is
            // of another type, keeps its old value.
            if (field.getType().isInstance(view)) {
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static int idOf(Field field) {
        ViewAnchor anchor = field.getAnnotation(ViewAnchor.class);
        if (anchor != null && anchor.value() != 0) {
            return anchor.value();
        }
        try {
            return R.id.class.getField(field.getName()).getInt(null);
        } catch (NoSuchFieldException e) {
            // NO_ID matches no view, so such a field is left alone.
            return View.NO_ID;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
