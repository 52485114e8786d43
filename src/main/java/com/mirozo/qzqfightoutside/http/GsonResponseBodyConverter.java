/*
 * Parses a Retrofit response body into a value of type T. The body's text is first read line by
 * line into one string, and the Gson TypeAdapter then reads that string through a JsonReader. The
 * body is closed when reading fails, and after parsing whether parsing succeeds or throws.
 */
package com.mirozo.qzqfightoutside.http;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;


    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }


    @Override
    public T convert(ResponseBody value) throws IOException {
        // Reads the whole body into memory first and then parses it; readLine drops the line
        // breaks.
        BufferedReader reader = new BufferedReader(value.charStream());
        StringBuilder result = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            // Close here before rethrowing because the finally block below only guards parsing,
            // not this reading loop.
            value.close();
            throw e;
        }

        StringReader strReader = new StringReader(result.toString());
        // Line breaks between JSON tokens are only whitespace, so joining the lines leaves the
        // parsed result unchanged.
        JsonReader jsonReader = gson.newJsonReader(strReader);
        try {
            // Parse errors from the adapter reach the caller; the finally block still closes the
            // body first.
            return adapter.read(jsonReader);
        } finally {
            value.close();
        }
    }
}
