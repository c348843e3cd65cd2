-- The service's tables (MariaDB, utf8mb4). Date-time texts are yyyyMMddHHmmss.
CREATE TABLE IF NOT EXISTS schedule_host (
	id VARCHAR(32) NOT NULL PRIMARY KEY,
	ip VARCHAR(64) NOT NULL,
	name VARCHAR(128),
	keyPwd VARCHAR(256),
	user VARCHAR(64),
	pass VARCHAR(256),
	port INT NOT NULL DEFAULT 22,
	path VARCHAR(256),
	note VARCHAR(512),
	maxTaskSize INT NOT NULL DEFAULT 4,
	maxTaskNodeSize INT NOT NULL DEFAULT 5,
	enable TINYINT NOT NULL DEFAULT 1,
	state INT NOT NULL DEFAULT 0,
	type INT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS schedule_task (
	taskId VARCHAR(32) NOT NULL,
	taskName VARCHAR(128),
	taskCode VARCHAR(64),
	taskType INT NOT NULL DEFAULT 0,
	taskNote VARCHAR(512),
	scheduleId VARCHAR(32) NOT NULL,
	scheduleType INT NOT NULL DEFAULT 0,
	scheduleIntvl VARCHAR(1024),
	scheduleState INT NOT NULL DEFAULT 1,
	scheduleOffset INT NOT NULL DEFAULT 0,
	hostId VARCHAR(32),
	autoModel INT NOT NULL DEFAULT 0,
	PRIMARY KEY (taskId, scheduleId)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS schedule_task_node (
	taskId VARCHAR(32) NOT NULL,
	nodeId VARCHAR(32) NOT NULL PRIMARY KEY,
	nodeName VARCHAR(128),
	nodeCode VARCHAR(64),
	nodeType INT NOT NULL DEFAULT 0,
	nodeCommandType INT NOT NULL DEFAULT 0,
	nodeCommand VARCHAR(2048),
	nodeArguments VARCHAR(2048),
	nodeState INT NOT NULL DEFAULT 1,
	nodeNote VARCHAR(512)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS schedule_task_run (
	id VARCHAR(32) NOT NULL PRIMARY KEY,
	taskId VARCHAR(32) NOT NULL,
	scheduleId VARCHAR(32) NOT NULL,
	hostId VARCHAR(32),
	workState INT NOT NULL DEFAULT 0,
	lsuccCycle VARCHAR(14),
	curCycle VARCHAR(14),
	nextCycle VARCHAR(14),
	lastCycle VARCHAR(14),
	startTime DATETIME,
	endTime DATETIME,
	exeInfo TEXT,
	ignoreFailedNode TINYINT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS schedule_task_node_run (
	id VARCHAR(32) NOT NULL PRIMARY KEY,
	taskId VARCHAR(32),
	scheduleId VARCHAR(32),
	hostId VARCHAR(32),
	taskRunId VARCHAR(32) NOT NULL,
	nodeId VARCHAR(32),
	command VARCHAR(4096),
	workState INT NOT NULL DEFAULT 1,
	curCycle VARCHAR(14),
	startTime DATETIME,
	endTime DATETIME,
	exeInfo TEXT,
	retry INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

-- History: the run and node run columns plus createTime, a row each time a run is saved.
CREATE TABLE IF NOT EXISTS schedule_task_run_his AS SELECT *, NOW() AS createTime FROM schedule_task_run WHERE 1 = 0;

CREATE TABLE IF NOT EXISTS schedule_task_node_run_his AS SELECT *, NOW() AS createTime FROM schedule_task_node_run WHERE 1 = 0;
