/*
 * Converts between a JSON array and a list of sticker components, picking each element's concrete
 * class from its type string. Deserialization reads each object by type, then rebuilds an image's
 * nested resource through readResource, which picks a static, dynamic or base resource the same
 * way. Unknown or missing types fall back to the base class. Serialization writes each component
 * by its runtime class, then writes an image's resource again by the resource's runtime class, so
 * that its own fields are included.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.huawei.himie.vision.sticker.stickerbean.BaseComponent;
import com.huawei.himie.vision.sticker.stickerbean.BaseResource;
import com.huawei.himie.vision.sticker.stickerbean.DynamicResource;
import com.huawei.himie.vision.sticker.stickerbean.ImageComponent;
import com.huawei.himie.vision.sticker.stickerbean.StaticResource;
import com.huawei.himie.vision.sticker.stickerbean.TextComponent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson adapter of a sticker's component list: each entry becomes the subtype its "type" names
 * ("image" an ImageComponent with a static or dynamic resource, "text" a TextComponent), and is
 * written with all fields of its own class.
 */
public final class CancelClickListener implements JsonDeserializer<List<BaseComponent>>,
        JsonSerializer<List<BaseComponent>> {
    @Override
    public List<BaseComponent> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        List<BaseComponent> components = new ArrayList<>();
        // A null or non-array value gives an empty list rather than an error.
        if (json == null || !json.isJsonArray()) {
            return components;
        }
        for (JsonElement element : json.getAsJsonArray()) {
            // Entries that are not objects are skipped with no placeholder, so list positions can
            // differ from array positions.
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            String type = object.has("type") ? object.get("type").getAsString() : "";
            if ("image".equals(type)) {
                ImageComponent image = context.deserialize(object, ImageComponent.class);
                // The resource from the general deserialize is overwritten by the subtype
                // readResource picks. A missing or non-object resource sets it to null.
                image.setResource(readResource(object.get("resource"), context));
                components.add(image);
            } else if ("text".equals(type)) {
                components.add(context.<TextComponent>deserialize(object, TextComponent.class));
            } else {
                components.add(context.<BaseComponent>deserialize(object, BaseComponent.class));
            }
        }
        return components;
    }

    private static BaseResource readResource(JsonElement element, JsonDeserializationContext context) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject object = element.getAsJsonObject();
        String type = object.has("type") ? object.get("type").getAsString() : "";
        if ("static".equals(type)) {
            return context.deserialize(object, StaticResource.class);
        }
        if ("dynamic".equals(type)) {
            return context.deserialize(object, DynamicResource.class);
        }
        // Any other type, including an absent one, gives a plain BaseResource.
        return context.deserialize(object, BaseResource.class);
    }

    @Override
    public JsonElement serialize(List<BaseComponent> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray array = new JsonArray();
        // A null list is written as an empty array, not as JSON null.
        if (src == null) {
            return array;
        }
        for (BaseComponent component : src) {
            // Null entries are dropped, so the array can be shorter than the list.
            if (component == null) {
                continue;
            }
            // Serializing by runtime class rather than the declared element type keeps the
            // subtype's own fields, such as those of a TextComponent.
            JsonElement element = context.serialize(component, component.getClass());
            if (component instanceof ImageComponent && ((ImageComponent) component).getResource() != null
                    && element.isJsonObject()) {
                BaseResource resource = ((ImageComponent) component).getResource();
                // JsonObject.add replaces any resource member already written, so the resource's
                // own class decides its fields.
                element.getAsJsonObject().add("resource", context.serialize(resource, resource.getClass()));
            }
            array.add(element);
        }
        return array;
    }
}
