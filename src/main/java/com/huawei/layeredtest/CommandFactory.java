/*
 * Maps one parsed command-table row to a concrete Command, choosing the class from the row's
 * "operate-type" value. Unknown or missing types are logged and return null, so callers must skip
 * null results.
 */
package com.huawei.layeredtest;

import com.huawei.camera2.utils.Log;
import com.huawei.layeredtest.commands.CameraCharacteristicsCommand;
import com.huawei.layeredtest.commands.CaptureRequestCommand;
import com.huawei.layeredtest.commands.CaptureResultCommand;
import com.huawei.layeredtest.commands.Command;
import com.huawei.layeredtest.commands.IntentCommand;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class CommandFactory {
    private static final String LOG_TAG = "LayeredTest_CommandFactory";

    /**
     * Built once when the class loads: each OperateType constant name maps to its constant.
     * Lookups are exact and case-sensitive, so "INTENT" matches and "intent" does not.
     */
    private static Map<String, OperateType> operateTypes = new HashMap<String, OperateType>(OperateType.values().length) {
        {
            for (OperateType type: OperateType.values()) {
                put(type.name(), type);
            }
        }
    };

    /**
     * For example, operate-type "CAPTURE_RESULT" yields a CaptureResultCommand built from the
     * whole record. A missing key gives a null operateType, which containsKey rejects, so that row
     * takes the error path.
     */
    static Command create(Map record) {
        Log.info(LOG_TAG, "createCommand(): record = " + record);

        String msg;
        String operateType = (String) record.get("operate-type");
        if (!operateTypes.containsKey(operateType)) {
            msg = String.format(Locale.ENGLISH, "Unsupported operateType! Supported types:%s ,Input type:%s",
                    operateTypes, operateType);
        } else {
            OperateType typeEnum = operateTypes.get(operateType);
            switch (typeEnum) {
                case CAPTURE_REQUEST:
                    return new CaptureRequestCommand(record);
                case CAPTURE_RESULT:
                    return new CaptureResultCommand(record);
                case CAMERA_CHARACTERISTICS:
                    return new CameraCharacteristicsCommand(record);
                case INTENT:
                    return new IntentCommand(record);
                default:
                    msg = "Did not create any command. record: " + record;
                    break;
            }
        }
        // Both failure paths end here: the reason is logged and null is returned.
        Log.error(LOG_TAG, msg);
        return null;
    }

    enum OperateType {
        CAPTURE_REQUEST,
        CAPTURE_RESULT,
        CAMERA_CHARACTERISTICS,
        INTENT
    }
}
