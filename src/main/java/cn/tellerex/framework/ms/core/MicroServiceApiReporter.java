/*
 * Collects this service's Spring MVC request mappings that carry one of four API-type annotations
 * and POSTs them as JSON to every UP instance of the gateway service found in Eureka.
 * reportRequestMappingInfoToGatewayIfNecessary is the entry point; it runs on application ready
 * and when other components call it. It fingerprints the sorted list of UP gateway home URLs and
 * skips the whole report when that fingerprint matches the one stored after the last finished
 * pass. reportNow clears the stored fingerprint to force a send. extractRequestMappingInfo builds
 * the payload, using getApiRequestMappingInfos for annotation filtering and expanding each handler
 * over its strip prefixes and route paths.
 */
package cn.tellerex.framework.ms.core;

import cn.tellerex.common.utils.JsonUtils;
import cn.tellerex.common.utils.ValueUtils;
import cn.tellerex.common.utils.security.MD5Utils;
import cn.tellerex.framework.base.annotation.HiddenApi;
import cn.tellerex.framework.base.annotation.RoutePath;
import cn.tellerex.framework.base.core.RestTemplateFactory;
import cn.tellerex.framework.base.enums.ApiTypeEnum;
import cn.tellerex.framework.base.vo.RequestMappingInfoReportReqVO;
import cn.tellerex.framework.base.vo.RequestMappingInfoVO;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.shared.Application;

import java.lang.annotation.Annotation;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 将本服务接口信息上传到网关服务中，包括主动上报和被动上报
 *
 */
@SuppressWarnings("unused")
public class MicroServiceApiReporter {
    private static final Logger log = LoggerFactory.getLogger(MicroServiceApiReporter.class);

    /* 注册WEB接口的映射 */
    @Autowired
    private RequestMappingHandlerMapping requestMappingHandlerMapping;
    /* eureka调用 */
    @Autowired
    private EurekaClient eurekaClient;
    /* 网关的转发过滤 */
    @Value("${wine.framework.route.stripPrefix:}")
    private String stripPrefix;
    /* 当前微服务的名称 */
    @Value("${spring.application.name}")
    private String applicationName;
    /* 当前微服务的描述 */
    @Value("${spring.application.description:}")
    private String applicationDescription;
    /* 注册的地址 */
    @Value("${wine.framework.openapi-gateway.report-uri:/endpoint/api/register}")
    private String openapiGatewayRegisterUri;
    /* 网关的eureka服务id */
    @Value("${wine.framework.gateway.id:example-gateway}")
    private String gatewayServiceId;
    /* 开放网关的eureka服务id，网关服务id为空时使用 */
    @Value("${wine.framework.openapi-gateway.id:openapi-gateway}")
    @Deprecated
    private String openapiGatewayServiceId;
    /* 接口描述分析器 */
    @Autowired
    private IEndpointDescriptionAnalyst endpointDescriptionAnalyst;
    /* 转发分析器 */
    @Autowired
    private IEndpointStripPrefixAnalyst stripPrefixAnalyst;

    /* 请求网关服务器 */
    @Autowired(required = false)
    private RestTemplate restTemplate = RestTemplateFactory.buildHttpClientRestTemplate();

    /* 上次上报的网关地址列表摘要 */
    private String previousGatewayListDigest;

    /**
     * 立即上报接口映射
     */
    public void reportNow() {
        // Clearing the digest makes the equality check in the next call fail for any non-null
        // computed digest, so every UP gateway receives the mappings even if the gateway list is
        // unchanged.
        previousGatewayListDigest = null;
        // Called directly rather than through the event, so the report runs synchronously on the
        // caller's thread and any exception it throws reaches the caller.
        reportRequestMappingInfoToGatewayIfNecessary();
    }

