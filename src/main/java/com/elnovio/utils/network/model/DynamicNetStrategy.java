package com.elnovio.utils.network.model;

import java.util.List;

/**
 * Address sets from the strategy server, valid until time (ms since 1970); force 1 or 2 switches to the model whose id equals priority.
 */
public class DynamicNetStrategy {
    private int force;
    private int priority;
    private long time;
    private List<NetStrategyModel> models;

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<NetStrategyModel> getModels() {
        return models;
    }

    public void setModels(List<NetStrategyModel> models) {
        this.models = models;
    }
}
