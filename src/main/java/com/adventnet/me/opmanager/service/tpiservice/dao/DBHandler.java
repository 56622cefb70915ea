/*
 * Runs every read and write of the relationship store over one shared JDBC connection. Each public
 * method builds SQL text from table and column names and collects the values into a parameter list
 * in the same order as the placeholders. Reads go through getQueryOutput and writes through
 * execute, both of which bind values through prepare; rows then turns a result set into row maps.
 * Inserts end in RETURNING * so the generated keys come back as a row, which
 * addRecordToPrimaryAndForeignTables uses to link two inserts in one transaction. Every statement
 * runs inside a method synchronized on the handler, so callers on different threads take turns on
 * the connection.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * JDBC access to the relationship store, over one connection made from tpi-db.properties. Rows
 * come back as maps keyed by the upper-case column label, with values as JDBC gives them. Values
 * are bound as parameters, and a SQL failure is thrown unchecked.
 */
public class DBHandler {

    /**
     * Shared by every statement. Auto-commit, on by default in JDBC, is off only while
     * addRecordToPrimaryAndForeignTables runs.
     */
    final Connection connection;

    /**
     * Connects with tpi.db.url, tpi.db.user and tpi.db.password, each taken from the system
     * property of that name when set, else from tpi-db.properties.
     */
    public DBHandler() {
        // If the resource is missing, getResourceAsStream gives null and load throws; the catch
        // below turns that, like a failed connection, into IllegalStateException.
        try (InputStream in = DBHandler.class.getResourceAsStream("/tpi-db.properties")) {
            Properties settings = new Properties();
            settings.load(in);
            Properties props = new Properties();
            // The second argument of System.getProperty is the fallback, so a system property
            // overrides the file. If neither source sets a value, setProperty is handed null and
            // throws, which also ends in the catch.
            props.setProperty("user", System.getProperty("tpi.db.user", settings.getProperty("tpi.db.user")));
            props.setProperty("password", System.getProperty("tpi.db.password", settings.getProperty("tpi.db.password")));
            // Lets the server convert text values, such as TPI_RELATIONSHIPID, to the column type.
            props.setProperty("stringtype", "unspecified");
            connection = DriverManager.getConnection(System.getProperty("tpi.db.url", settings.getProperty("tpi.db.url")), props);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot connect to the relationship store | Exception Message : " + e.getMessage(), e);
        }
    }

    public List<Map<String, Object>> queryRecord(String tableName, RDBService service) {
        // The table name is written into the SQL text as given; there are no values to bind, so
        // the parameter list is empty.
        return getQueryOutput("SELECT * FROM " + tableName, new ArrayList<>(), service);
    }

    public List<Map<String, Object>> queryRecordWithColumns(String tableName, List<String> columnNames, RDBService service) {
        // Example: columns [A, B] on table T give SELECT A, B FROM T. An empty list leaves no
        // column names, and the statement fails as an IllegalStateException.
        return getQueryOutput("SELECT " + String.join(", ", columnNames) + " FROM " + tableName, new ArrayList<>(), service);
    }

    /**
     * Rows where every column of the criteria equals its value.
     */
    public List<Map<String, Object>> queryRecordWithCriteria(String tableName, Map<String, Object> criteria, RDBService service) {
        List<Object> params = new ArrayList<>();
        // where appends the criteria values to params in the same order it writes the
        // placeholders, so each ? meets its value. Criteria must not be empty: with none, the text
        // ends in WHERE and the statement fails.
        return getQueryOutput("SELECT * FROM " + tableName + where(criteria, params), params, service);
    }

