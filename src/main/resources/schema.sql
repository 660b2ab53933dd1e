-- Every table the services read, run at start by MainLauncher, one statement a semicolon.
CREATE TABLE IF NOT EXISTS meeting_info (
    id VARCHAR(64) PRIMARY KEY,
    meetingName VARCHAR(255),
    typeId INT,
    location VARCHAR(255),
    startTime DATETIME,
    isCanLeave INT,
    notifyId VARCHAR(64),
    delFlag TINYINT(1) NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS meeting_type (
    id INT AUTO_INCREMENT PRIMARY KEY,
    meetingTypeName VARCHAR(255),
    moduleName VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS meeting_time_period (
    id VARCHAR(64) PRIMARY KEY,
    meetingId VARCHAR(64),
    timePeriodName VARCHAR(255),
    startTime DATETIME,
    endTime DATETIME
);
CREATE TABLE IF NOT EXISTS meeting_time_period_user (
    id VARCHAR(64) PRIMARY KEY,
    meetingId VARCHAR(64),
    meetingTimePeriodId VARCHAR(64),
    userId VARCHAR(64),
    isJoin INT,
    leaveReason VARCHAR(500),
    stateCode INT,
    auditIdList JSON,
    isSignIn INT,
    signInDateTime DATETIME
);
CREATE TABLE IF NOT EXISTS audit (
    id VARCHAR(64) PRIMARY KEY,
    opinion VARCHAR(500)
);
CREATE TABLE IF NOT EXISTS audit_state (
    stateId INT PRIMARY KEY,
    module VARCHAR(64),
    meetingTypeId INT,
    stateAuditType VARCHAR(32),
    auditAfterType VARCHAR(32),
    afterPassStateId INT,
    afterRejectStateId INT,
    afterStateId INT
);
CREATE TABLE IF NOT EXISTS audit_state_user (
    id INT AUTO_INCREMENT PRIMARY KEY,
    stateId INT,
    userId VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS jdh_jdhxx (
    id VARCHAR(64) PRIMARY KEY,
    jdhkqzt INT,
    jdhkqsj DATETIME
);
CREATE TABLE IF NOT EXISTS jdh_db (
    id VARCHAR(64) PRIMARY KEY,
    jdhid VARCHAR(64),
    dbid VARCHAR(64),
    roleid VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS msg_notify (
    id VARCHAR(64) PRIMARY KEY,
    teacherMeetingId VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS workers_congress_session (
    id VARCHAR(64) PRIMARY KEY,
    startState INT,
    startTime DATETIME
);
CREATE TABLE IF NOT EXISTS workers_congress_representative (
    id VARCHAR(64) PRIMARY KEY,
    gdh_id VARCHAR(64),
    userId VARCHAR(64),
    roleId VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS `user` (
    id VARCHAR(64) PRIMARY KEY,
    username VARCHAR(255),
    loginname VARCHAR(255),
    sex VARCHAR(8),
    unitid VARCHAR(64),
    unitname VARCHAR(255),
    unionid VARCHAR(64),
    unionname VARCHAR(255),
    mobile VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS sys_user (
    id VARCHAR(64) PRIMARY KEY,
    loginname VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS sys_role (
    id VARCHAR(64) PRIMARY KEY,
    `name` VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS sys_user_role (
    userid VARCHAR(64),
    roleid VARCHAR(64),
    jdhid VARCHAR(64),
    dbtId VARCHAR(64)
);
