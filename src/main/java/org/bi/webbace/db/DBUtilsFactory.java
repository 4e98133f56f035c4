/*
 * Returns a CommonDBUtils only when dbType is postgresql, matched case-insensitively, and null
 * otherwise.
 */
package org.bi.webbace.db;

public class DBUtilsFactory {

    public static CommonDBUtils build(String dbType) {
        CommonDBUtils utils = null;
        if("postgresql".equalsIgnoreCase(dbType)) {
            utils = new CommonDBUtils();
        }

        return utils;
    }

}
