/*
 * Holds one store section's data: its title, grid column count, the template type that
 * StoreAdapter compares with "feature", and the items it shows. The constructor does not set the
 * items, so getRowItemArrayList returns null until setRowItemArrayList is called.
 */
package com.jallafen.store;

import java.util.ArrayList;

public class StoreCategory {
    public String templateType;
    String categoryName;
    ArrayList<RowItem> rowItemArrayList;
    int no_of_columns;

    public StoreCategory(String categoryName, int no_of_columns, String templateType) {
        this.categoryName = categoryName;
        this.no_of_columns = no_of_columns;
        this.templateType = templateType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ArrayList<RowItem> getRowItemArrayList() {
        return rowItemArrayList;
    }

    public void setRowItemArrayList(ArrayList<RowItem> rowItemArrayList) {
        this.rowItemArrayList = rowItemArrayList;
    }

    public int getNo_of_columns() {
        return no_of_columns;
    }

    public void setNo_of_columns(int no_of_columns) {
        this.no_of_columns = no_of_columns;
    }
}
