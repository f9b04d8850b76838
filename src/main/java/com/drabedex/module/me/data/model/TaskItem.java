package com.drabedex.module.me.data.model;

/**
 * One task of the server's task list: taskId "4" to "8" are the profile tasks (mobile, nickname,
 * birthday, sex, avatar upload), status "0" means not done yet.
 */
public class TaskItem {

    private String taskId;
    private String status;

    public String getTaskId() {
        return taskId;
    }

    public String getStatus() {
        return status;
    }
}
