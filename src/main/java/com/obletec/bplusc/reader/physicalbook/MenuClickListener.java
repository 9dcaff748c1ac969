package com.obletec.bplusc.reader.physicalbook;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/**
 * The items of a printed book page's menu, by tag: 0 loads the page again, 32 signs in, 33 signs
 * out.
 */
class MenuClickListener implements View.OnClickListener {
    final PhysicalBookAbstract owner;

    MenuClickListener(PhysicalBookAbstract owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (Integer.parseInt(v.getTag().toString())) {
        case 0:
            owner.menuPanel.dismiss();
            owner.loadData();
            break;
        case 32:
        case 33:
            owner.menuPanel.dismiss();
            LoginHelper.handleLoginOption(owner, LoginHelper.getLoginMenuOption());
            break;
        default:
            break;
        }
    }
}
