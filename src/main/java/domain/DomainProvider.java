/*
 * Returns ApiClient.baseUrl as read at call time, so later changes show.
 */
package domain;

import com.braredex.uhouzz.retrofit.ApiClient;

/**
 * 当前接口域名（传给 Flutter）
 */
public class DomainProvider {

    public static String getDomain() {
        return ApiClient.baseUrl;
    }
}
