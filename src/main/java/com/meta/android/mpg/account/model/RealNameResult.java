/*
 * The code and message are fixed at construction, while the auth details arrive afterwards through
 * setData and stay null until then. Callers must therefore expect getAuthInfo to return null on a
 * freshly built result.
 */
package com.meta.android.mpg.account.model;

/**
 * 实名认证结果，code 200 为成功；会被转成 JSON 缓存
 */
public class RealNameResult {
    private int returnCode;
    private String returnMsg;
    private AuthInfo data;

    public RealNameResult(int returnCode, String returnMsg) {
        this.returnCode = returnCode;
        this.returnMsg = returnMsg;
    }

    public boolean isSuccess() {
        // Any other code, including 0, counts as failure whatever the message says.
        return returnCode == 200;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public AuthInfo getAuthInfo() {
        return data;
    }

    /**
     * This replaces any earlier details; passing null clears them.
     */
    public void setData(AuthInfo data) {
        this.data = data;
    }

    /**
     * 实名信息
     */
    public static class AuthInfo {
        /**
         * Only uuid, age and verifyStatus have setters here, while realName and cardNo have
         * getters alone.
         */
        private String uuid;
        private String realName;
        private String cardNo;
        /**
         * The two int fields read 0 when never set, so a zero age or status cannot be told apart
         * from a missing one.
         */
        private int age;
        private int verifyStatus;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getRealName() {
            return realName;
        }

        public String getCardNo() {
            return cardNo;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getVerifyStatus() {
            return verifyStatus;
        }

        public void setVerifyStatus(int verifyStatus) {
            this.verifyStatus = verifyStatus;
        }
    }
}
