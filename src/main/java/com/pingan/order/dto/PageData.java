/*
 * Generic page of results: page position and size, the totals, and the items on this page.
 */
package com.pingan.order.dto;

import java.util.List;

public class PageData<T> {
    public int pageNo;
    public int pageSize;
    public int totalCount;
    public int pageCount;
    public List<T> items;
}
