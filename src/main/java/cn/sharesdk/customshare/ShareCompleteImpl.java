/*
 * One-method callback that reports the channel a share ended on.
 */
package cn.sharesdk.customshare;

/**
 * Told which channel a share went to; null means the link was copied to the clipboard.
 */
public interface ShareCompleteImpl {
    void onComplete(String channel);
}
