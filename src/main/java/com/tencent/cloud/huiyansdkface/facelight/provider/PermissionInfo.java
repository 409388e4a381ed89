/*
 * Maps each permission string to its PermissionTip in a public LinkedHashMap, so callers iterate
 * the permissions in the order they were added.
 */
package com.tencent.cloud.huiyansdkface.facelight.provider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The permissions a mode needs, each with the tips shown when it is missing.
 */
public class PermissionInfo {
    public final Map<String, PermissionTip> permissions = new LinkedHashMap<>();

    /**
     * Adding a permission a second time replaces its tip but keeps its first position in the
     * order.
     */
    public void addPermission(String permission, PermissionTip tip) {
        permissions.put(permission, tip);
    }

    @Override
    public String toString() {
        return "PermissionInfo" + permissions;
    }

    public static class PermissionTip {
        public final String openTip;
        public final String setupTipIos;
        public final String setupTip;
        public final String deniedReason;

        public PermissionTip(String openTip, String setupTipIos, String setupTip, String deniedReason) {
            this.openTip = openTip;
            this.setupTipIos = setupTipIos;
            this.setupTip = setupTip;
            this.deniedReason = deniedReason;
        }

        @Override
        public String toString() {
            // Prints openTip, setupTip and deniedReason only; setupTipIos is left out.
            return "{" + openTip + " / " + setupTip + " / " + deniedReason + "}";
        }
    }
}
