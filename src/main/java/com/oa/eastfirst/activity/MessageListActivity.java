/*
 * Lists the messages from MessageManager and lets the user select and delete them. setMode is the
 * single state switch: it fills or clears selected, shows the option bar or the empty view, and
 * always ends in updateSelection. updateSelection recomputes hasSelection and allSelected, colours
 * the delete button and repaints MessageAdapter. The title, select-all and delete listeners read
 * these package-private fields and call setMode, while a row click opens a message in mode 0 and
 * toggles it in selected otherwise. Mode 3 is never kept: it deletes and reloads, which puts the
 * screen back in mode 0.
 */
package com.oa.eastfirst.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.message.MessageManager;
import com.oa.eastfirst.message.entity.MessageInfo;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息: points and system messages of MessageManager, with an edit mode to delete them.
 */
public class MessageListActivity extends BaseActivity {
    /** 0 normal, 1 edit with nothing selected, 2 select all, 3 delete the selected. */
    int mode = 0;
    /** Every message is selected. */
    boolean allSelected;
    /** At least one message is selected. */
    boolean hasSelection;
    TextView editButton;

    /**
     * Refilled in place by loadMessages, so MessageAdapter, which indexes this list directly,
     * always reads the current messages.
     */
    List<MessageInfo> messages = new ArrayList<MessageInfo>();
    /**
     * Holds entries of messages, and membership is tested with contains, that is with
     * MessageInfo.equals. Every setMode call except the delete path empties it first.
     */
    List<MessageInfo> selected = new ArrayList<MessageInfo>();
    MessageAdapter adapter;
    View optionLayout, emptyView;
    TextView deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        AppUtils.setActivity(this);

        ((TextView) findViewById(R.id.text_titlebar_title)).setText(R.string.h8_title_message);
        editButton = (TextView) findViewById(R.id.text_titlebar_right);
        editButton.setText(R.string.h8_edit);
        optionLayout = findViewById(R.id.layout_option);
        emptyView = findViewById(R.id.content_onsearch);
        deleteButton = (TextView) findViewById(R.id.btn_del);
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageClick(messages.get(position));
            }
        });

        findViewById(R.id.imgbtn_titlebar_left).setOnClickListener(new MessageListBackClickListener(this));
        editButton.setOnClickListener(new MessageEditToggleClickListener(this));
        findViewById(R.id.btn_selectall).setOnClickListener(new MessageSelectAllClickListener(this));
        deleteButton.setOnClickListener(new MessageDeleteClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read states change when a message is opened.
        if (mode == 0) {
            loadMessages();
        }
    }

    private void loadMessages() {
        messages.clear();
        messages.addAll(MessageManager.getInstance(this).getMessages());
        // Every load, including the reload after a delete, ends in normal mode, so the option bar
        // is hidden and the empty view matches the new list.
        setMode(0);
    }

    void setMode(int newMode) {
        mode = newMode;
        if (newMode == 3) {
            // A copy is passed so selected itself is not handed out; selected is emptied by the
            // setMode(0) that loadMessages runs next.
            MessageManager.getInstance(this).remove(new ArrayList<MessageInfo>(selected));
            MToast.showToast(this, "删除成功", Toast.LENGTH_SHORT);
            loadMessages();
            return;
        }
        // Modes 0, 1 and 2 all start from an empty selection. Mode 2 then takes every message, so
        // with 5 messages selected.size() is 5 and updateSelection sets allSelected.
        selected.clear();
        if (newMode == 2) {
            selected.addAll(messages);
        }
        if (newMode == 0) {
            optionLayout.setVisibility(View.GONE);
            editButton.setText("编辑");
            boolean empty = messages.isEmpty();
            // INVISIBLE rather than GONE keeps the title bar layout while there is nothing to
            // edit.
            editButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        } else {
            optionLayout.setVisibility(View.VISIBLE);
        }
        updateSelection();
    }

    private void onMessageClick(MessageInfo info) {
        if (mode == 0) {
            info.onClick(this);
            // The list is repainted so the row's unread marker shows the read state that opening
            // the message may change.
            adapter.notifyDataSetChanged();
            return;
        }
        // In the edit modes a row click toggles the message, so a second click on the same row
        // removes it again.
        if (selected.contains(info)) {
            selected.remove(info);
        } else {
            selected.add(info);
        }
        updateSelection();
    }

    private void updateSelection() {
        hasSelection = !selected.isEmpty();
        // An empty list never counts as all selected, although 0 equals 0, so select-all on an
        // empty screen goes to mode 2 rather than mode 1.
        allSelected = !messages.isEmpty() && selected.size() == messages.size();
        // The button is red with at least one selection and gray otherwise, matching the
        // hasSelection check in the delete listener.
        deleteButton.setTextColor(AppUtils.getColor(hasSelection ? R.color.btn_msg_red : R.color.btn_msg_gray));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.item_message, parent, false);
            }
            MessageInfo info = messages.get(position);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_message);
            // The check box shows only in the edit modes and is ticked from selected, so setMode
            // and updateSelection only need to repaint to update it.
            check.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
            check.setChecked(selected.contains(info));
            ((TextView) convertView.findViewById(R.id.tv_message_title)).setText(info.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_message_summary)).setText(info.getSummary());
            ((TextView) convertView.findViewById(R.id.tv_message_time)).setText(info.getTime());
            convertView.findViewById(R.id.iv_message_unread).setVisibility(info.isRead() ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }
}
