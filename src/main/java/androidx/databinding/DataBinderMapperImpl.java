/*
 * Builds the application's data-binding mapper from one mapper constructed directly plus a list of
 * feature module package names. Lookups go through the merged mapper, which asks its registered
 * mappers in turn. The modules named by string are not constructed here; the merged mapper locates
 * their mappers by name when a lookup needs them.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Because this mapper is registered as an instance, it is usable at once, ahead of any
        // module named by string below.
        addMapper(new com.huawei.camera.DataBinderMapperImpl());
        // Every module whose layouts use data binding needs an entry in this list, or its
        // generated bindings are not found through this mapper.
        addMapper("com.huawei.camera2.mode.aimagicsky");
        addMapper("com.huawei.camera2.mode.panorama.morpho");
        addMapper("com.huawei.camera2.mode.aperture");
        addMapper("com.huawei.camera2.mode.beauty");
        addMapper("com.huawei.camera2.mode.ultrahighpixel");
        addMapper("com.huawei.camera2.mode.documentrecognition");
        addMapper("com.huawei.camera2.mode.dualvideo");
        addMapper("com.huawei.camera2.mode.hdr");
        addMapper("com.huawei.camera2.mode.lightpainting");
        addMapper("com.huawei.camera2.mode.livephoto");
        addMapper("com.huawei.camera2.mode.panorama");
        addMapper("com.huawei.camera2.mode.panorama.arcsoft");
        addMapper("com.huawei.camera2.mode.pro");
        addMapper("com.huawei.camera2.mode.slowmotion");
        addMapper("com.huawei.camera2.mode.zalnoria");
        addMapper("com.huawei.camera2.mode.supermacro");
        addMapper("com.huawei.camera2.mode.superslowmotion");
        addMapper("com.huawei.camera2.mode.timelapse");
        addMapper("com.huawei.camera2.mode.underwater");
        addMapper("com.huawei.camera2.mode.food");
        addMapper("com.huawei.camera2.mode.smartfollow");
        addMapper("com.huawei.camera2.mode.story");
        addMapper("com.huawei.camera2.mode.story.gimbal");
        addMapper("com.huawei.camera2.mode.syrovik");
        addMapper("com.huawei.camera2.mode.velsalia");
        addMapper("com.huawei.camera2.mode.sticker");
        addMapper("com.huawei.camera2.mode.performance");
        addMapper("com.huawei.camera2.mode.distributedcamera");
        addMapper("com.huawei.camera2.mode.roundphoto");
        addMapper("com.huawei.camera2.mode.roundVideo");
        addMapper("com.huawei.camera2.mode.vlog");
        addMapper("com.huawei.camera2.mode.fluorescence");
        addMapper("com.huawei.camera2.mode.roundportrait");
    }
}
