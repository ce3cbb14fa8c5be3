/*
 * Same flow as Privacy, with the dialog kind switched to TYPE_PROTOCOL.
 */
package com.pritatix.sdk.plug;

import com.pritatix.sdk.view.PrivacyPolicyDialog;

/**
 * Shows the user agreement; the callback gets "close" when it is closed.
 */
public class Protocol extends Privacy {
    @Override
    int type() {
        return PrivacyPolicyDialog.TYPE_PROTOCOL;
    }
}
