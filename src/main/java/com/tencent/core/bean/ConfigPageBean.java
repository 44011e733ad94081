/*
 * Serializable page configuration holding one title bar setting and one tab setting; clone makes a
 * deep copy by writing the object to an in-memory byte stream and reading it back.
 */
package com.tencent.core.bean;

import com.tencent.base.wxstyle.tab.TabBean;
import com.tencent.base.wxstyle.tab.TitlebarBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ConfigPageBean implements Serializable {
    private static final long serialVersionUID = 369285298572941L;

    /**
     * 标题栏配置
     */
    public TitlebarBean titlebarBean;
    /**
     * tab配置
     */
    public TabBean tabBean;

    @Override
    public ConfigPageBean clone() {
        // Both nested beans must be Serializable when non-null, or writeObject throws
        // NotSerializableException, an IOException. On any IOException or ClassNotFoundException
        // the trace is printed and null is returned, so callers must check the result for null.
        try {
            // 将对象写到流里
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            // 从流里读出来
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            return (ConfigPageBean) (oi.readObject());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
