/*
 * Holds a stack id, a flag and a MessageBoxPresenter client, with getters and setters and no logic
 * of its own.
 */
package com.ixteto.baselibrary.data.bean;

import com.ixteto.baselibrary.MessageBoxPresenter;

/**
 * 活动栈中的消息总线栈
 */
public class ActivityMsgBusStack {
    boolean isActivityClient;
    int stackId;
    MessageBoxPresenter client;

    /**
     * The second argument, named isBusStack, is stored as the isActivityClient flag.
     */
    public ActivityMsgBusStack(int stackId, boolean isBusStack, MessageBoxPresenter msgBusClient) {
        this.stackId = stackId;
        this.isActivityClient = isBusStack;
        this.client = msgBusClient;
    }

    public int getStackId() {
        return stackId;
    }

    public void setStackId(int stackId) {
        this.stackId = stackId;
    }

    public boolean isActivityClient() {
        return isActivityClient;
    }

    public void setActivityClient(boolean activityClient) {
        isActivityClient = activityClient;
    }

    public MessageBoxPresenter getMsgBusClient() {
        return client;
    }

    public void setMsgBusClient(MessageBoxPresenter msgBusClient) {
        this.client = msgBusClient;
    }


}
