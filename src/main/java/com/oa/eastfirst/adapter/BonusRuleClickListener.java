/*
 * Forwards a click on a bonus-detail rule view to the owning adapter's clickListener, tagged with
 * the bonus_item_rule id.
 */
package com.oa.eastfirst.adapter;

import android.view.View;

import cn.dahe.HeNanTouTiao.R;

class BonusRuleClickListener implements View.OnClickListener {
    final BonusDetailAdapter owner;
    BonusRuleClickListener(BonusDetailAdapter owner){
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        owner.clickListener.onClick(view, R.id.bonus_item_rule);
    }
}
