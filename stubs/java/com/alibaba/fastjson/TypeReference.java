// Stand-in for outside code whose package is not used here (its maker's): only the members the
// program calls, written for this project.
package com.alibaba.fastjson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** The type argument of an anonymous subclass, e.g. new TypeReference&lt;List&lt;String&gt;&gt;(){}. */
public class TypeReference<T> {
    private final Type type;

    protected TypeReference() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
