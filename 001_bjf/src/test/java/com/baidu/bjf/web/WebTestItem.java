package com.baidu.bjf.web;

/**
 * A bean parsed from a JSON request parameter; WebTestItem-validation.xml requires its name.
 */
public class WebTestItem {
    private String name;
    private Integer count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
