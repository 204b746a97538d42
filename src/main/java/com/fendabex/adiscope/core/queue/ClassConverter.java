package com.fendabex.adiscope.core.queue;

import com.fendabex.adiscope.util.Nson;
import com.squareup.tape2.ObjectQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Stores the queue's objects of one class as their JSON. */
public class ClassConverter<T> implements ObjectQueue.Converter<T> {
    private final Class<T> type;
    private final Nson nson = new Nson();

    public ClassConverter(Class<T> type) {
        this.type = type;
    }

    @Override
    public T from(byte[] source) throws IOException {
        return nson.fromJson(new String(source, StandardCharsets.UTF_8), type);
    }

    @Override
    public void toStream(T value, OutputStream sink) throws IOException {
        sink.write(nson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }
}
