/*
 * One option in a popup list: a display name, two id strings that callers can set, and an icon id.
 */
package com.albeza.albeza_shop.model;

/**
 * 弹出列表的选项
 */
public class PopupItemInfo {

    private String name;
    private String type_id;
    private String problem_type;
    /**
     * This class has no setter for ID, so getID returns -1 unless a parser fills ID from data.
     */
    private int ID = -1;            //图标, -1 为无

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getProblem_type() {
        return problem_type;
    }

    public void setProblem_type(String problem_type) {
        this.problem_type = problem_type;
    }

    public int getID() {
        return ID;
    }
}
