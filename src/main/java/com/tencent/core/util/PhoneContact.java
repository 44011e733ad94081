/*
 * Holds contact fields set through setters, and hands them to the system contacts app as data
 * rows. addContact opens a new-contact screen, while addOrEditContact lets the user pick an
 * existing contact or create one. Both go through start, which attaches the rows from getData.
 * getData turns each field group into one ContentValues row through add, addPhone or addAddress.
 * The photo file is read only when getData runs, so its path must still be readable at that
 * moment.
 */
package com.tencent.core.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A contact handed to the system contacts app, which the user then saves.
 */
public class PhoneContact {

    /**
     * Invoked by start right after the contacts screen is launched, not when the user saves.
     */
    public interface CompleteCallback {
        void onCompleted();
    }

    private String firstName;
    private String middleName;
    private String lastName;
    private String nickName;
    private String mobilePhoneNumber;
    private String homePhoneNumber;
    private String workPhoneNumber;
    private String homeFaxNumber;
    private String workFaxNumber;
    /**
     * Stored as the company main phone number.
     */
    private String hostNumber;
    private String email;
    private String organization;
    private String title;
    private String url;
    private String remark;
    /**
     * Stored as an IM entry whose custom protocol is "WeChat".
     */
    private String weChatNumber;
    /**
     * Read into bytes whole when the intent is built.
     */
    private String photoFilePath;
    /**
     * The address* fields form a postal address of type TYPE_OTHER; the home* and work* groups get
     * TYPE_HOME and TYPE_WORK.
     */
    private String addressCountry;
    private String addressState;
    private String addressCity;
    private String addressStreet;
    private String addressPostalCode;
    private String homeAddressCountry;
    private String homeAddressState;
    private String homeAddressCity;
    private String homeAddressStreet;
    private String homeAddressPostalCode;
    private String workAddressCountry;
    private String workAddressState;
    private String workAddressCity;
    private String workAddressStreet;
    private String workAddressPostalCode;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setHomePhoneNumber(String homePhoneNumber) {
        this.homePhoneNumber = homePhoneNumber;
    }

    public void setWorkPhoneNumber(String workPhoneNumber) {
        this.workPhoneNumber = workPhoneNumber;
    }

    public void setHomeFaxNumber(String homeFaxNumber) {
        this.homeFaxNumber = homeFaxNumber;
    }

    public void setWorkFaxNumber(String workFaxNumber) {
        this.workFaxNumber = workFaxNumber;
    }

