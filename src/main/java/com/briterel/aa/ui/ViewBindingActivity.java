/*
 * Base activity that builds its view binding by reflection. In onCreate it reads the type argument
 * T, finds a method on T that takes one LayoutInflater, calls it statically, and sets the returned
 * root as the content view.
 */
package com.briterel.aa.ui;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

import unnamed.BindingHolder;

public abstract class ViewBindingActivity<T extends BindingHolder> extends BaseActivity {
    public T binding;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The runtime class must directly extend ViewBindingActivity with a concrete type
        // argument, or this cast fails.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        Class<T> clazz = (Class<T>) type.getActualTypeArguments()[0];
        try {
            for (Method method : clazz.getMethods()) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 1 && parameterTypes[0] == LayoutInflater.class) {
                    // The first matching method wins and is invoked with a null receiver, so it
                    // must be static. If none matches, binding stays null and no content is set.
                    binding = (T) method.invoke(null, getLayoutInflater());
                    // setContentView triggers BaseActivity.onContentChanged, so status bar styling
                    // and EventBus registration happen here.
                    setContentView(binding.getRoot());
                    return;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final T getBinding() {
        return binding;
    }
}
