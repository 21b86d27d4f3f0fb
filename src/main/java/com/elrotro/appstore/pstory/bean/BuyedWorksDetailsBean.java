/*
 * Describes one work: id, name, icon, description, price and its audios. It appears as an element
 * of BuyedWorksInfoBean's data list.
 */
package com.elrotro.appstore.pstory.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one bought work, with its audios.
 */
public class BuyedWorksDetailsBean {

    private String workId;
    private String name;
    private String icon;
    private String description;
    /**
     * The price is an int; no unit is applied or converted here.
     */
    private int price;
    /**
     * Starts as an empty list, so a work with no audios can still be iterated without a null
     * check, unless setAudios(null) is called.
     */
    private List<BuyedAudiosBean> audios = new ArrayList<>();

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public List<BuyedAudiosBean> getAudios() {
        return audios;
    }

    public void setAudios(List<BuyedAudiosBean> audios) {
        this.audios = audios;
    }
}
