/*
 * Callback for a share attempt that reports an error, a completion with a result map, or a cancel,
 * each with the platform name and the action code.
 */
package cn.sharesdk.customshare;

import java.util.HashMap;

/**
 * Outcome of a share on one platform.
 */
public interface PlatformActionListener {
    void onError(String platformName, int action, Throwable t);

    void onComplete(String platformName, int action, HashMap<String, Object> res);

    void onCancel(String platformName, int action);
}
