-- MariaDB 10.11 schema of the HR self-service service (001_empview, 002_masterdata).
-- Applied by the stand-in framework to an empty database: statements end with a semicolon
-- at the end of a line, table and column names are lower case.
-- Types: dates DATE (the framework renders them yyyyMMdd) except the payroll gendate,
-- text yyyy-MM-dd as the payslip code cuts it, amounts and hours DECIMAL(15,2), HH.MM times DECIMAL(5,2),
-- ids, flags and pass-through scores VARCHAR, long JSON text TEXT.
-- edit_date (DATETIME) is filled by the framework on every save.

-- ===== Framework metadata =====

-- How a child inquiry (putChild) finds the row the parent row refers to:
-- parent column i = child column i (comma lists of the same length).
CREATE TABLE sysrelation (parenttable VARCHAR(64) NOT NULL, childtable VARCHAR(64) NOT NULL, parentcolumns VARCHAR(200) NOT NULL, childcolumns VARCHAR(200) NOT NULL, PRIMARY KEY (parenttable, childtable)) DEFAULT CHARSET=utf8mb4;

-- Computed columns added to every SELECT on the table as (expression) AS columnname.
CREATE TABLE sysvirtualcolumn (tablename VARCHAR(64) NOT NULL, columnname VARCHAR(64) NOT NULL, expression TEXT NOT NULL, PRIMARY KEY (tablename, columnname)) DEFAULT CHARSET=utf8mb4;

-- StaticConfig: scope = companyid for getConfigCompany, 'GLOBAL' for getConfigGlobal.
CREATE TABLE sysconfig (scope VARCHAR(30) NOT NULL, configkey VARCHAR(64) NOT NULL, configvalue VARCHAR(200), PRIMARY KEY (scope, configkey)) DEFAULT CHARSET=utf8mb4;

-- SystemCode code sets (SEX, BLOODGROUP, MARITAL_STATUS, ..., APSSTATE_TRN).
CREATE TABLE syscode (codeset VARCHAR(64) NOT NULL, code VARCHAR(64) NOT NULL, edesc VARCHAR(200), tdesc VARCHAR(200), PRIMARY KEY (codeset, code)) DEFAULT CHARSET=utf8mb4;

-- ===== Users and employees =====

-- Sign-in: password is the hex SHA-256 digest, lang is 'tha' or 'eng'.
CREATE TABLE muser (
  usernameid VARCHAR(30) NOT NULL DEFAULT '',
  password VARCHAR(128),
  user_level VARCHAR(30),
  employeeid VARCHAR(30),
  companyid VARCHAR(30),
  lang VARCHAR(10),
  PRIMARY KEY (usernameid)
) DEFAULT CHARSET=utf8mb4;

