/*
 * Exposes three GET endpoints under "system" that act on this instance's gateway reporting and its
 * Eureka registration. The first forces a report of request mappings through the injected
 * reporter, the second shuts down the Eureka client, and the third reads this instance's own
 * status from the client's application info manager. The first two return true whenever the
 * delegated call returns without throwing.
 */
package cn.tellerex.framework.ms.api.backend;

import cn.tellerex.framework.base.annotation.SoaApi;
import cn.tellerex.framework.ms.core.MicroServiceApiReporter;

import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 系统级接口，包括主动上报、服务下线、在线状态查询
 */
@SoaApi
@Api(tags = "系统操作接口")
@RequestMapping("system")
public class SystemOperateController {
    private static final Logger log = LoggerFactory.getLogger(SystemOperateController.class);

    /* 微服务接口信息上报 */
    @Autowired
    private MicroServiceApiReporter microServiceApiReporter;
    /* eureka调用 */
    @Autowired
    private EurekaClient eurekaClient;

    /**
     * 主动上报
     *
     * @return 上报结果
     */
    @ApiOperation(value = "立即向网关报上接口映射", notes = "强制上报")
    @GetMapping("reportRequestMappingInfoToGateway")
    public Boolean reportRequestMappingInfoToGateway() {
        // reportNow clears the reporter's stored gateway-list digest before reporting, so the
        // mappings are sent even when the set of UP gateways is unchanged since the last report.
        microServiceApiReporter.reportNow();
        return true;
    }

    @ApiOperation(value = "服务下线，从eureka中摘除自己，但自己并不马上停止服务，需要手动停止程序", notes = "下线后只有重启才能上线")
    @GetMapping("offline")
    public Boolean shutdown() {
        eurekaClient.shutdown();
        return true;
    }

    @ApiOperation(value = "服务是否在线", notes = "只有eureka中状态为UP的时候才是在线")
    @GetMapping("isUP")
    public Boolean isUP() {
        // Compares with UP by identity, which works because the status is an enum; any other
        // status, such as STARTING or OUT_OF_SERVICE, yields false.
        return eurekaClient.getApplicationInfoManager().getInfo().getStatus() == InstanceInfo.InstanceStatus.UP;
    }
}
