/*
 * Reads a whole response body as one string, parses it with Gson into the declared type, and
 * closes the body afterwards.
 */
package com.belmelix.common.net;

import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 将json数据转换成对象
 */

public class GsonResponseBodyConverter<T> implements retrofit2.Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final Type type;

    @Override
    public T convert(ResponseBody body) throws IOException {
        return fromResponseBody(body);
    }

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, Type type) {
        this.gson = gson;
        this.adapter = adapter;
        this.type = type;
    }

    public T fromResponseBody(ResponseBody value) throws IOException {
        try {
            return gson.fromJson(value.string(), type);
        } finally {
            value.close();
        }
    }
}
