/*
 * Adds a contact to the phone from data sent by a web page and reports the outcome to the page's
 * JS callback. addPhoneContact rejects the request when firstName is empty. Otherwise it copies
 * the bean's fields into a PhoneContact through setPhoneContact and shows a bottom sheet with two
 * choices: add a new contact, or add to or edit an existing one. The chosen PhoneContact operation
 * reports success through a shared completion callback. Dismissing the sheet reports a cancel
 * error instead. Every result goes to the same callback name, bean.callback.
 */
package com.tencent.core.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.base.js.BaseApiManager;
import com.tencent.base.listener.BottomDialogListener;
import com.tencent.base.view.dialog.BottomDialog;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.R;
import com.tencent.core.bean.jsbean.JsAddPhoneContactBean;
import com.tencent.core.util.PhoneContact;

import java.util.ArrayList;

public class JsAddPhoneContactHelper {
    /**
     * Holds both the contact fields (bean.data) and the JS callback name; it is read again later,
     * inside the dialog and completion callbacks.
     */
    private JsAddPhoneContactBean bean;

    public JsAddPhoneContactHelper(JsAddPhoneContactBean bean) {
        this.bean = bean;
    }

    /**
     * Copies only fields that are neither null nor empty, so an absent or blank value leaves the
     * PhoneContact's own value unset. For example, email "" is skipped while email "a@b" is
     * copied. The order of the setters has no effect, because each one writes a different field.
     */
    private void setPhoneContact(PhoneContact phoneContact) {
        if (!TextUtils.isEmpty(bean.data.firstName)) {
            phoneContact.setFirstName(bean.data.firstName);
        }
        if (!TextUtils.isEmpty(bean.data.addressCity)) {
            phoneContact.setAddressCity(bean.data.addressCity);
        }
        if (!TextUtils.isEmpty(bean.data.addressCountry)) {
            phoneContact.setAddressCountry(bean.data.addressCountry);
        }
        if (!TextUtils.isEmpty(bean.data.addressPostalCode)) {
            phoneContact.setAddressPostalCode(bean.data.addressPostalCode);
        }
        if (!TextUtils.isEmpty(bean.data.addressState)) {
            phoneContact.setAddressState(bean.data.addressState);
        }
        if (!TextUtils.isEmpty(bean.data.addressStreet)) {
            phoneContact.setAddressStreet(bean.data.addressStreet);
        }
        if (!TextUtils.isEmpty(bean.data.email)) {
            phoneContact.setEmail(bean.data.email);
        }
        if (!TextUtils.isEmpty(bean.data.homeAddressCity)) {
            phoneContact.setHomeAddressCity(bean.data.homeAddressCity);
        }
        if (!TextUtils.isEmpty(bean.data.homeAddressCountry)) {
            phoneContact.setHomeAddressCountry(bean.data.homeAddressCountry);
        }
        if (!TextUtils.isEmpty(bean.data.homeAddressPostalCode)) {
            phoneContact.setHomeAddressPostalCode(bean.data.homeAddressPostalCode);
        }
        if (!TextUtils.isEmpty(bean.data.homeAddressState)) {
            phoneContact.setHomeAddressState(bean.data.homeAddressState);
        }
        if (!TextUtils.isEmpty(bean.data.homeAddressStreet)) {
            phoneContact.setHomeAddressStreet(bean.data.homeAddressStreet);
        }
        if (!TextUtils.isEmpty(bean.data.homeFaxNumber)) {
            phoneContact.setHomeFaxNumber(bean.data.homeFaxNumber);
        }
        if (!TextUtils.isEmpty(bean.data.homePhoneNumber)) {
            phoneContact.setHomePhoneNumber(bean.data.homePhoneNumber);
        }
        if (!TextUtils.isEmpty(bean.data.hostNumber)) {
            phoneContact.setHostNumber(bean.data.hostNumber);
        }
        if (!TextUtils.isEmpty(bean.data.lastName)) {
            phoneContact.setLastName(bean.data.lastName);
        }
        if (!TextUtils.isEmpty(bean.data.middleName)) {
            phoneContact.setMiddleName(bean.data.middleName);
        }
        if (!TextUtils.isEmpty(bean.data.mobilePhoneNumber)) {
            phoneContact.setMobilePhoneNumber(bean.data.mobilePhoneNumber);
        }
        if (!TextUtils.isEmpty(bean.data.nickName)) {
            phoneContact.setNickName(bean.data.nickName);
        }
        if (!TextUtils.isEmpty(bean.data.organization)) {
            phoneContact.setOrganization(bean.data.organization);
        }
        if (!TextUtils.isEmpty(bean.data.photoFilePath)) {
            phoneContact.setPhotoFilePath(bean.data.photoFilePath);
        }
        if (!TextUtils.isEmpty(bean.data.remark)) {
            phoneContact.setRemark(bean.data.remark);
        }
        if (!TextUtils.isEmpty(bean.data.title)) {
            phoneContact.setTitle(bean.data.title);
        }
        if (!TextUtils.isEmpty(bean.data.url)) {
            phoneContact.setUrl(bean.data.url);
        }
        if (!TextUtils.isEmpty(bean.data.weChatNumber)) {
            phoneContact.setWeChatNumber(bean.data.weChatNumber);
        }
        if (!TextUtils.isEmpty(bean.data.workAddressCity)) {
            phoneContact.setWorkAddressCity(bean.data.workAddressCity);
        }
        if (!TextUtils.isEmpty(bean.data.workAddressCountry)) {
            phoneContact.setWorkAddressCountry(bean.data.workAddressCountry);
        }
        if (!TextUtils.isEmpty(bean.data.workAddressPostalCode)) {
            phoneContact.setWorkAddressPostalCode(bean.data.workAddressPostalCode);
        }
        if (!TextUtils.isEmpty(bean.data.workAddressState)) {
            phoneContact.setWorkAddressState(bean.data.workAddressState);
        }
        if (!TextUtils.isEmpty(bean.data.workAddressStreet)) {
            phoneContact.setWorkAddressStreet(bean.data.workAddressStreet);
        }
        if (!TextUtils.isEmpty(bean.data.workFaxNumber)) {
            phoneContact.setWorkFaxNumber(bean.data.workFaxNumber);
        }
        if (!TextUtils.isEmpty(bean.data.workPhoneNumber)) {
            phoneContact.setWorkPhoneNumber(bean.data.workPhoneNumber);
        }
    }

