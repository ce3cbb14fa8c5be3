/*
 * Constants shared by the SDK: key strings for signing, AesUtil and DesUtil, plus a result key, a
 * request code and status strings.
 */
package com.pritatix.sdk.util;

/**
 * Shared constants, with the SDK's keys: G_1 (cookie and sign salt), the AES key of the protocol
 * and stored data, and the DES key of passwords. SdkConstant.G_2 and SocketHelper.G4() hold the
 * others.
 */
public class BaseConstantUtil {
    public static final String G_1 = "lrq7Tm2Vx9";
    /** AES-128 key (16 bytes) of AesUtil. */
    static final String AES_KEY = "Lr2kKv8Vz2Hi1Rd8";
    /** DES key (8 bytes) of DesUtil. */
    static final String DES_KEY = "pX5dN2sQ";

    public static final String RESULT = "result";
    public static final int REQUEST_CODE_NO_BACK = 1001;
    /**
     * Status values are kept as text, so "1" and "9" are strings, not ints.
     */
    public static final String HTTP_RESULT_SUC = "1";
    public static final String STATUS_NEED_ACTIVATE = "9";
}
