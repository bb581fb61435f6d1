// Stand-in for the shaded Gson's TypeToken in the old AWS Android SDK (not served): hands on to
// com.google.gson.reflect.TypeToken for the type written in the anonymous subclass.
package com.amazonaws.com.google.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        Type arg = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        type = com.google.gson.reflect.TypeToken.get(arg).getType();
    }

    public final Type getType() {
        return type;
    }
}
