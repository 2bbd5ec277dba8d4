/*
 * Keeps the selected server type in one unsynchronized static field and answers role checks from
 * it. Before setServerType, or after clear, both getters return null and isSuperAdmin and isAdmin
 * both return false.
 */
package com.zalvonia.amarrechargebot.helper;

import com.zalvonia.amarrechargebot.enum_files.GlobalServerType;

public final class GlobalServerConfig {

    private static GlobalServerType serverType;

    public static void setServerType(GlobalServerType type) {
        serverType = type;
    }

    public static GlobalServerType getServerType() {
        return serverType;
    }

    public static String getServerTypeValue() {
        return serverType != null ? serverType.getValue() : null;
    }

    public static boolean isSuperAdmin() {
        return serverType == GlobalServerType.SUPER_ADMIN;
    }

    public static boolean isAdmin() {
        return serverType == GlobalServerType.ADMIN;
    }

    public static void clear() {
        serverType = null;
    }
}
