/*
 * Holds the immutable description of one join, which DBHandler.joinTablesAndQueryRecord writes as
 * an INNER JOIN clause over pairs of equal columns.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

/**
 * One join for DBHandler.joinTablesAndQueryRecord: the columns of tableName equal, pair by pair,
 * the columns of joinedTableName.
 */
public class TPIJoinModel {

    /**
     * The only join type DBHandler accepts; any other value makes it throw
     * IllegalArgumentException.
     */
    public static final int INNER_JOIN = 2;

    private final String tableName;
    private final String joinedTableName;
    /**
     * The arrays are stored as passed, not copied, and are matched with joinedColumns by index, so
     * the two must line up pair by pair.
     */
    private final String[] columns;
    private final String[] joinedColumns;
    private final int joinType;

    public TPIJoinModel(String tableName, String joinedTableName, String[] columns, String[] joinedColumns, int joinType) {
        this.tableName = tableName;
        this.joinedTableName = joinedTableName;
        this.columns = columns;
        this.joinedColumns = joinedColumns;
        this.joinType = joinType;
    }

    public String getTableName() {
        return tableName;
    }

    public String getJoinedTableName() {
        return joinedTableName;
    }

    public String[] getColumns() {
        return columns;
    }

    public String[] getJoinedColumns() {
        return joinedColumns;
    }

    public int getJoinType() {
        return joinType;
    }
}