-- fullname, efullname, fullname_noprefix, empworkages, empages_short, jobname,
-- bu1name, bu2name, bu3name and positionname are virtual (sysvirtualcolumn), with
-- English twins efullname_noprefix, ejobname, ebu1name and ebu2name.
-- The comments of bu1..bu4 are their labels on the payslip.
CREATE TABLE memployee (
  companyid VARCHAR(30),
  employeeid VARCHAR(30) NOT NULL DEFAULT '',
  emp_prefix VARCHAR(30),
  fname VARCHAR(100),
  lname VARCHAR(100),
  efname VARCHAR(100),
  elname VARCHAR(100),
  emp_position VARCHAR(30),
  bu1 VARCHAR(30) COMMENT 'Division',
  bu2 VARCHAR(30) COMMENT 'Department',
  bu3 VARCHAR(30) COMMENT 'Section',
  bu4 VARCHAR(30) COMMENT 'Unit',
  bu5 VARCHAR(30),
  jobcode VARCHAR(30),
  jobgroup VARCHAR(30),
  workarea VARCHAR(30),
  branchid VARCHAR(30),
  startdate DATE,
  birthdate DATE,
  email VARCHAR(100),
  salatype VARCHAR(30),
  PRIMARY KEY (employeeid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mempl_workout_approver (
  employeeid VARCHAR(30) NOT NULL DEFAULT '',
  approver1 VARCHAR(30),
  approver2 VARCHAR(30),
  approver3 VARCHAR(30),
  PRIMARY KEY (employeeid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mempl_bank (
  employeeid VARCHAR(30) NOT NULL DEFAULT '',
  bankid VARCHAR(30),
  accountid VARCHAR(30),
  PRIMARY KEY (employeeid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mempl_taxm (
  employeeid VARCHAR(30) NOT NULL DEFAULT '',
  gendate VARCHAR(10) NOT NULL,
  PRIMARY KEY (employeeid, gendate)
) DEFAULT CHARSET=utf8mb4;

-- Read by com.daltafen.api.recruit.RestMcandidate. jobrouter holds a JSON array.
CREATE TABLE mcandidate (
  candidateid VARCHAR(50) NOT NULL DEFAULT '',
  prefixid VARCHAR(30),
  fname VARCHAR(100),
  lname VARCHAR(100),
  efname VARCHAR(100),
  elname VARCHAR(100),
  jobid VARCHAR(30),
  jobrouter TEXT,
  PRIMARY KEY (candidateid)
) DEFAULT CHARSET=utf8mb4;

-- Read by SwipeData.loadDataToVector.
CREATE TABLE tswipedata (
  employeeid VARCHAR(30) NOT NULL DEFAULT '',
  swipedate DATE NOT NULL,
  swipetime DECIMAL(5,2) NOT NULL,
  machinno VARCHAR(30),
  location VARCHAR(100),
  PRIMARY KEY (employeeid, swipedate, swipetime)
) DEFAULT CHARSET=utf8mb4;

-- ===== Master data =====

CREATE TABLE mprefix (
  prefixid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  jb_active VARCHAR(30),
  PRIMARY KEY (prefixid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mposition (
  positionid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (positionid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mbu1 (
  bu1id VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (bu1id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mbu2 (
  bu2id VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (bu2id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mbu3 (
  bu3id VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (bu3id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mbu4 (
  bu4id VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (bu4id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mbu5 (
  bu5id VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (bu5id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mjobcode (
  jobcodeid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  bu2 VARCHAR(30),
  bu3 VARCHAR(30),
  experience VARCHAR(1000),
  qualification VARCHAR(1000),
  responsibility VARCHAR(1000),
  other VARCHAR(1000),
  PRIMARY KEY (jobcodeid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mjobgroup (
  jobgroupid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (jobgroupid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mworkarea (
  workareaid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (workareaid)
) DEFAULT CHARSET=utf8mb4;

-- logo is a stored file reference (getDownloadUrl).
CREATE TABLE mbranch (
  branchid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  tfulladdr VARCHAR(1000),
  efulladdr VARCHAR(1000),
  logo VARCHAR(255),
  PRIMARY KEY (branchid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mbank (
  bankid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (bankid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mcountry (
  countryid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (countryid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mdegree (
  degreeid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  jb_active VARCHAR(30),
  PRIMARY KEY (degreeid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mdistrict (
  districtid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (districtid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mprovince (
  provinceid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  long_tname VARCHAR(200),
  long_ename VARCHAR(200),
  PRIMARY KEY (provinceid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mzipcode (
  runno VARCHAR(30) NOT NULL DEFAULT '',
  districtid VARCHAR(30),
  provinceid VARCHAR(30),
  zipcode VARCHAR(30),
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (runno)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE memployment_type (
  codeid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (codeid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mfaculty (
  facultyid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (facultyid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE minstitue (
  institueid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (institueid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mlanguage (
  languageid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (languageid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mmajor (
  majorid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (majorid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mnational (
  nationalid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (nationalid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mnationality (
  nationalityid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (nationalityid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE moccupation (
  occid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (occid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mpaperlist (
  paperid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  jb_active VARCHAR(30),
  PRIMARY KEY (paperid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mrelation (
  relationid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  jb_active VARCHAR(30),
  PRIMARY KEY (relationid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mreligion (
  religionid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (religionid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mskilllevel (
  skilllevelid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (skilllevelid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE msourcejob (
  sourcejobid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  need_description VARCHAR(30),
  PRIMARY KEY (sourcejobid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mstatus (
  statusid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (statusid)
) DEFAULT CHARSET=utf8mb4;

-- ===== Appraisal =====

CREATE TABLE mastype (
  astid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  PRIMARY KEY (astid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE masform (
  asfid VARCHAR(30) NOT NULL DEFAULT '',
  astid VARCHAR(30),
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (asfid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE masform1 (
  asfid VARCHAR(30) NOT NULL DEFAULT '',
  asgid VARCHAR(30) NOT NULL DEFAULT '',
  asid VARCHAR(30) NOT NULL DEFAULT '',
  PRIMARY KEY (asfid, asgid, asid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE masgroup (
  asgid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (asgid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE massess (
  companyid VARCHAR(30) NOT NULL DEFAULT '',
  asid VARCHAR(30) NOT NULL DEFAULT '',
  asgid VARCHAR(30),
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  asobject VARCHAR(1000),
  assuggest VARCHAR(1000),
  PRIMARY KEY (companyid, asid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE masanswer (
  asid VARCHAR(30) NOT NULL DEFAULT '',
  anwid VARCHAR(30) NOT NULL DEFAULT '',
  anwscore DECIMAL(15,2),
  topic VARCHAR(200),
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (asid, anwid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tapsperiod (
  apspeid VARCHAR(30) NOT NULL DEFAULT '',
  apsid VARCHAR(30),
  periodstart DATE,
  periodend DATE,
  PRIMARY KEY (apspeid)
) DEFAULT CHARSET=utf8mb4;

-- One row per period, state and role (apsassessor holds a role name such as apsapprove1).
CREATE TABLE tapsstate (
  apspeid VARCHAR(30),
  apsid VARCHAR(30),
  stateid VARCHAR(10),
  apsassessor VARCHAR(30),
  datestart DATE,
  dateend DATE,
  tdesc VARCHAR(200),
  edesc VARCHAR(200)
) DEFAULT CHARSET=utf8mb4;

-- form is a comma list of asfid with a trailing comma.
CREATE TABLE tapstran0 (
  apsid VARCHAR(30),
  apsyear VARCHAR(30),
  astid VARCHAR(30),
  form VARCHAR(1000),
  apsstartdate DATE,
  apsenddate DATE
) DEFAULT CHARSET=utf8mb4;

-- flow_status and its English twin eflow_status are virtual (sysvirtualcolumn). apsappdate1..3 are passed through as given.
CREATE TABLE tapstran (
  companyid VARCHAR(30) NOT NULL DEFAULT '',
  apsid VARCHAR(30) NOT NULL DEFAULT '',
  apsyear VARCHAR(30) NOT NULL DEFAULT '',
  sequence VARCHAR(30) NOT NULL DEFAULT '',
  apsassessor VARCHAR(30) NOT NULL DEFAULT '',
  apsassessy VARCHAR(30) NOT NULL DEFAULT '',
  apsstate VARCHAR(10) DEFAULT '0',
  apsstatus VARCHAR(30),
  apsappstatus1 VARCHAR(30),
  apsapprove1 VARCHAR(30),
  apsapprove2 VARCHAR(30),
  apsapprove3 VARCHAR(30),
  apsapprove4 VARCHAR(30),
  apsapprove5 VARCHAR(30),
  apsappcomment1 VARCHAR(1000),
  apsappcomment2 VARCHAR(1000),
  apsappcomment3 VARCHAR(1000),
  apsappcomment4 VARCHAR(1000),
  apsappdate1 VARCHAR(10),
  apsappdate2 VARCHAR(10),
  apsappdate3 VARCHAR(10),
  apsappgrade1 VARCHAR(30),
  apsappgrade2 VARCHAR(30),
  apsappgrade3 VARCHAR(30),
  apsappgrade4 VARCHAR(30),
  apscomment VARCHAR(1000),
  apsgradebonus VARCHAR(30),
  apsgradesalary VARCHAR(30),
  apsscore VARCHAR(30),
  apsscore1 VARCHAR(30),
  apsscore2 VARCHAR(30),
  apsscore3 VARCHAR(30),
  apsscore4 VARCHAR(30),
  apsscore5 VARCHAR(30),
  apsscore_last VARCHAR(30),
  apssumscore1 VARCHAR(30),
  apssumscore2 VARCHAR(30),
  apssumscore3 VARCHAR(30),
  apssumscore4 VARCHAR(30),
  bu2 VARCHAR(30),
  other1 VARCHAR(1000),
  other2 VARCHAR(1000),
  mbo_career_appraiser_comment VARCHAR(1000),
  mbo_career_appraisee_comment VARCHAR(1000),
  edit_date DATETIME NULL,
  PRIMARY KEY (companyid, apsid, apsyear, sequence, apsassessor, apsassessy)
) DEFAULT CHARSET=utf8mb4;

-- Customer alias of tapstran used by the MBO career comment PUT. It must stay updatable.
CREATE VIEW simtapstran_calsonic AS SELECT companyid, apsid, apsyear, sequence, apsassessor, apsassessy, mbo_career_appraiser_comment, mbo_career_appraisee_comment, edit_date FROM tapstran;

CREATE TABLE tastran (
  companyid VARCHAR(30) NOT NULL DEFAULT '',
  apsid VARCHAR(30) NOT NULL DEFAULT '',
  apsyear VARCHAR(30) NOT NULL DEFAULT '',
  sequence VARCHAR(30) NOT NULL DEFAULT '',
  apsassessor VARCHAR(30) NOT NULL DEFAULT '',
  apsassessy VARCHAR(30) NOT NULL DEFAULT '',
  asfid VARCHAR(30) NOT NULL DEFAULT '',
  asid VARCHAR(30) NOT NULL DEFAULT '',
  asgid VARCHAR(30),
  asranswer VARCHAR(30),
  asranswer1 VARCHAR(30),
  asranswer2 VARCHAR(30),
  asranswer3 VARCHAR(30),
  asrscore DECIMAL(15,2),
  asrscore1 DECIMAL(15,2),
  asrscore2 DECIMAL(15,2),
  asrscore3 DECIMAL(15,2),
  asrweight VARCHAR(30),
  answerdesc VARCHAR(1000),
  apscomment1 VARCHAR(1000),
  apscomment2 VARCHAR(1000),
  apscomment3 VARCHAR(1000),
  result DECIMAL(15,2),
  weight DECIMAL(15,2),
  edit_date DATETIME NULL,
  PRIMARY KEY (companyid, apsid, apsyear, sequence, apsassessor, apsassessy, asfid, asid)
) DEFAULT CHARSET=utf8mb4;

-- apsgroup holds a table name (mbu1..mbu5), subdata the id of a row in it.
CREATE TABLE tapstran_bu (
  companyid VARCHAR(30) NOT NULL DEFAULT '',
  apsid VARCHAR(30) NOT NULL DEFAULT '',
  apsyear VARCHAR(30) NOT NULL DEFAULT '',
  sequence VARCHAR(30) NOT NULL DEFAULT '',
  apsassessor VARCHAR(30) NOT NULL DEFAULT '',
  apsgroup VARCHAR(30) NOT NULL DEFAULT '',
  subdata VARCHAR(30) NOT NULL DEFAULT '',
  apsstate VARCHAR(10) DEFAULT '0',
  apsscore DECIMAL(15,2),
  edit_date DATETIME NULL,
  PRIMARY KEY (companyid, apsid, apsyear, sequence, apsassessor, apsgroup, subdata)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tastran_bu (
  companyid VARCHAR(30) NOT NULL DEFAULT '',
  apsid VARCHAR(30) NOT NULL DEFAULT '',
  apsyear VARCHAR(30) NOT NULL DEFAULT '',
  sequence VARCHAR(30) NOT NULL DEFAULT '',
  apsassessor VARCHAR(30) NOT NULL DEFAULT '',
  apsgroup VARCHAR(30) NOT NULL DEFAULT '',
  subdata VARCHAR(30) NOT NULL DEFAULT '',
  asfid VARCHAR(30) NOT NULL DEFAULT '',
  asid VARCHAR(30) NOT NULL DEFAULT '',
  apsstate VARCHAR(10),
  asrscore DECIMAL(15,2),
  apscomment1 VARCHAR(1000),
  edit_date DATETIME NULL,
  PRIMARY KEY (companyid, apsid, apsyear, sequence, apsassessor, apsgroup, subdata, asfid, asid)
) DEFAULT CHARSET=utf8mb4;

-- ===== MBO career plan =====

CREATE TABLE mbo_careergoals (
  apsid VARCHAR(30) NOT NULL DEFAULT '',
  apsyear VARCHAR(30) NOT NULL DEFAULT '',
  employeeid VARCHAR(30) NOT NULL DEFAULT '',
  shorttermgoal VARCHAR(1000),
  longtermgoal VARCHAR(1000),
  career_comment VARCHAR(1000),
  domestic_mobility INT,
  international_mobility INT,
  mobility_comment VARCHAR(1000),
  edit_date DATETIME NULL,
  PRIMARY KEY (apsid, apsyear, employeeid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mbo_devplan_ck (
  apsid VARCHAR(30) NOT NULL DEFAULT '',
  apsyear VARCHAR(30) NOT NULL DEFAULT '',
  employeeid VARCHAR(30) NOT NULL DEFAULT '',
  idx INT NOT NULL DEFAULT 0,
  dev_oppo VARCHAR(1000),
  cklc VARCHAR(1000),
  action VARCHAR(1000),
  timeframe VARCHAR(1000),
  edit_date DATETIME NULL,
  PRIMARY KEY (apsid, apsyear, employeeid, idx)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mbo_devplan_expertise_area (
  apsid VARCHAR(30) NOT NULL DEFAULT '',
  apsyear VARCHAR(30) NOT NULL DEFAULT '',
  employeeid VARCHAR(30) NOT NULL DEFAULT '',
  idx INT NOT NULL DEFAULT 0,
  dev_oppo VARCHAR(1000),
  expertise_area VARCHAR(1000),
  action VARCHAR(1000),
  timeframe VARCHAR(1000),
  edit_date DATETIME NULL,
  PRIMARY KEY (apsid, apsyear, employeeid, idx)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mbo_language (
  apsid VARCHAR(30) NOT NULL DEFAULT '',
  apsyear VARCHAR(30) NOT NULL DEFAULT '',
  employeeid VARCHAR(30) NOT NULL DEFAULT '',
  idx INT NOT NULL DEFAULT 0,
  language VARCHAR(30),
  level VARCHAR(30),
  score VARCHAR(30),
  edit_date DATETIME NULL,
  PRIMARY KEY (apsid, apsyear, employeeid, idx)
) DEFAULT CHARSET=utf8mb4;

-- ===== Recruitment interview =====

CREATE TABLE mreferee (
  refereeid VARCHAR(30) NOT NULL DEFAULT '',
  fullname VARCHAR(200),
  PRIMARY KEY (refereeid)
) DEFAULT CHARSET=utf8mb4;

-- apsform and comment hold JSON arrays.
CREATE TABLE tapsinterview (
  companyid VARCHAR(30) NOT NULL DEFAULT '',
  candidateid VARCHAR(50) NOT NULL DEFAULT '',
  committeeid VARCHAR(50) NOT NULL DEFAULT '',
  apsform TEXT,
  comment TEXT,
  appropriate VARCHAR(30),
  job_other VARCHAR(1000),
  apsdate DATE,
  state VARCHAR(30),
  status VARCHAR(30),
  edit_date DATETIME NULL,
  PRIMARY KEY (companyid, candidateid, committeeid)
) DEFAULT CHARSET=utf8mb4;

-- ===== Survey =====

CREATE TABLE tform (
  formid VARCHAR(30) NOT NULL DEFAULT '',
  formyear VARCHAR(30),
  formstatus VARCHAR(30),
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  theader VARCHAR(200),
  eheader VARCHAR(200),
  tformdetail TEXT,
  eformdetail TEXT,
  questiondata TEXT,
  formdetailstatus VARCHAR(30),
  footerstatus VARCHAR(30),
  PRIMARY KEY (formid)
) DEFAULT CHARSET=utf8mb4;

-- A new survey is saved with surveyid 0: the database assigns the id.
CREATE TABLE tsurvey (
  surveyid INT NOT NULL AUTO_INCREMENT,
  formid VARCHAR(30),
  employeeid VARCHAR(30),
  companyid VARCHAR(30),
  surveyyear VARCHAR(30),
  formdata TEXT,
  questiondata TEXT,
  savestatus VARCHAR(30),
  edit_date DATETIME NULL,
  PRIMARY KEY (surveyid)
) DEFAULT CHARSET=utf8mb4;

-- ===== Training =====

CREATE TABLE mcourse (
  crsid VARCHAR(30) NOT NULL DEFAULT '',
  crsdesc VARCHAR(200),
  PRIMARY KEY (crsid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mtrlocation (
  locationid VARCHAR(30) NOT NULL DEFAULT '',
  locdesc VARCHAR(200),
  PRIMARY KEY (locationid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mtrroom (
  roomid VARCHAR(30) NOT NULL DEFAULT '',
  roomdesc VARCHAR(200),
  PRIMARY KEY (roomid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mtrainer (
  trainerid VARCHAR(30) NOT NULL DEFAULT '',
  fullname VARCHAR(200),
  PRIMARY KEY (trainerid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mtrnform (
  asfid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  PRIMARY KEY (asfid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mtrassgrp_sup (
  asgid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  edesc VARCHAR(200),
  PRIMARY KEY (asgid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mtrassgrp (
  asid VARCHAR(30) NOT NULL DEFAULT '',
  tdesc VARCHAR(200),
  asobject VARCHAR(1000),
  PRIMARY KEY (asid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ttraining (
  trainingid VARCHAR(50) NOT NULL DEFAULT '',
  crsid VARCHAR(30),
  locationid VARCHAR(30),
  roomid VARCHAR(30),
  classdatefrm DATE,
  classdateto DATE,
  timestart VARCHAR(30),
  timestop VARCHAR(30),
  train_type VARCHAR(30),
  validmax VARCHAR(30),
  PRIMARY KEY (trainingid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ttraintrner (
  trainingid VARCHAR(50) NOT NULL DEFAULT '',
  trainerid VARCHAR(30) NOT NULL DEFAULT '',
  maintrner VARCHAR(30),
  PRIMARY KEY (trainingid, trainerid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mtrassform (
  companyid VARCHAR(30) NOT NULL DEFAULT '',
  apsid VARCHAR(30) NOT NULL DEFAULT '',
  apsassessor VARCHAR(30) NOT NULL DEFAULT '',
  trainingid VARCHAR(50) NOT NULL DEFAULT '',
  astid VARCHAR(30),
  apsapprove1 VARCHAR(30),
  apsstate VARCHAR(10) DEFAULT '0',
  apsstatus VARCHAR(30),
  apsappstatus1 VARCHAR(30),
  apscomment VARCHAR(1000),
  apsappcomment1 VARCHAR(1000),
  apsappcomment2 VARCHAR(1000),
  apssumscore VARCHAR(30),
  apssumscore1 VARCHAR(30),
  other1 VARCHAR(1000),
  other2 VARCHAR(1000),
  other3 VARCHAR(1000),
  edit_date DATETIME NULL,
  PRIMARY KEY (companyid, apsid, apsassessor, trainingid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE mtrassformno (
  companyid VARCHAR(30) NOT NULL DEFAULT '',
  apsid VARCHAR(30) NOT NULL DEFAULT '',
  apsassessor VARCHAR(30) NOT NULL DEFAULT '',
  trainingid VARCHAR(50) NOT NULL DEFAULT '',
  asfid VARCHAR(30) NOT NULL DEFAULT '',
  asid VARCHAR(30) NOT NULL DEFAULT '',
  asgid VARCHAR(30),
  asrscore VARCHAR(30),
  asrmaxscore VARCHAR(30),
  edit_date DATETIME NULL,
  PRIMARY KEY (companyid, apsid, apsassessor, trainingid, asfid, asid)
) DEFAULT CHARSET=utf8mb4;

-- ===== Time attendance and work out =====

CREATE TABLE meventgrp (
  eventgrpid VARCHAR(30) NOT NULL DEFAULT '',
  edesc VARCHAR(200),
  PRIMARY KEY (eventgrpid)
) DEFAULT CHARSET=utf8mb4;

-- finger_scan is a '/' separated list.
CREATE TABLE mworkplace (
  workplaceid VARCHAR(30) NOT NULL DEFAULT '',
  edesc VARCHAR(200),
  latitude VARCHAR(30),
  longitude VARCHAR(30),
  district VARCHAR(30),
  province VARCHAR(30),
  finger_scan VARCHAR(1000),
  datest DATE,
  dateen DATE,
  PRIMARY KEY (workplaceid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ttime_current1 (
  employeeid VARCHAR(30),
  dateid DATE,
  sequence INT,
  time0id VARCHAR(30),
  eventgrp VARCHAR(30),
  doctype VARCHAR(30),
  lv_ty VARCHAR(30),
  forget_in VARCHAR(30),
  sh_tm_bg DECIMAL(5,2),
  sh_tm_en DECIMAL(5,2),
  m_dt_bg DATE,
  m_tm_bg DECIMAL(5,2),
  m_dt_en DATE,
  m_tm_en DECIMAL(5,2),
  c_dt_bg DATE,
  c_tm_bg DECIMAL(5,2),
  c_dt_en DATE,
  c_tm_en DECIMAL(5,2),
  hour_d DECIMAL(15,2),
  hour_s DECIMAL(15,2),
  m_lv DECIMAL(15,2),
  lt DECIMAL(15,2),
  ot1 DECIMAL(15,2),
  ot2 DECIMAL(15,2),
  ot3 DECIMAL(15,2),
  ot5 DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

-- The save writes column employee, the reads filter on employeeid: both exist.
-- workplaceid1..10 and amount1..10: one pair per car expense entry.
CREATE TABLE tworkout0 (
  companyid VARCHAR(30) NOT NULL DEFAULT '',
  docid VARCHAR(50) NOT NULL DEFAULT '',
  employeeid VARCHAR(30),
  employee VARCHAR(30),
  start_date DATE,
  end_date DATE,
  approver1 VARCHAR(30),
  approver2 VARCHAR(30),
  approver3 VARCHAR(30),
  approver_psn VARCHAR(30),
  approver_acc VARCHAR(30),
  employee_status VARCHAR(30),
  approver_status1 VARCHAR(30),
  approver_status2 VARCHAR(30),
  approver_status3 VARCHAR(30),
  approver_status_psn VARCHAR(30),
  approver_status_acc VARCHAR(30),
  workplaceid1 VARCHAR(30),
  amount1 DECIMAL(15,2),
  workplaceid2 VARCHAR(30),
  amount2 DECIMAL(15,2),
  workplaceid3 VARCHAR(30),
  amount3 DECIMAL(15,2),
  workplaceid4 VARCHAR(30),
  amount4 DECIMAL(15,2),
  workplaceid5 VARCHAR(30),
  amount5 DECIMAL(15,2),
  workplaceid6 VARCHAR(30),
  amount6 DECIMAL(15,2),
  workplaceid7 VARCHAR(30),
  amount7 DECIMAL(15,2),
  workplaceid8 VARCHAR(30),
  amount8 DECIMAL(15,2),
  workplaceid9 VARCHAR(30),
  amount9 DECIMAL(15,2),
  workplaceid10 VARCHAR(30),
  amount10 DECIMAL(15,2),
  edit_date DATETIME NULL,
  PRIMARY KEY (companyid, docid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tworkout1 (
  employeeid VARCHAR(30),
  start_date DATE,
  end_date DATE,
  sequence INT,
  workplaceid VARCHAR(30),
  type VARCHAR(30),
  type_trip VARCHAR(30),
  start_from VARCHAR(30),
  distance1 DECIMAL(15,2),
  distance2 DECIMAL(15,2),
  total_time DECIMAL(15,2),
  up_country DECIMAL(15,2),
  direct_con DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tworkout_approve1 (
  line_no INT,
  start_date DATE,
  end_date DATE,
  start_date_approve DATE,
  end_date_approve DATE,
  status VARCHAR(30)
) DEFAULT CHARSET=utf8mb4;

-- work_hour holds a JSON array.
CREATE TABLE tworkout_daily (
  companyid VARCHAR(30) NOT NULL DEFAULT '',
  employeeid VARCHAR(30) NOT NULL DEFAULT '',
  dateid DATE NOT NULL,
  distance DECIMAL(15,2),
  direct_con DECIMAL(15,2),
  up_country DECIMAL(15,2),
  gas_b DECIMAL(15,2),
  gas_l DECIMAL(15,2),
  express_way DECIMAL(15,2),
  parking DECIMAL(15,2),
  km INT,
  projectno VARCHAR(50),
  approve_dc VARCHAR(30),
  approve_up VARCHAR(30),
  approve_car VARCHAR(30),
  approve_car_acc VARCHAR(30),
  work_hour TEXT,
  edit_date DATETIME NULL,
  PRIMARY KEY (companyid, employeeid, dateid)
) DEFAULT CHARSET=utf8mb4;

-- ===== E-payslip =====

CREATE TABLE mepayslip_config (
  salatype VARCHAR(30),
  prgcode VARCHAR(30),
  gendate VARCHAR(10),
  paydate DATE,
  period VARCHAR(30),
  period_seq VARCHAR(30),
  showslip VARCHAR(30)
) DEFAULT CHARSET=utf8mb4;

-- branchid 'All' is the fallback row. signaturepath is a stored file reference.
CREATE TABLE mepaysignature (
  branchid VARCHAR(30) NOT NULL DEFAULT '',
  signaturepath VARCHAR(255),
  PRIMARY KEY (branchid)
) DEFAULT CHARSET=utf8mb4;

-- Payslip rows of the current payroll. The report SQL aliases it as simtpytran0_rep.
-- tpy_his0 (history) has the same columns.
CREATE TABLE tpytran0 (
  employeeid VARCHAR(30),
  prgcode VARCHAR(30),
  gendate VARCHAR(10),
  pay_date DATE,
  period VARCHAR(30),
  period_seq VARCHAR(30),
  salatype VARCHAR(30),
  inccaption01 VARCHAR(100),
  incformulaid01 VARCHAR(30),
  incformula01 DECIMAL(15,2),
  inccaption02 VARCHAR(100),
  incformulaid02 VARCHAR(30),
  incformula02 DECIMAL(15,2),
  inccaption03 VARCHAR(100),
  incformulaid03 VARCHAR(30),
  incformula03 DECIMAL(15,2),
  inccaption04 VARCHAR(100),
  incformulaid04 VARCHAR(30),
  incformula04 DECIMAL(15,2),
  inccaption05 VARCHAR(100),
  incformulaid05 VARCHAR(30),
  incformula05 DECIMAL(15,2),
  inccaption06 VARCHAR(100),
  incformulaid06 VARCHAR(30),
  incformula06 DECIMAL(15,2),
  inccaption07 VARCHAR(100),
  incformulaid07 VARCHAR(30),
  incformula07 DECIMAL(15,2),
  inccaption08 VARCHAR(100),
  incformulaid08 VARCHAR(30),
  incformula08 DECIMAL(15,2),
  inccaption09 VARCHAR(100),
  incformulaid09 VARCHAR(30),
  incformula09 DECIMAL(15,2),
  inccaption10 VARCHAR(100),
  incformulaid10 VARCHAR(30),
  incformula10 DECIMAL(15,2),
  inccaption11 VARCHAR(100),
  incformulaid11 VARCHAR(30),
  incformula11 DECIMAL(15,2),
  inccaption12 VARCHAR(100),
  incformulaid12 VARCHAR(30),
  incformula12 DECIMAL(15,2),
  inccaption13 VARCHAR(100),
  incformulaid13 VARCHAR(30),
  incformula13 DECIMAL(15,2),
  inccaption14 VARCHAR(100),
  incformulaid14 VARCHAR(30),
  incformula14 DECIMAL(15,2),
  inccaption15 VARCHAR(100),
  incformulaid15 VARCHAR(30),
  incformula15 DECIMAL(15,2),
  inccaption16 VARCHAR(100),
  incformulaid16 VARCHAR(30),
  incformula16 DECIMAL(15,2),
  inccaption17 VARCHAR(100),
  incformulaid17 VARCHAR(30),
  incformula17 DECIMAL(15,2),
  inccaption18 VARCHAR(100),
  incformulaid18 VARCHAR(30),
  incformula18 DECIMAL(15,2),
  inccaption19 VARCHAR(100),
  incformulaid19 VARCHAR(30),
  incformula19 DECIMAL(15,2),
  inccaption20 VARCHAR(100),
  incformulaid20 VARCHAR(30),
  incformula20 DECIMAL(15,2),
  expcaption01 VARCHAR(100),
  expformula01 DECIMAL(15,2),
  expcaption02 VARCHAR(100),
  expformula02 DECIMAL(15,2),
  expcaption03 VARCHAR(100),
  expformula03 DECIMAL(15,2),
  expcaption04 VARCHAR(100),
  expformula04 DECIMAL(15,2),
  expcaption05 VARCHAR(100),
  expformula05 DECIMAL(15,2),
  expcaption06 VARCHAR(100),
  expformula06 DECIMAL(15,2),
  expcaption07 VARCHAR(100),
  expformula07 DECIMAL(15,2),
  expcaption08 VARCHAR(100),
  expformula08 DECIMAL(15,2),
  expcaption09 VARCHAR(100),
  expformula09 DECIMAL(15,2),
  expcaption10 VARCHAR(100),
  expformula10 DECIMAL(15,2),
  expcaption11 VARCHAR(100),
  expformula11 DECIMAL(15,2),
  expcaption12 VARCHAR(100),
  expformula12 DECIMAL(15,2),
  expcaption13 VARCHAR(100),
  expformula13 DECIMAL(15,2),
  expcaption14 VARCHAR(100),
  expformula14 DECIMAL(15,2),
  expcaption15 VARCHAR(100),
  expformula15 DECIMAL(15,2),
  expcaption16 VARCHAR(100),
  expformula16 DECIMAL(15,2),
  expcaption17 VARCHAR(100),
  expformula17 DECIMAL(15,2),
  expcaption18 VARCHAR(100),
  expformula18 DECIMAL(15,2),
  expcaption19 VARCHAR(100),
  expformula19 DECIMAL(15,2),
  expcaption20 VARCHAR(100),
  expformula20 DECIMAL(15,2),
  ot1 DECIMAL(15,2),
  ot15 DECIMAL(15,2),
  ot2 DECIMAL(15,2),
  ot3 DECIMAL(15,2),
  ot5 DECIMAL(15,2),
  shift DECIMAL(15,2),
  absent DECIMAL(15,2),
  lateh DECIMAL(15,2),
  salary_ytd DECIMAL(15,2),
  other_income_ytd DECIMAL(15,2),
  tax_ytd DECIMAL(15,2),
  social_ytd DECIMAL(15,2),
  pvf_ytd DECIMAL(15,2),
  other_deduct_ytd DECIMAL(15,2),
  emp_pvf DECIMAL(15,2),
  com_pvf DECIMAL(15,2),
  salary DECIMAL(15,2),
  accu_income_cal_tax DECIMAL(15,2),
  accu_tax DECIMAL(15,2),
  accu_msoc DECIMAL(15,2),
  siminctdesc1 VARCHAR(100),
  simincamount1 DECIMAL(15,2),
  siminctdesc2 VARCHAR(100),
  simincamount2 DECIMAL(15,2),
  siminctdesc3 VARCHAR(100),
  simincamount3 DECIMAL(15,2),
  siminctdesc4 VARCHAR(100),
  simincamount4 DECIMAL(15,2),
  siminctdesc5 VARCHAR(100),
  simincamount5 DECIMAL(15,2),
  siminctdesc6 VARCHAR(100),
  simincamount6 DECIMAL(15,2),
  siminctdesc7 VARCHAR(100),
  simincamount7 DECIMAL(15,2),
  siminctdesc8 VARCHAR(100),
  simincamount8 DECIMAL(15,2),
  siminctdesc9 VARCHAR(100),
  simincamount9 DECIMAL(15,2),
  siminctdesc10 VARCHAR(100),
  simincamount10 DECIMAL(15,2),
  siminctdesc11 VARCHAR(100),
  simincamount11 DECIMAL(15,2),
  siminctdesc12 VARCHAR(100),
  simincamount12 DECIMAL(15,2),
  siminctdesc13 VARCHAR(100),
  simincamount13 DECIMAL(15,2),
  siminctdesc14 VARCHAR(100),
  simincamount14 DECIMAL(15,2),
  siminctdesc15 VARCHAR(100),
  simincamount15 DECIMAL(15,2),
  siminctdesc16 VARCHAR(100),
  simincamount16 DECIMAL(15,2),
  siminctdesc17 VARCHAR(100),
  simincamount17 DECIMAL(15,2),
  siminctdesc18 VARCHAR(100),
  simincamount18 DECIMAL(15,2),
  siminctdesc19 VARCHAR(100),
  simincamount19 DECIMAL(15,2),
  siminctdesc20 VARCHAR(100),
  simincamount20 DECIMAL(15,2),
  simdectdesc1 VARCHAR(100),
  simdecamount1 DECIMAL(15,2),
  simdectdesc2 VARCHAR(100),
  simdecamount2 DECIMAL(15,2),
  simdectdesc3 VARCHAR(100),
  simdecamount3 DECIMAL(15,2),
  simdectdesc4 VARCHAR(100),
  simdecamount4 DECIMAL(15,2),
  simdectdesc5 VARCHAR(100),
  simdecamount5 DECIMAL(15,2),
  simdectdesc6 VARCHAR(100),
  simdecamount6 DECIMAL(15,2),
  simdectdesc7 VARCHAR(100),
  simdecamount7 DECIMAL(15,2),
  simdectdesc8 VARCHAR(100),
  simdecamount8 DECIMAL(15,2),
  simdectdesc9 VARCHAR(100),
  simdecamount9 DECIMAL(15,2),
  simdectdesc10 VARCHAR(100),
  simdecamount10 DECIMAL(15,2),
  simdectdesc11 VARCHAR(100),
  simdecamount11 DECIMAL(15,2),
  simdectdesc12 VARCHAR(100),
  simdecamount12 DECIMAL(15,2),
  simdectdesc13 VARCHAR(100),
  simdecamount13 DECIMAL(15,2),
  simdectdesc14 VARCHAR(100),
  simdecamount14 DECIMAL(15,2),
  simdectdesc15 VARCHAR(100),
  simdecamount15 DECIMAL(15,2),
  simdectdesc16 VARCHAR(100),
  simdecamount16 DECIMAL(15,2),
  simdectdesc17 VARCHAR(100),
  simdecamount17 DECIMAL(15,2),
  simdectdesc18 VARCHAR(100),
  simdecamount18 DECIMAL(15,2),
  simdectdesc19 VARCHAR(100),
  simdecamount19 DECIMAL(15,2),
  simdectdesc20 VARCHAR(100),
  simdecamount20 DECIMAL(15,2),
  mtd_msoc DECIMAL(15,2),
  inctax DECIMAL(15,2),
  acc_nettax DECIMAL(15,2),
  acc_netsoc DECIMAL(15,2),
  acc_netcsoc DECIMAL(15,2),
  acc_netpvf DECIMAL(15,2),
  acc_netcpvf DECIMAL(15,2),
  acc_ot1 DECIMAL(15,2),
  acc_ot15 DECIMAL(15,2),
  acc_ot2 DECIMAL(15,2),
  acc_ot3 DECIMAL(15,2),
  acc_shift DECIMAL(15,2),
  acc_absent DECIMAL(15,2),
  acc_late DECIMAL(15,2),
  acc_ot1_h DECIMAL(15,2),
  acc_ot15_h DECIMAL(15,2),
  acc_ot2_h DECIMAL(15,2),
  acc_ot3_h DECIMAL(15,2),
  acc_shift_h DECIMAL(15,2),
  acc_absent_h DECIMAL(15,2),
  acc_late_h DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tpy_his0 LIKE tpytran0;

-- ===== Relations (putChild) =====

INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('mzipcode', 'mprovince', 'provinceid', 'provinceid');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('mzipcode', 'mdistrict', 'districtid', 'districtid');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('mjobcode', 'mbu2', 'bu2', 'bu2id');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('mjobcode', 'mbu3', 'bu3', 'bu3id');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('memployee', 'mbu2', 'bu2', 'bu2id');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('memployee', 'mbu5', 'bu5', 'bu5id');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('memployee', 'mposition', 'emp_position', 'positionid');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('massess', 'masgroup', 'asgid', 'asgid');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('tastran', 'massess', 'companyid,asid', 'companyid,asid');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('tapstran', 'memployee', 'apsassessy', 'employeeid');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('tapsperiod', 'tapsstate', 'apspeid', 'apspeid');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('tworkout1', 'mworkplace', 'workplaceid', 'workplaceid');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('ttraining', 'mcourse', 'crsid', 'crsid');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('ttraining', 'mtrlocation', 'locationid', 'locationid');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('ttraining', 'mtrroom', 'roomid', 'roomid');
INSERT INTO sysrelation (parenttable, childtable, parentcolumns, childcolumns) VALUES ('ttraintrner', 'mtrainer', 'trainerid', 'trainerid');

-- ===== Virtual columns =====

INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'fullname', 'CONCAT(COALESCE((SELECT mprefix.tdesc FROM mprefix WHERE mprefix.prefixid = memployee.emp_prefix), ''''), COALESCE(memployee.fname, ''''), '' '', COALESCE(memployee.lname, ''''))');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'efullname', 'CONCAT_WS('' '', NULLIF((SELECT mprefix.edesc FROM mprefix WHERE mprefix.prefixid = memployee.emp_prefix), ''''), memployee.efname, memployee.elname)');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'fullname_noprefix', 'CONCAT_WS('' '', memployee.fname, memployee.lname)');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'efullname_noprefix', 'CONCAT_WS('' '', memployee.efname, memployee.elname)');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'empworkages', 'CONCAT(TIMESTAMPDIFF(YEAR, memployee.startdate, CURDATE()), '':'', MOD(TIMESTAMPDIFF(MONTH, memployee.startdate, CURDATE()), 12))');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'empages_short', 'CONCAT(TIMESTAMPDIFF(YEAR, memployee.birthdate, CURDATE()), '':'', MOD(TIMESTAMPDIFF(MONTH, memployee.birthdate, CURDATE()), 12))');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'jobname', '(SELECT mjobcode.tdesc FROM mjobcode WHERE mjobcode.jobcodeid = memployee.jobcode)');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'ejobname', '(SELECT mjobcode.edesc FROM mjobcode WHERE mjobcode.jobcodeid = memployee.jobcode)');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'bu1name', '(SELECT mbu1.tdesc FROM mbu1 WHERE mbu1.bu1id = memployee.bu1)');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'ebu1name', '(SELECT mbu1.edesc FROM mbu1 WHERE mbu1.bu1id = memployee.bu1)');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'bu2name', '(SELECT mbu2.tdesc FROM mbu2 WHERE mbu2.bu2id = memployee.bu2)');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'ebu2name', '(SELECT mbu2.edesc FROM mbu2 WHERE mbu2.bu2id = memployee.bu2)');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'bu3name', '(SELECT mbu3.tdesc FROM mbu3 WHERE mbu3.bu3id = memployee.bu3)');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('memployee', 'positionname', '(SELECT mposition.tdesc FROM mposition WHERE mposition.positionid = memployee.emp_position)');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('tapstran', 'flow_status', '(SELECT tapsstate.tdesc FROM tapsstate WHERE tapsstate.apsid = tapstran.apsid AND tapsstate.stateid = tapstran.apsstate LIMIT 1)');
INSERT INTO sysvirtualcolumn (tablename, columnname, expression) VALUES ('tapstran', 'eflow_status', '(SELECT tapsstate.edesc FROM tapsstate WHERE tapsstate.apsid = tapstran.apsid AND tapsstate.stateid = tapstran.apsstate LIMIT 1)');
