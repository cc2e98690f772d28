/*
 * Gson holder for three protocol strings, one for the SDK's privacy protocol and two for the
 * game's privacy and user protocols.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

public class ProtocolInfo {
    @SerializedName("sdkPrivateProtocol")
    public String sdkPrivateProtocol;
    
    @SerializedName("gamePrivateProtocol")
    public String gamePrivateProtocol;
    
    @SerializedName("gameUserProtocol")
    public String gameUserProtocol;
}
