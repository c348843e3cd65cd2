/*
 * Drives one task run to completion. runTask marks the run as running, then polls the service
 * every two seconds and starts each waiting node on its own thread over a new connection. Each
 * poll fetches at most the host's node limit, and polling stops when the Over count equals the
 * node count taken at the start. runStart and runOver share activeCount and notFull under one
 * lock. Because runStart runs on the polling thread, reaching the limit stalls polling until a
 * node thread finishes. Break, stop and failure states end the loop early. runTask then waits for
 * Run nodes to drain, saves the end time and history, and asks the service to restart failed
 * nodes.
 */
package com.evriren.schedule.server;

import com.evriren.schedule.ScheduleConstants;
import com.evriren.schedule.model.IScheduleConnectData;
import com.evriren.schedule.model.IScheduleTaskNodeRunData;
import com.evriren.schedule.model.IScheduleTaskRunData;
import com.evriren.schedule.model.NodeRunState;
import com.evriren.schedule.model.ScheduleState;
import com.evriren.schedule.model.TaskRunState;
import com.evriren.schedule.model.TaskType;
import com.evriren.schedule.service.TaskScheduleService;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apphome.connect.Connect;
import org.apphome.connect.ConnectStatement;
import org.apphome.connect.ConnnectConfig;
import org.apphome.connect.Result;
import org.apphome.connect.jdbc.JDBCConfig;
import org.apphome.connect.jdbc.JDBCConnect;
import org.apphome.connect.ssh.SSHConfig;
import org.apphome.core.dto.DTODataUtils;
import org.apphome.core.service.BizServiceUtils;
import org.apphome.utils.lang.ExStringUtils;
import org.apphome.utils.lang.Time;
import org.apphome.utils.security.SCodeUtils;
import org.nutz.lang.Lang;
import org.nutz.lang.Stopwatch;
import org.nutz.lang.Strings;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * 任务节点执行器
 * <p>
 * Runs the nodes of one task run, each on its own thread, capping how many run at once with
 * activeCount under lock and keeping every connection it opens in connects so they can be
 * closed at the end.
 */
public class ScheduleNodeRunner {

    private static final Log log = Logs.get();

    /**
     * 线程名计数器
     */
    private int threadNum = 0;

    /**
     * Looked up once in the constructor; every persisted state change of the run and its nodes
     * goes through this service.
     */
    private TaskScheduleService service;

    /**
     * 线程池连接器 通用锁
     */
    protected final Lock lock = new ReentrantLock();

    /**
     * Awaited in runStart while activeCount has reached the connection's run limit, and signalled
     * once per finished node in runOver.
     */
    protected final Condition notFull = lock.newCondition();

    /**
     * Counts node threads that were started and have not finished; it is only read or changed
     * while holding lock.
     */
    private int activeCount = 0;

    /**
     * 本次任务运行节点是否失败
     */
    private AtomicBoolean nodeRunFailed = new AtomicBoolean(false);

    /**
     * The connection the task itself runs on; its config supplies the host id stored on the run
     * and the number of nodes fetched per poll.
     */
    private Connect<? extends ConnnectConfig> dsHost;

    /**
     * Copy-on-write, so a node thread can remove its connection while runTask's finally block
     * iterates the list without a ConcurrentModificationException.
     */
    private List<Connect> connects = new CopyOnWriteArrayList<Connect>();

    public ScheduleNodeRunner(Connect<? extends ConnnectConfig> dsHost) {
        this.dsHost = dsHost;
        service = BizServiceUtils.getService(TaskScheduleService.class);
    }

