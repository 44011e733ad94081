/*
 * Describes one peripheral service to add: a UUID and a list of characteristics. Each
 * characteristic has a value, read/write/notify/indicate properties, readable/writeable and
 * encryption permissions, and optional descriptors that carry their own read and write
 * permissions. Every flag is a String such as "true", not a boolean.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsBLEPeripheralServiceBean {
    /**
     * data : {"service":{"uuid":"0000180F-0000-1000-8000-00805F9B34FB","characteristics":[{"uuid":"00002A19-0000-1000-8000-00805F9B34FB","value":"ArrayBuffer","properties":{"read":"true","write":"true","notify":"false","indicate":"false"},"permission":{"readable":"true","writeable":"true","readEncryptionRequired":"true","writeEncryptionRequired":"true"},"descriptors":[{"uuid":"00002902-0000-1000-8000-00805F9B34FB","value":"ArrayBuffer","permission":{"read":"true","write":"true"}}]}]}}
     * ————service.characteristics.descriptors 属性开发者可选。
     * callback : ""
     */

    public String callback;
    public DataBean data;

    public static class DataBean {
        public ServiceBean service;

        public static class ServiceBean {
            public String uuid;
            public List<CharacteristicsBean> characteristics;

            public static class CharacteristicsBean {
                public String uuid;
                public String value;
                public PropertiesBean properties;
                public PermissionBean permission;
                /**
                 * Descriptors are optional for the caller, so this list can be null and code that
                 * reads it must handle that.
                 */
                public List<DescriptorsBean> descriptors;

                public static class PropertiesBean {
                    public String read;
                    public String write;
                    public String notify;
                    public String indicate;
                }

                public static class PermissionBean {
                    public String readable;
                    public String writeable;
                    public String readEncryptionRequired;
                    public String writeEncryptionRequired;
                }

                public static class DescriptorsBean {
                    public String uuid;
                    public String value;
                    /**
                     * Inside DescriptorsBean the simple name PermissionBean resolves to the nested
                     * class below, which has only read and write, not the characteristic-level
                     * class above.
                     */
                    public PermissionBean permission;

                    public static class PermissionBean {
                        public String read;
                        public String write;
                    }
                }
            }
        }
    }
}
