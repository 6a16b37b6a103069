/*
 * Sorts LoginInfo entries newest first by getTime.
 */
package app.sdk.support;

import com.mellarel.sdk.external.model.LoginInfo;

import java.util.Comparator;

/**
 * 对登陆信息进行排序
 */
public final class LoginInfoComparator implements Comparator {

    public int compare(Object lhs, Object rhs) {
        final LoginInfo lhsLogin = (LoginInfo) lhs;
        final LoginInfo rhsLogin = (LoginInfo) rhs;
        final long lhsTime = lhsLogin.getTime();
        final long rhsTime = rhsLogin.getTime();
        // Explicit comparisons avoid the overflow that subtracting two longs can cause. For times
        // 200 and 100 this returns -1, so 200 sorts first.
        return (lhsTime > rhsTime) ? -1 : ((lhsTime < rhsTime) ? 1 : 0);
    }

}
