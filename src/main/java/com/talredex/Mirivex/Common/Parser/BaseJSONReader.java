/*
 * Gives streaming Gson parsers a way to search forward for a named array or object without first
 * loading the document into a tree. findNextTokenType walks tokens until a wanted type appears. It
 * steps into every opening bracket, so the search covers nested levels depth-first. findArray and
 * findObject use it to stop on each name and test the value that follows. Subclasses parse the
 * stream in readJsonStream and return the result through getData.
 */
package com.talredex.Mirivex.Common.Parser;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseJSONReader<T> {
	

	/**
	 * Leaves the matching token unconsumed, so the caller can read it next. Returns false once
	 * END_DOCUMENT is reached.
	 */
	protected boolean findNextTokenType(JsonReader jsonReader, JsonToken type) throws IOException {
		JsonToken token = jsonReader.peek();

	    while (token != JsonToken.END_DOCUMENT) {

	      if (token == type) {
	        return true;
	      }

	      // Opening brackets are entered, not skipped, which lets the search reach names inside
	      // nested objects and arrays.
	      consume(jsonReader, token);
	      token = jsonReader.peek();
	     
	    }

	    return false;
		
	}
	
	protected void consume(JsonReader jsonReader, JsonToken token) throws IOException {
		switch (token) {
	      case BEGIN_ARRAY:
	        jsonReader.beginArray();
	        break;

	      case END_ARRAY:
	        jsonReader.endArray();
	        break;

	      case BEGIN_OBJECT:
	        jsonReader.beginObject();
	        break;

	      case END_OBJECT:
	        jsonReader.endObject();
	        break;

	      default:
	        // Single-token values such as names, strings, numbers and nulls
	        jsonReader.skipValue();
	    }
	}
	
	protected boolean findArray(JsonReader jsonReader, String name) throws IOException {
		boolean isFound = false;
		
		// On success the reader sits just before BEGIN_ARRAY, so the caller calls beginArray next.
		// If a matching name holds a value that is not an array, the search continues. When that
		// value is an object, the search goes on inside it.
		while (findNextTokenType(jsonReader, JsonToken.NAME)) {
	      if (jsonReader.nextName().equals(name)) {
	        if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
	          isFound = true;
	          break;
	        }
	      }
	    }

	    return isFound;
	}
	
	protected boolean findObject(JsonReader jsonReader, String name) throws IOException {
		boolean isFound = false;
		
		// Works like findArray but requires BEGIN_OBJECT. On true the object is still unopened.
		while (findNextTokenType(jsonReader, JsonToken.NAME)) {
	      if (jsonReader.nextName().equals(name)) {
	        if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
	          isFound = true;
	          break;
	        }
	      }
	    }

	    return isFound;
	}
	
	
	abstract public void readJsonStream(InputStream in) throws Exception;
	
	abstract public T getData();

}
