/*
 * Immutable settings for TMFBase, made through the nested Builder. The builder collects a debug
 * flag and an IShark instance, and build copies both into a new config that exposes them only
 * through getters.
 */
package com.tencent.tmf.base.api;

import com.tencent.tmf.shark.api.IShark;

public class TMFBaseConfig {

    private IShark shark;
    private boolean debug;

    private TMFBaseConfig(Builder builder) {
        this.debug = builder.debug;
        this.shark = builder.shark;
    }

    public IShark getShark() {
        return shark;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        /**
         * When the setters are not called, debug stays false and shark stays null in the built
         * config.
         */
        private boolean debug;

        private IShark shark;

        public Builder() {
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder shark(IShark shark) {
            this.shark = shark;
            return this;
        }

        public TMFBaseConfig build() {
            return new TMFBaseConfig(this);
        }
    }

}
