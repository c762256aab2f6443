/*
 * Serialises a request object to JSON through the Gson type adapter into an in-memory buffer, then
 * wraps the bytes as an application/json body.
 */
package com.belmelix.common.net;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * 将请求对象转换成json数据请求方式
 */
public class GsonRequestBodyConverter<T> implements retrofit2.Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public RequestBody convert(T t) throws IOException {
        return toRequestBody(t);
    }

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public RequestBody toRequestBody(T value) throws IOException {
        okio.Buffer buffer = new okio.Buffer();
        OutputStreamWriter outputWriter = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(outputWriter);
        adapter.write(jsonWriter, value);
        // Closing the writer flushes the OutputStreamWriter into the buffer. Reading the bytes
        // before this step could give an empty or partial body.
        jsonWriter.close();
        // The bytes are taken out as an immutable ByteString, which leaves the buffer empty.
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