    /**
     * Selects every column of tables[0] joined with each join's table on its column pairs.
     */
    public List<Map<String, Object>> joinTablesAndQueryRecord(String[] tables, TPIModelList<TPIJoinModel> joins, RDBService service) {
        // Only tables[0] is read from the array; each join supplies its own table names.
        StringBuilder query = new StringBuilder("SELECT * FROM ").append(tables[0]);
        for (TPIJoinModel join : joins) {
            // Any join type other than INNER_JOIN (2) stops the build before any SQL runs.
            if (join.getJoinType() != TPIJoinModel.INNER_JOIN) {
                throw new IllegalArgumentException("Unsupported join type " + join.getJoinType());
            }
            List<String> conditions = new ArrayList<>();
            // Pairs columns[i] with joinedColumns[i], so joinedColumns must be at least as long as
            // columns. Example: table A joined with B on {X, Y} and {P, Q} gives A.X = B.P AND A.Y
            // = B.Q.
            for (int i = 0; i < join.getColumns().length; i++) {
                conditions.add(join.getTableName() + "." + join.getColumns()[i] + " = " + join.getJoinedTableName() + "." + join.getJoinedColumns()[i]);
            }
            // Only the joined table is added to the FROM list, so each join's tableName must
            // already be there, as tables[0] or an earlier join's joined table. With no joins the
            // query is SELECT * FROM tables[0].
            query.append(" INNER JOIN ").append(join.getJoinedTableName()).append(" ON ").append(String.join(" AND ", conditions));
        }
        return getQueryOutput(query.toString(), new ArrayList<>(), service);
    }

