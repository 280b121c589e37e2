/*
 * Process-wide singleton that owns the message list in memory and mirrors it to DataStore after
 * every change. start loads the stored list once the static Flags switch is on. send adds a points
 * message at index 0 when the account's points rose, and markClicked and remove edit the list.
 * Every change is saved and then announced to observers. All list access is synchronized on the
 * instance, while observer notification always happens on the main thread, posted there when the
 * caller runs elsewhere.
 */
package com.oa.eastfirst.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.common.base.util.DataStore;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request2.BackgroundCallback;
import com.oa.eastfirst.config.PointUrls;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.message.entity.BonusMessageInfo;
import com.oa.eastfirst.message.entity.MessageInfo;
import com.oa.eastfirst.util.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.UUID;

/**
 * 消息中心: keeps the messages the app creates (newest first) in DataStore "data/messages" and
 * tells its observers (MainActivity, UserCenterPager) with code {@link #MESSAGE_CHANGED} when
 * they change or the points changed.
 */
public class MessageManager extends Observable {
    /** Observer code of every message notification (codes of 50 and above are message codes). */
    public static final int MESSAGE_CHANGED = 50;

    private static final String TAG = "MessageManager";
    private static final String STORE_DIR = "data";
    private static final String STORE_NAME = "messages";
    private static final String KEY_LAST_BONUS = "message_last_bonus";

    /**
     * Created lazily by getInstance and never reset.
     */
    private static MessageManager instance;

    /**
     * Holds the application context when one is available; the context of the first getInstance
     * call is the one kept.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MessageInfo> messages = new ArrayList<MessageInfo>();
    /**
     * Set by start once the flag is on, even when nothing was stored. onAppForeground uses it to
     * choose between loading and only notifying.
     */
    private boolean started;

    private MessageManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * Synchronized so two threads cannot create two instances; later calls ignore their context
     * argument.
     */
    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    /** Loads the stored messages. Does nothing while the message centre is disabled. */
    @SuppressWarnings("unchecked")
    public synchronized void start() {
        if (!Flags.isEnabled()) {
            return;
        }
        // Clearing first makes a repeated start replace the list instead of appending duplicates.
        messages.clear();
        Object stored = null;
        try {
            stored = DataStore.readObject(context, STORE_DIR, STORE_NAME);
        } catch (Exception e) {
            Log.e(TAG, "load messages failed: " + e);
        }
        // A read failure, or a stored object that is not a List, leaves the list empty; elements
        // of other types are skipped.
        if (stored instanceof List) {
            for (Object o : (List<Object>) stored) {
                if (o instanceof MessageInfo) {
                    MessageInfo info = (MessageInfo) o;
                    // the click event is not stored
                    info.bindEvent(null);
                    messages.add(info);
                }
            }
        }
        // Set even when loading failed, so later foreground calls only notify and do not retry the
        // load.
        started = true;
        notifyChanged();
    }

    /** All messages, newest first (a copy). */
    public synchronized List<MessageInfo> getMessages() {
        // Shallow copy: the list is new but the MessageInfo objects are the managed ones, so
        // setRead on them changes stored messages without saving.
        return new ArrayList<MessageInfo>(messages);
    }

    public synchronized int getUnreadCount() {
        int count = 0;
        for (MessageInfo info : messages) {
            if (!info.isRead()) {
                count++;
            }
        }
        return count;
    }

    /** Marks the message read after it was tapped. */
    public synchronized void markClicked(MessageInfo info) {
        // Null and already-read messages return early, so there is no save and no notification.
        if (info == null || info.isRead()) {
            return;
        }
        info.setRead(true);
        // The passed object may be a different instance with the same id; the managed one is
        // updated too, so the saved state records the read.
        MessageInfo stored = find(info.getMsgId());
        if (stored != null) {
            stored.setRead(true);
        }
        save();
        notifyChanged();
    }

