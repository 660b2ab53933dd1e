package io.v.nutz.util;

import org.apache.shiro.SecurityUtils;
import org.nutz.lang.Mirror;

/**
 * Reads the logged-in user from the current Shiro subject.
 */
public class ShiroUtil {

    /**
     * A property of the current subject's principal, or null when no one is logged in.
     */
    public static Object getPrincipalProperty(String property) {
        Object principal = SecurityUtils.getSubject().getPrincipal();
        return principal == null ? null : Mirror.me(principal).getValue(principal, property);
    }
}
