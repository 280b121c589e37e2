/*
 * Fired by ChannelDownloader when the channel selection changes while idle or becomes empty.
 */
package com.oa.eastfirst.util.helper;

public interface SelectionListener {
   public void onChanged();
}
