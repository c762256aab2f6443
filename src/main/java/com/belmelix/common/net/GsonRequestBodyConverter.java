package com.belmelix.common.net;

import c.ac;
import c.w;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * 将请求对象转换成json数据请求方式
 */
public class GsonRequestBodyConverter<T> implements e.e_2<T, ac> {
    private static final w MEDIA_TYPE = w.a("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public ac b(T t) throws IOException {
        return toRequestBody(t);
    }

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * Writes value as JSON into an in-memory buffer in UTF-8, then wraps the bytes with
     * MEDIA_TYPE.
     */
    public ac toRequestBody(T value) throws IOException {
        d.c_2 buffer = new d.c_2();
        OutputStreamWriter outputWriter = new OutputStreamWriter(buffer.d(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(outputWriter);
        adapter.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter; without it, buffered characters could be missing
        // from the body.
        jsonWriter.close();
        return ac.a(MEDIA_TYPE, buffer.s());
    }
}
