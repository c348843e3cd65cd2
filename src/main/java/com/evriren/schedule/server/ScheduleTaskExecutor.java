/*
 * Prepares a task run on the host chosen for it and hands it to that host's runner. exec marks the
 * run FAILED when no runner is given or it cannot connect; otherwise initRunTask resets node
 * records according to the run's state, and then the runner executes the run. A WAIT run has its
 * node records deleted and rebuilt from the task's node definitions, with commands expanded
 * through getTaskContext. A RUN or INIT run has its Run nodes put back to Wait, and a WAIT4RESTART
 * run has its Error nodes put back to Wait. Any other state leaves nodes untouched.
 */
package com.evriren.schedule.server;

import com.evriren.schedule.model.CommandType;
import com.evriren.schedule.model.IScheduleTaskData;
import com.evriren.schedule.model.IScheduleTaskNodeData;
import com.evriren.schedule.model.IScheduleTaskNodeRunData;
import com.evriren.schedule.model.IScheduleTaskRunData;
import com.evriren.schedule.model.NodeRunState;
import com.evriren.schedule.model.TaskRunState;
import com.evriren.schedule.service.TaskScheduleService;

import java.util.ArrayList;
import java.util.List;

import org.apphome.connect.CommandEL;
import org.apphome.connect.ConnnectConfig;
import org.apphome.core.UUIDEx;
import org.apphome.core.dto.DTODataUtils;
import org.apphome.core.service.BizServiceUtils;
import org.nutz.lang.Lang;
import org.nutz.lang.util.Context;

public class ScheduleTaskExecutor implements ConnectExecutor {

    private TaskScheduleService service;
    /**
     * The run being scheduled; its state picks the initialisation branch, and it is saved directly
     * when the runner is unusable.
     */
    private IScheduleTaskRunData runTask;

    public ScheduleTaskExecutor(IScheduleTaskRunData task) {
        runTask = task;
        service = BizServiceUtils.getService(TaskScheduleService.class);
    }

    @Override
    public void exec(ConnectRunner runner) {
        // The null check comes first, so connect() is only called on a real runner; a failed
        // connect is recorded on the run rather than thrown.
        if (null == runner || !runner.connect()) {
            runTask.setExeInfo("指定处理机异常，请重新分配并重启任务调度.");
            runTask.setWorkState(TaskRunState.FAILED.getValue());
            service.saveScheduleTaskRunData(runTask);
        } else {
            // Nodes are reset before run, so the node runner's initial count sees the rebuilt or
            // requeued records.
            initRunTask(runner.config());
            runner.run(runTask);
        }
    }

    /**
     * 运行实例初始化处理
     *
     * @param hostConfig
     */
    private void initRunTask(ConnnectConfig hostConfig) {
        if (TaskRunState.WAIT.isSelf(runTask.getWorkState())) {
            // 安排到处理客户端后删除已有节点,重新生成.
            service.removeScheduleTaskNodeRunData(runTask.getId());
            List<IScheduleTaskNodeData> taskNodes = service.queryTaskNode(runTask.getTaskId());
            List<IScheduleTaskNodeRunData> runDatas = new ArrayList<IScheduleTaskNodeRunData>();
            // 查询 父任务配置,连接信息.在生成处理信息，直接使用节点信息。
            IScheduleTaskData scheduleTask = service.getScheduleTaskData(
                    runTask.getScheduleId(), runTask.getTaskId());
            for (IScheduleTaskNodeData node : taskNodes) {
                IScheduleTaskNodeRunData instance = DTODataUtils
                        .newProxy(IScheduleTaskNodeRunData.class);
                // Each instance gets a fresh random id, while all share the run's id, schedule,
                // task and cycle.
                instance.setId(UUIDEx.randomUUID().to32String());
                instance.setTaskRunId(runTask.getId());
                instance.setScheduleId(runTask.getScheduleId());
                instance.setTaskId(runTask.getTaskId());
                instance.setNodeId(node.getNodeId());
                instance.setCurCycle(runTask.getCurCycle());
                instance.setWorkState(NodeRunState.Wait.getValue());
                // The context is built per instance because v carries this node's id.
                Context taskContext = getTaskContext(scheduleTask, runTask, instance);
                CommandType commandType = CommandType.getType(node.getNodeCommandType());
                // The node's command and arguments are expanded against the context, then wrapped
                // according to the node's command type.
                instance.setCommand(commandType.wrap(CommandEL.asCommand(node.getNodeCommand(),
                        node.getNodeArguments(), taskContext)));
                runDatas.add(instance);
            }
            // All new node records are written in one call after the loop.
            service.newScheduleTaskNodeRunData(runDatas);
        } else if (TaskRunState.RUN.isSelf(runTask.getWorkState())
                || TaskRunState.INIT.isSelf(runTask.getWorkState())) {
            // 直接重启任务,将Run状态节点设置为待运行.
            List<IScheduleTaskNodeRunData> runInstances = service
                    .runScheduleTaskNodeRunData(runTask.getId());
            for (IScheduleTaskNodeRunData node : runInstances) {
                node.setWorkState(NodeRunState.Wait.getValue());
                service.saveScheduleTaskNodeRunData(node);
            }
        } else if (TaskRunState.WAIT4RESTART.isSelf(runTask.getWorkState())) {
            // 将异常状态节点设置为待运行.
            List<IScheduleTaskNodeRunData> errorInstances = service
                    .errorScheduleTaskNodeRunData(runTask.getId());
            for (IScheduleTaskNodeRunData node : errorInstances) {
                node.setWorkState(NodeRunState.Wait.getValue());
                service.saveScheduleTaskNodeRunData(node);
            }
        }
    }

    /**
     * 获取上下文 任务 信息。
     * <p>
     * 任务ID : u<br>
     * 当前节点ID : v<br>
     * 周期参数 : t<br>
     * <p>
     * 日期 : d<br>
     * 月份 : m<br>
     * 年份 : y<br>
     *
     * @param scheduleTask
     * @param taskRun
     * @param nodeRun
     */
    public static Context getTaskContext(IScheduleTaskData scheduleTask,
                                         IScheduleTaskRunData taskRun, IScheduleTaskNodeRunData nodeRun) {
        // The cycle must be at least 8 characters, since d, m and y are its first 8, 6 and 4
        // characters; cycle "1234567890" gives d "12345678", m "123456" and y "1234". scheduleTask
        // is not read.
        Context ctx = Lang.context();
        ctx.set("u", taskRun.getTaskId());
        ctx.set("v", nodeRun.getNodeId());
        ctx.set("t", nodeRun.getCurCycle());
        ctx.set("d", nodeRun.getCurCycle().substring(0, 8));
        ctx.set("m", nodeRun.getCurCycle().substring(0, 6));
        ctx.set("y", nodeRun.getCurCycle().substring(0, 4));
        return ctx;
    }

}
