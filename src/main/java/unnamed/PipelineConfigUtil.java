/*
 * Reads camera pipeline JSON configuration as one string. getPipelineConfigName probes once for a
 * custom colour-effect config file, caches whether it exists, and returns one of two bare file
 * names. readPipelineConfig looks that name up under camera/json/ through the reflective
 * getCfgFile, then falls back to the app assets and finally to a fixed asset name. The remaining
 * static helpers merge JSON service lists, test for blank text, convert a double to float through
 * its decimal string, and check whether the transmission reports gear 1.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.secure.android.common.util.LogsUtil;

import hoscockpit.vehicleservice.control.TransmissionManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import logging.DebugLogger;

import ohos.rpc.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PipelineConfigUtil {
    /**
     * Asset opened only when opening the requested asset name throws IOException.
     */
    private static final String FILE_NAME_TRAIL = "pipeline4fd.json";
    private static final String PIPELINE_BASE_PATH = "camera/json/";

    /**
     * Null until the first getPipelineConfigName call, then records whether the custom
     * colour-effect file exists, so the lookup runs at most once per process unless the field is
     * reset.
     */
    private static Boolean smartHdrColorEffectCache = null;

    /**
     * Goes through the decimal string, so 0.1 becomes "0.1" and then 0.1f; doubles beyond float
     * range parse to infinity, and 0f is returned only if parsing throws.
     */
    public static float toFloat(double facingMode) {
        float result = 0f;
        try {

            result = Float.parseFloat(String.valueOf(facingMode));
        } catch (Exception exception) {
            LogsUtil.d("floatToDouble", "exception");
        }
        return result;
    }

    /**
     * 合并两份服务信息中的服务列表
     *
     * @param oldServiceInfo 第一份服务信息
     * @param newServiceInfo 第二份服务信息
     * @return 合并后的服务信息，没有服务时为空字符串
     * @throws JSONException jsonException
     */
    public static String mergeServices(String oldServiceInfo, String newServiceInfo) throws JSONException {
        // A null oldServiceInfo goes on to the emptiness checks below.
        if (oldServiceInfo != null && oldServiceInfo.equals(newServiceInfo)) {
            return oldServiceInfo;
        }

        // The HashSet drops duplicates and keeps no order, so old ["a","b"] and new ["b","c"]
        // merge to a, b and c in any order.
        Set<String> services = new HashSet<>();

        // TextUtils.isEmpty treats null and "" alike, so either side may be missing; a non-empty
        // string without a "services" array throws JSONException out of the method.
        if (!TextUtils.isEmpty(oldServiceInfo)) {
            JSONObject oldJoj = new JSONObject(oldServiceInfo);
            JSONArray serviceNames = oldJoj.getJSONArray("services");
            for (int i = 0; i < serviceNames.length(); i++) {
                services.add(serviceNames.getString(i));
            }
        }
        if (!TextUtils.isEmpty(newServiceInfo)) {
            JSONObject newJoj = new JSONObject(newServiceInfo);
            JSONArray serviceNames = newJoj.getJSONArray("services");
            for (int i = 0; i < serviceNames.length(); i++) {
                services.add(serviceNames.getString(i));
            }
        }

        // When neither input names a service, the result is "" rather than a JSON object with an
        // empty array.
        if (services.isEmpty()) {
            oldServiceInfo = "";
        } else {
            JSONObject infoObj = new JSONObject();
            JSONArray servicesArray = new JSONArray();
            for (String singleService : services) {
                servicesArray.put(singleService);
            }
            infoObj.put("services", servicesArray);
            oldServiceInfo = infoObj.toString();
        }
        return oldServiceInfo;
    }

    /**
     * 判断当前字符串是否为空
     *
     * @param str 待判断字符串
     * @return 是否为空
     */
    public static boolean isBlank(String text) {
        // trim strips leading and trailing characters up to space, so "  \t" counts as blank,
        // while null is caught first to avoid calling trim on it.
        return text == null || TextUtils.equals("", text.trim());
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException exception) {
                Log.error("PipelineConfigUtil", "IOException." + exception.getMessage());
            }
        }
    }

    /**
     * 通过反射调用 HwCfgFilePolicy 查找定制配置文件
     *
     * @param jsonPath 配置文件相对路径
     * @return 配置文件，找不到时为 null
     */
    public static File getCfgFile(String jsonPath) {
        try {
            Class<?> hwCfgFilePolicyClazz = Class.forName("com.huawei.cust.HwCfgFilePolicy");
            Method getCfgFileMethod = hwCfgFilePolicyClazz.getMethod("getCfgFile", String.class, int.class);
            // The static method is invoked with a null receiver and 0 as its int argument; a
            // non-null result is rebuilt as a new File from its path.
            File jsonFile = (File) getCfgFileMethod.invoke(null, jsonPath, 0);
            if (jsonFile == null) {
                return null;
            }
            return new File(jsonFile.getPath());
        } catch (ClassNotFoundException cause) {
            Log.error("PipelineConfigUtil", "ClassNotFoundException: " + cause);
        } catch (NoSuchMethodException cause) {
            Log.error("PipelineConfigUtil", "NoSuchMethodException: " + cause);
        } catch (UnsupportedOperationException cause) {
            Log.error("PipelineConfigUtil", "UnsupportedOperationException: " + cause);
        } catch (IllegalAccessException cause) {
            Log.error("PipelineConfigUtil", "IllegalAccessException: " + cause);
        } catch (InvocationTargetException cause) {
            Log.error("PipelineConfigUtil", "InvocationTargetException: " + cause);
        }
        return null;
    }

    public static String getPipelineConfigName() {
        String pipelineFileCfg;
        if (smartHdrColorEffectCache == null) {
            pipelineFileCfg = "camera/json/pipeline4hdrcoloreffectcap.json";
            File jsonFile = getCfgFile(pipelineFileCfg);
            // Cached as true only when the policy returns a file that also exists on disk.
            smartHdrColorEffectCache = jsonFile != null && jsonFile.exists();
        }
        if (smartHdrColorEffectCache) {
            // Returns a bare name; readPipelineConfig prefixes PIPELINE_BASE_PATH for the custom
            // lookup and uses the bare name for assets.
            pipelineFileCfg = "pipeline4hdrcoloreffectcap.json";
            Log.info("PipelineConfigUtil", "Smart hdr with colore effect");
        } else {
            pipelineFileCfg = "pipeline4hdrcap.json";
        }
        return pipelineFileCfg;
    }


    /**
     * 获取档位情况是否属于一档
     *
     * @return 是否属于一档情况
     */
    public static boolean isFirstGear() {
        int gearValue;
        try {
            // Each caught failure maps to -1, which differs from 1, so an error reads as not in
            // first gear.
            gearValue = TransmissionManager.getInstance().getTransmissionGear();
        } catch (RemoteException throwable) {
            DebugLogger.appendAndLog(new StringBuilder("Get gear info, RemoteException: "), throwable.getMessage(), "CarProductUtil");
            gearValue = -1;
        } catch (IllegalArgumentException throwable) {
            DebugLogger.appendAndLog(new StringBuilder("Get gear info, IllegalArgumentException: "), throwable.getMessage(), "CarProductUtil");
            gearValue = -1;
        } catch (UnsupportedOperationException throwable) {
            DebugLogger.appendAndLog(new StringBuilder("Get gear info, UnsupportedOperationException: "), throwable.getMessage(), "CarProductUtil");
            gearValue = -1;
        } catch (UnsatisfiedLinkError throwable) {
            DebugLogger.appendAndLog(new StringBuilder("Get gear info, UnsatisfiedLinkError: "), throwable.getMessage(), "CarProductUtil");
            gearValue = -1;
        }
        return gearValue == 1;
    }


    /**
     * 按照CFG的查询方式读取JSON文件，找不到定制文件时从assets读取
     *
     * @param applicationContext 上下文
     * @param pipelineConfigName 配置名
     * @return JSON配置信息
     */
    public static String readPipelineConfig(Context applicationContext, String pipelineConfigName) {
        if (applicationContext == null) {
            return null;
        }
        // A custom file takes precedence; assets are tried only when getCfgFile returns null, so a
        // custom file that fails to open yields null with no asset fallback.
        File configFile = getCfgFile(PIPELINE_BASE_PATH + pipelineConfigName);
        InputStream inputStream = null;
        StringBuilder configStringBuilder = new StringBuilder(16);
        if (configFile != null) {
            try {
                inputStream = new FileInputStream(configFile);
            } catch (FileNotFoundException exception) {
                Log.error("PipelineConfigUtil", " FileNotFoundException ." + configFile);
            }
        } else {
            try {
                AssetManager assets = applicationContext.getAssets();
                // If getAssets returns null, the stream stays null and the method returns null.
                if (assets != null) {
                    inputStream = assets.open(pipelineConfigName);
                }
            } catch (IOException exception) {
                try {
                    // Second try uses the fixed asset name; if it also fails, the first failure's
                    // message is logged.
                    inputStream = applicationContext.getAssets().open(FILE_NAME_TRAIL);
                } catch (IOException anotherException) {
                    Log.error("PipelineConfigUtil", "error:" + exception.getMessage());
                }
            }
        }
        // Reached when no source could be opened; callers get null, not an empty string.
        if (inputStream == null) {
            closeQuietly(inputStream);
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String temp;
            // readLine drops line terminators and lines are joined directly, so "{\n\"a\":1\n}"
            // becomes "{\"a\":1}"; an IOException midway leaves the partial text to be returned.
            while ((temp = bufferedReader.readLine()) != null) {
                configStringBuilder.append(temp);
            }
        } catch (IOException exception) {
            Log.error("PipelineConfigUtil", "IOException." + exception.getMessage());
        } finally {
            // Closing the reader also closes the wrapped stream; both calls swallow IOException.
            closeQuietly(bufferedReader);
            closeQuietly(inputStream);
        }
        return configStringBuilder.toString();
    }
}
