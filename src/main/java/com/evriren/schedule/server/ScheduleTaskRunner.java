/*
 * Wraps one connection, chosen by config type, and runs a task through it. run submits a Runnable
 * through the connection's exec, and that Runnable times and logs a fresh ScheduleNodeRunner
 * driving the run. The remaining methods report capacity and state straight from the connection or
 * its config. destroy disconnects the connection once and clears the field, so a second call does
 * nothing.
 */
package com.evriren.schedule.server;

import com.evriren.schedule.model.IScheduleTaskRunData;
import com.evriren.schedule.model.TaskType;

import java.text.DecimalFormat;

import org.apphome.connect.Connect;
import org.apphome.connect.ConnnectConfig;
import org.apphome.connect.jdbc.JDBCConfig;
import org.apphome.connect.jdbc.JDBCConnect;
import org.apphome.connect.ssh.SSHConfig;
import org.nutz.lang.Stopwatch;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * 任务运行数据处理
 * <p>
 * 在此开始执行任务节点数据
 * <p>
 * Holds one SSH or JDBC connection for a host. The task body runs through it, and node runners
 * read its host id and node limit.
 */
public class ScheduleTaskRunner implements ConnectRunner {

    private static final Log log = Logs.get();

    /**
     * Cleared by disable and reported by enable; nothing in this class checks it before running.
     */
    private boolean enable = true;
    /**
     * ssh/jdbc连接
     */
    private Connect<? extends ConnnectConfig> connect;

    public ScheduleTaskRunner(ConnnectConfig config) {
        // Only SSH and JDBC types create a connection, and any other type leaves connect null; the
        // connection is not opened until connect() is called.
        if (config.getType() == TaskType.SSH.getEnumValue()) {
            connect = new SSHSchedule((SSHConfig) config);
        } else if (config.getType() == TaskType.JDBC.getEnumValue()) {
            connect = new JDBCConnect((JDBCConfig) config);
        }
    }

    @Override
    public void run(final IScheduleTaskRunData runTask) {
        // The connection's exec decides where and when the body runs, and the node runner gets
        // this same connection as its host.
        connect.exec(new Runnable() {
            @Override
            public void run() {
                Stopwatch sw = Stopwatch.begin();
                if (log.isInfoEnabled()) {
                    log.infof("执行任务[%s]开始...",runTask.getTaskId());
                }
                new ScheduleNodeRunner(connect).runTask(runTask);
                sw.stop();
                if (log.isInfoEnabled()) {
                    log.infof("执行任务[%s]完成,执行时长 %sms",runTask.getTaskId(),new DecimalFormat(",###").format(sw.getDuration()));
                }
            }
        });
    }

    @Override
    public boolean enable() {
        return this.enable;
    }

    @Override
    public void disable() {
        this.enable = false;
    }

    @Override
    public boolean isFree() {
        return this.connect.isFree();
    }

    @Override
    public int max() {
        // Capacity is nodes per task times tasks per host; 4 nodes and 5 tasks give 20.
        return connect.getConfig().getMaxTaskNodeSize() * connect.getConfig().getMaxTaskSize();
    }

    @Override
    public boolean isLimited() {
        return this.connect.isLimited();
    }

    @Override
    public boolean isEmpty() {
        return this.connect.isEmpty();
    }

    @Override
    public boolean connect() {
        return connect.connect();
    }

    @Override
    public ConnnectConfig config() {
        return connect.getConfig();
    }

    @Override
    public void destroy() {
        if (null != connect) {
            connect.disconnect();
            connect = null;
        }
    }
}
