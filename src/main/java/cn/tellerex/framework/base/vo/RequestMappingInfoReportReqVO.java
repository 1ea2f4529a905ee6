/*
 * Body of one report to the gateway: service name, description, strip prefix and all reported
 * endpoint mappings.
 */
package cn.tellerex.framework.base.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 接口映射上报请求
 */
@Data
@AllArgsConstructor
public class RequestMappingInfoReportReqVO {
    private String applicationName;
    private String stripPrefix;
    private String description;
    private List<RequestMappingInfoVO> requestMappingInfos;
}