    public void setHostNumber(String hostNumber) {
        this.hostNumber = hostNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWeChatNumber(String weChatNumber) {
        this.weChatNumber = weChatNumber;
    }

    public void setPhotoFilePath(String photoFilePath) {
        this.photoFilePath = photoFilePath;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public void setAddressPostalCode(String addressPostalCode) {
        this.addressPostalCode = addressPostalCode;
    }

    public void setHomeAddressCountry(String homeAddressCountry) {
        this.homeAddressCountry = homeAddressCountry;
    }

    public void setHomeAddressState(String homeAddressState) {
        this.homeAddressState = homeAddressState;
    }

    public void setHomeAddressCity(String homeAddressCity) {
        this.homeAddressCity = homeAddressCity;
    }

    public void setHomeAddressStreet(String homeAddressStreet) {
        this.homeAddressStreet = homeAddressStreet;
    }

    public void setHomeAddressPostalCode(String homeAddressPostalCode) {
        this.homeAddressPostalCode = homeAddressPostalCode;
    }

    public void setWorkAddressCountry(String workAddressCountry) {
        this.workAddressCountry = workAddressCountry;
    }

    public void setWorkAddressState(String workAddressState) {
        this.workAddressState = workAddressState;
    }

    public void setWorkAddressCity(String workAddressCity) {
        this.workAddressCity = workAddressCity;
    }

    public void setWorkAddressStreet(String workAddressStreet) {
        this.workAddressStreet = workAddressStreet;
    }

    public void setWorkAddressPostalCode(String workAddressPostalCode) {
        this.workAddressPostalCode = workAddressPostalCode;
    }

    /**
     * Opens the contacts app on a new contact filled with these fields.
     */
    public void addContact(Activity activity, CompleteCallback callback) {
        // An insert action on the raw-contacts type opens an empty new-contact editor, which the
        // Insert.DATA rows then fill.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        start(activity, intent, callback);
    }

    /**
     * Lets the user pick an existing contact to add these fields to, or create a new one.
     */
    public void addOrEditContact(Activity activity, CompleteCallback callback) {
        // ACTION_INSERT_OR_EDIT on a contact item type first shows a contact picker with a
        // create-new option.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        start(activity, intent, callback);
    }

    private void start(Activity activity, Intent intent, CompleteCallback callback) {
        // The rows are built on each call, so fields changed between calls are picked up.
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, getData());
        activity.startActivity(intent);
        // startActivity returns immediately, so the callback only means the screen was opened.
        if (callback != null) {
            callback.onCompleted();
        }
    }

    /**
     * Each group gives at most one row, in a fixed order: name, nickname, six phone kinds, email,
     * organization, website, note, IM, three addresses, photo. A group whose text values are all
     * null gives no row.
     */
    private ArrayList<ContentValues> getData() {
        ArrayList<ContentValues> rows = new ArrayList<>();
        // The given, middle and family names share one row, written if any of the three is set.
        add(rows, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredName.GIVEN_NAME, firstName,
                CommonDataKinds.StructuredName.MIDDLE_NAME, middleName, CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
        add(rows, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, CommonDataKinds.Nickname.NAME, nickName);
        addPhone(rows, mobilePhoneNumber, CommonDataKinds.Phone.TYPE_MOBILE);
        addPhone(rows, homePhoneNumber, CommonDataKinds.Phone.TYPE_HOME);
        addPhone(rows, workPhoneNumber, CommonDataKinds.Phone.TYPE_WORK);
        addPhone(rows, homeFaxNumber, CommonDataKinds.Phone.TYPE_FAX_HOME);
        addPhone(rows, workFaxNumber, CommonDataKinds.Phone.TYPE_FAX_WORK);
        addPhone(rows, hostNumber, CommonDataKinds.Phone.TYPE_COMPANY_MAIN);
        add(rows, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.ADDRESS, email);
        add(rows, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.COMPANY, organization,
                CommonDataKinds.Organization.TITLE, title);
        add(rows, CommonDataKinds.Website.CONTENT_ITEM_TYPE, CommonDataKinds.Website.URL, url);
        add(rows, CommonDataKinds.Note.CONTENT_ITEM_TYPE, CommonDataKinds.Note.NOTE, remark);
        // This check is needed because the constant "WeChat" string alone would make add write an
        // IM row with no handle.
        if (weChatNumber != null) {
            add(rows, CommonDataKinds.Im.CONTENT_ITEM_TYPE, CommonDataKinds.Im.DATA, weChatNumber,
                    CommonDataKinds.Im.PROTOCOL, CommonDataKinds.Im.PROTOCOL_CUSTOM, CommonDataKinds.Im.CUSTOM_PROTOCOL, "WeChat");
        }
        addAddress(rows, CommonDataKinds.StructuredPostal.TYPE_OTHER, addressCountry, addressState, addressCity, addressStreet, addressPostalCode);
        addAddress(rows, CommonDataKinds.StructuredPostal.TYPE_HOME, homeAddressCountry, homeAddressState, homeAddressCity, homeAddressStreet, homeAddressPostalCode);
        addAddress(rows, CommonDataKinds.StructuredPostal.TYPE_WORK, workAddressCountry, workAddressState, workAddressCity, workAddressStreet, workAddressPostalCode);
        // If reading the file fails, the stack trace is printed and only the photo row is left
        // out. The other rows are still returned.
        if (photoFilePath != null) {
            try {
                ContentValues photo = new ContentValues();
                photo.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                photo.put(CommonDataKinds.Photo.PHOTO, Files.toByteArray(new File(photoFilePath)));
                rows.add(photo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rows;
    }

    /**
     * The type is an Integer and never counts as text, so a null number gives no row.
     */
    private static void addPhone(ArrayList<ContentValues> rows, String number, int type) {
        if (number != null) {
            add(rows, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, number, CommonDataKinds.Phone.TYPE, type);
        }
    }

    /**
     * The type is an Integer and does not count as text, so a row appears only when at least one
     * of the five strings is set. Null parts are simply left out of it.
     */
    private static void addAddress(ArrayList<ContentValues> rows, int type, String country, String state, String city, String street, String postalCode) {
        if (country != null || state != null || city != null || street != null || postalCode != null) {
            add(rows, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredPostal.TYPE, type,
                    CommonDataKinds.StructuredPostal.COUNTRY, country, CommonDataKinds.StructuredPostal.REGION, state,
                    CommonDataKinds.StructuredPostal.CITY, city, CommonDataKinds.StructuredPostal.STREET, street,
                    CommonDataKinds.StructuredPostal.POSTCODE, postalCode);
        }
    }

    /**
     * One data row of the mime type from key/value pairs; nothing when every String value is null.
     */
    private static void add(ArrayList<ContentValues> rows, String mimeType, Object... pairs) {
        // pairs must alternate a String key with its value and have an even length, or the index i
        // + 1 runs past the end. A null value matches neither instanceof test, so its key is left
        // out. For example, add(rows, type, NUMBER, null, TYPE, 2) puts only TYPE, and since
        // hasText stays false, no row is added.
        ContentValues values = new ContentValues();
        boolean hasText = false;
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof String) {
                values.put((String) pairs[i], (String) value);
                hasText = true;
            } else if (value instanceof Integer) {
                values.put((String) pairs[i], (Integer) value);
            }
        }
        if (hasText) {
            // The mime type is set only on a kept row, marking which data kind the contacts app
            // should treat it as.
            values.put(ContactsContract.Data.MIMETYPE, mimeType);
            rows.add(values);
        }
    }
}
