/*
 * Holds object-storage credentials and the target bucket, key and address read from JSON.
 * getEndpoint joins protocol and domain into one endpoint string.
 */
package com.meta.android.mpg.cloud.save.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class OssToken {
    @SerializedName("securityToken")
    public String securityToken;
    @SerializedName("accessKeySecret")
    public String accessKeySecret;
    @SerializedName("accessKeyId")
    public String accessKeyId;
    @SerializedName("bucket")
    public String bucket;
    @SerializedName("key")
    public String key;
    @SerializedName("endPointDomain")
    public String endPointDomain;
    @SerializedName("protocol")
    public String protocol;
    @SerializedName("url")
    public String url;

    /**
     * Plain concatenation with nothing inserted between the parts, so protocol must already end
     * with its separator; a null part becomes the text "null".
     */
    public String getEndpoint() {
        return protocol + endPointDomain;
    }

    @Override
    public String toString() {
        // Lists all eight fields in declaration order.
        return "OssToken{" +
                "securityToken='" + securityToken + '\'' +
                ", accessKeySecret='" + accessKeySecret + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", bucket='" + bucket + '\'' +
                ", key='" + key + '\'' +
                ", endPointDomain='" + endPointDomain + '\'' +
                ", protocol='" + protocol + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

}
