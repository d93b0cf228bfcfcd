/*
 * Abstract base for streaming GSON readers. A subclass fills its result in readJsonStream and
 * returns it from getData, so getData is only meaningful after a read. The protected helpers move
 * a JsonReader forward one token at a time, stepping into arrays and objects instead of skipping
 * them. They stop at a wanted token type, or at a named property whose value is an array or
 * object.
 */
package com.mirivex.groupchat.dependency.Common.Parser;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;

/**
 * BaseJSONReader read json using GSON
 *
 * @param <T>
 */
public abstract class BaseJSONReader<T> {

    public BaseJSONReader()
    {

    }

    /**
     * This method read the gson string into object
     * It sets the data into parsed object
     *
     * @param inputStream
     * @throws Exception
     */
    public abstract void readJsonStream( final InputStream inputStream )
            throws Exception;

    /**
     * This method returns the parsed data
     *
     * @return the parsed data
     */
    public abstract T getData();

    /**
     * Returns true with the reader positioned just before a token of the given type, or false once
     * the end of the document is reached. Because consume opens containers, the search descends
     * into nested objects and arrays.
     */
    protected boolean findNextTokenType(final JsonReader reader,
                                        final JsonToken type) throws IOException {
        JsonToken peek = reader.peek();
        while ((peek != JsonToken.END_DOCUMENT) && (peek != type)) {
            consume(reader, peek);
            peek = reader.peek();
        }
        if (peek == type)
            return true;

        return false;
    }

    protected void consume(final JsonReader reader, final JsonToken peek)
            throws IOException {
        // Containers are opened or closed rather than skipped, which keeps the scan walking inside
        // them; every other token is passed with skipValue.
        switch (peek) {
            case BEGIN_ARRAY:
                reader.beginArray();
                break;
            case END_ARRAY:
                reader.endArray();
                break;
            case BEGIN_OBJECT:
                reader.beginObject();
                break;
            case END_OBJECT:
                reader.endObject();
                break;
            default:
                reader.skipValue();
        }
    }


    /**
     * Searches every property name at any depth. A matching name whose value is not an array is
     * passed over and the search goes on. Example: for {"a":{"items":[1]}} and "items", it enters
     * the outer object and reads "a" (no match). It then enters the inner object, reads "items"
     * and sees BEGIN_ARRAY, so it returns true with the reader just before the array.
     */
    protected boolean findArray(final JsonReader reader, final String name)
            throws IOException {
        while (findNextTokenType(reader, JsonToken.NAME)) {
            if (reader.nextName().equals(name)) {
                if (reader.peek() == JsonToken.BEGIN_ARRAY)
                    return true;
            }
        }

        return false;
    }

    /**
     * Works the same as findArray but accepts a match only when the value starts an object,
     * leaving the reader just before that object.
     */
    protected boolean findObject(final JsonReader reader, final String name)
            throws IOException {
        while (findNextTokenType(reader, JsonToken.NAME)) {
            if (reader.nextName().equals(name)) {
                if (reader.peek() == JsonToken.BEGIN_OBJECT)
                    return true;
            }
        }
        return false;
    }
}
