/*
 * Triggers gateway reports in two ways. After injection it registers a task on the registry fetch
 * timer that calls the reporter's digest-checked method, which sends only when the set of UP
 * gateways has changed. Separately, a cron job every thirty minutes calls reportNow, which resends
 * regardless of that check.
 */
package cn.tellerex.framework.ms.core;

import cn.tellerex.framework.base.core.eureka.EurekaRegistryFetchTimer;

import java.util.TimerTask;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * eureka状态变化监听器
 *
 */
public class EurekaStatusChangedListener {

    private static final Logger log = LoggerFactory.getLogger(EurekaStatusChangedListener.class);

    /* 微服务接口信息上报 */
    @Autowired
    private MicroServiceApiReporter microServiceApiReporter;

    @Autowired
    private EurekaRegistryFetchTimer eurekaRegistryFetchTimer;

    private TimerTask reportTimeTask;

    @PostConstruct
    public void setup() {
        // Built in PostConstruct because both the reporter and the timer are injected fields that
        // are still null while the constructor runs.
        reportTimeTask = new TimerTask() {
            @Override
            public void run() {
                microServiceApiReporter.reportRequestMappingInfoToGatewayIfNecessary();
            }
        };
        eurekaRegistryFetchTimer.addTask(reportTimeTask);
    }

    /**
     * 每半小时定时上报一次
     */
    @Scheduled(cron = "0 0/30 * * * ? ")
    public void timerOfReportRequestMappingInfoToGateway() {
        if (log.isInfoEnabled()) {
            log.info("Attempt to report request mapping info to gateway.");
        }
        try {
            microServiceApiReporter.reportNow();
        } catch (Exception e) {
            // 不处理，下次继续
        }
    }
}
