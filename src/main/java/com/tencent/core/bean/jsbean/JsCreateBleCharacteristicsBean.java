/*
 * Result listing characteristics, each with a UUID and four flags: read, write, notify and
 * indicate.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsCreateBleCharacteristicsBean {
    /**
     * characteristics : [{"uuid":"0000AAA0-0000-1000-8000-00805F9B34FB","properties":{"read":false,"write":false,"notify":false,"indicate":false}}]
     */
    public List<CharacteristicsBean> characteristics;

    public static class CharacteristicsBean {
        /**
         * uuid : 0000AAA0-0000-1000-8000-00805F9B34FB
         * properties : {"read":false,"write":false,"notify":false,"indicate":false}
         */
        public String uuid;
        public PropertiesBean properties;

        /**
         * The flags are primitive booleans, so an unset property is false rather than null.
         */
        public static class PropertiesBean {
            /**
             * read : false
             * write : false
             * notify : false
             * indicate : false
             */
            public boolean read;
            public boolean write;
            public boolean notify;
            public boolean indicate;
        }
    }
}
