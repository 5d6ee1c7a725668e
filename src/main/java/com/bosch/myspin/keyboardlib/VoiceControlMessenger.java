/*
 * Wraps an Android Messenger and sends each status as one Message: what 66 for session status and
 * what 67 for support info, with the two values in arg1 and arg2. A null Messenger is rejected
 * with IllegalArgumentException at construction, so the send methods never see null.
 * RemoteException from Messenger.send is passed up to the caller, which in VoiceControlManager
 * reports it for that client.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class VoiceControlMessenger {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.VoiceControl;
    private final Messenger messenger;

    public VoiceControlMessenger(Messenger messenger) {

        if (messenger == null) {
            DeepHmiLog.logWarning(logCategory, "VoiceControlMessenger/addVoiceControlMessenger: Messenger is null");
            throw new IllegalArgumentException("voiceControlMessenger must be not null");
        }
        this.messenger = messenger;

    }

    private void sendMessage(Message message) throws RemoteException {
        DeepHmiLog.logDebug(logCategory, "logDebug/forward message on thread: " + Thread.currentThread().getId());
        messenger.send(message);
    }

    private Message createMessage(int what, int arg1, int arg2) {

        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        return message;
    }

    void sendSessionStatus(int sessionState, int sessionConstraint) throws RemoteException {
        sendMessage(createMessage(66, sessionState, sessionConstraint));
    }

    void sendSupportInfo(int supportState, int supportConstraint) throws RemoteException {
        sendMessage(createMessage(67, supportState, supportConstraint));
    }

}
