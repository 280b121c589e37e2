/*
 * Handler for GeneralNewsFragment: message 0 calls showNotifyInfo with null, and every other
 * message is ignored.
 */
package com.oa.eastfirst.fragemnt;

import android.os.Handler;
import android.os.Message;

class GeneralNotifyHandler extends Handler {
   final GeneralNewsFragment fragment;

   GeneralNotifyHandler(GeneralNewsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void handleMessage(Message msg) {
      switch(msg.what) {
         case 0:
            fragment.showNotifyInfo(null);
            break;
         default:
            break;
      }

   }
}
