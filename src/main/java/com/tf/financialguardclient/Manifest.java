/*
 * Holds, as a constant, the name of the custom permission this app uses.
 */
package com.tf.financialguardclient;

public final class Manifest {
    public static final class permission {
        public static final String financialguardclient = "getui.permission.GetuiService.com.tf.financialguardclient";
    }
}
