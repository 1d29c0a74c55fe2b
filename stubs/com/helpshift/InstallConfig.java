// Stand-in for Helpshift's install options (a support service, not rebuilt here).
package com.helpshift;

public class InstallConfig {
    public static class Builder {
        public InstallConfig build() {
            return new InstallConfig();
        }
    }
}
