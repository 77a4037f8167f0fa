package com.elnovio.synchwall.model;

/**
 * A hot topic offered when publishing, with how often it was played.
 */
public class HotTopicModel {
    private String topic_name;
    private int play_times;

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public int getPlay_times() {
        return play_times;
    }

    public void setPlay_times(int play_times) {
        this.play_times = play_times;
    }
}
