package com.lanriren.ByteRecSDK;

public final class R {
    private R() {
    }
}
