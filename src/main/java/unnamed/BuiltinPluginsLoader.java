package unnamed;

import com.google.gson.reflect.TypeToken;
import com.huawei.himie.vision.sticker.stickerbean.BaseComponent;

import java.util.List;

/**
 * Type token of a sticker's component list, for registering CancelClickListener with Gson.
 */
public final class BuiltinPluginsLoader extends TypeToken<List<BaseComponent>> {
}
