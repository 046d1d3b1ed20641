/*
 * Holds the custom permission name string as a compile-time constant.
 */
package cn.syterix.bobo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.syterix.bobo.permission.JPUSH_MESSAGE";
    }
}