    /**
     * firstName is the only required field. Without it the sheet never appears and the page gets
     * error code 2. On failure the error JSON goes in the second argument with "null" as the
     * third, the reverse of the success call below.
     */
    public void addPhoneContact(Activity activity, BaseWebView webView) {
        if (TextUtils.isEmpty(bean.data.firstName)) {
            String errorJson = BaseApiManager.getErrorJson(2, "firstName 不能为空");
            webView.loadJs(bean.callback, errorJson, "null");
            return;
        }
        // The contact is filled before the dialog opens, so both choices act on the same prepared
        // data.
        PhoneContact phoneContact = new PhoneContact();
        setPhoneContact(phoneContact);

        // A single completion callback is shared by both choices; either one reports
        // {"success":true} with "null" as the error argument.
        PhoneContact.CompleteCallback mCompleteCallback = new PhoneContact.CompleteCallback() {
            @Override
            public void onCompleted() {
                webView.loadJs(bean.callback, "null", "{\"success\":true}");
            }
        };

        // The order of the items fixes the positions handled in onClick: 0 is the plain add and 1
        // is add-or-edit.
        ArrayList<String> itemList = new ArrayList<>();
        itemList.add(activity.getString(R.string.contact_add));
        itemList.add(activity.getString(R.string.contact_add_or_edit));
        BottomDialog dialog = new BottomDialog(activity);
        dialog.setActionSheetData(itemList, new BottomDialogListener() {
            @Override
            public void onClick(int position) {
                // Positions other than 0 and 1 fall through with no action and no callback.
                switch (position) {
                    case 0:
                        phoneContact.addContact(activity, mCompleteCallback);
                        break;
                    case 1:
                        phoneContact.addOrEditContact(activity, mCompleteCallback);
                        break;
                }
            }

            @Override
            public void onCancel() {
                // Error code 1 marks a cancel by the user, which keeps it apart from code 2, the
                // missing firstName case.
                String errorJson = BaseApiManager.getErrorJson(1, "用户取消");
                webView.loadJs(bean.callback, errorJson, "null");
            }
        });
        dialog.show();
    }
}
