-- PRR215_DHAS_H: the daily payslip of the employee (filtercon) for the pay date's gendates (FILTERDATE) and the payroll program (PRGCODE), from tpy_his0.
SELECT memployee.employeeid, memployee.salatype, memployee.startdate, memployee.bu1, memployee.bu2, memployee.bu3, memployee.bu4,
  CONCAT(COALESCE(mprefix.tdesc, ''), COALESCE(memployee.fname, ''), ' ', COALESCE(memployee.lname, '')) AS fullname,
  mbranch.branchid AS `mbranch$branchid`, mbranch.tdesc AS `mbranch$tdesc`, mbranch.edesc AS `mbranch$edesc`, mbranch.tfulladdr AS `mbranch$tfulladdr`, mbranch.efulladdr AS `mbranch$efulladdr`, mbranch.logo AS `mbranch$logo`,
  mposition.tdesc AS `mposition$tdesc`, mposition.edesc AS `mposition$edesc`, mbu1.tdesc AS `mbu1$tdesc`, mbu1.edesc AS `mbu1$edesc`, mbu2.tdesc AS `mbu2$tdesc`, mbu2.edesc AS `mbu2$edesc`, mbu3.tdesc AS `mbu3$tdesc`, mbu3.edesc AS `mbu3$edesc`, mbu4.tdesc AS `mbu4$tdesc`, mbu4.edesc AS `mbu4$edesc`, mworkarea.tdesc AS `mworkarea$tdesc`, mworkarea.edesc AS `mworkarea$edesc`,
  tpy_his0.pay_date AS `tpy_his0$pay_date`, tpy_his0.ot1 AS `tpy_his0$ot1`, tpy_his0.ot2 AS `tpy_his0$ot2`, tpy_his0.ot3 AS `tpy_his0$ot3`, tpy_his0.ot5 AS `tpy_his0$ot5`, tpy_his0.ot15 AS `tpy_his0$ot15`,
  tpy_his0.lateh AS `tpy_his0$lateh`, tpy_his0.absent AS `tpy_his0$absent`, tpy_his0.shift AS `tpy_his0$shift`,
  tpy_his0.inccaption01 AS `tpy_his0$inccaption01`, tpy_his0.incformulaid01 AS `tpy_his0$incformulaid01`, tpy_his0.incformula01 AS `tpy_his0$incformula01`, tpy_his0.expcaption01 AS `tpy_his0$expcaption01`, tpy_his0.expformula01 AS `tpy_his0$expformula01`,
  tpy_his0.inccaption02 AS `tpy_his0$inccaption02`, tpy_his0.incformulaid02 AS `tpy_his0$incformulaid02`, tpy_his0.incformula02 AS `tpy_his0$incformula02`, tpy_his0.expcaption02 AS `tpy_his0$expcaption02`, tpy_his0.expformula02 AS `tpy_his0$expformula02`,
  tpy_his0.inccaption03 AS `tpy_his0$inccaption03`, tpy_his0.incformulaid03 AS `tpy_his0$incformulaid03`, tpy_his0.incformula03 AS `tpy_his0$incformula03`, tpy_his0.expcaption03 AS `tpy_his0$expcaption03`, tpy_his0.expformula03 AS `tpy_his0$expformula03`,
  tpy_his0.inccaption04 AS `tpy_his0$inccaption04`, tpy_his0.incformulaid04 AS `tpy_his0$incformulaid04`, tpy_his0.incformula04 AS `tpy_his0$incformula04`, tpy_his0.expcaption04 AS `tpy_his0$expcaption04`, tpy_his0.expformula04 AS `tpy_his0$expformula04`,
  tpy_his0.inccaption05 AS `tpy_his0$inccaption05`, tpy_his0.incformulaid05 AS `tpy_his0$incformulaid05`, tpy_his0.incformula05 AS `tpy_his0$incformula05`, tpy_his0.expcaption05 AS `tpy_his0$expcaption05`, tpy_his0.expformula05 AS `tpy_his0$expformula05`,
  tpy_his0.inccaption06 AS `tpy_his0$inccaption06`, tpy_his0.incformulaid06 AS `tpy_his0$incformulaid06`, tpy_his0.incformula06 AS `tpy_his0$incformula06`, tpy_his0.expcaption06 AS `tpy_his0$expcaption06`, tpy_his0.expformula06 AS `tpy_his0$expformula06`,
  tpy_his0.inccaption07 AS `tpy_his0$inccaption07`, tpy_his0.incformulaid07 AS `tpy_his0$incformulaid07`, tpy_his0.incformula07 AS `tpy_his0$incformula07`, tpy_his0.expcaption07 AS `tpy_his0$expcaption07`, tpy_his0.expformula07 AS `tpy_his0$expformula07`,
  tpy_his0.inccaption08 AS `tpy_his0$inccaption08`, tpy_his0.incformulaid08 AS `tpy_his0$incformulaid08`, tpy_his0.incformula08 AS `tpy_his0$incformula08`, tpy_his0.expcaption08 AS `tpy_his0$expcaption08`, tpy_his0.expformula08 AS `tpy_his0$expformula08`,
  tpy_his0.inccaption09 AS `tpy_his0$inccaption09`, tpy_his0.incformulaid09 AS `tpy_his0$incformulaid09`, tpy_his0.incformula09 AS `tpy_his0$incformula09`, tpy_his0.expcaption09 AS `tpy_his0$expcaption09`, tpy_his0.expformula09 AS `tpy_his0$expformula09`,
  tpy_his0.inccaption10 AS `tpy_his0$inccaption10`, tpy_his0.incformulaid10 AS `tpy_his0$incformulaid10`, tpy_his0.incformula10 AS `tpy_his0$incformula10`, tpy_his0.expcaption10 AS `tpy_his0$expcaption10`, tpy_his0.expformula10 AS `tpy_his0$expformula10`,
  tpy_his0.inccaption11 AS `tpy_his0$inccaption11`, tpy_his0.incformulaid11 AS `tpy_his0$incformulaid11`, tpy_his0.incformula11 AS `tpy_his0$incformula11`, tpy_his0.expcaption11 AS `tpy_his0$expcaption11`, tpy_his0.expformula11 AS `tpy_his0$expformula11`,
  tpy_his0.inccaption12 AS `tpy_his0$inccaption12`, tpy_his0.incformulaid12 AS `tpy_his0$incformulaid12`, tpy_his0.incformula12 AS `tpy_his0$incformula12`, tpy_his0.expcaption12 AS `tpy_his0$expcaption12`, tpy_his0.expformula12 AS `tpy_his0$expformula12`,
  tpy_his0.inccaption13 AS `tpy_his0$inccaption13`, tpy_his0.incformulaid13 AS `tpy_his0$incformulaid13`, tpy_his0.incformula13 AS `tpy_his0$incformula13`, tpy_his0.expcaption13 AS `tpy_his0$expcaption13`, tpy_his0.expformula13 AS `tpy_his0$expformula13`,
  tpy_his0.inccaption14 AS `tpy_his0$inccaption14`, tpy_his0.incformulaid14 AS `tpy_his0$incformulaid14`, tpy_his0.incformula14 AS `tpy_his0$incformula14`, tpy_his0.expcaption14 AS `tpy_his0$expcaption14`, tpy_his0.expformula14 AS `tpy_his0$expformula14`,
  tpy_his0.inccaption15 AS `tpy_his0$inccaption15`, tpy_his0.incformulaid15 AS `tpy_his0$incformulaid15`, tpy_his0.incformula15 AS `tpy_his0$incformula15`, tpy_his0.expcaption15 AS `tpy_his0$expcaption15`, tpy_his0.expformula15 AS `tpy_his0$expformula15`,
  tpy_his0.inccaption16 AS `tpy_his0$inccaption16`, tpy_his0.incformulaid16 AS `tpy_his0$incformulaid16`, tpy_his0.incformula16 AS `tpy_his0$incformula16`, tpy_his0.expcaption16 AS `tpy_his0$expcaption16`, tpy_his0.expformula16 AS `tpy_his0$expformula16`,
  tpy_his0.inccaption17 AS `tpy_his0$inccaption17`, tpy_his0.incformulaid17 AS `tpy_his0$incformulaid17`, tpy_his0.incformula17 AS `tpy_his0$incformula17`, tpy_his0.expcaption17 AS `tpy_his0$expcaption17`, tpy_his0.expformula17 AS `tpy_his0$expformula17`,
  tpy_his0.inccaption18 AS `tpy_his0$inccaption18`, tpy_his0.incformulaid18 AS `tpy_his0$incformulaid18`, tpy_his0.incformula18 AS `tpy_his0$incformula18`, tpy_his0.expcaption18 AS `tpy_his0$expcaption18`, tpy_his0.expformula18 AS `tpy_his0$expformula18`,
  tpy_his0.inccaption19 AS `tpy_his0$inccaption19`, tpy_his0.incformulaid19 AS `tpy_his0$incformulaid19`, tpy_his0.incformula19 AS `tpy_his0$incformula19`, tpy_his0.expcaption19 AS `tpy_his0$expcaption19`, tpy_his0.expformula19 AS `tpy_his0$expformula19`,
  tpy_his0.inccaption20 AS `tpy_his0$inccaption20`, tpy_his0.incformulaid20 AS `tpy_his0$incformulaid20`, tpy_his0.incformula20 AS `tpy_his0$incformula20`, tpy_his0.expcaption20 AS `tpy_his0$expcaption20`, tpy_his0.expformula20 AS `tpy_his0$expformula20`,
  tpy_his0.incformula01 AS simtpytran0_rep9_9incformula01, tpy_his0.ot15 AS simtpytran0_rep9_9ot15,
  tpy_his0.salary, tpy_his0.accu_income_cal_tax, tpy_his0.accu_tax, tpy_his0.accu_msoc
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
