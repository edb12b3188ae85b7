/*
 * Two mapping steps in one class, chosen by kind. Kind 0, from the first constructor, takes a
 * fetched CloudPluginDetailInfo, downloads its info files and then chains DetailMediaFunction for
 * the media files. Kind 1, from the second constructor, takes the downloaded path and unzips it
 * into the task's cache directory for the given file type.
 */
package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.CloudPluginDetailInfo;
import com.huawei.pluginmanager.CloudPluginInfo;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;

public final class FileFetchFunction implements Function {

    /**
     * 0 runs the detail-download chain and 1 runs the unzip; apply treats any value other than 0
     * as unzip.
     */
    public final int kind;

    public final QueryTask task;

    public final String pluginName;

    /**
     * Holds the CloudPluginInfo for kind 0 and the FileType for kind 1; apply casts it according
     * to kind.
     */
    public final Object payload;

    public FileFetchFunction(DetailQueryTask task, String pluginName, CloudPluginInfo pluginInfo) {
        this.kind = 0;
        this.task = task;
        this.pluginName = pluginName;
        this.payload = pluginInfo;
    }

    @Override
    public final Object apply(Object obj) throws Throwable {
        switch (this.kind) {
            case 0:
                DetailQueryTask task = (DetailQueryTask) this.task;
                String plugin = this.pluginName;
                CloudPluginInfo info = (CloudPluginInfo) this.payload;
                CloudPluginDetailInfo detail = (CloudPluginDetailInfo) obj;
                Single downloadTo = task.downloadByType(detail, QueryTask.FileType.INFO);
                return new SingleFlatMap<>(downloadTo, new DetailMediaFunction(detail, info, task, plugin));
            default:
                return QueryTask.unzipToCacheDir(this.task, (QueryTask.FileType) this.payload, this.pluginName, (String) obj);
        }
    }

    /**
     * The temp value is stored in pluginName and passed as the third argument of unzipToCacheDir.
     */
    public FileFetchFunction(QueryTask task, QueryTask.FileType type, String temp) {
        this.kind = 1;
        this.task = task;
        this.payload = type;
        this.pluginName = temp;
    }
}
