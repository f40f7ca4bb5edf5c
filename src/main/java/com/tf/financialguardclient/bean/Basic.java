/*
 * Plain mutable holder of twenty-four String fields, each with a getter and a setter. No
 * constructor sets anything, so every field starts null until it is set. No value is parsed or
 * checked; every value arrives and leaves as text, so callers must parse any value they need as a
 * number.
 */
package com.tf.financialguardclient.bean;

/**
 * 企业工商信息
 */
public class Basic {

    private String opscoandform;
    private String abuitem;
    private String cbuitem;
    private String ancheyear;
    private String anchedate;
    private String candate;
    private String revdate;
    private String entstatus;
    private String entname;
    private String frname;
    /**
     * Courtdebtor has a field with the same name and type.
     */
    private String regno;
    /**
     * Held as text, so arithmetic on it needs parsing first, and the caller must handle an empty
     * or non-numeric value.
     */
    private String regcap;
    private String regcapcur;
    private String esdate;
    private String opfrom;
    private String opto;
    private String opscope;
    private String dom;
    private String enttype;
    private String industryphyname;
    private String industryconame;
    private String chanyename;
    private String chanyecode;
    private String regorg;

    public String getOpscoandform() {
        return opscoandform;
    }

    public void setOpscoandform(String opscoandform) {
        this.opscoandform = opscoandform;
    }

    public String getAbuitem() {
        return abuitem;
    }

    public void setAbuitem(String abuitem) {
        this.abuitem = abuitem;
    }

    public String getCbuitem() {
        return cbuitem;
    }

    public void setCbuitem(String cbuitem) {
        this.cbuitem = cbuitem;
    }

    public String getAncheyear() {
        return ancheyear;
    }

    public void setAncheyear(String ancheyear) {
        this.ancheyear = ancheyear;
    }

    public String getAnchedate() {
        return anchedate;
    }

    public void setAnchedate(String anchedate) {
        this.anchedate = anchedate;
    }

    public String getCandate() {
        return candate;
    }

    public void setCandate(String candate) {
        this.candate = candate;
    }

    public String getRevdate() {
        return revdate;
    }

    public void setRevdate(String revdate) {
        this.revdate = revdate;
    }

    public String getEntstatus() {
        return entstatus;
    }

    public void setEntstatus(String entstatus) {
        this.entstatus = entstatus;
    }

    public String getEntname() {
        return entname;
    }

    public void setEntname(String entname) {
        this.entname = entname;
    }

    public String getFrname() {
        return frname;
    }

    public void setFrname(String frname) {
        this.frname = frname;
    }

    public String getRegno() {
        return regno;
    }

    public void setRegno(String regno) {
        this.regno = regno;
    }

    public String getRegcap() {
        return regcap;
    }

    public void setRegcap(String regcap) {
        this.regcap = regcap;
    }

    public String getRegcapcur() {
        return regcapcur;
    }

    public void setRegcapcur(String regcapcur) {
        this.regcapcur = regcapcur;
    }

    public String getEsdate() {
        return esdate;
    }

    public void setEsdate(String esdate) {
        this.esdate = esdate;
    }

    public String getOpfrom() {
        return opfrom;
    }

    public void setOpfrom(String opfrom) {
        this.opfrom = opfrom;
    }

    public String getOpto() {
        return opto;
    }

    public void setOpto(String opto) {
        this.opto = opto;
    }

    public String getOpscope() {
        return opscope;
    }

    public void setOpscope(String opscope) {
        this.opscope = opscope;
    }

    public String getDom() {
        return dom;
    }

    public void setDom(String dom) {
        this.dom = dom;
    }

    public String getEnttype() {
        return enttype;
    }

    public void setEnttype(String enttype) {
        this.enttype = enttype;
    }

    public String getIndustryphyname() {
        return industryphyname;
    }

    public void setIndustryphyname(String industryphyname) {
        this.industryphyname = industryphyname;
    }

    public String getIndustryconame() {
        return industryconame;
    }

    public void setIndustryconame(String industryconame) {
        this.industryconame = industryconame;
    }

    public String getChanyename() {
        return chanyename;
    }

    public void setChanyename(String chanyename) {
        this.chanyename = chanyename;
    }

    public String getChanyecode() {
        return chanyecode;
    }

    public void setChanyecode(String chanyecode) {
        this.chanyecode = chanyecode;
    }

    public String getRegorg() {
        return regorg;
    }

    public void setRegorg(String regorg) {
        this.regorg = regorg;
    }
}
