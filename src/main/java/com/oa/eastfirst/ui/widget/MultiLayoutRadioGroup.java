/*
 * Keeps the single-choice rule for RadioButtons at any depth. addView walks each added subtree and
 * gives every RadioButton one shared listener, and setChecked records the new id, unchecks the old
 * button and notifies. The updating flag marks check changes the group makes itself, so the shared
 * listener ignores them instead of looping back into setChecked.
 */
package com.oa.eastfirst.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit in nested layouts: checking one unchecks the others
 * and tells the listener the id of the checked button.
 */
public class MultiLayoutRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiLayoutRadioGroup group, int checkedId);
    }

    /**
     * NO_ID until some button has been checked.
     */
    private int checkedId = View.NO_ID;
    private boolean updating;
    private OnCheckedChangeListener listener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Only a button turning on changes the selection; unchecks and the group's own changes
            // made under updating are ignored.
            if (updating || !isChecked) {
                return;
            }
            setChecked(button.getId());
        }
    };

    public MultiLayoutRadioGroup(Context context) {
        super(context);
    }

    public MultiLayoutRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only the subtree present when the child is added is scanned; buttons added inside that
        // child later are not bound.
        bindRadioButtons(child);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void check(int id) {
        View view = findViewById(id);
        if (view instanceof RadioButton) {
            // The button is checked under updating so the listener skips it, and setChecked then
            // records and notifies once; an id that is missing or is not a RadioButton does
            // nothing.
            updating = true;
            ((RadioButton) view).setChecked(true);
            updating = false;
            setChecked(id);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    private void setChecked(int id) {
        // Checking the current id again does nothing, and the listener is not called a second
        // time.
        if (id == checkedId) {
            return;
        }
        // For example, with A checked and the user tapping B, checkedId becomes B, A is unchecked
        // without calling back into the group, and the listener receives B's id.
        int old = checkedId;
        checkedId = id;
        if (old != View.NO_ID) {
            // findViewById searches the whole subtree, so the old button is found even inside a
            // nested layout.
            View oldView = findViewById(old);
            if (oldView instanceof RadioButton) {
                updating = true;
                ((RadioButton) oldView).setChecked(false);
                updating = false;
            }
        }
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    private void bindRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // The group tracks buttons by id, so a button without one is given a generated id.
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            // A button already checked when it is bound becomes the selection; a later pre-checked
            // button then unchecks the earlier one.
            if (button.isChecked()) {
                setChecked(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindRadioButtons(group.getChildAt(i));
            }
        }
    }
}
