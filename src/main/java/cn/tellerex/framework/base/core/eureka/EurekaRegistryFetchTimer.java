/*
 * Once registered as a Spring bean, runs every added TimerTask in insertion order on the thread
 * that publishes each HeartbeatEvent.
 */
package cn.tellerex.framework.base.core.eureka;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.cloud.client.discovery.event.HeartbeatEvent;
import org.springframework.context.event.EventListener;

/**
 * 每次Eureka客户端拉取注册表后执行已添加的任务
 */
public class EurekaRegistryFetchTimer {
    /**
     * Copy-on-write lets tasks be added while an event is being handled; that event sees the list
     * as it was when iteration began.
     */
    private final List<TimerTask> tasks = new CopyOnWriteArrayList<>();

    public void addTask(TimerTask task) {
        tasks.add(task);
    }

    @EventListener(HeartbeatEvent.class)
    public void onRegistryFetched() {
        // A task that throws skips the tasks after it for this event.
        tasks.forEach(TimerTask::run);
    }
}
