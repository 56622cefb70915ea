/*
 * Holds one immutable condition, a column equal to a value, which
 * DBHandler.updateRecordWithCustomCriteria writes as column = ? with the value bound as a
 * parameter.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

/**
 * One condition for DBHandler.updateRecordWithCustomCriteria. The operator joins it to the
 * condition before it.
 */
public class TPICriteriaModel {

    /**
     * The only comparator DBHandler accepts; any other value makes it throw
     * IllegalArgumentException.
     */
    public static final int EQUAL = 0;

    private final String columnName;
    private final Object value;
    private final int comparator;
    private final String operator;

    public TPICriteriaModel(String columnName, Object value, int comparator, String operator) {
        this.columnName = columnName;
        this.value = value;
        this.comparator = comparator;
        // operator is written into the SQL as given, and it is left out for the first condition in
        // a list.
        this.operator = operator;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getValue() {
        return value;
    }

    public int getComparator() {
        return comparator;
    }

    public String getOperator() {
        return operator;
    }
}
