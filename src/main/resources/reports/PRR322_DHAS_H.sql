-- PRR322_DHAS_H: the monthly payslip of the employee (filtercon) for the pay date's gendates (FILTERDATE) and the payroll program (PRGCODE), from tpy_his0.
SELECT memployee.employeeid, memployee.salatype, memployee.startdate, memployee.bu1, memployee.bu2, memployee.bu3, memployee.bu4,
  CONCAT(COALESCE(mprefix.tdesc, ''), COALESCE(memployee.fname, ''), ' ', COALESCE(memployee.lname, '')) AS fullname,
  mbranch.branchid AS `mbranch$branchid`, mbranch.tdesc AS `mbranch$tdesc`, mbranch.edesc AS `mbranch$edesc`, mbranch.tfulladdr AS `mbranch$tfulladdr`, mbranch.efulladdr AS `mbranch$efulladdr`, mbranch.logo AS `mbranch$logo`,
  mposition.tdesc AS `mposition$tdesc`, mposition.edesc AS `mposition$edesc`, mbu1.tdesc AS `mbu1$tdesc`, mbu1.edesc AS `mbu1$edesc`, mbu2.tdesc AS `mbu2$tdesc`, mbu2.edesc AS `mbu2$edesc`, mbu3.tdesc AS `mbu3$tdesc`, mbu3.edesc AS `mbu3$edesc`, mbu4.tdesc AS `mbu4$tdesc`, mbu4.edesc AS `mbu4$edesc`, mworkarea.tdesc AS `mworkarea$tdesc`, mworkarea.edesc AS `mworkarea$edesc`,
  tpy_his0.pay_date AS `tpy_his0$pay_date`, tpy_his0.ot1 AS `tpy_his0$ot1`, tpy_his0.ot2 AS `tpy_his0$ot2`, tpy_his0.ot3 AS `tpy_his0$ot3`, tpy_his0.ot5 AS `tpy_his0$ot5`, tpy_his0.ot15 AS `tpy_his0$ot15`,
  tpy_his0.lateh AS `tpy_his0$lateh`, tpy_his0.absent AS `tpy_his0$absent`, tpy_his0.shift AS `tpy_his0$shift`,
  tpy_his0.siminctdesc1, tpy_his0.simincamount1, tpy_his0.simdectdesc1, tpy_his0.simdecamount1,
  tpy_his0.siminctdesc2, tpy_his0.simincamount2, tpy_his0.simdectdesc2, tpy_his0.simdecamount2,
  tpy_his0.siminctdesc3, tpy_his0.simincamount3, tpy_his0.simdectdesc3, tpy_his0.simdecamount3,
  tpy_his0.siminctdesc4, tpy_his0.simincamount4, tpy_his0.simdectdesc4, tpy_his0.simdecamount4,
  tpy_his0.siminctdesc5, tpy_his0.simincamount5, tpy_his0.simdectdesc5, tpy_his0.simdecamount5,
  tpy_his0.siminctdesc6, tpy_his0.simincamount6, tpy_his0.simdectdesc6, tpy_his0.simdecamount6,
  tpy_his0.siminctdesc7, tpy_his0.simincamount7, tpy_his0.simdectdesc7, tpy_his0.simdecamount7,
  tpy_his0.siminctdesc8, tpy_his0.simincamount8, tpy_his0.simdectdesc8, tpy_his0.simdecamount8,
  tpy_his0.siminctdesc9, tpy_his0.simincamount9, tpy_his0.simdectdesc9, tpy_his0.simdecamount9,
  tpy_his0.siminctdesc10, tpy_his0.simincamount10, tpy_his0.simdectdesc10, tpy_his0.simdecamount10,
  tpy_his0.siminctdesc11, tpy_his0.simincamount11, tpy_his0.simdectdesc11, tpy_his0.simdecamount11,
  tpy_his0.siminctdesc12, tpy_his0.simincamount12, tpy_his0.simdectdesc12, tpy_his0.simdecamount12,
  tpy_his0.siminctdesc13, tpy_his0.simincamount13, tpy_his0.simdectdesc13, tpy_his0.simdecamount13,
  tpy_his0.siminctdesc14, tpy_his0.simincamount14, tpy_his0.simdectdesc14, tpy_his0.simdecamount14,
  tpy_his0.siminctdesc15, tpy_his0.simincamount15, tpy_his0.simdectdesc15, tpy_his0.simdecamount15,
  tpy_his0.siminctdesc16, tpy_his0.simincamount16, tpy_his0.simdectdesc16, tpy_his0.simdecamount16,
  tpy_his0.siminctdesc17, tpy_his0.simincamount17, tpy_his0.simdectdesc17, tpy_his0.simdecamount17,
  tpy_his0.siminctdesc18, tpy_his0.simincamount18, tpy_his0.simdectdesc18, tpy_his0.simdecamount18,
  tpy_his0.siminctdesc19, tpy_his0.simincamount19, tpy_his0.simdectdesc19, tpy_his0.simdecamount19,
  tpy_his0.siminctdesc20, tpy_his0.simincamount20, tpy_his0.simdectdesc20, tpy_his0.simdecamount20,
  tpy_his0.mtd_msoc, tpy_his0.inctax, tpy_his0.acc_nettax, tpy_his0.acc_netsoc, tpy_his0.acc_netcsoc, tpy_his0.acc_netpvf, tpy_his0.acc_netcpvf,
  tpy_his0.acc_ot1, tpy_his0.acc_ot15, tpy_his0.acc_ot2, tpy_his0.acc_ot3, tpy_his0.acc_shift, tpy_his0.acc_absent, tpy_his0.acc_late,
  tpy_his0.acc_ot1_h, tpy_his0.acc_ot15_h, tpy_his0.acc_ot2_h, tpy_his0.acc_ot3_h, tpy_his0.acc_shift_h, tpy_his0.acc_absent_h, tpy_his0.acc_late_h
FROM memployee
  JOIN tpy_his0 ON tpy_his0.employeeid = memployee.employeeid
  LEFT JOIN mprefix ON mprefix.prefixid = memployee.emp_prefix
  LEFT JOIN mbranch ON mbranch.branchid = memployee.branchid
  LEFT JOIN mposition ON mposition.positionid = memployee.emp_position
  LEFT JOIN mbu1 ON mbu1.bu1id = memployee.bu1
  LEFT JOIN mbu2 ON mbu2.bu2id = memployee.bu2
  LEFT JOIN mbu3 ON mbu3.bu3id = memployee.bu3
  LEFT JOIN mbu4 ON mbu4.bu4id = memployee.bu4
  LEFT JOIN mworkarea ON mworkarea.workareaid = memployee.workarea
WHERE ${filtercon} AND ${FILTERDATE} AND tpy_his0.prgcode = '${PRGCODE}'
