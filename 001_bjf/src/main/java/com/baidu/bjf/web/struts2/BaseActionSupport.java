/*
 * Base Struts2 action holding state shared by subclasses: a reason text, an ErrorInfo, a
 * PagineBean page, a sort column and direction, and three more flags or ids. Each value is exposed
 * only through a plain getter/setter pair. Struts can therefore bind them from request parameters,
 * and subclasses can read them back.
 */
package com.baidu.bjf.web.struts2;

import com.baidu.bjf.dao.PagineBean;
import com.baidu.bjf.web.ErrorInfo;
import com.opensymphony.xwork2.ActionSupport;

import org.apache.log4j.Logger;

public class BaseActionSupport extends ActionSupport {
    private static final Logger LOGGER = Logger
            .getLogger(BaseActionSupport.class);
    private static final long serialVersionUID = 6064643228684372712L;
    /**
     * reason, errorInfo and page are protected so subclasses can assign them directly; the other
     * fields are private and reachable only through their accessors.
     */
    protected String reason;
    protected ErrorInfo errorInfo;
    protected PagineBean page;
    /**
     * orderBy and desc start as null and false, and nothing here validates them before use.
     */
    private String orderBy;
    private boolean desc;
    private int isAllData;
    private String localDataId;
    private boolean fdebug;

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public PagineBean getPage() {
        return page;
    }

    public void setPage(PagineBean page) {
        this.page = page;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public int getIsAllData() {
        return isAllData;
    }

    public void setIsAllData(int isAllData) {
        this.isAllData = isAllData;
    }

    public String getLocalDataId() {
        return localDataId;
    }

    public void setLocalDataId(String localDataId) {
        this.localDataId = localDataId;
    }

    public boolean isFdebug() {
        return fdebug;
    }

    public void setFdebug(boolean fdebug) {
        this.fdebug = fdebug;
    }

    public boolean isDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }
}
