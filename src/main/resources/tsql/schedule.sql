/* taskschedule.host.query */
SELECT * FROM schedule_host WHERE (@hostId IS NULL OR id = @hostId) ORDER BY id

/* taskschedule.task.host.query */
SELECT h.* FROM schedule_host h JOIN schedule_task t ON t.hostId = h.id WHERE t.taskId = @taskId

/* taskschedule.schedule.query */
SELECT * FROM schedule_task WHERE scheduleId = @scheduleId AND taskId = @taskId

/* taskschedule.schedule.biz.query */
SELECT t.* FROM schedule_task t
WHERE NOT EXISTS (SELECT 1 FROM schedule_task_run r WHERE r.taskId = t.taskId AND r.scheduleId = t.scheduleId)

/* taskschedule.task.run.query */
SELECT * FROM schedule_task_run
WHERE (@runId IS NULL OR id = @runId) AND (@scheduleId IS NULL OR scheduleId = @scheduleId)
AND (@taskId IS NULL OR taskId = @taskId)

/* taskschedule.task.schedule.run.query */
SELECT * FROM schedule_task_run WHERE workState IN (0, 1, 5, 7) AND curCycle <= @now

/* taskschedule.task.run.new */
INSERT INTO schedule_task_run (id, taskId, scheduleId, hostId, workState, lsuccCycle, curCycle, nextCycle, lastCycle, startTime, endTime, exeInfo, ignoreFailedNode)
VALUES (@id, @taskId, @scheduleId, @hostId, @workState, @lsuccCycle, @curCycle, @nextCycle, @lastCycle, @startTime,
@endTime, @exeInfo, @ignoreFailedNode)

/* taskschedule.task.run.update */
UPDATE schedule_task_run SET taskId = @taskId, scheduleId = @scheduleId, hostId = @hostId, workState = @workState,
lsuccCycle = @lsuccCycle, curCycle = @curCycle, nextCycle = @nextCycle, lastCycle = @lastCycle, startTime = @startTime,
endTime = @endTime, exeInfo = @exeInfo, ignoreFailedNode = @ignoreFailedNode WHERE id = @id

/* taskschedule.task.run.delete */
DELETE FROM schedule_task_run WHERE id = @runId

/* taskschedule.task.run.state.query */
SELECT workState FROM schedule_task_run WHERE id = @runId

/* taskschedule.task.run.renew */
UPDATE schedule_task_run SET lsuccCycle = curCycle, workState = @workState, curCycle = @curCycle,
nextCycle = @nextCycle, exeInfo = @exeInfo WHERE id = @id

/* taskschedule.task.run.complete */
UPDATE schedule_task_run SET workState = @workState, curCycle = @curCycle, nextCycle = @nextCycle, exeInfo = @exeInfo
WHERE id = @id

/* taskschedule.tasknode.query */
SELECT t.*, n.* FROM schedule_task_node n LEFT JOIN schedule_task t ON t.taskId = n.taskId
AND t.scheduleId = (SELECT MIN(scheduleId) FROM schedule_task WHERE taskId = n.taskId)
WHERE n.taskId = @taskId ORDER BY n.nodeId

/* taskschedule.task.node.run.new */
INSERT INTO schedule_task_node_run (id, taskId, scheduleId, hostId, taskRunId, nodeId, command, workState, curCycle, startTime, endTime, exeInfo, retry)
VALUES (@id, @taskId, @scheduleId, @hostId, @taskRunId, @nodeId, @command, @workState, @curCycle, @startTime, @endTime,
@exeInfo, @retry)

/* taskschedule.task.node.run.update */
UPDATE schedule_task_node_run SET taskId = @taskId, scheduleId = @scheduleId, hostId = @hostId, taskRunId = @taskRunId,
nodeId = @nodeId, command = @command, workState = @workState, curCycle = @curCycle, startTime = @startTime,
endTime = @endTime, exeInfo = @exeInfo, retry = @retry WHERE id = @id

/* taskschedule.task.node.run.delete */
DELETE FROM schedule_task_node_run WHERE taskRunId = @taskRunId

/* taskschedule.task.node.run.wait.query */
SELECT nr.id, nr.taskId, nr.scheduleId, nr.taskRunId, nr.nodeId, nr.command, nr.workState, nr.curCycle, nr.startTime,
nr.endTime, nr.exeInfo, nr.retry, r.hostId, h.ip, h.user AS username, n.nodeState AS state
FROM schedule_task_node_run nr JOIN schedule_task_run r ON r.id = nr.taskRunId
LEFT JOIN schedule_host h ON h.id = r.hostId LEFT JOIN schedule_task_node n ON n.nodeId = nr.nodeId
WHERE nr.taskRunId = @taskRunId AND nr.workState = 1 ORDER BY nr.nodeId LIMIT @size

/* taskschedule.task.node.run.query */
SELECT * FROM schedule_task_node_run WHERE taskRunId = @taskRunId AND workState = 2

/* taskschedule.task.node.error.query */
SELECT * FROM schedule_task_node_run WHERE taskRunId = @taskRunId AND workState = 4

/* taskschedule.task.node.run.state.count */
SELECT COUNT(*) FROM schedule_task_node_run WHERE taskRunId = @taskRunId AND (@workState IS NULL OR workState = @workState)

/* taskschedule.task.run.his.save */
INSERT INTO schedule_task_run_his SELECT *, NOW() FROM schedule_task_run WHERE id = @runId

/* taskschedule.task.node.run.his.save */
INSERT INTO schedule_task_node_run_his SELECT *, NOW() FROM schedule_task_node_run WHERE taskRunId = @taskRunId

/* host.all.free */
UPDATE schedule_host SET state = 0

/* host.used */
UPDATE schedule_host SET state = 1 WHERE id = @id

/* host.error */
UPDATE schedule_host SET state = 2 WHERE id = @id

/* job.task.ins.over */
SELECT r.* FROM schedule_task_run r JOIN schedule_task t ON t.taskId = r.taskId AND t.scheduleId = r.scheduleId
WHERE r.workState = 5 AND t.scheduleType = 1

/* auto.remodel.task.ins.restart */
UPDATE schedule_task_run r JOIN schedule_task t ON t.taskId = r.taskId AND t.scheduleId = r.scheduleId
SET r.workState = 7 WHERE r.id = @id AND r.workState = 6 AND t.autoModel = 1
