package com.lanriza.OneSpark.models;

/**
 * A portal feature, such as "voting" or "check_in", and whether it is switched on.
 */
public class Feature extends BaseModel {

    private String name;
    private boolean deployed;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDeployed() {
        return deployed;
    }

    public void setDeployed(boolean deployed) {
        this.deployed = deployed;
    }
}
