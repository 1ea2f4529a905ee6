/*
 * Builds a RestTemplate whose requests go through Apache HttpClient, using that request factory's
 * default settings.
 */
package cn.tellerex.framework.base.core;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class RestTemplateFactory {

    /**
     * @return 基于Apache HttpClient的RestTemplate
     */
    public static RestTemplate buildHttpClientRestTemplate() {
        return new RestTemplate(new HttpComponentsClientHttpRequestFactory());
    }
}