    public synchronized List<Map<String, Object>> getQueryOutput(String query, List<Object> params, RDBService service) {
        // Closing the statement also closes its result set, which rows has read to the end by
        // then.
        try (PreparedStatement statement = prepare(query, params)) {
            return rows(statement.executeQuery());
        } catch (SQLException e) {
            // A SQLException becomes an unchecked IllegalStateException with the same message and
            // the original as its cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void addRecord(String tableName, Map<String, Object> record, RDBService service) {
        // The row returned by the insert is not used here.
        addAndFetchRecord(tableName, record, service);
    }

    /**
     * Inserts the record and returns the inserted row with its generated keys.
     */
    public synchronized Map<String, Object> addAndFetchRecord(String tableName, Map<String, Object> record, RDBService service) {
        // values() and keySet() of one map iterate in matching order, so the nth placeholder binds
        // the nth column's value.
        List<Object> params = new ArrayList<>(record.values());
        String query = "INSERT INTO " + tableName + " (" + String.join(", ", record.keySet()) + ") VALUES ("
                + record.keySet().stream().map(column -> "?").collect(Collectors.joining(", ")) + ") RETURNING *";
        // Because of RETURNING *, the insert produces a result set, so it runs through
        // getQueryOutput like a read.
        List<Map<String, Object>> inserted = getQueryOutput(query, params, service);
        // When no row comes back, the result is an empty map, and a caller reading a generated key
        // from it gets null.
        return inserted.isEmpty() ? new HashMap<>() : inserted.get(0);
    }

    /**
     * In one transaction, inserts the primary table's row, copies its generated foreignKeyColumn
     * into the foreign table's row and inserts that. Returns the inserted foreign row.
     */
    public synchronized Map<String, Object> addRecordToPrimaryAndForeignTables(String primaryTable, String foreignKeyColumn, String foreignTable,
            Map<String, Map<String, Object>> tableNamesVsColumnsAndValues, RDBService service) {
        try {
            // With auto-commit off, both inserts belong to one transaction.
            connection.setAutoCommit(false);
            try {
                Map<String, Object> primaryRow = addAndFetchRecord(primaryTable, tableNamesVsColumnsAndValues.get(primaryTable), service);
                // Works on a copy so that adding the key leaves the caller's map unchanged.
                Map<String, Object> foreignRecord = new HashMap<>(tableNamesVsColumnsAndValues.get(foreignTable));
                // Keys in primaryRow are upper case, so foreignKeyColumn has to be passed in upper
                // case to be found there; otherwise null is put in its place.
                foreignRecord.put(foreignKeyColumn, primaryRow.get(foreignKeyColumn));
                Map<String, Object> foreignRow = addAndFetchRecord(foreignTable, foreignRecord, service);
                connection.commit();
                return foreignRow;
            } catch (RuntimeException e) {
                // Any runtime failure, including an IllegalStateException from a failed insert,
                // undoes the primary insert as well before the failure is rethrown.
                connection.rollback();
                throw e;
            } finally {
                // Restores auto-commit whether the transaction was committed or rolled back, so
                // later statements commit on their own again.
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            // Catches failures of setAutoCommit, commit or rollback themselves.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void updateRecord(String tableName, Map<String, Object> record, Map<String, Object> criteria, RDBService service) {
        List<Object> params = new ArrayList<>(record.values());
        // params starts with the SET values and where appends the criteria values, matching the
        // placeholder order. Example: record {NAME: x} and criteria {ID: 5} give UPDATE T SET NAME
        // = ? WHERE ID = ? with [x, 5].
        execute("UPDATE " + tableName + " SET " + equalsParameters(record, ", ")
                + where(criteria, params), params);
    }

    /**
     * Updates the rows that match the criteria, each joined to the one before by its operator.
     */
    public void updateRecordWithCustomCriteria(String tableName, Map<String, Object> record, TPIModelList<TPICriteriaModel> criteriaList, RDBService service) {
        List<Object> params = new ArrayList<>(record.values());
        StringBuilder query = new StringBuilder("UPDATE ").append(tableName).append(" SET ")
                .append(equalsParameters(record, ", ")).append(" WHERE ");
        for (int i = 0; i < criteriaList.size(); i++) {
            TPICriteriaModel criteria = criteriaList.get(i);
            if (criteria.getComparator() != TPICriteriaModel.EQUAL) {
                throw new IllegalArgumentException("Unsupported comparator " + criteria.getComparator());
            }
            // The first condition takes no operator, and each later one is preceded by its own,
            // e.g. A = ? AND B = ?. With an empty list the text ends in WHERE and the statement
            // fails.
            query.append(i == 0 ? "" : " " + criteria.getOperator() + " ").append(criteria.getColumnName()).append(" = ?");
            params.add(criteria.getValue());
        }
        execute(query.toString(), params);
    }

    public void deleteRecord(String tableName, Map<String, Object> criteria, RDBService service) {
        List<Object> params = new ArrayList<>();
        // Binds values in the same order as queryRecordWithCriteria, and likewise needs non-empty
        // criteria.
        execute("DELETE FROM " + tableName + where(criteria, params), params);
    }

    private String where(Map<String, Object> criteria, List<Object> params) {
        // Appends to params as a side effect, so any values for placeholders before the WHERE
        // clause must already be in the list.
        params.addAll(criteria.values());
        return " WHERE " + equalsParameters(criteria, " AND ");
    }

    private static String equalsParameters(Map<String, Object> columns, String separator) {
        // Example: columns {A, B} with separator AND give A = ? AND B = ?.
        return columns.keySet().stream().map(column -> column + " = ?").collect(Collectors.joining(separator));
    }

    private synchronized void execute(String query, List<Object> params) {
        try (PreparedStatement statement = prepare(query, params)) {
            // Used for statements with no result set; the update count is dropped.
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private PreparedStatement prepare(String query, List<Object> params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(query);
        for (int i = 0; i < params.size(); i++) {
            // JDBC parameter indexes start at 1. setObject leaves the type mapping to the driver,
            // and text values are converted by the server as set in the constructor.
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }

    private List<Map<String, Object>> rows(ResultSet resultSet) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData metaData = resultSet.getMetaData();
        while (resultSet.next()) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                // Locale.ROOT keeps the upper-casing independent of the default locale. Two
                // columns with the same label, as a join can give, share one key, and the later
                // column's value replaces the earlier one.
                row.put(metaData.getColumnLabel(i).toUpperCase(Locale.ROOT), resultSet.getObject(i));
            }
            rows.add(row);
        }
        return rows;
    }
}
