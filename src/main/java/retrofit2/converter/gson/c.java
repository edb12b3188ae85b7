/*
 * Turns a response body into an object. The adapter reads one JSON value from the body's character
 * stream. If anything but the end of the document follows that value, a JsonIOException is thrown.
 * The body is closed in finally, whether reading succeeds or fails.
 */
package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class c<T> implements Converter {
    private final Gson a;
    private final TypeAdapter<T> b;

    c(Gson gson, TypeAdapter<T> typeAdapter) {
        this.a = gson;
        this.b = typeAdapter;
    }

    @Override
    public Object convert(Object obj) throws IOException {
        ResponseBody body = (ResponseBody) obj;
        Reader readerCharStream = body.charStream();
        JsonReader jsonReaderNewJsonReader = this.a.newJsonReader(readerCharStream);
        try {
            Object objRead = this.b.read(jsonReaderNewJsonReader);
            // Input that has content after the first value fails here rather than returning a
            // partly read result.
            if (jsonReaderNewJsonReader.peek() == JsonToken.END_DOCUMENT) {
                return objRead;
            }
            throw new JsonIOException("JSON document was not fully consumed.");
        } finally {
            body.close();
        }
    }
}
