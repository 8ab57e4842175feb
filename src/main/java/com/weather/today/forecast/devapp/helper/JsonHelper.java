/*
 * Parses JSON text into an instance of a given class with Gson, describing the target through a
 * hand-built ParameterizedType.
 */
package com.weather.today.forecast.devapp.helper;

import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonHelper {


    /**
     * Reports the given class both as the raw type and as its only type argument, with no owner
     * type; Foo is described as Foo<Foo>.
     */
    public static class ClassParameterizedType<T> implements ParameterizedType {
        private Class<T> rawClass;

        public ClassParameterizedType(Class<T> rawClass) {
            this.rawClass = rawClass;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{rawClass};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return rawClass;
        }
    }

    /**
     * A null json gives null. A parse failure of type JsonSyntaxException is printed and also gives null, while
     * other exceptions propagate.
     */
    public static <T> T fromJson(String json, Class<T> cls){
        if(json == null){
            return null;
        }
        T obj;
        try {
            // A new Gson instance is made on every call.
            com.google.gson.Gson gson = new com.google.gson.Gson();
            obj = gson.fromJson(json, new ClassParameterizedType<T>(cls));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }


}
