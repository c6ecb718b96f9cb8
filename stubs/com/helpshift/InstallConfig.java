/*
 * Stand-in for Helpshift's InstallConfig: install options, none of which the project sets.
 */
package com.helpshift;

public class InstallConfig {

    private InstallConfig() {
    }

    public static class Builder {

        public Builder() {
        }

        public InstallConfig build() {
            return new InstallConfig();
        }
    }
}
