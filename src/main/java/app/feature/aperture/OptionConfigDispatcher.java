/*
 * One Consumer serves three callbacks: the tag picks the branch, and the owner object is cast to
 * the type that branch needs. Tag 0 gives a UiType to each option of a configuration, tag 1 sets a
 * template preview path, and any other tag hands a Uri to a video save task.
 */
package app.feature.aperture;

import android.net.Uri;

import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.shared.story.template.TemplateInfo;
import com.huawei.camera2.shared.story.template.TemplateManager;
import com.huawei.camera2.storageservice.RealStorageService;

import java.util.function.Consumer;

/**
 * Dispatch option configuration.
 */
public final class OptionConfigDispatcher implements Consumer
{
    /**
     * Dispatch option configuration.
     */
    public OptionConfigDispatcher(final Object ownerObject, final int tag)
    {
        this.tag = tag;
        this.ownerObject = ownerObject;
    }

    @Override
    public final void accept(final Object config)
    {
        // Nothing is cast until this point, so a tag paired with the wrong owner or argument type
        // fails with ClassCastException only when accept runs.
        switch (tag)
        {
            case 0:
                ((OptionConfiguration) config).getOptions()
                        .stream()
                        .forEach(new OptionUiTypeConsumer((UiType) ownerObject));
                break;
            case 1:
                TemplateManager.setPreviewPath((TemplateInfo) ownerObject, (String) config);
                break;
            default:
                ((RealStorageService.VideoSaveTask) ownerObject).updateGalleryExtend((Uri) config);
                break;
        }
    }

    public final int tag;

    public final Object ownerObject;
}
