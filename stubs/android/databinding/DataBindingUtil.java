/*
 * Stands in for android.databinding.DataBindingUtil of the Android data binding runtime
 * (com.android.databinding:library), which is not served here. Where the real runtime asks a
 * generated mapper for the binding class of a layout, this one reads the layout root's tag
 * "layout/<name>_0" and calls the static bind(View, DataBindingComponent) of the class that the
 * binding generator names after that layout (com.galrero.pbmobile.databinding.<Name>Binding).
 */
package android.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DataBindingUtil {

    private static final String BINDING_PACKAGE = "com.galrero.pbmobile.databinding";
    /**
     * This stub has no setter, so the default component stays null, unlike the library, whose
     * setDefaultComponent can change it.
     */
    private static DataBindingComponent sDefaultComponent = null;

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent, DataBindingComponent bindingComponent) {
        final boolean useChildren = parent != null && attachToParent;
        final int startChildren = useChildren ? parent.getChildCount() : 0;
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        // Only the first child added to parent is bound here, unlike the library, which hands
        // every added root to the binding when a layout adds more than one.
        if (useChildren) {
            // the layout's root is the first child added to parent
            return bind(bindingComponent, parent.getChildAt(startChildren));
        }
        return bind(bindingComponent, view);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        return setContentView(activity, layoutId, sDefaultComponent);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId,
                                                               DataBindingComponent bindingComponent) {
        activity.setContentView(layoutId);
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Only the last child of the content view is bound, unlike the library, which binds every
        // added child when the layout adds more than one.
        return bind(bindingComponent, contentView.getChildAt(contentView.getChildCount() - 1));
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root) {
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null) {
            return (T) existing;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
            throw new IllegalArgumentException("View is not a binding layout: tag " + tag);
        }
        String tagString = (String) tag;
        String layoutName = tagString.substring("layout/".length(), tagString.lastIndexOf('_'));
        String className = BINDING_PACKAGE + "." + toClassName(layoutName) + "Binding";
        try {
            Method bind = Class.forName(className).getMethod("bind", View.class, DataBindingComponent.class);
            return (T) bind.invoke(null, root, bindingComponent);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No binding class " + className + " for layout " + layoutName, e);
        }
    }

    /** pb_personal_info -> PbPersonalInfo */
    private static String toClassName(String layoutName) {
        StringBuilder sb = new StringBuilder();
        boolean upper = true;
        for (char c : layoutName.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
