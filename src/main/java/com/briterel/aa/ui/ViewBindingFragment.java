/*
 * Fragment counterpart of ViewBindingActivity: onCreateView finds the binding class from the
 * generic type argument, calls its static method taking a LayoutInflater, a ViewGroup and a
 * boolean, and returns the binding's root. Unlike the activity version, a binding class with no
 * such method raises an exception.
 */
package com.briterel.aa.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

import unnamed.BindingHolder;

public abstract class ViewBindingFragment<T extends BindingHolder> extends BaseFragment {
    public T binding;

    public final ParameterizedType getBindingType() {
        Class<?> clazz = getClass();
        // Walks up to the class that directly extends ViewBindingFragment. For Leaf extends Mid
        // extends ViewBindingFragment<X>, the loop moves from Leaf to Mid and stops, and Mid's
        // generic superclass yields X, so Mid must give a concrete type argument.
        while (clazz.getSuperclass() != ViewBindingFragment.class) {
            clazz = clazz.getSuperclass();
        }
        return (ParameterizedType) clazz.getGenericSuperclass();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ParameterizedType type = getBindingType();
        Class<T> clazz = (Class<T>) type.getActualTypeArguments()[0];
        try {
            for (Method method : clazz.getMethods()) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 3 && parameterTypes[0] == LayoutInflater.class && parameterTypes[1] == ViewGroup.class && parameterTypes[2] == Boolean.TYPE) {
                    // Passing false keeps the root out of the container; the fragment manager adds
                    // the returned view itself.
                    binding = (T) method.invoke(null, inflater, container, false);
                    return binding.getRoot();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Reached only when no method on the binding class has that parameter list.
        throw new RuntimeException(clazz.getName() + " not find inflate(LayoutInflater,ViewGroup,boolean) method");
    }

    public final T getBinding() {
        return binding;
    }
}
