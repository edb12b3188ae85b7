/*
 * Receives a config download result: the parsed FileConfig list, or an error code with the
 * requested path.
 */
package com.huawei.camera2.network;

import java.util.List;

public interface ParserListener {
    void parseFail(int code, String path);

    void parseFinished(List<FileConfig> list);
}
