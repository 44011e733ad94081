/*
 * Voice and video chat service bound by init to an Activity and a BaseWebView; join, exit, mute,
 * 1v1 and video member subscription calls take string arguments, and on/off pairs add and remove
 * listeners for interruption, members, video members and state.
 */
package com.tencent.base.proxy.volp;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.tencent.base.proxy.IProxy;
import com.tencent.base.webview.BaseWebView;

public interface VoIPChatApiService extends IProxy {
    void init(@NonNull Activity activity, @NonNull BaseWebView baseWebView);

    void joinVoIPChat(@NonNull String string);

    void exitVoIPChat(@NonNull String string);

    void updateVoIPChatMuteConfig(@NonNull String string);

    void setEnable1v1Chat(@NonNull String string);

    void subscribeVoIPVideoMembers(@NonNull String string);

    void onVoIPChatInterrupted(@NonNull String string);

    void offVoIPChatInterrupted(@NonNull String string);

    void onVoIPChatMembersChanged(@NonNull String string);

    void offVoIPChatMembersChanged(@NonNull String string);

    /**
     * Speaker changes have an on method but no matching off method in this interface.
     */
    void onVoIPChatSpeakersChanged(@NonNull String string);

    void onVoIPVideoMembersChanged(@NonNull String string);

    void offVoIPVideoMembersChanged(@NonNull String string);

    void onVoIPChatStateChanged(@NonNull String string);

    void offVoIPChatStateChanged(@NonNull String string);
}