    /**
     * 应用启动之后将自身所有Request Mapping注册到网关服务器<br>
     * 如果注册失败了，则忽略<br>
     * 如果本服务存在@HiddenApi，则过滤<br>
     * 网关地址列表未变化时不重复上报
     */
    @EventListener(ApplicationReadyEvent.class)
    public void reportRequestMappingInfoToGatewayIfNecessary() {
        // The gateway service id is resolved from the primary and the deprecated openapi ids by
        // ValueUtils.getValue, and the same expression is used again in the log message below.
        final Application application = eurekaClient.getApplication(ValueUtils.getValue(gatewayServiceId, openapiGatewayServiceId));
        // Resetting the digest here means that when the gateway reappears in the registry, the
        // next call reports to it even if its URL list matches the last one sent.
        if (application == null) {
            previousGatewayListDigest = null;
            return;
        }
        final List<InstanceInfo> gatewayServiceInstances = application.getInstances();
        // An application with no instances is treated like a missing one: the digest is cleared so
        // a returning gateway is reported to at once.
        if (CollectionUtils.isEmpty(gatewayServiceInstances)) {
            log.info("No service[{}] found, terminate openapi report.", ValueUtils.getValue(gatewayServiceId, openapiGatewayServiceId));
            previousGatewayListDigest = null;
            return;
        }

        // StringUtils.join over a one-element array holding a List yields that list's toString,
        // for example "[x, y]" for UP home URLs x and y. Sorting by home URL keeps the string, and
        // so the digest, independent of the order in which the registry returns instances.
        final String gatewayList = StringUtils.join(new List[]{
                gatewayServiceInstances.stream().filter(p -> p.getStatus() == InstanceInfo.InstanceStatus.UP)
                        .sorted(Comparator.comparing(InstanceInfo::getHomePageUrl)).map(InstanceInfo::getHomePageUrl).collect(Collectors.toList()),
        });
        // The MD5 value is used only as a fingerprint of the UP gateway set; the method only tests
        // it for equality with the stored one.
        final String digest = MD5Utils.instance().digest(gatewayList);

        // The digest is stored only at the end of a full pass, so equality here means these same
        // UP gateways were already sent the mappings. The method then returns without reading
        // mappings or posting anything.
        if (Objects.equals(previousGatewayListDigest, digest)) {
            // 清单没有发生变化
            return;
        }

        //所有Request Mapping信息
        final Map<RequestMappingInfo, HandlerMethod> handlerMethods = requestMappingHandlerMapping.getHandlerMethods();
        if (log.isTraceEnabled()) {
            log.trace("There has {} mapping need to check.", handlerMethods.size());
        }
        // Returns without storing the new digest, so each later call recomputes the list and tries
        // again.
        if (MapUtils.isEmpty(handlerMethods)) {
            return;
        }

        //开放接口Request Mapping信息
        final List<RequestMappingInfoVO> requestMappingInfos = extractRequestMappingInfo(handlerMethods,
                ApiTypeEnum.OPENAPI, ApiTypeEnum.PUBLIC_API, ApiTypeEnum.MANAGE, ApiTypeEnum.REST_API);

        if (log.isDebugEnabled()) {
            log.debug("Try to report openapi mapping[{}] to gateway", requestMappingInfos);
        }
        // The same payload list is sent to every instance. Instances not UP are skipped, matching
        // the set that went into the digest.
        for (InstanceInfo gatewayServiceInstance : gatewayServiceInstances) {
            if (gatewayServiceInstance.getStatus() != InstanceInfo.InstanceStatus.UP) {
                continue;
            }
            // Avoids a double slash when joining. A home URL "H/" plus "/endpoint/api/register"
            // gives "H/endpoint/api/register". If neither side has a slash, the two parts are
            // joined with none added.
            String reportTargetUri = gatewayServiceInstance.getHomePageUrl() + (
                    gatewayServiceInstance.getHomePageUrl().endsWith("/") && openapiGatewayRegisterUri.startsWith("/") ? openapiGatewayRegisterUri.substring(1) : openapiGatewayRegisterUri);
            try {
                if (log.isDebugEnabled()) {
                    log.debug("Try to report to {}", reportTargetUri);
                }
                // The service description comes from the configured description and the
                // application name through ValueUtils.getValue; the strip prefix sent here is the
                // service-wide configured one, separate from the per-endpoint prefixes in the
                // list.
                RequestMappingInfoReportReqVO reportReqVO = new RequestMappingInfoReportReqVO(applicationName, stripPrefix, ValueUtils.getValue(applicationDescription, applicationName), requestMappingInfos);

                // The body is serialized to JSON by hand and sent as a String entity with JSON
                // content-type and Accept headers, so the RestTemplate posts the text unchanged.
                final String requestData = JsonUtils.obj2Json(reportReqVO);
                final HttpHeaders headers = new HttpHeaders();
                headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
                headers.add("Accept", MediaType.APPLICATION_JSON.toString());
                // 发送请求
                HttpEntity<String> formEntity = new HttpEntity<>(requestData, headers);
                // The response body is only logged; its content has no effect on whether the
                // digest is stored.
                final String reportResult = restTemplate.postForObject(reportTargetUri, formEntity, String.class);
                if (log.isDebugEnabled()) {
                    log.debug("Report response {}", reportResult);
                }
            } catch (Exception e) {
                // A failure for one instance is logged at info level with its exception, and the
                // loop moves on to the next instance.
                if (log.isInfoEnabled()) {
                    log.info("Report openapi mapping {} to {} failed.", requestMappingInfos, reportTargetUri, e);
                }
            }
        }
        // Stored after the loop even if some or all posts failed. A gateway that rejected the post
        // gets no resend through the digest-checked path until the UP list changes or reportNow
        // clears the digest.
        previousGatewayListDigest = digest;
    }

