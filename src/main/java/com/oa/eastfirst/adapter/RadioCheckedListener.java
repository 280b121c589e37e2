/*
 * Relays a change in the income/outgoing radio group to the owning adapter's clickListener,
 * passing a null view and the checked button's id. Any other checked id is ignored.
 */
package com.oa.eastfirst.adapter;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.ui.widget.MultiLayoutRadioGroup;

class RadioCheckedListener implements MultiLayoutRadioGroup.OnCheckedChangeListener {
    final BonusDetailAdapter owner;
    RadioCheckedListener(BonusDetailAdapter owner){
        this.owner = owner;
    }
    @Override
    public void onCheckedChanged(MultiLayoutRadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_income:
                owner.clickListener.onClick(null, R.id.radio_income);
                break;
            case R.id.radio_out:
                owner.clickListener.onClick(null, R.id.radio_out);
                break;
            default:
                break;
        }
    }
}
