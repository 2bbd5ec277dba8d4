package com.zalvonia.amarrechargebot.enum_files;

/**
 * The two kinds of server an automation device connects to. getValue is the user type text the
 * servers send and the app compares with ("Admin", "Super Admin").
 */
public enum GlobalServerType {
    ADMIN("Admin"),
    SUPER_ADMIN("Super Admin");

    private final String value;

    GlobalServerType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