    /**
     * 运行任务和任务节点数据
     *
     * @param runTask
     */
    public void runTask(IScheduleTaskRunData runTask) {
        // The finally block closes every connection still tracked, whether the loop ends normally,
        // breaks or throws.
        try {
            // Forced to true here, so the checks below that need isIgnoreFailedNode() to be false
            // never stop this run on its first error.
            runTask.setIgnoreFailedNode(true);
            // Reset so that a failure flagged by an earlier call on this instance does not carry
            // over.
            nodeRunFailed.set(false);
            runTask.setHostId(this.dsHost.getConfig().getId());
            runTask.setStartTime(new Time());
            runTask.setWorkState(TaskRunState.RUN.getValue());
            service.saveScheduleTaskRunData(runTask);
            //待运行节点数 初始个数
            int taskNodeRunSize = service.stateScheduleTaskNodeRunSize(runTask.getId(), null);
            //当前运行时任务是否成功
            boolean taskOver = true;
            // Ends when the Over count equals the count taken before the loop; with 5 nodes, 5
            // Over records are needed. A node that stays in Error never reaches Over, so only a
            // break path ends a run that has exhausted errors.
            for (int overSize = 0; taskNodeRunSize != overSize; ) {
                // The state is reread on every pass, so a BREAK or STOP set outside this loop
                // takes effect within one polling interval.
                int state = service.getScheduleTaskRunState(runTask.getId());
                if (TaskRunState.BREAK.isSelf(state)) {
                    runTask.setWorkState(TaskRunState.BREAK.getValue());
                    taskOver = false;
                    break;
                } else if (TaskRunState.STOP.isSelf(state)) {
                    runTask.setWorkState(TaskRunState.STOP.getValue());
                    taskOver = false;
                    break;
                }
                //判断节点是否失败过
                int errorCount = service.stateScheduleTaskNodeRunSize(runTask.getId(), NodeRunState.Error);
                // Only taken when failed nodes are not ignored, which runTask never allows.
                if (0 < errorCount && !runTask.isIgnoreFailedNode()) {
                    runTask.setWorkState(TaskRunState.FAILED.getValue());
                    service.saveScheduleTaskRunData(runTask);
                    taskOver = false;
                    break;
                }
                //获取待执行节点
                List<IScheduleTaskNodeRunData> stiData = service.waitScheduleTaskNodeRunData(
                        runTask.getId(), dsHost.getConfig().getMaxTaskNodeSize());
                // With errors present, no node waiting and none running, no further node can reach
                // Over, so the run is marked FAILED instead of polling forever.
                if (0 < errorCount && stiData.isEmpty() && runTask.isIgnoreFailedNode()) {
                    int runCount = service.stateScheduleTaskNodeRunSize(runTask.getId(), NodeRunState.Run);
                    if (runCount == 0) {//当前有失败节点,但运行节点为0,退出循环,返回失败
                        runTask.setWorkState(TaskRunState.FAILED.getValue());
                        service.saveScheduleTaskRunData(runTask);
                        taskOver = false;
                        break;
                    }
                }
                // Each node gets its own new connection, built from the pooled runner's config for
                // the node's host id, ip and user.
                for (IScheduleTaskNodeRunData sti : stiData) {
                    if (nodeRunFailed.get() && !runTask.isIgnoreFailedNode()) {
                        break;
                    }
                    IScheduleConnectData config = DTODataUtils
                            .newProxy(IScheduleConnectData.class);
                    config.setId(sti.getHostId());
                    config.setIp(sti.getIp());
                    config.setUser(sti.getUser());
                    ConnectRunner runner = ScheduleConnectPool.getRunner(config);
                    ConnnectConfig connectConfig = runner.config();
                    Connect connect = getConnect(connectConfig);
                    //启动节点
                    runNode(sti, connect);
                }
                // Two-second pause between polls; overSize is recounted after the pause, so nodes
                // that finished during it count before the loop test.
                Lang.quiteSleep(2 * 1000);
                overSize = service.stateScheduleTaskNodeRunSize(runTask.getId(), NodeRunState.Over);
            }
            // Only a loop that exited because every counted node is Over reaches COMPLETE; BREAK,
            // STOP and FAILED keep the state set above.
            if (taskOver) {
                runTask.setWorkState(TaskRunState.COMPLETE.getValue());
            } else {
                int runCount = 0;
                // After an early exit, waits in two-second steps until no node is in Run, so the
                // end time and history are written after in-flight nodes finish.
                do {
                    runCount = service.stateScheduleTaskNodeRunSize(runTask.getId(), NodeRunState.Run);
                    if (runCount > 0) {
                        Lang.quiteSleep(2 * 1000);
                    }
                } while (runCount != 0);
            }
            runTask.setEndTime(new Time());
            // Records the cycle just executed as the last finished cycle.
            runTask.setLastCycle(runTask.getCurCycle());
            service.saveScheduleTaskRunData(runTask);
            // The history copy is taken after the final save, so it holds the end state and end
            // time.
            service.saveHisScheduleTaskRunData(runTask.getId());
            //重启失败节点
            service.restartAutoModelFailed(runTask.getId());
        } finally {
            // disconnect all connections
            for (Connect connect : this.connects) {
                // Errors are swallowed so that one failing disconnect does not stop the rest.
                try {
                    connect.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 执行节点
     *
     * @param node
     * @param connect
     */
    private void runNode(IScheduleTaskNodeRunData node, Connect connect) {
        // Blocks the caller in runStart until a slot is free, then saves and executes the node on
        // a new thread. That thread always calls runOver and closes its connection, even when the
        // command fails or throws.
        log.info("开始请求运行节点：" + node.getNodeId());
        runStart(connect);
        // The counter wraps after passing 1000, so suffixes run from 1 to 1001; a caller thread
        // named "main" yields "main-node-1". Only the thread calling runNode touches threadNum.
        if (this.threadNum > 1000) {
            this.threadNum = 0;
        }
        String threadName = String.format("%s-node-%s", Thread.currentThread().getName(), ++this.threadNum);
        new Thread(new Runnable() {
            public void run() {
                try {
                    log.info("请求成功,开始运行节点：" + node.getNodeId() + ",任务实例：" + node.getTaskRunId());
                    Stopwatch sw = Stopwatch.begin();
                    node.setStartTime(new Time());
                    // Run is saved before the command executes, so the Run count polled by runTask
                    // includes this node.
                    node.setWorkState(NodeRunState.Run.getValue());
                    service.saveScheduleTaskNodeRunData(node);
                    if (log.isDebugEnabled()) {
                        log.debugf("[%s]->执行节点[%s]开始...", connect, node.getNodeId());
                    }
                    // Disabled nodes skip the command and are marked Over, so they still satisfy
                    // the loop's completion count.
                    if (ScheduleState.Enabled.isSelf(node.getState())) {
                        Result result = connect.run(new ConnectStatement(node.getCommand()));
                        if (result.success()) {
                            node.setWorkState(NodeRunState.Over.getValue());
                            node.setExeInfo(result.getInfo());
                        } else {
                            node.setWorkState(NodeRunState.Error.getValue());
                            // The stored error text is info and error message joined by ";", with
                            // null parts made empty by sNull, passed through cleanSpecialChar.
                            node.setExeInfo(ExStringUtils.cleanSpecialChar(
                                    Strings.sNull(result.getInfo()).concat(";").concat(Strings.sNull(result.getErrMsg()))));
                        }
                    } else {
                        node.setWorkState(NodeRunState.Over.getValue());
                        node.setExeInfo("禁用节点执行空操作.");
                    }
                    // While retries remain, an error is turned back into Wait with cleared times
                    // and info and a raised retry count, so a later poll requeues it. With a max
                    // of 3, errors at retry 0, 1 and 2 are requeued, and the fourth error stays
                    // Error with an end time.
                    boolean hasRetry = node.getRetry() < ScheduleConstants.scheduleRunRetryMax();
                    if (NodeRunState.Error.getValue() == node.getWorkState() && hasRetry) {
                        node.setWorkState(NodeRunState.Wait.getValue());
                        node.setStartTime(null);
                        node.setEndTime(null);
                        node.setExeInfo(null);
                        node.setRetry(node.getRetry() + 1);
                    } else {
                        node.setEndTime(new Time());
                    }
                    service.saveScheduleTaskNodeRunData(node);
                    sw.stop();
                    if (log.isDebugEnabled()) {
                        log.debugf("[%s]->执行节点[%s]完成,执行时长 %sms", connect, node.getNodeId(), new DecimalFormat(",###").format(sw.getDuration()));
                    }
                    // Only an error with no retries left sets the flag, because a requeued node is
                    // already Wait at this point.
                    if (NodeRunState.Error.getValue() == node.getWorkState()) {
                        nodeRunFailed.set(true);
                    }
                } finally {
                    // runOver comes first so the slot is freed even if disconnect throws; removing
                    // the connection keeps runTask's finally block from disconnecting it again.
                    runOver();
                    try {
                        connect.disconnect();
                        connects.remove(connect);
                    } catch (Exception e) {
                    }
                }
            }
        }, threadName).start();
    }

    /**
     * 创建新连接
     *
     * @param config
     * @return
     */
    public synchronized Connect getConnect(ConnnectConfig config) {
        // Only SSH and JDBC configs open a connection; any other type returns null.
        Connect connect = null;
        if (config.getType() == TaskType.SSH.getEnumValue()) {
            connect = new SSHSchedule((SSHConfig) config);
            // The connection is opened here, before the node waits for a slot in runStart.
            connect.connect();
        } else if (config.getType() == TaskType.JDBC.getEnumValue()) {
            connect = new JDBCConnect((JDBCConfig) config);
            connect.connect();
        }
        // Registered so that runTask's finally block can close it if the node thread never removes
        // it.
        this.connects.add(connect);
        return connect;
    }

    /**
     * 节点执行 限制数量
     *
     * @param connect
     */
    protected void runStart(Connect connect) {
        this.lock.lock();
        try {
            // A while loop rechecks after each wakeup, since signal wakes a single waiter and
            // spurious wakeups can occur. The limit comes from the connection passed in, so the
            // shared count is compared against that node's own connection limit.
            while (this.activeCount >= connect.getRunMax()) {
                log.info("当前节点运行数：" + this.activeCount + "，已达上限，等待运行");
                this.notFull.await();
            }
            this.activeCount++;
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked exception that propagates out of runNode and
            // runTask, and activeCount is left unchanged.
            throw new RuntimeException("thread interrupted", e);
        } finally {
            this.lock.unlock();
        }
    }

    protected void runOver() {
        this.lock.lock();
        try {
            // Pairs with one successful runStart; signal wakes a single waiter because exactly one
            // slot was freed.
            this.activeCount--;
            this.notFull.signal();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * 测试连接池 内通道大小
     *
     * @param args
     */
    public static void main(String[] args) {
        // Manual check of channel capacity: starts 20 threads, and each opens its own SSH session
        // to the local host, runs a 20-second sleep and prints the error message.
        for (int i = 1; i <= 20; i++) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SSHSchedule ssh = null;
                    try {
                        IScheduleConnectData config = DTODataUtils
                                .newProxy(IScheduleConnectData.class);
                        config.setId("12");
                        config.setIp("127.0.0.1");
                        config.setUser("demo");
                        config.setPass(SCodeUtils.encode("<PASSWORD>"));
                        config.setPort(8826);
                        ssh = new SSHSchedule(config);
                        ssh.connect();
                        ConnectStatement sta = new ConnectStatement("sleep 20");
                        Result result = ssh.run(sta);
                        System.out.println(result.getErrMsg());
                    } finally {
                        ssh.disconnect();
                    }
                }
            }).start();
        }
    }
}