    /**
     * 从所有Request Mapping中抽取指定类型的接口<br>
     * 如果存在{@link HiddenApi}，则过滤
     *
     * @param handlerMethods Request Mapping
     * @param apiTypes       抽取类型
     * @return 抽取到的接口
     */
    @SuppressWarnings("unchecked")
    private List<RequestMappingInfoVO> extractRequestMappingInfo(Map<RequestMappingInfo, HandlerMethod> handlerMethods,
                                                                 ApiTypeEnum... apiTypes) {
        // Results are appended in the order of apiTypes. A handler carrying annotations for
        // several types therefore appears once for each type, with that type's strip prefixes.
        List<RequestMappingInfoVO> mappingInfoVOList = Lists.newArrayList();
        for (ApiTypeEnum apiType : apiTypes) {
            // Each API type supplies the annotation class that getApiRequestMappingInfos filters
            // on, after it removes HiddenApi handlers.
            final List<Map.Entry<RequestMappingInfo, HandlerMethod>> apiRequestMappingInfos = getApiRequestMappingInfos(handlerMethods, apiType.getAnnotation());
            if (log.isTraceEnabled()) {
                log.debug("There has {} {} mapping.", apiRequestMappingInfos.size(), apiType);
            }

            if (CollectionUtils.isNotEmpty(apiRequestMappingInfos)) {
                for (Map.Entry<RequestMappingInfo, HandlerMethod> apiRequestMappingInfo : apiRequestMappingInfos) {
                    log.debug("Request info:{}", apiRequestMappingInfo);


                    final HandlerMethod method = apiRequestMappingInfo.getValue();
                    // All three lookups are made per handler. The strip prefixes also depend on
                    // the current API type, so the same handler can get different prefixes under
                    // different types.
                    final String description = endpointDescriptionAnalyst.getDescription(method);
                    final String[] stripPrefixes = stripPrefixAnalyst.getStripPrefix(method, apiType);
                    final String[] routePaths = getRoutePath(method);

                    // Records fan out as a cross product. Prefixes [a, b] and route paths [r1, r2]
                    // give four records: (a,r1), (a,r2), (b,r1), (b,r2). The check needs only one
                    // non-blank entry, yet the loops visit every entry, so prefixes ["", "p"]
                    // produce records for both "" and "p".
                    if (hasNotBlankValue(stripPrefixes)) {
                        // 有转发过滤器
                        for (String stripPrefix : stripPrefixes) {
                            if (hasNotBlankValue(routePaths)) {
                                // 有自定义转发前缀
                                for (String routePath : routePaths) {
                                    // URI patterns and HTTP methods are copied into TreeSets, so
                                    // both go to the gateway in sorted order: patterns
                                    // alphabetically and methods in RequestMethod enum order. A
                                    // mapping with no method condition sends an empty set.
                                    RequestMappingInfoVO requestMappingInfoVO = RequestMappingInfoVO.builder()
                                            // 前缀
                                            .stripPrefix(stripPrefix)
                                            // 接口类型
                                            .apiType(apiType)
                                            // URI
                                            .uri(Sets.newTreeSet(apiRequestMappingInfo.getKey().getPatternsCondition().getPatterns()))
                                            // httpMethod
                                            .httpMethod(Sets.newTreeSet(apiRequestMappingInfo.getKey().getMethodsCondition().getMethods()))
                                            // 自定义前缀
                                            .routePath(routePath)
                                            // 描述
                                            .description(description)
                                            .build();
                                    mappingInfoVOList.add(requestMappingInfoVO);
                                }
                            } else {
                                // 无自定义转发前缀
                                RequestMappingInfoVO requestMappingInfoVO = RequestMappingInfoVO.builder()
                                        // 前缀
                                        .stripPrefix(stripPrefix)
                                        // 接口类型
                                        .apiType(apiType)
                                        // URI
                                        .uri(Sets.newTreeSet(apiRequestMappingInfo.getKey().getPatternsCondition().getPatterns()))
                                        // httpMethod
                                        .httpMethod(Sets.newTreeSet(apiRequestMappingInfo.getKey().getMethodsCondition().getMethods()))
                                        // 描述
                                        .description(description)
                                        .build();
                                // Same record as in the route-path branch, but with routePath left
                                // unset.
                                mappingInfoVOList.add(requestMappingInfoVO);
                            }
                        }
                    } else {
                        // 无转发过滤器
                        if (hasNotBlankValue(routePaths)) {
                            // 有自定义转发前缀
                            for (String routePath : routePaths) {
                                // Without usable strip prefixes, the stripPrefix field is left
                                // unset on every record built for this handler.
                                RequestMappingInfoVO requestMappingInfoVO = RequestMappingInfoVO.builder()
                                        // 接口类型
                                        .apiType(apiType)
                                        // URI
                                        .uri(Sets.newTreeSet(apiRequestMappingInfo.getKey().getPatternsCondition().getPatterns()))
                                        // httpMethod
                                        .httpMethod(Sets.newTreeSet(apiRequestMappingInfo.getKey().getMethodsCondition().getMethods()))
                                        // 自定义前缀
                                        .routePath(routePath)
                                        // 描述
                                        .description(description)
                                        .build();
                                mappingInfoVOList.add(requestMappingInfoVO);
                            }
                        } else {
                            // 无自定义转发前缀
                            RequestMappingInfoVO requestMappingInfoVO = RequestMappingInfoVO.builder()
                                    // 接口类型
                                    .apiType(apiType)
                                    // URI
                                    .uri(Sets.newTreeSet(apiRequestMappingInfo.getKey().getPatternsCondition().getPatterns()))
                                    // httpMethod
                                    .httpMethod(Sets.newTreeSet(apiRequestMappingInfo.getKey().getMethodsCondition().getMethods()))
                                    // 描述
                                    .description(description)
                                    .build();
                            mappingInfoVOList.add(requestMappingInfoVO);
                        }
                    }
                }
            }
        }
        // An empty list is returned when no handler matches any type, and the caller still posts
        // that empty list to each gateway.
        return mappingInfoVOList;
    }

