/*
 * Holds paging state (page number and size, offset, total, whether a next page exists), filter and
 * sort values, a StoryListBean list and an integer id list, all in private fields.
 */
package com.elrotro.appstore.pstory.bean;

import java.util.List;

public class StoryPageBean {

    private int total;
    private boolean hasNext;
    private int status;
    private int pageSize;
    private int pageNum;
    private int count;
    private int categoryId;
    private boolean isNew;
    private boolean isFree;
    private boolean isBought;
    private int sortType;
    private int number;
    private int offset;
    private String title;
    private int isOnShelf;
    private int orderId;
    private int version;
    private List<StoryListBean> storyList;
    private List<Integer> idList;
}
