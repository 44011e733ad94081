/*
 * Holds the page's addPhoneContact request, a callback name and the contact data, as plain string
 * fields with no checks of their own, so any field the page leaves out stays null.
 */
package com.tencent.core.bean.jsbean;

/**
 * addPhoneContact: the contact's fields, all optional but firstName.
 */
public class JsAddPhoneContactBean {

    public String callback;
    /**
     * Null when the request carries no data, so readers check it before reading firstName.
     */
    public DataBean data;

    public static class DataBean {
        public String firstName;
        public String middleName;
        public String lastName;
        public String nickName;
        public String mobilePhoneNumber;
        public String homePhoneNumber;
        public String workPhoneNumber;
        public String homeFaxNumber;
        public String workFaxNumber;
        public String hostNumber;
        public String email;
        public String organization;
        public String title;
        public String url;
        public String remark;
        public String weChatNumber;
        public String photoFilePath;
        /**
         * Three address groups follow, an unlabelled one, then home, then work, each as country,
         * state, city, street and postal code.
         */
        public String addressCountry;
        public String addressState;
        public String addressCity;
        public String addressStreet;
        public String addressPostalCode;
        public String homeAddressCountry;
        public String homeAddressState;
        public String homeAddressCity;
        public String homeAddressStreet;
        public String homeAddressPostalCode;
        public String workAddressCountry;
        public String workAddressState;
        public String workAddressCity;
        public String workAddressStreet;
        public String workAddressPostalCode;
    }
}
