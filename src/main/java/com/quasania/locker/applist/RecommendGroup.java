package com.quasania.locker.applist;

import java.util.List;

/**
 * One recommend card: its type (0 system, 1 social, 2 other), texts and apps.
 */
public class RecommendGroup {
    private final int type;
    private final String title;
    private final String description;
    private final List apps;

    public RecommendGroup(int type, String title, String description, List apps) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.apps = apps;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List getApps() {
        return apps;
    }
}
