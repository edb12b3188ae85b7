/*
 * Converts material items to and from the two server bean types used for cosplay and qmoji
 * content, copying fields one by one. The two forward converters fill bean fields and their
 * extension objects. The two reverse converters also stamp each item with a fixed type, photo and
 * video mode class names, and an SDK provider string. Every converter returns an immutable empty
 * list for a null input, and otherwise a new ArrayList in input order with one output element per
 * input element.
 */
package com.huawei.camera2.arvector.utils;

import com.huawei.camera2.arvector.bean.SceneContentInfoBean;
import com.huawei.camera2.arvector.bean.ServerContentInfoBean;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbUtils {
    private static final String TAG = DbUtils.class.getSimpleName();

    /**
     * Private, so the class is used only through its static converters.
     */
    private DbUtils() {
    }

    public static List<SceneContentInfoBean> transformCosplayMaterialListToServerBeanList(List<MaterialItem> list) {
        if (list == null) {
            return Collections.emptyList();
        }
        // Sized to the input so the loop never grows it; unlike the null case, the result is
        // mutable.
        ArrayList arrayList = new ArrayList(list.size());
        for (MaterialItem materialItem : list) {
            SceneContentInfoBean sceneContentInfoBean = new SceneContentInfoBean();
            // Called before getThumbExtension() is dereferenced a few lines below.
            sceneContentInfoBean.conctuctThumbExtension();
            sceneContentInfoBean.setName(materialItem.getValue());
            sceneContentInfoBean.setSceneContentId(materialItem.getContentId());
            sceneContentInfoBean.setDeletable(materialItem.isDeletable());
            sceneContentInfoBean.setLocal(materialItem.isLocal());
            sceneContentInfoBean.setLocalpath(materialItem.getLocalPath());
            sceneContentInfoBean.setVectorExist(materialItem.isVectorExist());
            sceneContentInfoBean.getThumbExtension().setThumbnailFile(materialItem.getmIconUrl());
            // Music is encoded in the scene tag: an item with music becomes "hasMusic" and any
            // other item "noMusic"; the cosplay reverse converter decodes these two strings.
            sceneContentInfoBean.setSceneTag(materialItem.hasMusic() ? "hasMusic" : "noMusic");
            arrayList.add(sceneContentInfoBean);
            Log.debug(TAG, "cosplay network serverContentInfoBean:" + sceneContentInfoBean);
        }
        return arrayList;
    }

    public static List<ServerContentInfoBean> transformQmojiMaterialListToServerBeanList(List<MaterialItem> list) {
        if (list == null) {
            return Collections.emptyList();
        }
        ArrayList arrayList = new ArrayList(list.size());
        for (MaterialItem materialItem : list) {
            ServerContentInfoBean serverContentInfoBean = new ServerContentInfoBean();
            // Both conctuct calls run before getQmojiExtension() and getAppExtension() are
            // dereferenced below.
            serverContentInfoBean.conctuctAppExtension();
            serverContentInfoBean.conctuctQmojiExtension();
            serverContentInfoBean.setName(materialItem.getValue());
            serverContentInfoBean.setContentId(materialItem.getContentId());
            serverContentInfoBean.setDeletable(materialItem.isDeletable());
            serverContentInfoBean.setLocal(materialItem.isLocal());
            serverContentInfoBean.setLocalpath(materialItem.getLocalPath());
            serverContentInfoBean.setVectorExist(materialItem.isVectorExist());
            // The icon URL goes into the qmoji extension's thumbnail and the package URL into the
            // app extension's home page; no music flag is carried for qmoji.
            serverContentInfoBean.getQmojiExtension().setThumbnailFile(materialItem.getmIconUrl());
            serverContentInfoBean.getAppExtension().setHomePageFile(materialItem.getPkgUrl());
            arrayList.add(serverContentInfoBean);
            Log.debug(TAG, "qmoji network serverContentInfoBean:" + serverContentInfoBean);
        }
        return arrayList;
    }

    public static List<MaterialItem> transformServerBeanListToCosplayMaterialList(List<SceneContentInfoBean> list) {
        if (list == null) {
            return Collections.emptyList();
        }
        ArrayList arrayList = new ArrayList(list.size());
        for (SceneContentInfoBean sceneContentInfoBean : list) {
            MaterialItem materialItem = new MaterialItem();
            materialItem.setValue(sceneContentInfoBean.getName());
            materialItem.setContentId(sceneContentInfoBean.getSceneContentId());
            // Type, mode class names and SDK provider are fixed for every cosplay item rather than
            // read from the bean.
            materialItem.setType("cosplay");
            materialItem.setVideoModeName("com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
            materialItem.setPhotoModeName("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
            materialItem.setIconUrl(sceneContentInfoBean.getThumbnailFile());
            materialItem.setDeletable(sceneContentInfoBean.isDeletable());
            materialItem.setLocalPath(sceneContentInfoBean.getLocalpath());
            materialItem.setLocal(sceneContentInfoBean.isLocal());
            materialItem.setVectorExist(sceneContentInfoBean.isVectorExist());
            materialItem.setSdkProvider("cospaly_sdkprovider");
            // The item is added before its music flag is set; the list holds the same reference,
            // so the flag still appears in the result.
            arrayList.add(materialItem);
            if ("hasMusic".equals(sceneContentInfoBean.getSceneTag())) {
                materialItem.setMusic(true);
            } else if ("noMusic".equals(sceneContentInfoBean.getSceneTag())) {
                materialItem.setMusic(false);
            } else {
                // Any tag other than the two strings leaves setMusic uncalled, so the item keeps
                // MaterialItem's default and only a debug line is logged.
                Log.debug(TAG, "sceneTag is wrong");
            }
            // Logs the whole list built so far on each pass, so three inputs log lists of one,
            // two, then three items.
            Log.debug(TAG, "cosplay network materialItems:" + arrayList);
        }
        return arrayList;
    }

    public static List<MaterialItem> transformServerBeanListToQmojiMaterialList(List<ServerContentInfoBean> list) {
        if (list == null) {
            return Collections.emptyList();
        }
        ArrayList arrayList = new ArrayList(list.size());
        for (ServerContentInfoBean serverContentInfoBean : list) {
            MaterialItem materialItem = new MaterialItem();
            materialItem.setValue(serverContentInfoBean.getName());
            materialItem.setContentId(serverContentInfoBean.getContentId());
            materialItem.setType("qmoji");
            materialItem.setVideoModeName("com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode");
            materialItem.setPhotoModeName("com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode");
            materialItem.setIconUrl(serverContentInfoBean.getThumbnailFile());
            // The home page file becomes the package URL, the reverse of the forward qmoji
            // mapping.
            materialItem.setPkgUrl(serverContentInfoBean.getHomePageFile());
            materialItem.setDeletable(serverContentInfoBean.isDeletable());
            // Always false for qmoji, matching the forward converter, which carries no music
            // information.
            materialItem.setMusic(false);
            materialItem.setLocalPath(serverContentInfoBean.getLocalpath());
            materialItem.setLocal(serverContentInfoBean.isLocal());
            materialItem.setVectorExist(serverContentInfoBean.isVectorExist());
            materialItem.setSdkProvider("animoji_sdkprovider");
            arrayList.add(materialItem);
            Log.debug(TAG, "qmoji network materialItems:" + arrayList);
        }
        return arrayList;
    }
}
