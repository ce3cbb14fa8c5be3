// Stand-in for the Douyin open SDK: an auth request and its answer.
package com.bytedance.sdk.open.douyin;

public class Authorization {
    public static class Request {
        public String scope;
        public String state;
    }

    public static class Response {
        public static final int ERR_OK = 0;
        public static final int ERR_NOT_INSTALLED = -4;
        public static final int ERR_BAD_CONFIG = -5;

        public int errorCode;
        public String errorMsg;
        public String authCode;
        public String grantedPermissions;

        public boolean isSuccess() {
            return errorCode == ERR_OK;
        }
    }
}
