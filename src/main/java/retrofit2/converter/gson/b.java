/*
 * Turns an object into a JSON request body. The type adapter writes the object through a Gson
 * JsonWriter into an Okio buffer in UTF-8. The buffered bytes are then wrapped as a RequestBody
 * with the media type application/json; charset=UTF-8.
 */
package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okio.Buffer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Converter;

final class b<T> implements Converter {
    private static final Charset d;
    private static final MediaType c = MediaType.get("application/json; charset=UTF-8");
    private final TypeAdapter<T> b;
    private final Gson a_3;

    static {
        d = Charset.forName("UTF-8");
    }

    b(Gson gson, TypeAdapter<T> typeAdapter) {
        this.a_3 = gson;
        this.b = typeAdapter;
    }

    @Override
    public Object convert(Object obj) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(buffer.outputStream(), d);
        JsonWriter jsonWriterNewJsonWriter = this.a_3.newJsonWriter(outputStreamWriter);
        this.b.write(jsonWriterNewJsonWriter, (T) obj);
        // Closing the writer flushes the OutputStreamWriter into the buffer. Without this step,
        // readByteString could miss characters still held in the writer.
        jsonWriterNewJsonWriter.close();
        return RequestBody.create(c, buffer.readByteString());
    }
}