    /** Deletes the given messages (matched by message id). */
    public synchronized void remove(List<MessageInfo> toRemove) {
        if (toRemove == null || toRemove.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<String>();
        for (MessageInfo info : toRemove) {
            ids.add(info.getMsgId());
        }
        Iterator<MessageInfo> it = messages.iterator();
        while (it.hasNext()) {
            MessageInfo info = it.next();
            // A message is dropped when toRemove contains it by equals or when its id is among the
            // removed ids. A null id in toRemove adds null to ids, which matches managed messages
            // whose id is null.
            if (toRemove.contains(info) || ids.contains(info.getMsgId())) {
                it.remove();
            }
        }
        save();
        notifyChanged();
    }

    /** The app came back from the background: make sure the messages are there and refresh the badges. */
    public synchronized void onAppForeground() {
        if (!started) {
            // While the flag is off, start returns early and started stays false, so each
            // foreground call tries start again.
            start();
        } else {
            notifyChanged();
        }
    }

    /**
     * Called after the points were synced. When the current account's points went up since the
     * last sync, a points message is added. Observers are told in any case (their points display
     * refreshes), then the callback gets the new message, or no data when there is none.
     */
    public void send(Context context, BackgroundCallback callback) {
        BonusMessageInfo message = null;
        // Only the list change and save are locked; notifyChanged and the callback run outside the
        // lock on the calling thread.
        synchronized (this) {
            if (Flags.isEnabled()) {
                message = createBonusMessage(context);
                if (message != null) {
                    messages.add(0, message);
                    save();
                }
            }
        }
        // Observers hear MESSAGE_CHANGED even when no message was added, including while the
        // message centre is disabled.
        notifyChanged();
        if (callback != null) {
            if (message != null) {
                callback.OnSucess(message);
            } else {
                callback.OnSucess();
            }
        }
    }

    private BonusMessageInfo createBonusMessage(Context context) {
        AccountManager accountManager = AccountManager.getInstance(context);
        if (!accountManager.isOnLine()) {
            return null;
        }
        LoginInfo loginInfo = accountManager.getCurrentLoginInfo(context);
        if (loginInfo == null) {
            return null;
        }
        // The accid is appended, so each account keeps its own last-seen points.
        String key = KEY_LAST_BONUS + accountManager.getAccid();
        long bonus = loginInfo.getBonus();
        long lastBonus = PrefUtils.getLong(this.context, key, -1L);
        // The new value is stored before the comparison, so a drop is recorded too. Example:
        // stored 100 and now 130 gives a 30-point message and stores 130. Stored 100 and now 90
        // gives no message and stores 90; a later 120 then reports 30.
        PrefUtils.putLong(this.context, key, bonus);
        // the first sync of an account only records its points
        if (lastBonus < 0 || bonus <= lastBonus) {
            return null;
        }
        // Timestamp of the message at minute precision, taken from the device clock.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // A random UUID gives each message its own msgId, which find and remove match on; the read
        // flag starts false.
        return new BonusMessageInfo(UUID.randomUUID().toString(), 0, "积分到账",
                "您获得了" + (bonus - lastBonus) + "积分，当前积分" + bonus + "，快去积分商城看看吧",
                false, PointUrls.autoLoginUrl, String.valueOf(bonus), time);
    }

    private MessageInfo find(String msgId) {
        if (msgId == null) {
            return null;
        }
        for (MessageInfo info : messages) {
            if (msgId.equals(info.getMsgId())) {
                return info;
            }
        }
        return null;
    }

    private void save() {
        try {
            // A copy is written so the stored object is not the live list. A failure is only
            // logged, and the in-memory change stays.
            DataStore.saveObject(context, STORE_DIR, STORE_NAME, new ArrayList<MessageInfo>(messages));
        } catch (Exception e) {
            Log.e(TAG, "save messages failed: " + e);
        }
    }

    /** Observers update views, so they are told on the main thread. */
    private void notifyChanged() {
        // Observable notifies only after setChanged, so both calls run together on the main
        // thread. Observers receive the Integer 50 as the argument.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setChanged();
            notifyObservers(MESSAGE_CHANGED);
        } else {
            // The posted notification runs later, after the caller's synchronized block has been
            // left.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setChanged();
                    notifyObservers(MESSAGE_CHANGED);
                }
            });
        }
    }

    /** Switches of the message centre. */
    public static class Flags {
        /**
         * Static and false by default, so the message centre stays off until setEnabled(true) is
         * called.
         */
        private static boolean enabled;

        public static void setEnabled(boolean enabled) {
            Flags.enabled = enabled;
        }

        public static boolean isEnabled() {
            return enabled;
        }
    }
}
