/*
 * Butter Knife view binding for UserInfoDetailActivity. The constructor looks up each bound field
 * in the given root view by its IdRes id and assigns it on the activity. unbind later nulls the
 * same fields so the activity no longer holds them. Each lookup is a required one, so an id
 * missing from the inflated layout fails at bind time rather than as a later null.
 */
package com.briterel.aa.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import unnamed.IdRes;

public class UserInfoDetailActivity_ViewBinding implements Unbinder {

    /**
     * Set in the constructor and cleared by unbind; null afterwards marks the bindings as
     * released.
     */
    private UserInfoDetailActivity target;

    public UserInfoDetailActivity_ViewBinding(UserInfoDetailActivity target, View source) {
        this.target = target;

        // Rows that need only click listeners or visibility changes are found as plain Views. Text
        // and image targets use findRequiredViewAsType, which also casts to the given class. The
        // quoted string names the field in any lookup error.
        target.mAvatarItem = Utils.findRequiredView(source, IdRes.avatar_item, "field 'mAvatarItem'");
        target.mAvatar = Utils.findRequiredViewAsType(source, IdRes.avatar, "field 'mAvatar'", ImageView.class);
        target.mDivider0 = Utils.findRequiredView(source, IdRes.divider0, "field 'mDivider0'");
        target.mNameItem = Utils.findRequiredView(source, IdRes.name_item, "field 'mNameItem'");
        target.mName = Utils.findRequiredViewAsType(source, IdRes.name, "field 'mName'", TextView.class);
        target.mDivider1 = Utils.findRequiredView(source, IdRes.divider1, "field 'mDivider1'");
        target.mPhoneItem = Utils.findRequiredView(source, IdRes.phone_item, "field 'mPhoneItem'");
        target.mPhone = Utils.findRequiredViewAsType(source, IdRes.phone, "field 'mPhone'", TextView.class);
        target.mDivider2 = Utils.findRequiredView(source, IdRes.divider2, "field 'mDivider2'");
        target.mModifyPwdItem = Utils.findRequiredView(source, IdRes.modify_pwd_item, "field 'mModifyPwdItem'");
        target.mDivider3 = Utils.findRequiredView(source, IdRes.divider3, "field 'mDivider3'");
        target.mQualificationItem = Utils.findRequiredView(source, IdRes.qualification_item, "field 'mQualificationItem'");
        target.mQualification = Utils.findRequiredViewAsType(source, IdRes.qualification, "field 'mQualification'", TextView.class);
        target.mQualificationImg = Utils.findRequiredViewAsType(source, IdRes.qualification_img, "field 'mQualificationImg'", ImageView.class);
        // Taken as a plain View because the activity only toggles its visibility.
        target.mQualificationEnter = Utils.findRequiredView(source, IdRes.qualification_enter, "field 'mQualificationEnter'");
        target.mDivider4 = Utils.findRequiredView(source, IdRes.divider4, "field 'mDivider4'");
        target.mWknoItem = Utils.findRequiredView(source, IdRes.wkno_item, "field 'mWknoItem'");
        target.mWkno = Utils.findRequiredViewAsType(source, IdRes.wkno, "field 'mWkno'", TextView.class);
        target.mDivider5 = Utils.findRequiredView(source, IdRes.divider5, "field 'mDivider5'");
        target.mTeamItem = Utils.findRequiredView(source, IdRes.team_item, "field 'mTeamItem'");
        target.mTeam = Utils.findRequiredViewAsType(source, IdRes.team, "field 'mTeam'", TextView.class);


        // The bank card row and its status label, which onResume and loadUserInfo set to the bound
        // or unbound text.
        target.mBankCardItem = Utils.findRequiredView(source, IdRes.bank_card_item, "field 'mBankCardItem'");
        target.mBankCard = Utils.findRequiredViewAsType(source, IdRes.bank_card, "field 'mBankCard'", TextView.class);


        // The row that opens the staff number page on click; mWkno above is the label that
        // receives the staff number.
        target.wknoTwo = Utils.findRequiredView(source, IdRes.wkno_two, "field 'wknoTwo'");

        target.educationItem = Utils.findRequiredView(source, IdRes.education_item, "field 'educationItem'");

        target.addressItem = Utils.findRequiredView(source, IdRes.address_item, "field 'addressItem'");
        // address and education are the status labels that loadAddress and loadUserInfo fill in.
        target.address = Utils.findRequiredViewAsType(source, IdRes.address, "field 'address'", TextView.class);
        target.education = Utils.findRequiredViewAsType(source, IdRes.education, "field 'education'", TextView.class);
    }

    @Override
    public void unbind() {
        // Reads the target and clears it first, so a second unbind finds null and throws instead
        // of clearing twice.
        UserInfoDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls each of the 28 fields the constructor set, so none of the views outlive the
        // binding.
        target.mAvatarItem = null;
        target.mAvatar = null;
        target.mDivider0 = null;
        target.mNameItem = null;
        target.mName = null;
        target.mDivider1 = null;
        target.mPhoneItem = null;
        target.mPhone = null;
        target.mDivider2 = null;
        target.mModifyPwdItem = null;
        target.mDivider3 = null;
        target.mQualificationItem = null;
        target.mQualification = null;
        target.mQualificationImg = null;
        target.mQualificationEnter = null;
        target.mDivider4 = null;
        target.mWknoItem = null;
        target.mWkno = null;
        target.mDivider5 = null;
        target.mTeamItem = null;
        target.mTeam = null;
        target.mBankCardItem = null;
        target.mBankCard = null;
        target.wknoTwo = null;

        target.educationItem = null;
        target.addressItem = null;
        target.address = null;
        target.education = null;
    }
}
