package com.tencent.tmf.conch.api;

import com.qq.taf.jce.JceStruct;

import app.conch.ConchServiceImpl;

/**
 * Entry point of the conch module; all callers share one service.
 */
public class ConchService {

    public static IConchService with(ConchConfig config) {
        return ConchServiceImpl.getInstance(config);
    }

    /**
     * Decodes the params of the pushed conch into the type of template.
     */
    public static <T extends JceStruct> T getJceStruct(IConchService.ConchPushInfo info, T template, boolean isNewInit) {
        // A missing push or conch gives null instead of throwing.
        if (info == null || info.mConch == null) {
            return null;
        }
        return JceStructUtil.getJceStruct(info.mConch.params, template, isNewInit);
    }
}
