/*
 * Holds one catalog row of a template, read only through getters: its id, the template it belongs
 * to, its name and its episodes; getItems hands out the list field itself.
 */
package com.yunos.tv.edu.entity;

import java.util.List;

/**
 * One row of a topic (serial) template: its episodes.
 */
public class Catalogs {

    private String id;
    private String templateId;
    private String name;
    private List<PlayListItem> items;

    public Catalogs() {
    }

    public String getId() {
        return id;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getName() {
        return name;
    }

    public List<PlayListItem> getItems() {
        return items;
    }
}