    /**
     * 判断是否存在非空字符串
     *
     * @param data 待检测的字符串
     * @return true = 存在有效字符串
     */
    private boolean hasNotBlankValue(String[] data) {
        // Null and zero-length arrays both count as having no value.
        if (ArrayUtils.isEmpty(data)) {
            return false;
        }
        // The short-circuit || stops calling isNotBlank after the first match. For example, {" ",
        // null} gives false and {" ", "a"} gives true.
        boolean hasCorrectValue = false;
        for (String value : data) {
            hasCorrectValue = hasCorrectValue || StringUtils.isNotBlank(value);
        }
        return hasCorrectValue;
    }

    /**
     * 手动指定路由路径
     *
     * @param handlerMethod 接口信息
     * @return 手动指定路由路径
     */
    private String[] getRoutePath(HandlerMethod handlerMethod) {
        // The lookup uses the handler method's annotations only, so a RoutePath on the controller
        // class is not seen. When the annotation is absent, the empty array returned counts as no
        // route path in hasNotBlankValue.
        RoutePath routePath = handlerMethod.getMethodAnnotation(RoutePath.class);
        return routePath == null ? new String[0] : routePath.value();
    }

    /**
     * 从所有Request Mapping中抽取指定类型的接口<br>
     * 如果存在{@link HiddenApi}，则过滤
     *
     * @param handlerMethods Request Mapping
     * @param apiTypeClass   抽取类型
     * @return 抽取到的接口
     */
    private List<Map.Entry<RequestMappingInfo, HandlerMethod>> getApiRequestMappingInfos(Map<RequestMappingInfo, HandlerMethod> handlerMethods, Class<? extends Annotation> apiTypeClass) {
        // Uses plain Java reflection, so only annotations present directly, or class annotations
        // marked @Inherited, count. HiddenApi exclusion wins over a matching type annotation, and
        // the result keeps the map's iteration order.
        return handlerMethods.entrySet().stream()
                // 过滤掉 Type 和 Method 上面存在 HiddenApi 的接口
                .filter(p -> p.getValue().getBeanType().getAnnotation(HiddenApi.class) == null && p.getValue().getMethod().getAnnotation(HiddenApi.class) == null)
                // 只留下 Type 和 Method 上至少其中之一存在 ApiTypeClass 的接口
                .filter(p -> p.getValue().getBeanType().getAnnotation(apiTypeClass) != null || p.getValue().getMethod().getAnnotation(apiTypeClass) != null)
                .collect(Collectors.toList());
    }
}
