/*
 * Exposes a single permission name string as a compile-time constant.
 */
package com.branevel.haitao;

public final class Manifest {

    public static final class permission {
        public static final String haitao = "getui.permission.GetuiService.com.branevel.haitao";
    }
}
