package com.elnovio.utils.network.model;

import java.util.List;

/**
 * The address sets built into the app: force 1 picks the model whose id equals priority, otherwise the highest priority wins.
 */
public class StaticNetStrategy {
    private int force;
    private int priority;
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

    public List<NetStrategyModel> getModels() {
        return models;
    }

    public void setModels(List<NetStrategyModel> models) {
        this.models = models;
    }
}
