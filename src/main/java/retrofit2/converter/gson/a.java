/*
 * Retrofit converter factory that handles request and response bodies with one Gson instance. c()
 * builds it with a default Gson. requestBodyConverter goes through a(type) to get a b writer, and
 * responseBodyConverter goes through b(...) to get a c reader. Each call looks up a fresh
 * TypeAdapter for the requested type, and both converter methods ignore the annotations.
 */
package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class a extends Converter.Factory {
    /**
     * Shared by every converter this factory creates.
     */
    private final Gson a;

    private a(Gson gson) {
        this.a = gson;
    }

    public static a c() {
        Gson gson = new Gson();
        return new a(gson);
    }

    public final Converter a(Type type) {
        // TypeToken.get(type) keeps generic type arguments, so the adapter matches the full
        // declared type.
        TypeAdapter adapter = this.a.getAdapter(TypeToken.get(type));
        Gson gson = this.a;
        return new b(gson, adapter);
    }

    public final Converter<ResponseBody, ?> b(Type type, Annotation[] annotationArr, Retrofit source) {
        TypeAdapter adapter = this.a.getAdapter(TypeToken.get(type));
        Gson gson = this.a;
        return new c(gson, adapter);
    }

    /**
     * Gives the converter of request bodies of the given type.
     */
    @Override
    public final Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        return a(type);
    }

    /**
     * Gives the converter of response bodies to the given type.
     */
    @Override
    public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
            Retrofit retrofit) {
        return b(type, annotations, retrofit);
    }
}
