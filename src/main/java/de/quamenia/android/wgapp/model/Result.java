package de.quamenia.android.wgapp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page (or the pages loaded so far) of a search. A new Result has loaded no page yet:
 * currentPage 0, lastPage -1 (unknown) and totalCount null.
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 4817150365213467602L;

    private ArrayList<Item> items = new ArrayList<Item>();
    private int currentPage = 0;
    private int lastPage = -1;
    private Integer totalCount;

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getLastPage() {
        return lastPage;
    }

    public Integer getTotalCount() {
        return totalCount;
    }
}
