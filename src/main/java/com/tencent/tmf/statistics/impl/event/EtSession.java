/*
 * Session event whose extra fields come from an Ev snapshot of app, device and network details. It
 * extends Et directly, so its hook does not add EtBase's integer pf; the platform value comes from
 * the ev.pf string instead. Each Ev field is copied to its INDEX_ key only when non-empty.
 */
package com.tencent.tmf.statistics.impl.event;

import android.text.TextUtils;

import java.util.Map;

public class EtSession extends Et {
    public Ev ev;

    public EtSession() {
        super(ET_TYPE_SESSION);
        // The Ev is built here, so values such as network type and IP addresses reflect when the
        // session object was created, not when it is reported.
        ev = new Ev();
    }

    @Override
    public void addToReportRecord(Map<Integer, String> extras) {
        // If StatManager.context was null when Ev was built, only tsv, pf and os are set and every
        // other key here is skipped.
        if (!TextUtils.isEmpty(ev.tsv)) {
            extras.put(INDEX_TSV, ev.tsv);
        }

        if (!TextUtils.isEmpty(ev.pf)) {
            extras.put(INDEX_PF, ev.pf);
        }

        if (!TextUtils.isEmpty(ev.apn)) {
            extras.put(INDEX_APN, ev.apn);
        }

        if (!TextUtils.isEmpty(ev.av)) {
            extras.put(INDEX_AV, ev.av);
        }

        if (!TextUtils.isEmpty(ev.ch)) {
            extras.put(INDEX_CH, ev.ch);
        }

        if (!TextUtils.isEmpty(ev.os)) {
            extras.put(INDEX_OS, ev.os);
        }

        if (!TextUtils.isEmpty(ev.ov)) {
            extras.put(INDEX_OV, ev.ov);
        }

        if (!TextUtils.isEmpty(ev.osn)) {
            extras.put(INDEX_OSN, ev.osn);
        }

        // Ev sets jb to "1" on rooted devices and null otherwise, so this key appears only for
        // rooted devices.
        if (!TextUtils.isEmpty(ev.jb)) {
            extras.put(INDEX_JB, ev.jb);
        }

        if (!TextUtils.isEmpty(ev.ua)) {
            extras.put(INDEX_UA, ev.ua);
        }

        if (!TextUtils.isEmpty(ev.lg)) {
            extras.put(INDEX_LG, ev.lg);
        }

        if (!TextUtils.isEmpty(ev.mf)) {
            extras.put(INDEX_MF, ev.mf);
        }

        if (!TextUtils.isEmpty(ev.md)) {
            extras.put(INDEX_MD, ev.md);
        }

        if (!TextUtils.isEmpty(ev.sr)) {
            extras.put(INDEX_SR, ev.sr);
        }

        if (!TextUtils.isEmpty(ev.dpi)) {
            extras.put(INDEX_DPI, ev.dpi);
        }

        if (!TextUtils.isEmpty(ev.tz)) {
            extras.put(INDEX_TZ, ev.tz);
        }

        if (!TextUtils.isEmpty(ev.ram)) {
            extras.put(INDEX_RAM, ev.ram);
        }

        if (!TextUtils.isEmpty(ev.rom)) {
            extras.put(INDEX_ROM, ev.rom);
        }

        if (!TextUtils.isEmpty(ev.cpu)) {
            extras.put(INDEX_CPU, ev.cpu);
        }

        if (!TextUtils.isEmpty(ev.ipv4)) {
            extras.put(INDEX_IPV4, ev.ipv4);
        }

        if (!TextUtils.isEmpty(ev.ipv6)) {
            extras.put(INDEX_IPV6, ev.ipv6);
        }

        if (!TextUtils.isEmpty(ev.mac)) {
            extras.put(INDEX_MAC, ev.mac);
        }

        if (!TextUtils.isEmpty(ev.tn)) {
            extras.put(INDEX_TN, ev.tn);
        }

        if (!TextUtils.isEmpty(ev.wf)) {
            extras.put(INDEX_WF, ev.wf);
        }

        if (!TextUtils.isEmpty(ev.geo)) {
            extras.put(INDEX_GEO, ev.geo);
        }
    }
}
