-- PRR322_DHAS: the monthly payslip of the employee (filtercon) for the pay date's gendates (FILTERDATE) and the payroll program (PRGCODE), from tpytran0.
SELECT memployee.employeeid, memployee.salatype, memployee.startdate, memployee.bu1, memployee.bu2, memployee.bu3, memployee.bu4,
  CONCAT(COALESCE(mprefix.tdesc, ''), COALESCE(memployee.fname, ''), ' ', COALESCE(memployee.lname, '')) AS fullname,
  mbranch.branchid AS `mbranch$branchid`, mbranch.tdesc AS `mbranch$tdesc`, mbranch.edesc AS `mbranch$edesc`, mbranch.tfulladdr AS `mbranch$tfulladdr`, mbranch.efulladdr AS `mbranch$efulladdr`, mbranch.logo AS `mbranch$logo`,
  mposition.tdesc AS `mposition$tdesc`, mposition.edesc AS `mposition$edesc`, mbu1.tdesc AS `mbu1$tdesc`, mbu1.edesc AS `mbu1$edesc`, mbu2.tdesc AS `mbu2$tdesc`, mbu2.edesc AS `mbu2$edesc`, mbu3.tdesc AS `mbu3$tdesc`, mbu3.edesc AS `mbu3$edesc`, mbu4.tdesc AS `mbu4$tdesc`, mbu4.edesc AS `mbu4$edesc`, mworkarea.tdesc AS `mworkarea$tdesc`, mworkarea.edesc AS `mworkarea$edesc`,
  simtpytran0_rep.pay_date AS `simtpytran0_rep$pay_date`, simtpytran0_rep.ot1 AS `simtpytran0_rep$ot1`, simtpytran0_rep.ot2 AS `simtpytran0_rep$ot2`, simtpytran0_rep.ot3 AS `simtpytran0_rep$ot3`, simtpytran0_rep.ot5 AS `simtpytran0_rep$ot5`, simtpytran0_rep.ot15 AS `simtpytran0_rep$ot15`,
  simtpytran0_rep.lateh AS `simtpytran0_rep$lateh`, simtpytran0_rep.absent AS `simtpytran0_rep$absent`, simtpytran0_rep.shift AS `simtpytran0_rep$shift`,
  simtpytran0_rep.siminctdesc1, simtpytran0_rep.simincamount1, simtpytran0_rep.simdectdesc1, simtpytran0_rep.simdecamount1,
  simtpytran0_rep.siminctdesc2, simtpytran0_rep.simincamount2, simtpytran0_rep.simdectdesc2, simtpytran0_rep.simdecamount2,
  simtpytran0_rep.siminctdesc3, simtpytran0_rep.simincamount3, simtpytran0_rep.simdectdesc3, simtpytran0_rep.simdecamount3,
  simtpytran0_rep.siminctdesc4, simtpytran0_rep.simincamount4, simtpytran0_rep.simdectdesc4, simtpytran0_rep.simdecamount4,
  simtpytran0_rep.siminctdesc5, simtpytran0_rep.simincamount5, simtpytran0_rep.simdectdesc5, simtpytran0_rep.simdecamount5,
  simtpytran0_rep.siminctdesc6, simtpytran0_rep.simincamount6, simtpytran0_rep.simdectdesc6, simtpytran0_rep.simdecamount6,
  simtpytran0_rep.siminctdesc7, simtpytran0_rep.simincamount7, simtpytran0_rep.simdectdesc7, simtpytran0_rep.simdecamount7,
  simtpytran0_rep.siminctdesc8, simtpytran0_rep.simincamount8, simtpytran0_rep.simdectdesc8, simtpytran0_rep.simdecamount8,
  simtpytran0_rep.siminctdesc9, simtpytran0_rep.simincamount9, simtpytran0_rep.simdectdesc9, simtpytran0_rep.simdecamount9,
  simtpytran0_rep.siminctdesc10, simtpytran0_rep.simincamount10, simtpytran0_rep.simdectdesc10, simtpytran0_rep.simdecamount10,
  simtpytran0_rep.siminctdesc11, simtpytran0_rep.simincamount11, simtpytran0_rep.simdectdesc11, simtpytran0_rep.simdecamount11,
  simtpytran0_rep.siminctdesc12, simtpytran0_rep.simincamount12, simtpytran0_rep.simdectdesc12, simtpytran0_rep.simdecamount12,
  simtpytran0_rep.siminctdesc13, simtpytran0_rep.simincamount13, simtpytran0_rep.simdectdesc13, simtpytran0_rep.simdecamount13,
  simtpytran0_rep.siminctdesc14, simtpytran0_rep.simincamount14, simtpytran0_rep.simdectdesc14, simtpytran0_rep.simdecamount14,
  simtpytran0_rep.siminctdesc15, simtpytran0_rep.simincamount15, simtpytran0_rep.simdectdesc15, simtpytran0_rep.simdecamount15,
  simtpytran0_rep.siminctdesc16, simtpytran0_rep.simincamount16, simtpytran0_rep.simdectdesc16, simtpytran0_rep.simdecamount16,
  simtpytran0_rep.siminctdesc17, simtpytran0_rep.simincamount17, simtpytran0_rep.simdectdesc17, simtpytran0_rep.simdecamount17,
  simtpytran0_rep.siminctdesc18, simtpytran0_rep.simincamount18, simtpytran0_rep.simdectdesc18, simtpytran0_rep.simdecamount18,
  simtpytran0_rep.siminctdesc19, simtpytran0_rep.simincamount19, simtpytran0_rep.simdectdesc19, simtpytran0_rep.simdecamount19,
  simtpytran0_rep.siminctdesc20, simtpytran0_rep.simincamount20, simtpytran0_rep.simdectdesc20, simtpytran0_rep.simdecamount20,
  simtpytran0_rep.mtd_msoc, simtpytran0_rep.inctax, simtpytran0_rep.acc_nettax, simtpytran0_rep.acc_netsoc, simtpytran0_rep.acc_netcsoc, simtpytran0_rep.acc_netpvf, simtpytran0_rep.acc_netcpvf,
  simtpytran0_rep.acc_ot1, simtpytran0_rep.acc_ot15, simtpytran0_rep.acc_ot2, simtpytran0_rep.acc_ot3, simtpytran0_rep.acc_shift, simtpytran0_rep.acc_absent, simtpytran0_rep.acc_late,
  simtpytran0_rep.acc_ot1_h, simtpytran0_rep.acc_ot15_h, simtpytran0_rep.acc_ot2_h, simtpytran0_rep.acc_ot3_h, simtpytran0_rep.acc_shift_h, simtpytran0_rep.acc_absent_h, simtpytran0_rep.acc_late_h
FROM memployee
  JOIN tpytran0 simtpytran0_rep ON simtpytran0_rep.employeeid = memployee.employeeid
  LEFT JOIN mprefix ON mprefix.prefixid = memployee.emp_prefix
  LEFT JOIN mbranch ON mbranch.branchid = memployee.branchid
  LEFT JOIN mposition ON mposition.positionid = memployee.emp_position
  LEFT JOIN mbu1 ON mbu1.bu1id = memployee.bu1
  LEFT JOIN mbu2 ON mbu2.bu2id = memployee.bu2
  LEFT JOIN mbu3 ON mbu3.bu3id = memployee.bu3
  LEFT JOIN mbu4 ON mbu4.bu4id = memployee.bu4
  LEFT JOIN mworkarea ON mworkarea.workareaid = memployee.workarea
WHERE ${filtercon} AND ${FILTERDATE} AND simtpytran0_rep.prgcode = '${PRGCODE}'
