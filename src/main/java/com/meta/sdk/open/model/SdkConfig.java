/*
 * Holds SDK settings created only through SdkConfigBuilder, since the constructor is private; the
 * class has getters only, so its values are fixed once build returns.
 */
package com.meta.sdk.open.model;

public class SdkConfig {

    private String appKey;
    private EnvType envType;
    private String source;
    private boolean debugMode;

    private SdkConfig(SdkConfigBuilder builder) {
        this.appKey = builder.appKey;
        this.debugMode = builder.debugMode;
        this.envType = builder.envType;
        // A source left unset or set to null becomes "app"; envType stays null if never set, and
        // debugMode defaults to false.
        this.source = builder.source == null ? "app" : builder.source;
    }


    public String getAppKey() {
        return appKey;
    }

    public EnvType getEnvType() {
        return envType;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public String getSource() {
        return source;
    }

    public static class SdkConfigBuilder {
        private String appKey;
        private boolean debugMode;
        private EnvType envType;
        private String source;

        /**
         * The app key is required when the builder is created; each setter returns the builder so
         * calls can be chained before build.
         */
        public SdkConfigBuilder(String appKey) {
            this.appKey = appKey;
        }

        public SdkConfigBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public SdkConfigBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public SdkConfigBuilder setEnvType(EnvType envType) {
            this.envType = envType;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }

}
