/*
 * Reads sticker descriptions written as JSON into Sticker and Template objects with Gson.
 * loadSticker reads a UTF-8 file, joins its lines, applies NFKC normalisation and parses the
 * result, while parseTemplate parses a string directly. Both register CancelClickListener as the
 * adapter for List<BaseComponent>, so component lists are built by it rather than by Gson's
 * default reflection.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.himie.vision.sticker.stickerbean.BaseComponent;
import com.huawei.himie.vision.sticker.stickerbean.Sticker;
import com.huawei.himie.vision.sticker.stickerbean.Template;
import com.huawei.secure.android.common.util.LogsUtil;

import app.curved.CommonUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.List;

public final class StickerJsonLoader {
    public static final String TAG = ("WM_" + StickerJsonLoader.class.getSimpleName());

    public static Sticker loadSticker(String path) {
        FileInputStream fileInputStream = null;
        InputStreamReader sourceReader = null;
        BufferedReader reader = null;
        // If the file cannot be read or the JSON is invalid, this empty Sticker is returned
        // instead of an exception.
        Sticker sticker = new Sticker();
        try {
            fileInputStream = new FileInputStream(path);
            sourceReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
            reader = new BufferedReader(sourceReader);
            StringBuffer buffer = new StringBuffer();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // readLine strips line endings, so the lines are joined with nothing between them.
                buffer.append(line);
            }
            String readerLine = buffer.toString();
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(new TypeToken<List<BaseComponent>>() {
            }.getType(), new CancelClickListener());
            Gson gson = builder.create();
            if (readerLine != null) {
                // NFKC folds compatibility forms before parsing; for example, a full-width digit
                // becomes its ASCII digit.
                readerLine = Normalizer.normalize(readerLine, Normalizer.Form.NFKC);
            }
            sticker = gson.fromJson(readerLine, new StickerTypeToken().getType());
        } catch (IOException e) {
            LogsUtil.f(TAG, "IOException: " + e.getMessage());
        } catch (JsonSyntaxException e) {
            LogsUtil.f(TAG, "JsonSyntaxException: " + e.getMessage());
        } finally {
            // All three are passed to close, even when opening failed partway and left the later
            // ones null.
            CommonUtil.close(fileInputStream);
            CommonUtil.close(sourceReader);
            CommonUtil.close(reader);
        }
        return sticker;
    }

    public static Template parseTemplate(String json) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new TypeToken<List<BaseComponent>>() {
        }.getType(), new CancelClickListener());
        // Unlike loadSticker, this method does not catch JsonSyntaxException, so it reaches the
        // caller.
        return builder.create().fromJson(json, Template.class);
    }

    /**
     * Captures Sticker as the target type for the fromJson call in loadSticker.
     */
    public static final class StickerTypeToken extends TypeToken<Sticker> {
    }
}
